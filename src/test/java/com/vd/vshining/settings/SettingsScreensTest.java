/*
 * Exercises the settings screens under Robolectric: the settings list, the download folder choice,
 * the about page with its legal texts, the notice page and the region list. Each test builds an
 * activity through its full start-up and taps views. It then checks stored preferences through
 * PrefsUtils or RegionPrefs, the text and check state of views, or the intent the activity started
 * next. Where a folder path is read, external storage is marked as mounted so the public Downloads
 * directory resolves.
 */
package com.vd.vshining.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.newmain.MainActivity;

import lib.app.data.region.RegionPrefs;
import lib.common.utils.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs create, start and resume. A null intent leaves Robolectric to supply a default one.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the class name of the activity it started.
     * getNextStartedActivity also removes that intent, so each tap's intent is read only once.
     */
    private static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowsFolderTogglesWifiAndOpensScreens() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsActivity a = start(SettingsActivity.class, null);
        assertEquals("Settings", a.getTitle().toString());
        // With no mode stored, the path shown ends in the app's own folder name.
        assertTrue(text(a, R.id.item_path_des).endsWith("AI downloader"));
        CheckBox wifi = a.findViewById(R.id.item_check);
        // The wifi option starts checked. Both the row container and the checkbox itself toggle it
        // and write wifi_status.
        assertTrue(wifi.isChecked());
        a.findViewById(R.id.checkbox_container).performClick();
        assertFalse(wifi.isChecked());
        // The default passed to getBoolean is the opposite of the expected value, so the assert
        // fails unless the key was actually written.
        assertFalse(PrefsUtils.getBoolean(ctx, "wifi_status", true));
        wifi.performClick();
        assertTrue(wifi.isChecked());
        assertTrue(PrefsUtils.getBoolean(ctx, "wifi_status", false));
        assertEquals(SettingPathActivity.class.getName(), tap(a, R.id.path_container));
        assertEquals(AboutActivity.class.getName(), tap(a, R.id.about_container));
        assertEquals(NoticeActivity.class.getName(), tap(a, R.id.notice_container));

        // Mode 1 selects the public Downloads folder, which is shown the next time the screen is
        // built.
        PrefsUtils.putValue(ctx, "mode", 1);
        a = start(SettingsActivity.class, null);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                text(a, R.id.item_path_des));
    }

    @Test
    public void pathChoiceIsStoredAndDenialFallsBackToAppFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        SettingPathActivity a = start(SettingPathActivity.class, null);
        RadioButton app = a.findViewById(R.id.path_btn);
        RadioButton pub = a.findViewById(R.id.default_btn);
        // Opening the path screen with nothing stored selects the app folder and writes mode 0 and
        // its path right away.
        assertTrue(app.isChecked());
        assertEquals(0, PrefsUtils.getValue(ctx, "mode", -1));
        String appPath = PrefsUtils.getString(ctx, "download_path");
        assertTrue(appPath.endsWith("AI downloader/video"));

        // no permission yet: the tap asks for it, a denial keeps the app folder
        a.findViewById(R.id.default_path).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, PrefsUtils.getValue(ctx, "mode", -1));
        assertTrue(app.isChecked());
        assertFalse(pub.isChecked());

        // Once permission is granted, the same tap switches without asking and stores mode 1 with
        // the public Downloads path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.default_path).performClick();
        assertEquals(1, PrefsUtils.getValue(ctx, "mode", -1));
        assertEquals(downloads, PrefsUtils.getString(ctx, "download_path"));
        assertTrue(pub.isChecked());
        assertFalse(app.isChecked());
        // Tapping the app row restores exactly the path stored when the screen first opened.
        a.findViewById(R.id.app_path).performClick();
        assertEquals(appPath, PrefsUtils.getString(ctx, "download_path"));
    }


    @Test
    public void aboutLinksOpenPolicyAndTerms() {
        AboutActivity a = start(AboutActivity.class, null);
        assertEquals("Version 1.0", text(a, R.id.about_version_text));
        assertTrue(text(a, R.id.about_header_text).startsWith(a.getString(R.string.app_name)));
        a.findViewById(R.id.tv_privacy).performClick();
        Intent policy = shadowOf(a).getNextStartedActivity();
        // Both links open the same screen and tell it which text to show through the
        // terms_or_policy extra.
        assertEquals("privacy_policy", policy.getStringExtra("terms_or_policy"));
        a.findViewById(R.id.tv_service).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals("terms_of_use", terms.getStringExtra("terms_or_policy"));

        // Reuses the captured intents to start the screen, as the links would.
        TermsAndPolicyActivity p = start(TermsAndPolicyActivity.class, policy);
        assertEquals("Privacy policy", p.getTitle().toString());
        String body = text(p, R.id.tv_terms_and_policy);
        assertTrue(body.contains("app uses. By using"));
        // The body is rendered from markup, so the shown text holds no literal <b> tags.
        assertFalse(body.contains("<b>"));
        TermsAndPolicyActivity t = start(TermsAndPolicyActivity.class, terms);
        assertEquals("Terms of use", t.getTitle().toString());
        assertTrue(text(t, R.id.tv_terms_and_policy).endsWith("see the Privacy policy."));
        TextView termsView = t.findViewById(R.id.tv_terms_and_policy);
        Spanned spanned = (Spanned) termsView.getText();
        // The terms text holds a clickable link. Clicking its first span opens the policy through
        // the same extra.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(termsView);
        assertEquals("privacy_policy", shadowOf(t).getNextStartedActivity().getStringExtra("terms_or_policy"));
        // The toolbar up button is handled: it returns true and closes the screen.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(t.onOptionsItemSelected(up));
        assertTrue(t.isFinishing());
    }

    @Test
    public void noticeShowsTitleAndText() {
        NoticeActivity a = start(NoticeActivity.class, null);
        assertEquals("Notice", a.getTitle().toString());
        // The notice text is the first child of the layout root inside the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.notice_content), ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void regionTapSavesItAndOpensMain() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The region stored here decides which row shows checked, and the asserts expect that row
        // at position 1.
        RegionPrefs.saveRegion(302, ctx);
        ContentLocationActivity a = start(ContentLocationActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Idles so the list lays out its rows before view holders are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28, list.getAdapter().getItemCount());
        View canada = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Canada", ((TextView) canada.findViewById(R.id.item_name)).getText().toString());
        assertTrue(((CheckBox) canada.findViewById(R.id.item_check)).isChecked());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(((CheckBox) first.findViewById(R.id.item_check)).isChecked());
        // A click while the rebind is still pending leaves the stored region unchanged. After
        // idling, a click on the new row-0 holder saves it.
        list.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertEquals(302, RegionPrefs.loadRegion(ctx));
        shadowOf(Looper.getMainLooper()).idle();
        first = list.findViewHolderForAdapterPosition(0).itemView;
        first.performClick();
        // Saving a region also starts MainActivity and finishes this screen.
        assertEquals(310, RegionPrefs.loadRegion(ctx));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
