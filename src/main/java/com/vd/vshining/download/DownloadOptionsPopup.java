/*
 * Bottom sheet that lists a video's downloadable streams and reports the user's pick once it
 * closes. show builds the view, wires OptionAdapter to checkListener, sizes the PopupWindow to the
 * available screen height and dims the window behind it. A pick is recorded only by the confirm
 * button, which stores selectedResource and dismisses; every other way of closing leaves it null.
 * The dismiss listener frees the adapter off the main thread, then calls the OptionListener on the
 * UI thread with the stored resource or onNoneSelected. setListener must therefore be called
 * before the popup closes.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;
import com.vd.vshining.share.ShareManager;
import com.vd.vshining.share.ShareRequest;
import com.vd.vshining.share.ShareTracker;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.wcc.common.app.ThreadManager;

import lib.core.ui.activity.TaskActivity;
import lib.core.ui.helper.ViewHelper;
import lib.util.common.tools.LayoutUtils;

public final class DownloadOptionsPopup {

    final Activity activity;

    public DownloadOptionsPopup(Activity activity) {
        this.activity = activity;
    }

    private void cancelPopup() {
        dismissPopup();
    }

    /**
     * Runs work off the UI thread, through the activity's own task queue when it is a TaskActivity
     * and on ThreadManager's io thread otherwise.
     */
    private void runInBackground(Runnable task) {
        if (activity instanceof TaskActivity) {
            ((TaskActivity) activity).postTask(task);
        } else {
            ThreadManager.getInstance().runOn("io", task);
        }
    }

    PopupWindow popupWindow;

    /**
     * Builds and shows the popup for one video. Each call replaces popupWindow and adapter.
     */
    public void show(final Video video) {
        View content = LayoutInflater.from(activity)
                .inflate(R.layout.popup_download_options, null);
        ((TextView) content.findViewById(R.id.item_title)).setText(video.getTitle());
        TextView durationView = (TextView) content.findViewById(R.id.item_duration);
        if (!TextUtils.isEmpty(video.duration)) {
            durationView.setText(video.duration);
        }
        TextView sourceView = (TextView) content.findViewById(R.id.item_source);
        sourceView.setText(video.getSource().toString());

        View cancelButton = content.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopup();
            }
        });

        View shareIt = content.findViewById(R.id.share_it);
        String watchLink = video.watchLink;
        // A missing link, or the literal string "null", hides the share button entirely.
        if (TextUtils.isEmpty(watchLink) || watchLink.equals("null")) {
            shareIt.setVisibility(View.GONE);
        } else {
            shareIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareTracker.track(ShareType.video.toString());
                    shareVideo(v, video);
                }
            });
        }

        confirmButton = content.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new OptionAdapter(activity);
        adapter.setOnCheckedChangeListener(checkListener);
        adapter.setVideo(video);
        recyclerView.setAdapter(adapter);

        // Height is in dp: 54 per header row plus a fixed 190, then 56 per option row. Example: 2
        // headers and 5 options give a fixed part of 298 and a total of 578. With a clamp of 500
        // the loop drops to 4 rows (522), then 3 rows (466), and stops.
        final int count = adapter.getTotalCount();
        final int headers = adapter.getHeaderCount();
        int optionRows = count - headers;
        final int fixedHeight = headers * 54 + 190;
        int popupHeight = optionRows * 56 + fixedHeight;
        // The available height is the screen height minus the status bar (subtracted only when
        // positive) and the navigation bar. That value then goes through LayoutUtils.clampHeight.
        int frameHeight = AppUtils.getScreenSize(activity).y;
        int statusBarHeight = ViewHelper.getStatusBarHeight(activity);
        if (statusBarHeight > 0) {
            frameHeight -= statusBarHeight;
        }
        frameHeight -= ViewHelper.getNavigationBarHeight(activity);
        int clampHeight = LayoutUtils.clampHeight(activity, frameHeight);
        // 弹窗高度超出可用屏幕高度时，减少显示的选项行数
        while (popupHeight > clampHeight) {
            optionRows--;
            popupHeight = optionRows * 56 + fixedHeight;
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT
                , LayoutUtils.dpToPx(activity, popupHeight), true);
        // Outside touches are enabled with a background drawable set. A close by outside touch
        // also ends in dismissListener, with no selection stored.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The dim is applied after the first layout, and the listener then removes itself, so it
        // runs once. It climbs parents until it reaches an android.view.ViewRootImpl, keeping the
        // last View below it, and sets FLAG_DIM_BEHIND with a dim amount of 0.3 on that view's
        // window LayoutParams. If the class lookup fails, the direct parent is used.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 向上找到弹窗的根视图，使弹窗背后变暗
                View topView = (View) v.getParent();
                try {
                    Class<?> vriClass = Class.forName("android.view.ViewRootImpl");
                    ViewParent vriView = v.getParent();
                    while (!vriClass.isInstance(vriView)) {
                        topView = (View) vriView;
                        vriView = vriView.getParent();
                    }
                } catch (ClassNotFoundException ignore) {
                }
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) topView.getLayoutParams();
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                lp.dimAmount = 0.3f;
                wm.updateViewLayout(topView, lp);

                v.removeOnLayoutChangeListener(this);
            }
        });
    }


    /**
     * 分享单个视频
     *
     * @param view
     * @param video
     */
    private void shareVideo(View view, Video video) {
        // Dismissing first means the listener receives onNoneSelected, because selectedResource is
        // still null at this point.
        dismissPopup();

        ShareManager.prepare();

        ShareRequest request = new ShareRequest();
        request.video = video;
        request.type = ShareType.unknown;
        ShareManager.share(activity, view, request);
    }

    /**
     * Frees the adapter in the background, then reports on the UI thread. selectedResource is read
     * when the runnable runs, so only a value set by confirmSelection turns a close into
     * onResourceSelected.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    adapter.release();
                }
            });

            if (listener == null) return;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    MediaResource option = selectedResource;
                    OptionListener listener = DownloadOptionsPopup.this.listener;
                    if (option != null) {
                        listener.onResourceSelected(option);
                    } else {
                        listener.onNoneSelected();
                    }
                }
            });
        }
    };

    private void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }

    OptionListener listener;

    public final void setListener(final OptionListener listener) {
        this.listener = listener;
    }

    OptionAdapter adapter;

    /**
     * Stays -1 until the first checked option. That first transition is the only time the confirm
     * button is enabled here.
     */
    int selectedPosition = -1;
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each row tags its button with its adapter position under R.id.position_tag. Only
            // check events are acted on; uncheck events are ignored.
            final int position = (Integer) buttonView.getTag(R.id.position_tag);
            if (isChecked) {
                if (selectedPosition == -1) {
                    confirmButton.setEnabled(true);
                }
                selectedPosition = position;
                adapter.setSelection(position);
            }
        }
    };
    View confirmButton;
    /**
     * 被选中
     */
    MediaResource selectedResource;

    public interface OptionListener {
        void onResourceSelected(MediaResource resource);

        void onNoneSelected();
    }

    private void dismissPopup() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) popupWindow.dismiss();
    }

    private void confirmSelection() {
        // The adapter, not selectedPosition, supplies the chosen resource. Confirming with nothing
        // selected throws IllegalStateException instead of closing the popup.
        MediaResource resource = adapter.getSelectedResource();
        if (resource == null)
            throw new IllegalStateException("what happen, anything selected!");
        selectedResource = resource;
        dismissPopup();
    }
}
