/*
 * Reads a bundled asset fully into a UTF-8 String and closes the stream even when reading fails.
 */
package com.vd.vshining.video.util;

import android.content.Context;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public final class AssetReader {
    /** The whole asset as UTF-8 text. */
    public static String read(Context context, String assetName) throws IOException {
        // AssetManager.open throws an IOException for a missing asset, which passes to the caller.
        BufferedSource in = Okio.buffer(Okio.source(context.getAssets().open(assetName)));
        try {
            return in.readUtf8();
        } finally {
            in.close();
        }
    }
}
