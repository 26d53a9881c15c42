package com.vd.vshining.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import lib.app.ui.activity.BaseActivity;

import com.all.videodownloader.videodownload.R;

/**
 * Shows either the terms of use or the privacy policy, chosen by the "terms_or_policy" extra
 * ("terms_of_use" or "privacy_policy").
 */
public class TermsAndPolicyActivity extends BaseActivity {

    private TextView contentView;

    /**
     * Joins the privacy strings into one plain string. Markup is parsed only afterwards by
     * Html.fromHtml, so a tag may open in one piece and close in another.
     */
    private String getSpecificPrivacy(){
        Resources resources = getResources();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String str_02 = resources.getString(R.string.privacy_0_1);
        String str_0 = resources.getString(R.string.privacy_0_2);
        String str_01 = resources.getString(R.string.privacy_0_3);
        String str_1 = resources.getString(R.string.privacy_1_1);
        String str_2 = resources.getString(R.string.privacy_2_1);
        String str_3 = resources.getString(R.string.privacy_3_1);
        String str_4 = resources.getString(R.string.privacy_4_1);
        String str_41 = resources.getString(R.string.privacy_4_2);
        String str_5 = resources.getString(R.string.privacy_5_1);
        String str_6 = resources.getString(R.string.privacy_6_1);
        String str_7 = resources.getString(R.string.privacy_7_1);
        String str_8 = resources.getString(R.string.privacy_8_1);
        String str_9 = resources.getString(R.string.privacy_9_1);
        String str_10 = resources.getString(R.string.privacy_10_1);
        String str_10_1 = resources.getString(R.string.privacy_10_2);
        String str_10_2 = resources.getString(R.string.privacy_10_3);
        String str_10_3 = resources.getString(R.string.privacy_10_4);
        String str_10_4 = resources.getString(R.string.privacy_10_5);
        String str_11 = resources.getString(R.string.privacy_11_1);
        String str_12 = resources.getString(R.string.privacy_12_1);
        String str_13 = resources.getString(R.string.privacy_13_1);
        String str_13_0 = resources.getString(R.string.privacy_13_2);
        String str_13_1 = resources.getString(R.string.privacy_13_3);

        // The append order is the on-screen order. The local names do not follow it, so place new
        // pieces by resource id.
        ssb.append(str_02) .append(str_0) .append(str_01) .append(str_1) .append(str_2).append(str_3).append(str_4)
                .append(str_41).append(str_5).append(str_6).append(str_7).append(str_8).append(str_9)
                .append(str_10).append(str_10_1).append(str_10_2).append(str_10_3).append(str_10_4) .append(str_11)
                .append(str_12).append(str_13).append(str_13_0).append(str_13_1);



        return ssb.toString();
    }

    private void showPrivacyPolicy(){
        String privacyText = getSpecificPrivacy();
        contentView.setText(Html.fromHtml(privacyText));
    }

    private void showTermsOfUse(){
        Resources res = getResources();

        SpannableStringBuilder stb = new SpannableStringBuilder();
        SpannableString titlesp = new SpannableString(res.getString(R.string.text_terms_of_use));
        titlesp.setSpan(new StyleSpan(Typeface.BOLD), 0, titlesp.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        stb.append(titlesp) .append("\n\n");

        // getText, unlike getString, keeps styling defined in the string resources.
        stb.append(res.getText(R.string.terms_of_use_content_one))
                .append(res.getText(R.string.terms_of_use_content_two))
                .append(res.getText(R.string.terms_of_use_content_three)).append("\n\n");

        stb.append(res.getString(R.string.more_info));

        SpannableString privacy = new SpannableString(res.getString(R.string.text_privacy_policy));
        // Opens a new instance of this activity on top showing the policy; back returns to the
        // terms.
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TermsAndPolicyActivity.this, TermsAndPolicyActivity.class)
                        .putExtra("terms_or_policy", "privacy_policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link look of link colour and underline.
                super.updateDrawState(ds);
            }
        }, 0, privacy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        stb.append(privacy) .append(".");
        contentView.setText(stb);


        // Without LinkMovementMethod the ClickableSpan receives no taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        // Placeholder title, replaced below for both known content types. Any other value keeps
        // this title and leaves the content empty.
        setTitle(R.string.settings_about);
        initToolbar();

        contentView = findViewById(R.id.tv_terms_and_policy);

        String showContentType = getIntent().getStringExtra("terms_or_policy");
        switch (showContentType){
            case "terms_of_use":
                setTitle(R.string.text_terms_of_use);
                showTermsOfUse();
                break;
            case "privacy_policy":
                setTitle(R.string.text_privacy_policy);
                showPrivacyPolicy();
                break;
            default:
                //do nothing
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_terms_and_policy;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen instead of navigating to a parent.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
