/*
 * A single callback, taking and returning nothing, for a submit action.
 */
package app.lib.settings.listener;

public interface OnSubmitListener {
    void onSubmit();
}
