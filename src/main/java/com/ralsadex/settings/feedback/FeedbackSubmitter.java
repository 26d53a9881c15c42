/*
 * Uploads one feedback entry and reports the outcome through SubmitCallback. submit gathers the
 * description, a contact (falling back to a saved or device contact), package and version data, OS
 * level and model. It signs a subset with SignUtils and passes everything to sendRequest.
 * sendRequest blocks until the server replies, so submit must run off the UI thread. cancel drops
 * the callback and aborts any call in flight, so a submitter cancelled before its result is read
 * reports nothing.
 */
package com.ralsadex.settings.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.lib.settings.FeedbackPrefs;
import app.lib.settings.util.DeviceUtils;
import app.lib.settings.util.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackSubmitter {
    private Context context;
    private String description;
    private String contact;
    private SubmitCallback callback;
    /**
     * The flag is checked just before the request executes, so a cancel that arrives earlier
     * prevents the network call.
     */
    private boolean cancelled = false;
    private Call call;

    public FeedbackSubmitter(Context context, String description, String contact, SubmitCallback callback) {
        this.context = context;
        this.description = description;
        this.contact = contact;
        this.callback = callback;
    }

    public static String getVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "0" when the package info cannot be read.
        return String.valueOf(versionCode);
    }

    /**
     * 发送 Feed Back 请求
     */
    private boolean sendRequest(String url, HashMap<String, String> params) {
        boolean result = false;
        OkHttpClient client = new OkHttpClient();
        Headers.Builder headerBuilder = new Headers.Builder();
        // All request fields are sent as HTTP headers, one per map entry, percent-encoded as UTF-8.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            headerBuilder.add(entry.getKey(), Uri.encode(entry.getValue()));
        }
        Headers headers = headerBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // headers replaces the whole header set, so Cache-Control is set afterwards. No method is
        // set, so OkHttp sends a GET.
        builder.headers(headers);
        builder.header("Cache-Control", "no-cache");
        Request request = builder.build();
        try {
            call = client.newCall(request);
            if (!cancelled) {
                Response response = call.execute();
                JSONObject json = new JSONObject(response.body().string());
                // Success means the JSON body has a code field equal to the string "0". A missing
                // field or a body that is not JSON throws, which leaves the result false.
                result = json.getString("code").equals("0");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(call != null) {
                try {
                    // The call is released whether or not it succeeded, leaving the field null for
                    // the next request.
                    call.cancel();
                    call = null;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 获取应用程序版本名称信息
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the package info cannot be read.
        return versionName;
    }

    private String getDefaultContact() {
        if (!TextUtils.isEmpty(FeedbackPrefs.getContact())) {
            return FeedbackPrefs.getContact();
        } else {
            if (!TextUtils.isEmpty(DeviceUtils.getContact(this.context))) {
                return DeviceUtils.getContact(this.context);
            }

            return null;
        }
    }

    /**
     * 取消提交并清空回调
     */
    public void cancel() {

        // With the callback cleared, a request that still completes reports to nobody.
        this.callback = null;
        this.cancelled = true;
        if(call != null) {
            try {
                // Cancelling a call that is blocked in execute makes execute throw, which
                // sendRequest catches and treats as a failure.
                call.cancel();
                call = null;
            } catch (Exception e) {
            }
        }
    }

    public void submit() {
        String url;
        // Debuggable builds post to the test endpoint.
        boolean isTest = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isTest) {
            url = "https://feedback-test.example/api/v1/feedback/upload";
        } else {
            url = "https://feedback.example/api/v1/feedback/upload";
        }
        // A system property named feedback.url overrides either endpoint when it is set.
        url = System.getProperty("feedback.url", url);

        String contact = this.contact;
        String packageName = this.context.getPackageName();
        if (packageName != null) {
            packageName = packageName.trim();
        }

        String versionName = getVersionName(this.context);
        if (versionName != null) {
            versionName = versionName.trim();
        }

        String versionCode = getVersionCode(this.context);
        if (versionCode != null) {
            versionCode = versionCode.trim();
        }

        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        if (osVersion != null) {
            osVersion = osVersion.trim();
        }

        String model = Build.MODEL;
        if (model != null) {
            model = model.trim();
        }

        ArrayList<String> signParams = new ArrayList<>();
        HashMap<String, String> reqData = new HashMap<>();
        // An empty description or contact is left out of both the request data and the signed
        // list.
        if (!TextUtils.isEmpty(this.description)) {
            reqData.put("description", description);
            signParams.add(this.description);
        }

        if (TextUtils.isEmpty(this.contact)) {
            contact = this.getDefaultContact();
        }

        if (!TextUtils.isEmpty(contact)) {
            reqData.put("contact", contact);
            signParams.add(contact);
        }

        if (packageName != null) {
            reqData.put("pkg", packageName);
            signParams.add(packageName);
        }

        // Signed values are added in a fixed order: description, contact, package name, type, then
        // version code. The other fields are sent without being signed.
        int type = 0;
        signParams.add(type + "");
        signParams.add(versionCode);
        reqData.put("type", type + "");
        reqData.put("apkVN", versionName);
        reqData.put("apkVC", versionCode);
        reqData.put("osVC", osVersion);
        reqData.put("model", model);
        String sign = SignUtils.sign(signParams);
        reqData.put("sign", sign);
        boolean success = this.sendRequest(url, reqData);
        if (success) {
            // The callback is read into a local so a cancel on another thread between the null
            // check and the call cannot make it null.
            SubmitCallback callback = this.callback;
            if (callback != null) {
                callback.onSubmitSuccess();
            }
        } else {
            SubmitCallback callback = this.callback;
            if (callback != null) {
                callback.onSubmitFailed();
            }
        }

    }

    public interface SubmitCallback {
        void onSubmitFailed();

        void onSubmitSuccess();
    }
}
