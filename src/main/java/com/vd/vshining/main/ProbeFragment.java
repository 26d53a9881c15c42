/*
 * Lets the user paste or type a video page URL, resolves it through the shared VideoSearcher,
 * previews the first resource in the embedded player and passes the video to DownloadHelper so the
 * user can download it. onCreateView sets up the views and the searcher, then starts a background
 * clipboard read that fills the text box when the copied text looks supported. A tap on the main
 * button takes the box text, or the clipboard text when the box is empty. Supported URLs are then
 * probed in place, and any other text opens a confirm dialog that starts a search instead. The
 * lifecycle callbacks pause, resume and release the player and the searcher, and dismiss the
 * dialogs the fragment has opened.
 */
package com.vd.vshining.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;
import com.bumptech.glide.Glide;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.manager.BaseManagerFragment;
import com.vd.vshining.search.DetailPresenter;
import com.vd.vshining.search.SearchLauncher;
import com.vd.vshining.search.VideoSearcher;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.wcc.common.util.ToastUtils;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.PIPManager;
import tv.danmaku.ijk.media.player.controller.StandardVideoController;
import tv.danmaku.ijk.media.player.ui.VideoView;
import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

import lib.core.analytics.AnalyticsLogger;
import com.wcc.common.app.ThreadManager;
import lib.core.ui.widget.DialogUtils;
import lib.common.utils.prefs.PrefsUtils;

public class ProbeFragment extends BaseManagerFragment implements View.OnClickListener {
    private EditText urlEdit;
    private Button copyButton;
    private VideoView videoView;
    private StandardVideoController videoController;
    private Button demoButton;

    /**
     * The URL being probed. onClick and the clipboard auto-paste set it, and probeVideo and the
     * search dialog read it.
     */
    private String url;
    /**
     * Bound to the main looper so the background clipboard task can post its view update back to
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoSearcher videoSearcher;
    private Dialog loadingDialog;
    private Dialog probeDialog;
    /**
     * Both dialogs are assigned from the download-count callback in probeVideo and are kept so
     * that onDestroy can dismiss them.
     */
    private AlertDialog alertDialog;
    private AlertDialog ratingDialog;

    /**
     * A URL is accepted when its authority maps to a known VideoSource other than unknown or
     * twitter, or when MimeTypeUtil finds a MIME type for it. Null or empty text returns false. An
     * exception from the source guess is swallowed, which leaves the MIME check as the only test.
     */
    private boolean isUrlSupported(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        VideoSource videoSource = null;
        try {
            videoSource = VideoSource.guessSourceFromURLByAuthority(url);
        } catch (Exception ignored) {
        }
        return (videoSource != null && videoSource != VideoSource.unknown && videoSource != VideoSource.twitter) || !TextUtils.isEmpty(MimeTypeUtil.getMimeType(url));
    }

    private void initViews(View view) {
        urlEdit = (EditText) view.findViewById(R.id.url_edit);
        copyButton = (Button) view.findViewById(R.id.copy_download);
        demoButton = (Button) view.findViewById(R.id.demo);
        copyButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);

