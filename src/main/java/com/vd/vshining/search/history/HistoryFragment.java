/*
 * Shows the search input box with past searches listed below it, or an empty message when there
 * are none. onCreateView finds the views and themes them from the "privacy_mode" preference.
 * onActivityCreated builds the adapter over the shared SearchHistory and wires up the listeners.
 * Searching, going back and keyboard changes all go through the ISearchListener that onAttach
 * takes from the host activity. The activity calls setSearchText and addHistory to update the box
 * and the list.
 */
package com.vd.vshining.search.history;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import android.support.v7.widget.DividerItemDecoration;
import com.vd.vshining.search.ISearchHandle;
import com.vd.vshining.search.ISearchListener;
import com.vd.vshining.search.SearchBaseFragment;
import com.vd.vshining.search.SearchLogger;
import com.wcc.common.app.ThreadManager;

import lib.core.ui.widget.DialogUtils;
import lib.core.ui.widget.ScreenUtils;
import lib.core.ui.theme.ThemeUtils;
import lib.common.utils.prefs.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends SearchBaseFragment implements HistoryTask.Callback {
    private RecyclerView historyList;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RelativeLayout contentLayout;
    private EditText searchText;
    private ImageView clearButton;
    private boolean hasText = false;
    private HistoryAdapter adapter;
    private SearchHistory history;
    /**
     * Taken in onAttach and cleared in onDestroyView; the handlers that call it expect the view to
     * still be alive.
     */
    private ISearchListener listener;
    private Map<String, Integer> areaMap = new HashMap<>();
    private LinearLayout titleLayout;
    private LinearLayout searchBox;
    private HistoryTask ioTask;
    private long lastTypeTime;
    private ImageView backButton;

    /**
     * Finds where the content area ends on screen. If its bottom lies above two thirds of the
     * screen height from ScreenUtils (bottom 1000 on a 1800 screen is above the 1200 limit), the
     * keyboard is hidden. Otherwise the reason code is passed on as a back request.
     */
    private void hideKeyboardOrGoBack(final int reason) {
        int location[] = new int[2];
        contentLayout.getLocationOnScreen(location);
        int bottom = location[1] + contentLayout.getHeight();
        if (bottom < (int) (ScreenUtils.getScreenHeight(context) * 2 / 3f)) {
            listener.hideKeyboard(backButton);
        } else {
            listener.onBackRequested(reason);
        }
    }

    private void bindListeners() {
        adapter.setOnHistoryClickListener(new HistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onClearHistory() {
                listener.hideKeyboard(searchText);
                SearchLogger.logEvent("search_history_clear");
                DialogUtils.showConfirmDialog(context,
                        "",
                        getString(R.string.clear_history_massage),
                        getString(R.string.btn_clear),
                        getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // For any other button value the event stays empty, so nothing is
                                // logged.
                                String event = "";
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        event = "search_history_clear_positive";
                                        // Clears the stored history, reloads the adapter with the
                                        // now empty list, and shows the empty message.
                                        history.clear();
                                        adapter.setData(0, history.getEntries());
                                        setEmptyVisible(true);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        event = "search_history_clear_negative";
                                        break;
                                }
                                if (!TextUtils.isEmpty(event)) {
                                    SearchLogger.logEvent(event);
                                }
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        listener.toggleKeyboard();
                    }
                });
            }

            @Override
            public void onItemClick(String keyword) {
                listener.searchInput(keyword, null);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text shows the clear button; emptied text hides it and reloads the
                // list from the history.
                if (searchText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    hasText = true;
                } else {
                    refreshEmptyState();
                    clearButton.setVisibility(View.GONE);
                }
                lastTypeTime = System.currentTimeMillis();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action submits. Returning true consumes every editor action, so
                // the others do nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.hideKeyboard(textView);
                    String input = searchText.getText().toString();
                    listener.searchInput(input, null);
                }
                return true;
            }
        });

        // A tap on the content area passes reason 0, which the activity ignores while its stack
        // has one entry.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardOrGoBack(0);
            }
        });

        // The back button passes reason 1, which always reaches the activity's back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackRequested(1);
            }
        });
    }

    /**
     * Shows the empty message when the history has no entries; otherwise it reloads the full mode
     * 0 list, newest first as getEntries returns it.
     */
    private void refreshEmptyState() {
        if (history.getEntries().isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
            adapter.setData(0, history.getEntries());
        }
    }


    /**
     * The host context is cast to ISearchHandle, so a host that does not implement it fails with
     * ClassCastException; a null listener fails with NullPointerException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ISearchHandle handle = (ISearchHandle) context;
        if (handle == null) {
            throw new NullPointerException("activity must implements ISearchHandle");
        }
        listener = handle.getSearchListener();
        if (listener == null) {
            throw new NullPointerException("ISearchListener can not be null");
        }
    }

    /**
     * Sets the title, text, box and clear-button styling, the status bar theme and the back icon
     * tint from the "privacy_mode" preference. It runs from onCreateView, so a change of that
     * preference shows only when the view is created again.
     */
    private void applyPrivacyTheme() {
        int colorResId;
        // 需要动态修改Title和搜索栏的颜色
        final boolean privacy = PrefsUtils.getBoolean(context, "privacy_mode", false);
        if (privacy) {
            titleLayout.setBackgroundColor(Color.parseColor("#4A4A83"));
            searchText.setTextColor(Color.parseColor("#4E4E4E"));
            searchBox.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
            clearButton.setImageResource(R.drawable.ic_delete_privacy_pressed);
            colorResId = R.color.primary_cyan;
            ThemeUtils.applyDark(getActivity());    // 状态栏颜色
        } else {
            titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            searchText.setTextColor(Color.parseColor("#FF333333"));
            clearButton.setImageResource(R.drawable.ic_search_delete);
            searchBox.setBackgroundResource(R.drawable.shape_search_text_bg);
            ThemeUtils.applyLight(getActivity());    //状态栏颜色
            colorResId = R.color.textColor;
        }
        // If loading or tinting the back arrow throws, the exception is caught and a fixed back
        // icon is used instead.
        try {
            // 返回图标颜色
            final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material);
            if (null != drawable) {
                drawable.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_ATOP);
                backButton.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            backButton.setImageResource(R.drawable.ic_title_panel_back_icon);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_history, container, false);
        historyList = v.findViewById(R.id.search_history_recycle_view);
        titleLayout = v.findViewById(R.id.searchTitleLayout);
        searchBox = v.findViewById(R.id.search_text_ly);
        emptyLayout = v.findViewById(R.id.history_empty);
        emptyText = v.findViewById(R.id.empty_text);
        contentLayout = v.findViewById(R.id.content_layout);
        searchText = v.findViewById(R.id.search_text);
        clearButton = v.findViewById(R.id.search_text_del);
        backButton = v.findViewById(R.id.back);
        applyPrivacyTheme();
        return v;
    }

    /**
     * Runs after onCreateView, so every view field is set. The adapter must exist before
     * bindListeners registers its click listener, and refreshEmptyState then fills it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyText.setText(R.string.no_search_history);
        history = SearchHistory.getInstance(context);
        adapter = new HistoryAdapter();
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        historyList.setAdapter(adapter);
        bindListeners();
        refreshEmptyState();
    }

    @Override
    public void onDestroyView() {
        if (null != ioTask) {
            ThreadManager.getInstance().runOn("io", new Runnable() {
                @Override
                public void run() {
                    ioTask.release();
                }
            });
        }
        // The listener is dropped here, and context after super.onDestroyView() returns.
        listener = null;
        super.onDestroyView();
        context = null;
    }

    /**
     * Called by the activity after a search. history.add may ignore the term, for example in
     * privacy mode, so the list is reloaded only when it is non-empty.
     */
    public void addHistory(String origin) {
        history.add(origin);
        List<String> list = history.getEntries();
        if (!list.isEmpty()) {
            adapter.setData(0, list);
            setEmptyVisible(false);
        }
    }

    /**
     * Exactly one of the list and the empty message is visible.
     */
    private void setEmptyVisible(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        historyList.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Empty text is ignored. Otherwise the cursor moves to the end ("cats" gives selection 4), the
     * keyboard is toggled and the list is refreshed.
     */
    public void setSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        searchText.setText(text);
        searchText.setSelection(text.length());
        listener.toggleKeyboard();
        refreshEmptyState();
    }

}
