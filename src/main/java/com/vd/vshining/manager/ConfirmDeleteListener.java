/*
 * Confirms a delete from the file action popup: on the positive button it removes the download
 * from the shown list and asks DownloadManager to delete it by key.
 */
package com.vd.vshining.manager;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parent;

    ConfirmDeleteListener(DeleteClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        parent.dataList.remove(parent.download);
        DownloadManager.getInstance().deleteDownload(parent.download.getKey());
    }
}
