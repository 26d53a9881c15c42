package lib.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import lib.core.ui.activity.TaskActivity;

/**
 * The base of the app's screens. A subclass that names a layout (getLayoutResId or getLayoutId)
 * gets it set as content and its root handed to initContent, onInitView and onCreateContent.
 * initToolbar (also initActionBar, initTitleBar) shows the action bar with an Up arrow, which goes back.
 */
public class BaseActivity extends TaskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getLayoutResId();
        if (id != 0) {
            setContentView(id);
            View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            initContent(savedInstanceState, root);
            onInitView(savedInstanceState, root);
            onCreateContent(savedInstanceState, root);
        }
    }

    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initContent(Bundle savedInstanceState, View root) {
    }

    protected void onInitView(Bundle savedInstanceState, View root) {
    }

    protected void onCreateContent(Bundle savedInstanceState, View root) {
    }

    protected void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void initActionBar() {
        initToolbar();
    }

    protected void initTitleBar() {
        initToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
