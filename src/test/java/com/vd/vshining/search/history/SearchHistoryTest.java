/*
 * Checks SearchHistory's size limit, ordering and persistence. The test adds eleven words, re-adds
 * one of them, adds an empty word, then adds one more with privacy mode on. It then rebuilds the
 * singleton and reads the stored list. The expected list has ten entries, newest first, with the
 * re-added word moved to the front and neither the empty word nor the private one kept.
 */
package com.vd.vshining.search.history;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import lib.common.utils.prefs.PrefsUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private static SearchHistory fresh() throws Exception {
        // Nulling the static field makes getInstance build a new instance, which reads back what
        // was stored.
        Field instance = SearchHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SearchHistory.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsTheTenNewestFirstAcrossRestartsAndNoneInPrivacyMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistory history = fresh();
        for (int i = 1; i <= 11; i++) {
            history.add("w" + i);
        }
        history.add("w5");
        history.add("");
        PrefsUtils.putBoolean(context, "privacy_mode", true);
        history.add("secret");
        // w1 falls out when w11 makes eleven entries, and w5 moves to the front, leaving exactly
        // ten entries with no duplicate.
        assertEquals(Arrays.asList("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"), fresh().getEntries());
    }
}
