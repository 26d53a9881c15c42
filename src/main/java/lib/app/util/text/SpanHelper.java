package lib.app.util.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class SpanHelper {

    private SpanHelper() {
    }

    /** The text with [start, end) drawn in the given color. */
    public static CharSequence highlight(CharSequence text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
