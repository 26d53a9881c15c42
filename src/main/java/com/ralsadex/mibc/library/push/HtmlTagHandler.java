/*
 * A tag callback for Html.fromHtml that strikes through del, s and strike text and starts each li
 * on a new bullet line. Other tags are left to the framework.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Adds the tags that Html.fromHtml handles only from API 24: struck-out text and list items.
 */
public class HtmlTagHandler implements Html.TagHandler {

    public HtmlTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("del") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
            if (opening) {
                // An empty mark span at the current end records where the struck text starts.
                output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                StrikethroughSpan[] spans = output.getSpans(0, output.length(), StrikethroughSpan.class);
                if (spans.length > 0) {
                    // The last strikethrough found is taken as the start mark of the tag now
                    // closing. It is replaced by a span from that start to the current end.
                    StrikethroughSpan span = spans[spans.length - 1];
                    int start = output.getSpanStart(span);
                    output.removeSpan(span);
                    output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            // Only the opening li tag acts, adding a line break, then a bullet and a space.
            output.append("\n\u2022 ");
        }
    }
}
