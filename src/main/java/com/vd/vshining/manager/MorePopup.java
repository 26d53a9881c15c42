/*
 * Shows a per-download action popup beside a row's more button, with entries for lock/unlock or
 * install, share, open the source page, and delete. One static PopupWindow is kept, so each show
 * first closes the previous popup, and every entry closes it again around its work. Each entry
 * reports its index to the optional MoreActionListener before acting: 0 lock, 1 share, 2 web, 3
 * delete. Lock and unlock flip avType bit value 4, save the change through DownloadManager,
 * VideoManager and DownloadEngine, and post DownloadRecordsChangedEvent so the registered
 * fragments reload.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;
import com.vd.vshining.search.DetailActivity;
import com.vd.vshining.share.ShareHelper;
import com.vd.vshining.share.ShareInfo;
import com.vd.vshining.share.ShareTracker;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoManager;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.wink.DownloadEngine;
import com.wcc.wink.Resource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.request.SimpleURLResource;

import java.io.File;
import java.util.List;

import lib.core.analytics.AnalyticsLogger;
import lib.core.media.share.FileSharer;
import lib.core.ui.widget.ScreenUtils;
import lib.util.common.log.Logger;

public class MorePopup {

    /**
     * Closes the current popup only if one is showing, then clears the static reference; an
     * exception from dismissing is logged, not thrown.
     */
    public static void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    public interface MoreActionListener {
        void onMoreAction(View action, int index);
    }

    /**
     * The popup currently on screen; show sets it just before displaying, and dismiss clears it.
     */
    private static PopupWindow popupWindow;

    public static void show(final Context context, View view, final List<DownloadInfo> dataList, final MoreActionListener listener) {

        dismiss();

        // The clicked view's tag carries the DownloadInfo set when the row was bound; with no tag,
        // nothing is shown.
        final DownloadInfo download = (DownloadInfo) view.getTag();
        if (download == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.more_popup_view, null);

        final TextView lockView = (TextView) contentView.findViewById(R.id.more_hi_share);
        final TextView shareView = (TextView) contentView.findViewById(R.id.more_share);
        final TextView webView = (TextView) contentView.findViewById(R.id.more_go_web);
        final TextView deleteView = (TextView) contentView.findViewById(R.id.more_delete);

        Resources resources = context.getResources();
        int popWidth = (int) resources.getDimension(R.dimen.more_pop_width);
        // Outer width is the content width plus the left padding; it is used only to place the
        // popup to the left of the more button.
        final int popOuterWidth = (int) (popWidth + resources.getDimension(R.dimen.more_pop_padding_left));
        final int marginLeft = (int) resources.getDimension(R.dimen.more_pop_margin_left);
        // Stays 0 for a resource that is neither a MediaResource nor a SimpleURLResource, so the
        // popup is then created with zero height.
        int popHeight = 0;

        // avType bit 4 marks a locked item
        Resource resource = download.getResource();
        if (resource instanceof MediaResource) {
            lockView.setText(((((MediaResource) resource).avType & 4) == 4) ? R.string.more_unlock : R.string.more_lock);
            webView.setVisibility(View.VISIBLE);
            popHeight = (int) resources.getDimension(R.dimen.more_pop_height);
        } else if (resource instanceof SimpleURLResource) {
            // For an app download the first entry becomes install, the web entry is hidden, and
            // the second, smaller height dimension is used.
            lockView.setText(R.string.update_btn_install);
            webView.setVisibility(View.GONE);
            popHeight = (int) resources.getDimension(R.dimen.more_pop_height2);
        }

        final PopupWindow popupWindow = new PopupWindow(contentView, popWidth, popHeight, true);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background drawable is what lets touches outside the window close the popup
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch pass on to the popup's own views.
                return false;
            }
        });

        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreAction(lockView, 0);
                }
                dismiss();
                Resource resource = download.getResource();
                if (resource instanceof MediaResource) {
                    MediaResource media = (MediaResource) resource;
                    // A media resource without its own path takes the download's path, so the
                    // record update and media scan below use the same file.
                    if (TextUtils.isEmpty(media.localFilePath)) {
                        media.localFilePath = download.getLocalFilePath();
                    }
                    Bundle data = null;
                    if ((media.avType & 4) == 4) {
                        // XOR clears bit value 4 (avType 6 becomes 2); the else branch sets it
                        // with OR (2 becomes 6).
                        media.avType = (media.avType ^ 4);
                        DownloadManager.getInstance().setUnlocked(media);
                        data = new Bundle();
                        AnalyticsLogger.logEvent("file_more_unlock", data);
                    } else {
                        media.avType = media.avType | 4;
                        DownloadManager.getInstance().setLocked(media);
                        data = new Bundle();
                        AnalyticsLogger.logEvent("file_more_lock", data);
                    }
                    // The media's path is written back to the download record before both are
                    // saved.
                    download.setLocalFilePath(media.localFilePath);

                    VideoManager.getInstance().updateResource(media);
                    DownloadEngine.getInstance().update(download);

                    AppUtils.scanMedia(context, media.localFilePath);
                    // Registered fragments reload their lists on this event, which also closes any
                    // popup they have open.
                    NotificationCenter.getInstance().post(new DownloadRecordsChangedEvent());
                } else if (resource instanceof SimpleURLResource) {
                    //start install.
                    AppUtils.installApk(context, download.getLocalFilePath());
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreAction(shareView, 1);
                }
                dismiss();

                Bundle data = new Bundle();
                AnalyticsLogger.logEvent("file_more_share", data);

                ShareHelper.prepare();

                ShareTracker.trackShare(ShareType.video.toString());
                Resource resource = download.getResource();
                if (resource instanceof MediaResource) {
                    // avType & 3 equal to 1 (for example avType 5) shares as audio; the values 0,
                    // 2 and 3 (for example avType 6) share as video.
                    String type = (((MediaResource) resource).avType & 3) == 1 ? "audio/*" : "video/*";
                    FileSharer.shareFile(context, new File(download.getLocalFilePath()), type);
                } else if (resource instanceof SimpleURLResource) {
                    // An app download is offered through the share menu with an app share type,
                    // rather than shared as a file.
                    ShareInfo info = new ShareInfo();
                    info.shareType = ShareType.app;
                    ShareHelper.showShareMenu(context, v, info);
                }
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreAction(webView, 2);
                }
                Bundle data = new Bundle();
                AnalyticsLogger.logEvent("file_more_website", data);
                Resource resource = download.getResource();
                if (resource instanceof MediaResource) {
                    MediaResource media = (MediaResource) resource;
                    Video video = media.getOwner();
                    Intent intent = new Intent(context, DetailActivity.class);
                    // Uses the video's watch link unless it is empty or the literal text "null";
                    // otherwise it falls back to the media URL.
                    String watch = !TextUtils.isEmpty(video.watchLink) && !"null".equals(video.watchLink) ? video.watchLink : media.getUrl();
                    intent.putExtra("url", watch);
                    context.startActivity(intent);
                }
                // This entry closes the popup after starting the activity, while the lock and
                // share entries close it first.
                dismiss();
            }
        });

        // Deletion goes through a confirm dialog; the list and download are handed over so the
        // confirm step can remove the item.
        deleteView.setOnClickListener(new DeleteClickListener(listener, deleteView, context, dataList, download));


        //show popup window relative to view.
        View owner = view.findViewById(R.id.item_downloaded_more);
        int[] location = new int[2];
        owner.getLocationOnScreen(location);
        MorePopup.popupWindow = popupWindow;
        int screenHeight = ScreenUtils.getScreenHeight(context);
        // Keeps the popup's bottom on screen. For example, with screen height 1920, popup height
        // 400 and y 1700, y becomes 1520.
        if (location[1] + popHeight > screenHeight) {
            location[1] = screenHeight - popHeight;
        }
        // Shifts x left by popOuterWidth minus marginLeft. For example, a button at x 900 with
        // outer width 300 and margin 20 puts the popup at x 620.
        popupWindow.showAtLocation(owner, Gravity.NO_GRAVITY, location[0] - (popOuterWidth - marginLeft), location[1]);
    }


}
