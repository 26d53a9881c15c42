/*
 * Builds a settings screen from a shared frame layout, with the subclass layout inflated into its
 * content area. onCreate fixes the order: frame, subclass content, title text, back button, then
 * initViews and initListeners, so both hooks can find any view of either layout.
 */
package app.lib.settings.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;

/**
 * Settings screen with its own title bar (back button, title, room for actions at the end) above
 * the content layout of the subclass.
 */
public abstract class BaseSettingsActivity extends Activity {

    protected ViewGroup titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_settings);
        // titleBar is set before the hooks run, so subclasses can add their actions to it in
        // initViews.
        titleBar = (ViewGroup) findViewById(R.id.title_bar);
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.settings_content), true);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleId());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * Must return a string resource id, because setText with an int reads it as one.
     */
    protected abstract int getTitleId();

    protected abstract void initListeners();
}
