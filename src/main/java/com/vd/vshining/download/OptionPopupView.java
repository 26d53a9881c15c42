/*
 * Vertical LinearLayout that carries the same single-choice check handling as
 * DownloadOptionsPopup; all four constructors set vertical orientation.
 */
package com.vd.vshining.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.all.videodownloader.videodownload.R;

public class OptionPopupView extends LinearLayout {
    public OptionPopupView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public OptionPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public OptionPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    @TargetApi(21)
    public OptionPopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
    }

    View confirmButton;
    OptionAdapter adapter;
    int selectedPosition = -1;
    /**
     * Acts only on check events for a row tagged with its position under R.id.position_tag. The
     * first check enables confirmButton, and each new position is passed to adapter.setSelection.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int position = (Integer) buttonView.getTag(R.id.position_tag);
            if (isChecked) {
                // Unlike the popup's listener, re-checking the position that is already selected
                // returns early without calling the adapter again.
                if (selectedPosition == position) return;
                if (selectedPosition == -1) {
                    confirmButton.setEnabled(true);
                }
                selectedPosition = position;
                adapter.setSelection(position);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
