/*
 * Starts video and resource downloads after checking the network and a Wi-Fi preference, and
 * drives the choose-a-stream flow. startDownload and downloadResource use the same gate. With no
 * network, a toast is shown and the call stops. On mobile data with the stored "wifi_status"
 * preference on (default true), a confirm dialog appears, and confirming turns the preference off.
 * With the preference off, a remind dialog appears while the static remindWifi flag is still true.
 * Video downloads continue in chooseAndDownload. It either resolves streams on a background
 * ResolveStreamTask, shown behind a shared static loading dialog, or opens DownloadOptionsPopup,
 * whose pick is enqueued through WinkManager.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.base.NetworkHelper;
import com.vd.base.utils.AppUtils;
import com.vd.vshining.main.SiteAnalytics;
import com.vd.vshining.search.DetailPresenter.BrowserCallback;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.UriGetterFactory;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoManager;
import com.vd.vshining.video.VideoStreamUriGetter;
import com.wcc.common.app.AppRefresher;
import com.wcc.common.app.ThreadManager;
import com.wcc.common.util.ToastUtils;
import com.wcc.wink.Resource;
import com.wcc.wink.WinkManager;
import com.wcc.wink.request.DownloadInfo;

import lib.core.analytics.AnalyticsLogger;
import lib.core.ui.activity.TaskActivity;
import lib.core.ui.widget.DialogUtils;
import lib.core.ui.helper.ViewHelper;
import lib.util.common.log.Logger;
import lib.util.common.tools.ActivityRunnable;
import app.lib.util.collection.CollectionUtils;
import lib.common.utils.prefs.PrefsUtils;

import java.lang.ref.WeakReference;

public class DownloadHelper {

    /**
     * Process-wide flag for the remind dialog on mobile data when wifi_status is off. Confirming
     * that dialog sets it to false, so later downloads in the same process skip the dialog until
     * setRemindWifi(true) is called.
     */
    private static boolean remindWifi = true;

    /**
     * 下载视频，如果选择框内才有选项，则弹出选择框
     *
     * @param activity
     * @param video
     */
    public static void downloadVideo(Activity activity, Video video) {
        startDownload(activity, video, null);
    }

    /**
     * Entry point for a video download, and it must run on the main thread. A call from another
     * thread re-posts itself through runOnUiThread and returns. Each accepted path calls
     * recordDownload when a VideoManager instance exists, then chooseAndDownload with the same
     * callback. A declined dialog does neither.
     */
    public static void startDownload(final Activity activity, final Video video, final BrowserCallback callback) {
        if (!AppUtils.isMainThread()) {
            activity.runOnUiThread(new ActivityRunnable<Activity>(activity) {
                @Override
                protected void onRun(Activity activity) {
                    startDownload(activity, video, callback);
                }
            });
            return;
        }

        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            ToastUtils.show(activity, R.string.toast_fail_none_network, false);
            return;
        }

        boolean wifiStatus = isWifiStatusOn(activity);
        // First gate: the preference is still on and the device is not on Wi-Fi. Confirming writes
        // wifi_status=false, so the next mobile-data download falls through to the remind branch
        // instead of this one.
        if (wifiStatus && !NetworkHelper.getInstance().isWifiConnected()) {
            DialogUtils.create(activity, 0, R.string.tip_download_confirm, R.string.btn_download_confirm, R.string.btn_cancel
                    , new ConfirmClickListener(activity, new ActivityRunnable<Activity>(activity) {
                        @Override
                        protected void onRun(Activity activity) {
                            saveWifiStatus(activity, false);
                            VideoManager vm = VideoManager.getInstance();
                            if (vm != null) vm.recordDownload(video);
                            chooseAndDownload(activity, video, callback);
                        }
                    }));
            return;
        }
        // Second gate: the preference is already off, the device is not on Wi-Fi, and the session
        // flag is still set. Confirming clears the flag for the rest of the process. On Wi-Fi,
        // both gates are skipped.
        if (!wifiStatus && !NetworkHelper.getInstance().isWifiConnected() && isRemindEnabled()) {
            DialogUtils.create(activity, 0, R.string.tip_download_remind, R.string.btn_download_continue, R.string.btn_cancel
                    , new ConfirmClickListener(activity, new ActivityRunnable<Activity>(activity) {
                        @Override
                        protected void onRun(Activity activity) {
                            setRemindWifi(false);
                            VideoManager vm = VideoManager.getInstance();
                            if (vm != null) vm.recordDownload(video);
                            chooseAndDownload(activity, video, callback);
                        }

                    }));
            return;
        }
        VideoManager vm = VideoManager.getInstance();
        if (vm != null) vm.recordDownload(video);
        chooseAndDownload(activity, video, callback);
    }

    private static boolean isRemindEnabled() {
        return remindWifi;
    }

    public static void setRemindWifi(boolean on) {
        remindWifi = on;
    }

    /**
     * Reads the persisted choice with a default of true, so when nothing has been stored yet the
     * first mobile-data download gets the confirm dialog.
     */
    private static boolean isWifiStatusOn(Context context) {
        return PrefsUtils.getBoolean(context, "wifi_status", true);
    }

    /**
     * Runs the given action only for the positive button, 100 ms later, through the handler from
     * ViewHelper.getHandler. Any other button does nothing, so cancelling leaves both the
     * preference and remindWifi unchanged.
     */
    private static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final Runnable action;

        public ConfirmClickListener(Activity activity, Runnable action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;

            ViewHelper.getHandler(activity).postDelayed(action, 100L);
        }
    }

    /**
     * Same network gate as startDownload, for a prepared DownloadInfo. Returns true only when the
     * resource is enqueued immediately and the folded result is 0. Whenever a dialog is shown it
     * returns false, and the result arrives later through callback.onResult if the user confirms.
     * Example: on mobile data with wifi_status on, the call returns false, and after confirm
     * onResult receives the enqueue result.
     */
    public static boolean downloadResource(Context context, final DownloadInfo info, final DownloadCallback callback) {

        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            ToastUtils.show(context, R.string.toast_fail_none_network, false);
            return false;
        }

        boolean wifiStatus = isWifiStatusOn(context);
        if (wifiStatus && !NetworkHelper.getInstance().isWifiConnected()) {
            final Activity activity;
            // A dialog needs an Activity, so a plain Context falls back to AppRefresher's current
            // activity. If there is none, the call returns false and never invokes the callback.
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = AppRefresher.getCurrentActivity();
            }
            if (activity == null) {
                return false;
            }
            DialogUtils.create(activity, 0, R.string.tip_download_confirm, R.string.btn_download_confirm, R.string.btn_cancel
                    , new ConfirmClickListener(activity, new ActivityRunnable<Activity>(activity) {
                        @Override
                        protected void onRun(Activity activity) {
                            saveWifiStatus(activity, false);
                            int result = downloadWinkResource(activity, info.getResource());
                            if (callback != null) callback.onResult(info, result);
                        }
                    }));
            return false;
        }
        if (!wifiStatus && !NetworkHelper.getInstance().isWifiConnected() && isRemindEnabled()) {

            final Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = AppRefresher.getCurrentActivity();
            }
            if (activity == null) {
                return false;
            }
            DialogUtils.create(activity, 0, R.string.tip_download_remind, R.string.btn_download_continue, R.string.btn_cancel
                    , new ConfirmClickListener(activity, new ActivityRunnable<Activity>(activity) {
                        @Override
                        protected void onRun(Activity activity) {
                            setRemindWifi(false);
                            int result = downloadWinkResource(activity, info.getResource());
                            if (callback != null) callback.onResult(info, result);
                        }

                    }));
            return false;
        }
        int result = downloadWinkResource(context, info.getResource());
        if (callback != null) callback.onResult(info, result);
        return result == 0;
    }

    /**
     * 下载视频
     *
     * @param context
     * @param resource
     * @return
     */
    private static int downloadMedia(Context context, MediaResource resource) {
        // Enqueues the chosen stream and maps the status to a toast: 0, 4097, 4096, 4099 and -6
        // each get their own message, and any other code gets no toast. The raw code is returned
        // in every case, and the option listener in chooseAndDownload ignores it.
        int res = WinkManager.getInstance().enqueue(resource);
        if (res == 0) {
            ToastUtils.show(context, R.string.toast_download_success, false);
        } else if (res == 4097) {
            ToastUtils.show(context, R.string.toast_download_again, false);
        } else if (res == 4096) {
            ToastUtils.show(context, R.string.toast_download_already, false);
        } else if (res == 4099) {
            ToastUtils.show(context, R.string.toast_fail_space, false);
        } else if (res == -6) {
            ToastUtils.show(context, R.string.toast_fail_none_network, false);
        } else {
            return res;
        }
        return res;
    }

    private static int downloadWinkResource(Context context, Resource resource) {
        // Unlike downloadMedia, this folds 4096 and 4097 into 0 with no toast, so downloadResource
        // reports them as success. 4099 and -6 show a toast and are returned as-is; any other code
        // is returned without a toast.
        int res = WinkManager.getInstance().enqueue(resource);
        if (res == 4097 || res == 4096) {
            res = 0;
        } else if (res == 4099) {
            ToastUtils.show(context, R.string.toast_fail_space, false);
        } else if (res == -6) {
            ToastUtils.show(context, R.string.toast_fail_none_network, false);
        } else {
            return res;
        }
        return res;
    }

    /***********************************************************************************************
     * 以下为选择下载内容
     ***********************************************************************************************/

    static Dialog loadingDialog;

    /**
     * The loading dialog is a single static slot shared by every resolve. Dismissing also nulls
     * it, so a repeated call does nothing.
     */
    private static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Fetches stream URIs for one video on the AsyncTask background thread, then hands off to
     * chooseAndDownload on the main thread. The activity is held through a WeakReference and
     * checked before use, while the video and callback are held directly.
     */
    private static class ResolveStreamTask extends AsyncTask<Void, Void, Integer> {
        final VideoStreamUriGetter uriGetter;
        final WeakReference<Activity> activityRef;
        final Video video;
        final BrowserCallback callback;

        public ResolveStreamTask(VideoStreamUriGetter uriGetter, Activity activity, Video video, BrowserCallback callback) {
            this.uriGetter = uriGetter;
            this.activityRef = new WeakReference<Activity>(activity);
            this.video = video;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns the getter's status code. onPostExecute treats 0 as success; any other value
            // shows the resolve-failure toast.
            return uriGetter.fetchVideoStreams(video);
        }

        /**
         * Called from the loading dialog's cancel listener off the main thread. The isCancelled
         * check turns repeat calls into no-ops, and the getter is told to stop before the task
         * itself is cancelled with interruption.
         */
        public void cancelResolve() {
            if (isCancelled()) return;
            uriGetter.cancel();
            cancel(true);
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this is where
            // cancellation closes the loading dialog.
            cancelLoading();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isCancelled()) return;

            // Tracks the result code and the number of resources, counting 0 when resources is
            // null.
            SiteAnalytics.trackResolve(result, video.vid, video.resources == null ? 0 : video.resources.size());

            cancelLoading();

            Activity activity = activityRef.get();
            // The popup and toasts need a live activity. If it has been collected or is finishing,
            // the result is dropped after the loading dialog is closed.
            if (activity == null || activity.isFinishing()) return;

            if (result == 0) {
                // A success with no resources would make chooseAndDownload start another resolve,
                // so it is reported as a failure instead. Only a non-empty list reaches the
                // options popup.
                if (CollectionUtils.isEmpty(video.resources)) {
                    ToastUtils.show(activity, R.string.toast_fail_resolve_it, false);
                    return;
                }
                chooseAndDownload(activity, video, callback);
            } else {
                ToastUtils.show(activity, R.string.toast_fail_resolve_it, false);
            }
        }
    }

    /**
     * Logs click_tab_download on every call, including the second call made from ResolveStreamTask
     * after a successful resolve. It then either resolves streams, when CollectionUtils.isEmpty
     * reports no resources, or shows DownloadOptionsPopup. The popup's listener enqueues the
     * picked resource with downloadMedia, then notifies callback.onDownload. A close without a
     * pick only writes a log line.
     */
    public static void chooseAndDownload(final Activity activity, final Video video, final BrowserCallback callback) {
        AnalyticsLogger.logEvent("click_tab_download", new Bundle());
        if (CollectionUtils.isEmpty(video.resources)) {
            resolveStreams(activity, video, callback);
        } else {
            DownloadOptionsPopup downloadOptionsPopup = new DownloadOptionsPopup(activity);
            downloadOptionsPopup.setListener(new DownloadOptionsPopup.OptionListener() {
                @Override
                public void onNoneSelected() {
                    Logger.log("DownloadHelper", "none option selected");
                }

                @Override
                public void onResourceSelected(MediaResource resource) {
                    AnalyticsLogger.logEvent("click_tab_do_download", new Bundle());

                    downloadMedia(activity, resource);
                    if (callback != null) callback.onDownload(resource);
                }
            });
            downloadOptionsPopup.show(video);
        }
    }

    /**
     * Package-visible way to close the shared loading dialog; ResolveStreamTask calls it on both
     * completion and cancellation.
     */
    static void cancelLoading() {
        dismissLoading();
    }

    /**
     * Persisting false here is what moves later mobile-data downloads from the confirm dialog to
     * the remind dialog.
     */
    private static void saveWifiStatus(Context context, boolean value) {
        PrefsUtils.putBoolean(context, "wifi_status", value);
    }

    /**
     * Creates a getter for the video's source, shows the loading dialog bound to the new task,
     * then starts the task. If creating or starting throws, the exception is logged, the loading
     * dialog is closed and the resolve-failure toast is shown.
     */
    private static void resolveStreams(final Activity activity, final Video video, final BrowserCallback callback) {
        try {
            VideoStreamUriGetter getter = UriGetterFactory.getInstance().createGetter(activity, video.getSource());
            SiteAnalytics.trackResolveStart();
            final ResolveStreamTask task = new ResolveStreamTask(getter, activity, video, callback);
            showLoading(activity, task);
            task.execute();
        } catch (Exception e) {
            Logger.logException(e);
            dismissLoading();
            ToastUtils.show(activity, R.string.toast_fail_resolve_it, false);
        }
    }

    /**
     * Replaces any earlier loading dialog so the static field tracks only one. Cancelling the
     * dialog runs cancelResolve off the main thread: through the activity's postTask when it is a
     * TaskActivity, or on the io thread otherwise. The task's onCancelled then closes the dialog.
     */
    private static void showLoading(final Activity activity, final ResolveStreamTask task) {
        dismissLoading();
        loadingDialog = DialogUtils.create(activity, R.string.tip_download_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity instanceof TaskActivity) {
                    ((TaskActivity) activity).postTask(new Runnable() {
                        @Override
                        public void run() {
                            task.cancelResolve();
                        }
                    });
                } else {
                    ThreadManager.getInstance().runOn("io", new Runnable() {
                        @Override
                        public void run() {
                            task.cancelResolve();
                        }
                    });
                }
            }
        });
        // Touches outside the dialog do not cancel it, so the resolve is stopped only through the
        // dialog's cancel path.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

}
