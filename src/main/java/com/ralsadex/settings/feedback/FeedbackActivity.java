/*
 * A feedback screen that checks a question and an optional contact, then uploads them on a
 * background thread through FeedbackSubmitter. A submit click disables the inputs and calls the
 * registered OnSubmitListener, which onCreate sets to the activity itself. onSubmit starts a
 * thread that runs doSubmit, and the result comes back through SubmitCallback. Both result paths
 * switch to the UI thread and re-enable the inputs; on success they also save the contact and
 * close the screen. onDestroy cancels a running submitter so its result is not delivered.
 */
package com.ralsadex.settings.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.lib.settings.FeedbackPrefs;
import app.lib.settings.base.BaseSettingsActivity;
import app.lib.settings.listener.OnSubmitListener;
import app.lib.settings.stats.StatsReporter;
import app.lib.settings.util.DeviceUtils;

import com.all.videodownloader.videodownload.R;
import com.wcc.common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackActivity extends BaseSettingsActivity implements OnSubmitListener, OnFocusChangeListener, FeedbackSubmitter.SubmitCallback {

    private EditText questionEditText;
    private EditText contactEditText;
    private ImageView submitView;

    /**
     * These store the time of the previous title tap and the count of quick taps, used for the
     * debug-info gesture.
     */
    private long lastClickTime;
    private int clickCount = 0;

    private OnSubmitListener callback;
    /**
     * The field is volatile because doSubmit writes it on a worker thread while onDestroy reads it
     * on the UI thread.
     */
    private volatile FeedbackSubmitter submitter;



    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new unattached view stands in so there is still a view to
            // ask for a window token.
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void initViews() {
        questionEditText = ((EditText) findViewById(R.id.et_question_descript));
        contactEditText = ((EditText) findViewById(R.id.et_contact_way));
        questionEditText.setOnFocusChangeListener(this);
        contactEditText.setOnFocusChangeListener(this);
        // This sets submitView, which initListeners uses together with the edit texts, so
        // initViews has to run before initListeners.
        bindSubmitView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_feedback;
    }

    @Override
    protected int getTitleId() {
        return R.string.setting_feedback_title;
    }

    @Override
    protected void initListeners() {
        questionEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tip shows on every change while the text is 250 characters or longer, not
                // only when that length is first reached.
                if (s.length() >= 250) {
                    ToastUtils.show(FeedbackActivity.this.getApplicationContext(), R.string.setting_tip_question_descript_too_much, false);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                questionEditText.clearFocus();
                contactEditText.clearFocus();
                if (canSubmit()) {
                    if (getIntent() != null) {
                        StatsReporter.getInstance().report("launcher_settings_feedback_submit_click", getIntent().getStringExtra("source"));
                    }
                    // The inputs stay disabled until onSubmitSuccess or showSubmitFailed
                    // re-enables them, which blocks a second submission in the meantime.
                    submitView.setEnabled(false);
                    questionEditText.setEnabled(false);
                    contactEditText.setEnabled(false);
                    if (callback != null) {
                        callback.onSubmit();
                    }
                } else {
                    ToastUtils.show(getApplication(), getInvalidInputTip(), false);
                }
            }
        });

        if (getDefaultContact() != null) {
            contactEditText.setText(getDefaultContact());
        }

        findViewById(R.id.tv_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three taps, each within one second of the previous one, show the debug info. The
                // first tap sets the count to 0, the second to 1 and the third to 2.
                if (System.currentTimeMillis() - lastClickTime <= 1000L) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                if (clickCount == 2) {
                    Context applicationContext = v.getContext().getApplicationContext();
                    String message = DeviceUtils.getDebugInfo(applicationContext) + "_" + new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
                    ToastUtils.show(applicationContext, message, false);
                    clickCount = 0;
                    // Resetting the time makes the next tap start a new sequence.
                    lastClickTime = 0L;
                }
            }
        });
    }

    /**
     * 绑定提交按钮的方式 目前为自定义布局
     */
    private void bindSubmitView() {
        // The layout is inflated into the base class's titleBar, so the submit icon sits in the
        // title bar.
        View view = View.inflate(this, R.layout.layout_feedback_title_submit, titleBar);
        submitView = (ImageView) view.findViewById(R.id.feedback_title_submit);
    }

    private boolean isContactValid() {
        String contact = contactEditText.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            // The contact is optional: an empty field passes, and only a non-empty one is checked.
            return true;
        } else {
            return ContactValidator.isValid(contact);
        }
    }

    private boolean canSubmit() {
        String question = questionEditText.getText().toString().trim();
        // Because of the trim, a question made only of whitespace is rejected.
        return question.length() > 0 && isContactValid();
    }

    /**
     * Prefers the contact saved after an earlier successful submission, then the one DeviceUtils
     * supplies, and otherwise returns null.
     */
    private String getDefaultContact() {
        if (!TextUtils.isEmpty(FeedbackPrefs.getContact())) {
            return FeedbackPrefs.getContact();
        }
        if (!TextUtils.isEmpty(DeviceUtils.getContact(this))) {
            return DeviceUtils.getContact(this);
        }
        return null;
    }

    private int getInvalidInputTip() {
        String question = questionEditText.getText().toString().trim();
        if (question.length() <= 0) {
            return R.string.setting_tip_empty_question_descript;
        } else {
            // This branch is reached only when the question is present, so the failure came from
            // the contact check.
            return R.string.setting_tip_email_error;
        }
    }

    @Override
    public void onSubmitFailed() {
        showSubmitFailed();
    }

    public void setCallback(OnSubmitListener listener) {
        callback = listener;
    }

    @Override
    public void onSubmit() {
        // The submission blocks on a network call, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSubmit();
            }
        }).start();
    }

    @Override
    public void onSubmitSuccess() {
        // This is called from the submitter's worker thread, hence the switch to the UI thread.
        // The isFinishing check skips UI work on a closing activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ToastUtils.show(FeedbackActivity.this, R.string.setting_thx_feedback, false);
                    submitView.setEnabled(true);
                    questionEditText.setEnabled(true);
                    contactEditText.setEnabled(true);
                    String contact = contactEditText.getText().toString();
                    questionEditText.setText("");
                    contactEditText.setText("");
                    StatsReporter.getInstance().report("launcher_settings_feedback_submit_success", getIntent().getStringExtra("source"));
                    // The contact was read before the field was cleared. Saving it here makes it
                    // the default next time.
                    FeedbackPrefs.setContact(contact);
                    finish();
                }
            }
        });
    }

    private void showSubmitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ToastUtils.show(FeedbackActivity.this, R.string.setting_http_request_failed, false);
                    submitView.setEnabled(true);
                    questionEditText.setEnabled(true);
                    contactEditText.setEnabled(true);
                }
            }
        });
    }

    private void doSubmit() {
        if (submitter != null) {
            // Any earlier submitter is cancelled so only the newest one can still report a result.
            submitter.cancel();
        }
        // The submitter is given the application context rather than this activity.
        submitter = new FeedbackSubmitter(this.getApplicationContext(), questionEditText.getText().toString(), contactEditText.getText().toString(), this);
        submitter.submit();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitter != null) {
            submitter.cancel();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard(this);
    }

}
