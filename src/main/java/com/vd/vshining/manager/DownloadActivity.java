/*
 * Screen with three tabs (downloads, videos, music) in a ViewPager, plus an edit mode for
 * selecting and deleting entries. A long click enters edit mode, which locks paging and tab
 * clicks, shows the delete bar and passes the mode to the current tab. The back key leaves edit
 * mode or else closes the screen. Selected keys live in the static DownloadSelection, and each
 * DownloadChangedEvent refreshes the delete button's count. Deleting goes through a confirm dialog
 * whose OK runs the tab's onDeleteDone, leaves edit mode and clears the selection.
 */
package com.vd.vshining.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.lock.ComboViewActivity;
import com.vd.widget.CustomViewPager;
import com.vd.widget.PagerSlidingTabStrip;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.request.DownloadInfo;

import lib.app.ui.activity.BaseActivity;
import lib.app.util.text.SpanHelper;
import lib.core.ui.helper.ViewHelper;
import lib.core.ui.widget.DialogUtils;
import lib.util.common.tools.ActivityRunnable;

public class DownloadActivity extends BaseActivity implements
        View.OnLongClickListener {
    private CustomViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private MenuItem selectAllItem;
    private TextView deleteButton;
    private RelativeLayout deleteLayout;
    private TabSwitchListener currentFragment;
    /**
     * Runs on every download change event and redraws the delete button from the current selection
     * size.
     */
    private NotificationListener<DownloadChangedEvent> notificationListener = new NotificationListener<DownloadChangedEvent>() {
        @Override
        public void onEvent(DownloadChangedEvent notification) {
            updateDeleteButton();
        }
    };

    private void confirmDelete(int selectCount,
                               final BaseManagerFragment managerFragment) {
        // With nothing selected, no dialog is shown.
        if (selectCount == 0) {
            return;
        }
        // The cleanup runnable is posted 100 ms after the positive button is pressed; other
        // buttons do nothing.
        DialogUtils
                .showConfirmDialog(this, getString(R.string.tip_delete),
                        "", getString(R.string.btn_ok), getString(R.string.btn_cancel),
                        new ConfirmDeleteListener(this,
                                new ActivityRunnable<Activity>(this) {
                                    @Override
                                    protected void onRun(Activity activity) {
                                        // onDeleteDone runs first, while the tab is still in edit
                                        // mode and the selection is still filled; only then is
                                        // edit mode left and the selection cleared.
                                        managerFragment.onDeleteDone();
                                        setEditMode(false);
                                        DownloadSelection.clearSelection();
                                    }
                                }));
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, View root) {
        bindViews();
        setupViewPager();
        // Registered after bindViews because the listener writes to deleteButton and deleteLayout;
        // onDestroy unregisters it.
        NotificationCenter.getInstance().register(DownloadChangedEvent.class, notificationListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_browser;
    }

    private void bindViews() {
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.scrollingTabs);
    }

    private void setupViewPager() {
        setTitle(R.string.title_download_manager);
        initActionBar();

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        DownloadFragment downloadFragment = new DownloadFragment();
        VideoFragment videoFragment = new VideoFragment();
        MusicFragment musicFragment = new MusicFragment();

        pagerAdapter.addFragment(downloadFragment, getResources().getString(R.string.file_download));
        pagerAdapter.addFragment(videoFragment, getResources().getString(R.string.file_video));
        pagerAdapter.addFragment(musicFragment, getResources().getString(R.string.file_music));
        // The limit equals the page count (3), so every tab fragment stays alive and getItem(i) can
        // return it when tabs change.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabsClickable(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first page change currentFragment is still null, so page 0 gets
                // onSwitchOut. For example, swiping from 0 to 1 calls onSwitchOut on page 0, then
                // onSwitchIn on page 1.
                if (pagerAdapter.getItem(position) != null) {
                    TabSwitchListener switchListener = (TabSwitchListener) pagerAdapter.getItem(position);
                    TabSwitchListener outFragment = currentFragment != null ? currentFragment
                            : (TabSwitchListener) pagerAdapter.getItem(0);
                    outFragment.onSwitchOut();
                    currentFragment = switchListener;
                    switchListener.onSwitchIn();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so setEditMode can change the item's icon and visibility; it stays null until the
        // menu has been prepared.
        selectAllItem = menu.findItem(R.id.action_select_all);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // Back leaves edit mode and clears the selection only when the current tab reports edit
        // mode; otherwise the screen finishes.
        BaseManagerFragment fragment = (BaseManagerFragment) getCurrentFragment();
        if (fragment != null && fragment.isEditMode()) {

            setEditMode(false);

            DownloadSelection.clearSelection();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item selects all in edit mode and opens ComboViewActivity otherwise;
        // setEditMode swaps its icon to match.
        if (item != null && item.getItemId() == R.id.action_select_all) {
            BaseManagerFragment fragment = (BaseManagerFragment) getCurrentFragment();
            if (fragment != null) {
                if (fragment.isEditMode()) {
                    fragment.selectAll();
                } else {
                    startActivity(new Intent(this, ComboViewActivity.class));
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unregister(DownloadChangedEvent.class, notificationListener);
        super.onDestroy();
    }

    public Fragment getCurrentFragment() {
        // Returns the tab at the pager's current index, or null before setupViewPager has created
        // the adapter.
        return pagerAdapter != null ? pagerAdapter.getItem(viewPager.getCurrentItem())
                : null;
    }

    private void setEditMode(boolean edit) {
        setTitle(edit ? R.string.files_edit : R.string.title_download_manager);

        // Paging and tab clicks are locked while editing, so the current tab cannot change while
        // its selection is being built.
        viewPager.setPagingEnabled(!edit);
        tabStrip.setTabsClickable(!edit);

        BaseManagerFragment fragment = (BaseManagerFragment) getCurrentFragment();
        fragment.setEditMode(edit);
        if (edit) {
            selectAllItem.setIcon(R.drawable.ic_files_delete_all);
            // In edit mode the item is hidden on the download tab and shown on the others; leaving
            // edit mode always shows it, with the other icon.
            selectAllItem.setVisible(!(fragment instanceof DownloadFragment));
        } else {
            selectAllItem.setIcon(R.drawable.ic_video_private);
            selectAllItem.setVisible(true);
        }

        deleteLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onLongClick(View view) {

        BaseManagerFragment fragment = (BaseManagerFragment) getCurrentFragment();
        // Long presses during edit mode are ignored. Both paths return false, so the long press is
        // not reported as consumed.
        if (fragment.isEditMode()) {
            return false;
        }

        setEditMode(true);
        // Edit mode is turned on before the pressed row is selected. Only a view tagged with a
        // DownloadInfo selects an entry.
        handleItemTag(view, fragment);
        return false;
    }

    private void handleItemTag(View view, BaseManagerFragment fragment) {
        if (view.getTag() != null && view.getTag() instanceof DownloadInfo) {
            fragment.selectItem((DownloadInfo) view.getTag());
        }
    }

    public void onDeleteClick(View view) {
        BaseManagerFragment fragment = (BaseManagerFragment) getCurrentFragment();

        if (fragment.isEditMode()) {
            // The count comes from the shared selection, not from the tab.
            final int selectCount = DownloadSelection.selectedKeys.size();
            confirmDelete(selectCount, fragment);
        }

    }

    private void updateDeleteButton() {
        final int selectCount = DownloadSelection.selectedKeys.size();
        String text = getString(R.string.files_delete);
        boolean enabled;
        // For example, 3 selected gives the delete label plus " (3)", with the text from the
        // parenthesis to the end highlighted in the given color.
        if (selectCount > 0) {
            text += " (" + selectCount + ")";
            enabled = true;
            deleteButton.setEnabled(enabled);
            deleteButton.setText(SpanHelper.highlight(text, text.indexOf("("),
                    text.length(), 0xFFFC8B01));
        } else {
            enabled = false;
            deleteButton.setEnabled(enabled);
            deleteButton.setText(text);
        }
        // The layout's selected state follows the button's enabled state.
        deleteLayout.setSelected(enabled);
    }

    private static class ConfirmDeleteListener implements
            DialogInterface.OnClickListener {
        final Activity activity;
        final Runnable callback;

        ConfirmDeleteListener(Activity activity, Runnable callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The callback is posted to the activity's handler 100 ms later rather than
                    // run inside the click.
                    ViewHelper.getHandler(activity).postDelayed(callback, 100);
                    break;
            }
        }
    }
}
