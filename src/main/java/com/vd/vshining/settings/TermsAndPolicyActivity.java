/*
 * Shows either the terms of use or the privacy policy, chosen by the terms_or_policy string extra
 * that AboutActivity and this class's own link send. The privacy text is joined from many string
 * resources and parsed as HTML, while the terms text is built as styled spans with a bold title
 * and a tappable privacy link. An extra other than the two known names leaves the view empty and
 * the about title in place.
 */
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

public class TermsAndPolicyActivity extends BaseActivity {

    /**
     * Text view that receives whichever document initContent selects.
     */
    private TextView contentView;

    private String getSpecificPrivacy(){
        Resources resources = getResources();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // getString returns plain text, dropping resource styling; any markup left in the joined
        // text is read by Html.fromHtml in showPrivacyPolicy.
        String privacy0_1 = resources.getString(R.string.privacy_0_1);
        String privacy0_2 = resources.getString(R.string.privacy_0_2);
        String privacy0_3 = resources.getString(R.string.privacy_0_3);
        String privacy1_1 = resources.getString(R.string.privacy_1_1);
        String privacy2_1 = resources.getString(R.string.privacy_2_1);
        String privacy3_1 = resources.getString(R.string.privacy_3_1);
        String privacy4_1 = resources.getString(R.string.privacy_4_1);
        String privacy4_2 = resources.getString(R.string.privacy_4_2);
        String privacy5_1 = resources.getString(R.string.privacy_5_1);
        String privacy6_1 = resources.getString(R.string.privacy_6_1);
        String privacy7_1 = resources.getString(R.string.privacy_7_1);
        String privacy8_1 = resources.getString(R.string.privacy_8_1);
        String privacy9_1 = resources.getString(R.string.privacy_9_1);
        String privacy10_1 = resources.getString(R.string.privacy_10_1);
        String privacy10_2 = resources.getString(R.string.privacy_10_2);
        String privacy10_3 = resources.getString(R.string.privacy_10_3);
        String privacy10_4 = resources.getString(R.string.privacy_10_4);
        String privacy10_5 = resources.getString(R.string.privacy_10_5);
        String privacy11_1 = resources.getString(R.string.privacy_11_1);
        String privacy12_1 = resources.getString(R.string.privacy_12_1);
        String privacy13_1 = resources.getString(R.string.privacy_13_1);
        String privacy13_2 = resources.getString(R.string.privacy_13_2);
        String privacy13_3 = resources.getString(R.string.privacy_13_3);

        // The append order is the on-screen order.
        ssb.append(privacy0_1).append(privacy0_2).append(privacy0_3).append(privacy1_1).append(privacy2_1).append(privacy3_1).append(privacy4_1)
                .append(privacy4_2).append(privacy5_1).append(privacy6_1).append(privacy7_1).append(privacy8_1).append(privacy9_1)
                .append(privacy10_1).append(privacy10_2).append(privacy10_3).append(privacy10_4).append(privacy10_5).append(privacy11_1)
                .append(privacy12_1).append(privacy13_1).append(privacy13_2).append(privacy13_3);



        // toString drops any spans, so the result is plain text handed to Html.fromHtml.
        return ssb.toString();
    }

    private void showPrivacyPolicy(){
        String privacyText = getSpecificPrivacy();
        // Html.fromHtml turns HTML tags in the joined text into spans, and plain line breaks in it
        // collapse like whitespace in HTML.
        contentView.setText(Html.fromHtml(privacyText));
    }

    private void showTermsOfUse(){
        Resources res = getResources();

        SpannableStringBuilder stb = new SpannableStringBuilder();
        SpannableString titlesp = new SpannableString(res.getString(R.string.text_terms_of_use));
        // Bolds the whole title; EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text
        // appended later.
        titlesp.setSpan(new StyleSpan(Typeface.BOLD), 0, titlesp.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        stb.append(titlesp) .append("\n\n");

        // getText, unlike getString, keeps styling from the resources, so formatting in the three
        // parts survives.
        stb.append(res.getText(R.string.terms_of_use_content_one))
                .append(res.getText(R.string.terms_of_use_content_two))
                .append(res.getText(R.string.terms_of_use_content_three)).append("\n\n");

        stb.append(res.getString(R.string.more_info));

        SpannableString privacy = new SpannableString(res.getString(R.string.text_privacy_policy));
        // Tapping the privacy phrase opens a new instance of this activity with the privacy_policy
        // extra, stacked on top of the terms screen.
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TermsAndPolicyActivity.this, TermsAndPolicyActivity.class)
                        .putExtra("terms_or_policy", "privacy_policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Calling only super keeps the default link look, underlined and in the link
                // color.
                super.updateDrawState(ds);
            }
        }, 0, privacy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        stb.append(privacy) .append(".");
        contentView.setText(stb);


        // Without LinkMovementMethod the ClickableSpan draws but never receives taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        // Fallback title, replaced in both known cases of the switch below.
        setTitle(R.string.settings_about);
        initToolbar();

        contentView = findViewById(R.id.tv_terms_and_policy);

        String showContentType = getIntent().getStringExtra("terms_or_policy");
        // Example: terms_of_use sets the terms title and builds the spans; privacy_policy sets the
        // policy title and parses the HTML.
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
        // The toolbar's up arrow closes this screen and returns to whatever opened it.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
