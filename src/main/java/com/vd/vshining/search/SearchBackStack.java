package com.vd.vshining.search;

import java.util.ArrayList;

/**
 * The screen types of the search activity, newest last. A type is held at most once.
 */
public class SearchBackStack {
    private final ArrayList<Integer> types = new ArrayList<>();

    public void push(int type) {
        remove(type);
        types.add(type);
    }

    /**
     * Removes the top and returns it, or 0 when empty.
     */
    public int pop() {
        if (types.isEmpty()) {
            return 0;
        }
        return types.remove(types.size() - 1);
    }

    public int current() {
        if (types.isEmpty()) {
            return 0;
        }
        return types.get(types.size() - 1);
    }

    public int size() {
        return types.size();
    }

    public void remove(int type) {
        types.remove(Integer.valueOf(type));
    }
}
