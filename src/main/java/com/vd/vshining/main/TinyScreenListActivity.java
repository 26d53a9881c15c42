/*
 * Lists the downloads of type 2 and plays a tapped one inside its row, using one shared VideoView.
 * The activity watches rows attach and detach. When the playing row scrolls off while the video
 * plays, the player switches to a small floating window. When that row comes back, the player is
 * moved back into it. mPlayingPos links the playing item to its row, and the activity lifecycle
 * pauses, resumes and releases the single player.
 */
package com.vd.vshining.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.adapter.FloatVideoAdapter;
import com.vd.vshining.manager.DownloadManager;
import com.wcc.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.controller.StandardVideoController;
import tv.danmaku.ijk.media.player.ui.VideoView;

/**
 * The downloaded videos; a tapped one plays in its row and, scrolled away while playing, goes on
 * in a small window in the corner until its row comes back.
 */
public class TinyScreenListActivity extends AppCompatActivity implements FloatVideoAdapter.OnVideoClickListener,
        RecyclerView.OnChildAttachStateChangeListener {

    private final List<FloatVideoAdapter.VideoItem> mItems = new ArrayList<>();
    private RecyclerView mList;
    private VideoView mVideoView;
    private StandardVideoController mController;
    /**
     * The adapter position of the current video, -1 before any tap. It is compared with the
     * player_container tag of each row.
     */
    private int mPlayingPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_screen);
        setTitle(R.string.player_tiny_title);
        // Each item gets the local file path as both its second and third argument. getUrl later
        // supplies the path that plays.
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadsByType(2)) {
            mItems.add(new FloatVideoAdapter.VideoItem(info.getTitle(), info.getLocalFilePath(), info.getLocalFilePath()));
        }
        findViewById(R.id.tiny_empty).setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        // A single VideoView is created here and moved between rows, rather than one per row.
        mVideoView = new VideoView(this);
        mController = new StandardVideoController(this);
        mVideoView.setVideoController(mController);
        FloatVideoAdapter adapter = new FloatVideoAdapter(mItems);
        adapter.setOnItemClickListener(this);
        mList = (RecyclerView) findViewById(R.id.tiny_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(adapter);
        mList.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onItemClick(View view, View thumb, int position) {
        // Leaving the small window and releasing the old playback first means a new tap never
        // leaves two streams or a floating window behind.
        mVideoView.stopTinyScreen();
        mVideoView.release();
        dock(view);
        FloatVideoAdapter.VideoItem item = mItems.get(position);
        mVideoView.setUrl(item.getUrl());
        mController.setTitle(item.getTitle());
        mVideoView.start();
        mPlayingPos = position;
    }

    private void dock(View row) {
        ViewGroup parent = (ViewGroup) mVideoView.getParent();
        // A view can have only one parent, and addView throws if it already has one, so it is
        // removed from the previous row first.
        if (parent != null) {
            parent.removeView(mVideoView);
        }
        ((ViewGroup) row.findViewById(R.id.player_container)).addView(mVideoView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isPlayingRow(View row) {
        // Matches only when the row's player_container tag is an Integer equal to mPlayingPos. A
        // missing or non-Integer tag never matches, and neither does -1 unless a row is tagged
        // with it.
        return Integer.valueOf(mPlayingPos).equals(row.findViewById(R.id.player_container).getTag());
    }

    // The player moves after the list's layout pass, which these calls come from.
    @Override
    public void onChildViewAttachedToWindow(final View view) {
        // Only a floating player whose row returns is docked again. A player still in its row is
        // left alone.
        if (mVideoView.isTinyScreen() && isPlayingRow(view)) {
            mList.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.stopTinyScreen();
                    // The attached view is the returning row, so the player goes back into its
                    // container.
                    dock(view);
                }
            });
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // A paused or stopped player stays in its row when scrolled away. Only a playing one
        // floats.
        if (mVideoView.isPlaying() && isPlayingRow(view)) {
            mList.post(new Runnable() {
                @Override
                public void run() {
                    mVideoView.startTinyScreen();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player follows the activity: it pauses here, resumes in onResume and is released in
        // onDestroy.
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }
}
