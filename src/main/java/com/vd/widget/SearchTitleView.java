/*
 * Builds a title bar with a privacy toggle, a search field that opens search, and a
 * download-manager button with a count badge. bind attaches the bar to an activity, subscribes to
 * download changes and to "event_private_mode", and styles the bar from the stored "privacy_mode"
 * preference; unbind drops both subscriptions. Toggling privacy writes the flipped preference and
 * posts the event. The bar restyles itself only when that event comes back through
 * PrivacyModeListener. bind must come before a privacy click, because the click handler casts the
 * bound activity to MainActivity.
 */
package com.vd.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.core.analytics.AnalyticsLogger;
import lib.core.ui.theme.ThemeUtils;
import lib.common.utils.prefs.PrefsUtils;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.newmain.MinePage;
import com.vd.vshining.newmain.TabPage;
import com.vd.vshining.search.SearchLauncher;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NamedEventObserver;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

public class SearchTitleView extends LinearLayout {

    /**
     * Non-null only between bind and unbind; unbind relies on this to unregister it once.
     */
    private PrivacyModeListener privacyListener;

    private TextView searchText;

    private TextView badgeText;

    /**
     * Set by bind and used for the theme switch and the tab lookup.
     */
    private Activity activity;

    private LinearLayout searchAndDownloadBar;

    private ImageView privacyButton;

    private Context context;

    private ImageView downloadManagerButton;

    /**
     * Kept in a field so that unbind can unregister the same instance.
     */
    private NotificationListener<DownloadChangedEvent> badgeListener = new NotificationListener<DownloadChangedEvent>() {
        @Override
        public void onEvent(DownloadChangedEvent event) {
            updateBadge();
        }
    };

    public SearchTitleView(Context context) {
        super(context);
        init(context);
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_search_title, this);

        privacyButton = (ImageView) findViewById(R.id.iv_privacy);
        searchAndDownloadBar = (LinearLayout) findViewById(R.id.search_and_download_btn);
        downloadManagerButton = (ImageView) findViewById(R.id.go_download_manager);
        searchText = (TextView) findViewById(R.id.search_text);
        badgeText = (TextView) findViewById(R.id.tv_point);
        privacyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the stored flag, which defaults to off, so the
                // first click turns privacy on.
                boolean privacyMode = !PrefsUtils.getBoolean(SearchTitleView.this.context,"privacy_mode",false);
                ToastUtils.show(context,privacyMode? R.string.toast_privacy_switch_on:R.string.toast_privacy_switch_off,false);
                PrefsUtils.putBoolean(SearchTitleView.this.context,"privacy_mode",privacyMode);
                // The bar's own restyle happens through this event, which reaches the
                // PrivacyModeListener registered in bind.
                NotificationCenter.getInstance().post("event_private_mode", privacyMode);
                applyPrivacyToTab(privacyMode);
                Bundle bundle = new Bundle();
                bundle.putBoolean("privacy_mode", privacyMode);
                AnalyticsLogger.logEvent("click_private_mode",bundle);
            }
        });
        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("click_main_search",new Bundle());
                SearchLauncher.startSearch(SearchTitleView.this.context);
            }
        });
        downloadManagerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("click_main_download",new Bundle());
                context.startActivity(new Intent(context, DownloadActivity.class));
            }
        });
    }

    private void applyPrivacyToTab(boolean enable) {
        // Requires bind with a MainActivity first; the cast fails for any other activity.
        MainActivity mainActivity = (MainActivity) activity;
        MinePage minePage = null;
        TabPage[] tabPages = mainActivity.getPages();
        // Only the second tab reacts to privacy mode changes
        if (tabPages != null && tabPages.length >= 2) {
            TabPage tabPage = tabPages[1];
            if (tabPage != null && tabPage instanceof MinePage) {
                minePage = (MinePage) tabPage;
            }
        }
        if (minePage != null) {
            minePage.applyPrivacyMode(enable);
        }
    }

    private void updateBadge() {
        // A count of 0 hides the badge; a count of 3 shows "3".
        int unreadCount = DownloadManager.getInstance().getBadgeCount();
        badgeText.setText(String.valueOf(unreadCount));
        badgeText.setVisibility(unreadCount == 0 ? GONE : VISIBLE);
    }


    /**
     * Both branches set the same views, icons, colours and activity theme, so switching either way
     * leaves no part in the old style.
     */
    private void applyPrivacyStyle(boolean privacyMode) {
        if (privacyMode) {
            privacyButton.setImageResource(R.drawable.ic_footprint_on);
            searchAndDownloadBar.setBackgroundColor(Color.parseColor("#4A4A83"));
            downloadManagerButton.setImageResource(R.drawable.ic_download_privacy);

            searchText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_search_privacy_l_pressed), null, null, null);
            searchText.setTextColor(Color.parseColor("#56FFFFFF"));
            searchText.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
            ThemeUtils.applyDark(activity);
        } else {

            privacyButton.setImageResource(R.drawable.ic_footprint);
            searchAndDownloadBar.setBackgroundColor(Color.parseColor("#ffffff"));
            downloadManagerButton.setImageResource(R.drawable.top_download_manager_icon);

            searchText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.search_ok_icon_enable_false), null, null, null);
            searchText.setTextColor(Color.parseColor("#4E4E4E"));
            searchText.setBackgroundResource(R.drawable.shape_search_text_bg);
            ThemeUtils.applyLight(activity);
        }
    }

    public void unbind() {
        if (privacyListener != null) {
            NotificationCenter.getInstance().unregister("event_private_mode", privacyListener);
            privacyListener = null;
        }
        // Nulling privacyListener above makes a second unbind skip that unregister; this one
        // always runs.
        NotificationCenter.getInstance().unregister(DownloadChangedEvent.class, badgeListener);
    }

    public void bind(Activity activity) {
        this.activity = activity;
        privacyListener = new PrivacyModeListener();
        NotificationCenter.getInstance().register(DownloadChangedEvent.class, badgeListener);
        NotificationCenter.getInstance().register("event_private_mode", privacyListener);
        // The key matches the one the click handler writes. Style and badge are applied right away
        // because the listeners only report later changes.
        applyPrivacyStyle(PrefsUtils.getBoolean(this.activity, "privacy_mode", false));
        updateBadge();
    }


    class PrivacyModeListener implements NamedEventObserver<Boolean> {

        @Override
        public void onEvent(String channel, Boolean message) {
            // message is the Boolean posted by the privacy click handler.
            applyPrivacyStyle(message);
        }
    }
}
