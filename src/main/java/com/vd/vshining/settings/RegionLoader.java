/*
 * Builds RegionItem objects from two resource arrays that are read again on every load() call,
 * pairing the i-th mcc with the i-th name.
 */
package com.vd.vshining.settings;

import android.content.Context;
import android.content.res.Resources;

import com.all.videodownloader.videodownload.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the regions shipped with the app: R.array.region_mcc and R.array.region_names, paired by
 * index.
 */
public class RegionLoader {
    private final Context context;

    public RegionLoader(Context context) {
        this.context = context;
    }

    public List<RegionItem> load() {
        Resources res = context.getResources();
        int[] mccs = res.getIntArray(R.array.region_mcc);
        String[] names = res.getStringArray(R.array.region_names);
        // Each call returns a new list, so callers may change it without affecting later loads.
        List<RegionItem> items = new ArrayList<>();
        // The mcc array's length drives the loop, so names needs at least as many entries: a
        // shorter names array throws ArrayIndexOutOfBoundsException, and extra names are ignored.
        for (int i = 0; i < mccs.length; i++) {
            items.add(new RegionItem(mccs[i], names[i]));
        }
        return items;
    }
}
