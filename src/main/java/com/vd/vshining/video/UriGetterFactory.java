package com.vd.vshining.video;

import android.content.Context;

public class UriGetterFactory {
    private static final UriGetterFactory INSTANCE = new UriGetterFactory();

    public static UriGetterFactory getInstance() {
        return INSTANCE;
    }

    /** Every source is read the same way: its page over HTTP. */
    public VideoStreamUriGetter createGetter(Context context, VideoSource source) {
        return new GenericStreamGetter();
    }
}