        videoView = (VideoView) view.findViewById(R.id.player);
        ViewGroup videoParent = (ViewGroup) view.findViewById(R.id.video_parent);
        videoController = new StandardVideoController(getContext());
        videoView.setVideoController(videoController);
        // The play icon stays hidden until probeVideo has loaded a playable URL into the player.
        videoController.getThumb().setImageResource(tv.danmaku.ijk.media.player.R.drawable.bg_player);
        videoController.getPlayIcon().setVisibility(View.GONE);
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button label follows the text box: Download when it has text, Paste when it
                // is empty. These match the two paths onClick takes.
                if (s != null && s.length() > 0) {
                    copyButton.setText(getString(R.string.download));
                } else {
                    copyButton.setText(getString(R.string.paste));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the clipboard on the io thread. Only when the text passes isUrlSupported does it post
     * a main-thread update that stores the text as url and shows it in the box.
     */
    private void autoPasteFromClipboard() {
        ThreadManager.getInstance().runOn("io", new ThreadManager.ParamRunnable<WeakReference<Fragment>>(new WeakReference<Fragment>(this)) {
            @Override
            public void run() {
                final String clipText = readClipboardText();
                if (!isUrlSupported(clipText)) {
                    return;
                }

                // Checked after the clipboard read: when the weakly held fragment has been
                // cleared, the UI post is skipped.
                if (param == null || param.get() == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        url = clipText;
                        urlEdit.setText(url);
                    }
                });
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissProbeDialog() {
        if (probeDialog != null) {
            probeDialog.dismiss();
        }
    }

    /**
     * Shows a cancelable loading dialog, then asks the searcher to resolve url. On success with at
     * least one resource, the first resource goes into the player, the title, thumbnail and play
     * icon are set, and DownloadHelper lets the user choose and download. The loading dialog is
     * closed on both success and failure. A success with no resources closes it without any
     * message.
     */
    private void probeVideo() {
        showLoadingDialog();
        videoSearcher.search(url, new VideoSearcher.SearchCallback() {
            @Override
            public void onSuccess(final Video video) {
                if (video != null && video.resources != null && video.resources.size() > 0) {
                    final MediaResource res = video.resources.get(0);
                    // The player is released before the new URL is set, so a stream from an
                    // earlier probe is torn down first.
                    videoView.release();
                    videoView.setUrl(res.url);
                    videoController.setTitle(video.title);
                    com.bumptech.glide.BitmapTypeRequest<String> thumbnailRequest = Glide.with(ProbeFragment.this).load(video.thumbnailUrl).asBitmap();
                    thumbnailRequest.placeholder(R.color.black_ff);
                    thumbnailRequest.error(R.color.black_ff);
                    thumbnailRequest.into(videoController.getThumb());
                    videoController.getPlayIcon().setVisibility(View.VISIBLE);
                    DownloadHelper.chooseAndDownload(getActivity(), video, new DetailPresenter.BrowserCallback() {
                        @Override
                        public void onDownload(MediaResource res) {
                            // The stored count goes 0→1 … 6→7 over the first seven downloads. From
                            // the eighth download on, cnt is 7 and is never raised again, so every
                            // later download shows the tip dialog.
                            int cnt = PrefsUtils.getInt(getContext(), "download_count", 0);
                            if (cnt < 7) {
                                PrefsUtils.putInt(getContext(), "download_count", cnt + 1);
                            } else {
                                ratingDialog = DialogUtils.showTipDialog(getActivity(), new DialogUtils.ProgressListener() {
                                    @Override
                                    public void onProgress(float rating) {
                                        // The second dialog opens once the tip dialog reports a
                                        // rating through its listener. The rating value itself is
                                        // not used here.
                                        alertDialog = DialogUtils.showDialog(getActivity());
                                    }
                                });
                            }
                        }
                    });
                }
                dismissLoadingDialog();
            }


            @Override
            public void onFailure(int retCode) {
                dismissLoadingDialog();
                ToastUtils.show(getContext(), ProbeFragment.this.getString(R.string.fetch_fail), false);
            }
        });
    }

    /**
     * Returns the text of the first clipboard item. It returns null when there is no primary clip
     * or when the first item has no text, so a non-text clip counts as empty.
     */
    private String readClipboardText() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = cm.getPrimaryClip();
        if (primaryClip == null) {
            return null;
        }

        final ClipData.Item firstItem = primaryClip.getItemAt(0);
        if (firstItem == null || firstItem.getText() == null) {
            return null;
        }

        return firstItem.getText().toString();
    }

    private void initSearcher() {
        videoSearcher = VideoSearcher.getInstance();
        // The return value is discarded; only the call to the singleton accessor is made.
        PIPManager.getInstance();
    }

    /**
     * Replaces any open probe dialog with a confirm dialog. Only the positive button acts: it logs
     * an event and launches a search for the current url. Cancel just closes the dialog.
     */
    private void showProbeDialog() {
        dismissProbeDialog();
        probeDialog = DialogUtils.showConfirmDialog(getContext(), -1, R.string.search_video,
                R.string.btn_ok, R.string.btn_cancel, R.style.DialogTitleTheme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AnalyticsLogger.logEvent("click_main_probe_dialog_ok", new Bundle());
                            SearchLauncher.startSearchWithUrl(getContext(), url, null, false);
                        }
                    }
                });
    }

    /**
     * Only one loading dialog is held at a time, because the previous one is closed first.
     * Cancelling it stops the running search, and touches outside are ignored so a stray tap
     * cannot cancel it.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = DialogUtils.create(getActivity(), R.string.tip_download_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                videoSearcher.cancel();
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each resource is null-checked, because the fragment can be destroyed before a probe,
     * download or view has created it. The rating dialogs are also cleared so that no dialog
     * references remain.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        dismissProbeDialog();
        if (videoSearcher != null) {
            videoSearcher.cancel();
        }
        if (videoView != null) {
            videoView.release();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (ratingDialog != null) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        // videoSearcher is not null-checked here. This relies on initSearcher having already run
        // in onCreateView.
        videoSearcher.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the player had reached a playback state, so a player with no URL yet
        // is left alone.
        if (videoView != null && videoView.isInPlaybackState()) {
            videoView.resume();
        }
        videoSearcher.resume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_probe, container, false);
        // initViews must run before autoPasteFromClipboard, whose posted update writes to urlEdit.
        // initSearcher sets the videoSearcher that clicks and the lifecycle callbacks use.
        initViews(view);
        initSearcher();
        autoPasteFromClipboard();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_download:
                // The trimmed box text takes priority. Only when it is empty is the clipboard
                // used, and an empty clipboard ends the click with nothing done. Clipboard text is
                // used untrimmed.
                url = urlEdit.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    String clipText = readClipboardText();
                    if (TextUtils.isEmpty(clipText)) {
                        return;
                    }

                    url = clipText;
                    urlEdit.setText(url);
                }
                // Anything that is not a supported URL, such as a plain search phrase, goes to the
                // search confirm dialog rather than the probe.
                if (isUrlSupported(url)) {
                    AnalyticsLogger.logEvent("click_probe_download", new Bundle());
                    probeVideo();
                } else {
                    AnalyticsLogger.logEvent("main_probe_dialog", new Bundle());
                    showProbeDialog();
                }
                break;
            case R.id.demo:
                getActivity().startActivity(new Intent(getContext(), TinyScreenListActivity.class));
                break;
        }
    }
}
