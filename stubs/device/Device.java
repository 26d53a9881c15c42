/*
 * Device stand-in: Robolectric plays the phone. It starts one Activity of the app (through the app's
 * Application, as the launcher would), performs the given steps as a user would, follows the Activities
 * the app starts, and after each step prints the screen as text: the visible views with their id names
 * and texts, open dialogs and popups, and the latest toast. It is run by `mvn -Pdevice test` (README).
 *
 * Steps, separated by ';':
 *   tap ID[#n] | tap text:TEXT   click a view (the n-th visible match, from 1)   longtap ID[#n] | longtap text:TEXT
 *   type ID TEXT     set the text of an EditText          ime ID     the keyboard's action key (search/go/done)
 *   back             the back key                          up         the action bar's Up button
 *   menu ID          an options menu item                  dialog positive|negative|neutral
 *   outside          a tap outside the open dialog or popup
 *   home             the home key (the app goes to the background)        reopen   back to the app
 *   wait [MS]        let time pass (default 2000 ms) and background work finish
 *   network off|wifi|mobile        clip TEXT   put TEXT on the clipboard
 *   permission grant|deny          answer the last permission request
 *   service CLASS    start the named service (as its notification buttons would)
 *   broadcast ACTION send a broadcast to the app
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the phone decodes any media it is given: ten seconds each
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 100);
            }
        });
        network("wifi");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent();
        intent.setClassName(app, System.getProperty("device.activity", "com.vd.vshining.newmain.MainActivity"));
        String extras = System.getProperty("device.extras", "");
        for (String extra : extras.split(",")) {
            if (extra.trim().isEmpty()) continue;
            int eq = extra.indexOf('=');
            put(intent, extra.substring(0, eq).trim(), extra.substring(eq + 1).trim());
        }
        System.out.println("\n=== start " + intent.getComponent().getShortClassName());
        start(intent);
        print();
        String steps = System.getProperty("device.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("\n=== " + step);
            try {
                perform(step);
            } catch (Throwable e) {
                System.out.println("!! step failed: " + e);
                for (Throwable c = e.getCause(); c != null; c = c.getCause()) System.out.println("!!   caused by: " + c);
            }
            print();
        }
    }

    private static void put(Intent intent, String key, String value) {
        if (key.equals("@action")) intent.setAction(value);
        else if (key.equals("@data")) intent.setData(Uri.parse(value));
        else if (key.equals("@type")) intent.setType(value);
        else if (value.startsWith("b:")) intent.putExtra(key, Byte.parseByte(value.substring(2)));
        else if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
        else if (value.startsWith("l:")) intent.putExtra(key, Long.parseLong(value.substring(2)));
        else if (value.startsWith("z:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
        else intent.putExtra(key, value.startsWith("s:") ? value.substring(2) : value);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Android pauses the old Activity, creates, starts and resumes the new one, and only then
        // stops the old one. Here the old one is paused and stopped before the new one is set up.
        if (!stack.isEmpty()) top().pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle(300);
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void perform(String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        String verb = w[0];
        if (verb.equals("tap") || verb.equals("longtap")) {
            View view = touched(find(rest(step)), verb.equals("longtap"));
            if (!view.isEnabled()) System.out.println(">> " + rest(step) + " is disabled: the touch does nothing");
            else if (verb.equals("tap")) view.performClick();
            else view.performLongClick();
        } else if (verb.equals("type")) ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
        else if (verb.equals("ime")) {
            EditText edit = (EditText) find(w[1]);
            int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            edit.onEditorAction(action == EditorInfo.IME_NULL ? EditorInfo.IME_ACTION_DONE : action);
        } else if (verb.equals("back")) back();
        else if (verb.equals("up")) shadowOf(top().get()).clickMenuItem(android.R.id.home);
        else if (verb.equals("menu")) shadowOf(top().get()).clickMenuItem(id(w[1]));
        else if (verb.equals("dialog")) dialogButton(w[1]);
        else if (verb.equals("outside")) outside();
        else if (verb.equals("home")) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            top().userLeaving().pause().stop();
        } else if (verb.equals("reopen")) top().restart().start().resume();
        else if (verb.equals("wait")) settle(w.length > 1 ? Long.parseLong(w[1]) : 2000);
        else if (verb.equals("network")) network(w[1]);
        else if (verb.equals("clip")) {
            ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", rest(step)));
        } else if (verb.equals("permission")) permission(w[1].equals("grant"));
        else if (verb.equals("service")) {
            Intent intent = new Intent().setClassName(app, w[1]);
            // Android creates a running service once and on later starts only calls
            // onStartCommand, with a rising startId. Here a fresh instance is built each time, and
            // flags 0 and startId 1 are always passed.
            Robolectric.buildService(Class.forName(w[1]).asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, 1);
        }
        else if (verb.equals("broadcast")) app.sendBroadcast(new Intent(w[1]).setPackage(app.getPackageName()));
        else throw new IllegalArgumentException("unknown step " + verb);
        settle(800);
    }

    /** A touch goes to the innermost view under the finger that takes it. */
    private static View touched(View view, boolean longPress) {
        // Android dispatches a touch through dispatchTouchEvent, where an OnTouchListener or a
        // view that is not clickable may consume it. Here the nearest clickable, or
        // long-clickable, ancestor is chosen and performClick or performLongClick is called on it
        // directly.
        while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String rest(String step) {
        return step.substring(step.indexOf(' ') + 1).trim();
    }

    private void back() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        for (View root : roots()) {
            if (root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                return;
            }
        }
        top().get().onBackPressed();
    }

    private void outside() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            if (shadowOf(dialog).isCancelableOnTouchOutside()) dialog.cancel();
            return;
        }
        for (View root : roots()) {
            if (root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0,
                        android.view.MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
                root.dispatchTouchEvent(e);
                return;
            }
        }
        throw new IllegalStateException("no dialog or popup is open");
    }

    private void dialogButton(String which) {
        Dialog dialog = openDialog();
        int button = which.equals("positive") ? -1 : which.equals("negative") ? -2 : -3;
        View view = null;
        if (dialog instanceof android.app.AlertDialog) view = ((android.app.AlertDialog) dialog).getButton(button);
        else if (dialog instanceof android.support.v7.app.AlertDialog) {
            view = ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        }
        if (view == null || !view.isShown()) throw new IllegalStateException("no dialog button " + which);
        view.performClick();
    }

    private void permission(boolean grant) {
        Activity activity = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission was asked for");
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = kind.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper while time passes, so that background work can post its results. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (View root : screen()) animate(root);
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** What drawing a frame does for scrolling views: they move on to where their scroller is now. */
    private static void animate(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) animate(group.getChildAt(i));
        }
    }

    /** Starts the app's Activities that were asked for and drops the finished ones, as the phone would. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName target = next.resolveActivity(app.getPackageManager());
            if (target != null && target.getPackageName().equals(app.getPackageName())) {
                next.setComponent(target);
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int i = stack.size() - 1; i >= 0; i--) {
                        if (stack.get(i).get().getClass().getName().equals(target.getClassName())) {
                            while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                            // Android delivers onNewIntent to the kept instance only when it is
                            // singleTop or FLAG_ACTIVITY_SINGLE_TOP is set, and otherwise finishes
                            // and recreates a standard Activity. Here the existing instance is
                            // always reused through newIntent.
                            stack.get(i).newIntent(next).restart().start().resume();
                            next = null;
                            break;
                        }
                    }
                }
                if (next != null) {
                    System.out.println(">> the app starts " + target.getShortClassName() + describe(next));
                    start(next);
                }
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println(">> the phone asks the user for " + java.util.Arrays.toString(
                        next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                        + " (step: permission grant|deny)");
            } else {
                System.out.println(">> the app hands to another app: " + next + describe(next));
            }
        }
        while (!stack.isEmpty() && top().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            System.out.println(">> " + done.get().getClass().getSimpleName() + " closes");
            done.pause().stop().destroy();
            if (!stack.isEmpty()) top().restart().start().resume();
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
        }
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof Intent) value = describe((Intent) value);
                sb.append(' ').append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown() || view.getVisibility() == View.VISIBLE) roots.add(view);
        }
        return roots;
    }

    /** The windows a user sees: the top Activity's, then dialogs and popups above it. */
    private List<View> screen() {
        List<View> views = new ArrayList<>();
        if (!stack.isEmpty()) views.add(top().get().getWindow().getDecorView());
        for (View root : roots()) {
            if (!views.contains(root) && !isActivityWindow(root)) views.add(root);
        }
        return views;
    }

    private boolean isActivityWindow(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == root) return true;
        }
        return false;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    private View find(String spec) {
        int n = 1;
        int hash = spec.lastIndexOf('#');
        if (hash > 0) {
            n = Integer.parseInt(spec.substring(hash + 1));
            spec = spec.substring(0, hash);
        }
        String text = spec.startsWith("text:") ? spec.substring(5) : null;
        int id = text == null ? id(spec) : 0;
        List<View> found = new ArrayList<>();
        List<View> windows = screen();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), id, text, found);
            if (i > 0 && modal(windows.get(i))) break;
        }
        if (found.size() < n) throw new IllegalArgumentException("no visible view " + spec + (n > 1 ? " #" + n : ""));
        return found.get(n - 1);
    }

    /** A dialog or a focusable popup: a touch outside it doesn't reach the windows below. */
    private static boolean modal(View root) {
        if (!(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return false;
        int flags = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).flags;
        return (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** Shown and not scrolled or paged out of its window. */
    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE && (view.getParent() instanceof View
                ? view.getGlobalVisibleRect(new android.graphics.Rect()) : true);
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (!visible(view)) return;
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, text, found);
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("(no screen of the app is open)");
        } else {
            Activity activity = top().get();
            System.out.println("[" + activity.getClass().getSimpleName() + "] title: " + activity.getTitle()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            List<View> windows = screen();
            for (int i = 0; i < windows.size(); i++) {
                if (i > 0) System.out.println("-- window above: " + windows.get(i).getClass().getSimpleName());
                dump(windows.get(i), 1);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
    }

    private void dump(View view, int depth) {
        if (!visible(view)) return;
        StringBuilder line = new StringBuilder();
        if (view.getId() > 0) {
            try {
                line.append('#').append(app.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // an id made in code
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) line.append(" \"").append(tv.getText().toString().replace('\n', ' ')).append('"');
            else if (tv.getHint() != null) line.append(" hint \"").append(tv.getHint()).append('"');
        }
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            line.append(" progress ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) line.append(" (image)");
        if (view.isSelected()) line.append(" selected");
        if (!view.isEnabled()) line.append(" disabled");
        int next = depth;
        if (line.length() > 0) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) indent.append("  ");
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
            next = depth + 1;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), next);
        }
    }
}
