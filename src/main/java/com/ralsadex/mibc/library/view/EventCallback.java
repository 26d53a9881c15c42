/*
 * Receives a named event together with its string key-value parameters.
 */
package com.ralsadex.mibc.library.view;

import java.util.HashMap;

public interface EventCallback {
     void onEvent(String event, HashMap<String, String> params);
}
