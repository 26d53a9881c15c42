/*
 * Base for pages shown in a ViewPager without fragments. attachTo gives each page a host, a
 * tracker and a root view holding an empty stub. The view inside the stub is built once: on attach
 * if needsStub is true, otherwise on the first resume. pause and resume are guarded by attached,
 * so repeated calls are ignored and onShow and onHide alternate. release tears down only pages
 * that were built.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.all.videodownloader.videodownload.R;

public abstract class TabPage {

    private FragmentActivity host;

    private View rootView;

    private ViewStub stub;

    public PageTracker tracker;

    public abstract void onCreateView(Activity activity, ViewStub stubEntry);

    public abstract void onHide(int triggerCause);

    public abstract void onShow(int triggerCause);

    /**
     * Do release
     */
    public abstract void onDestroyPage();

    public void attachTo(FragmentActivity activity, PageTracker tracker_) {
        tracker = tracker_;
        host = activity;
        // Inflated without a parent. The pager adapter adds this root to its container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.activity_state, null);
        stub = (ViewStub) rootView.findViewById(R.id.activity_state_stub);
        // Defaults to false, which defers the view to the first resume.
        if (!needsStub()) {
            return;
        }
        loaded = true;
        onCreateView(host, stub);
    }

    public void release() {
        if (loaded) {
            onDestroyPage();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public FragmentActivity getHostActivity() {
        return host;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean needsStub() {
        return false;
    }

    public boolean shouldTrack() {
        return true;
    }

    /**
     * triggerCause is 0 when the pager switches pages and 1 when the activity pauses or resumes.
     */
    public void pause(int triggerCause) {
        if (!attached) {
            return;
        }
        attached = false;

        onHide(triggerCause);
    }

    public void resume(int triggerCause) {
        if (attached) {
            return;
        }
        // tracker must be set by attachTo before the first resume.
        if (shouldTrack()) {
            tracker.register(this);
        }
        attached = true;

        // The view is created lazily on first show.
        if (!loaded) {
            loaded = true;
            onCreateView(host, stub);
        }
        onShow(triggerCause);
    }

    public boolean interceptBack() {
        return false;
    }

    /**
     * Set just before onCreateView runs, so the view is built once. Subclasses read it to tell
     * whether their views exist.
     */
    public boolean loaded;

    private boolean attached;
}
