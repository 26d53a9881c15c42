/*
 * Shows the about screen: the app version, a header line built from string resources, and two
 * underlined links that open TermsAndPolicyActivity, one for the privacy policy and one for the
 * terms of use.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.app.ui.activity.BaseActivity;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;

public class AboutActivity extends BaseActivity {


    private void initViews() {
        TextView version = (TextView) findViewById(R.id.about_version_text);
        TextView header = (TextView) findViewById(R.id.about_header_text);
        // Fills the version placeholder with the installed version name.
        version.setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
        header.setText(getString(R.string.legend, getString(R.string.app_name)));

        TextView privacy = findViewById(R.id.tv_privacy);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.getPaint().setAntiAlias(true);
        privacy.setOnClickListener(view -> {
            // The terms_or_policy extra picks the text TermsAndPolicyActivity shows; the
            // terms_of_use value below opens the other text.
            startActivity(new Intent(this, TermsAndPolicyActivity.class)
                    .putExtra("terms_or_policy", "privacy_policy"));
        });

        TextView service = findViewById(R.id.tv_service);
        service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        service.getPaint().setAntiAlias(true);
        service.setOnClickListener(view -> {
            startActivity(new Intent(this, TermsAndPolicyActivity.class)
                    .putExtra("terms_or_policy", "terms_of_use"));
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        setTitle(R.string.settings_about);
        initToolbar();

        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }
}
