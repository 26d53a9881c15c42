package lib.core.ui;

import com.all.videodownloader.videodownload.R;

public final class Styleables {

    /**
     * Index 11: the bar-with-numbers layout, index 15: the spinner-with-message layout.
     */
    public static final int[] AlertDialog = R.styleable.ProgressAlertDialog;

    private Styleables() {
    }
}
