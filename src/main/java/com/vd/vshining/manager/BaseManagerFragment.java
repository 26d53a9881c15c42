/*
 * Base fragment for the download-manager tabs that tracks how long a tab has been on screen:
 * switchInTime is reset on resume and on each switch-in, and getVisibleDuration measures from it.
 * The edit-mode hooks do nothing here and isEditMode reports false, so subclasses supply that
 * behaviour. selectItem marks a download as selected, by its key, in the shared DownloadSelection.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.wcc.wink.request.DownloadInfo;

import lib.util.common.log.Logger;

public class BaseManagerFragment extends Fragment implements TabSwitchListener {

	protected long switchInTime = 0;

	private boolean hasBeenVisible = false;

	@Override
	public void onResume() {
		super.onResume();
		switchInTime = System.currentTimeMillis();
	}

	@Override
	public void onSwitchOut() {
		Logger.log("Fragment ", "onSwitchOut");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	protected void setEditMode(boolean edit) {

	}

	protected void selectAll() {

	}

	protected void onDeleteDone() {

	}

	protected void selectItem(DownloadInfo info) {
		DownloadSelection.setSelected(info.getKey(), true);
	}

	@Override
	public void onSwitchIn() {
		Logger.log("Fragment ", "onSwitchIn");
		switchInTime = System.currentTimeMillis();
	}

	public long getVisibleDuration() {
		long time = (System.currentTimeMillis() - switchInTime);
		// A clock set backwards gives a negative difference, which is clamped to 0.
		return time >= 0 ? time : 0;
	}

	protected boolean isEditMode() {
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!hasBeenVisible) {
				hasBeenVisible = true;
			}
		}
	}

}
