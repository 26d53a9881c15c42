/*
 * Shows a warning about data consumption before opening the link passed in the "url" extra, and
 * ends the host activity whenever the dialog goes away. onCreate copies the extra into the dialog
 * fragment's arguments and shows the dialog. The positive button opens the link with ACTION_VIEW.
 * Cancelling, dismissing or a home-key broadcast each finish the activity, and finish adds a fade
 * transition. The receiver is registered in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired.
 */
package com.ralsadex.mibc.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public class DataConsumptionActivity extends android.support.v4.app.FragmentActivity {

    private DataConsumptionActivity.HomeKeyReceiver homeKeyReceiver = new DataConsumptionActivity.HomeKeyReceiver();

    @Override
    public void finish() {
        super.finish();
        // This runs right after super.finish so the fade animations replace the default exit
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        DataConsumptionActivity.ConsumptionWarningDialog consumptionWarningDialog = new DataConsumptionActivity.ConsumptionWarningDialog();
        Bundle bundle = new Bundle();
        // The dialog reads the link back from its arguments, which the fragment manager keeps when
        // it recreates the fragment.
        bundle.putString("url", url);
        consumptionWarningDialog.setArguments(bundle);
        // After a configuration change the fragment manager restores the dialog already shown.
        if (savedInstanceState == null) consumptionWarningDialog.show(getSupportFragmentManager(), "abc");
        IntentFilter intentFilter = new IntentFilter();
        // System dialogs are closed on events such as pressing home, so the receiver checks the
        // reason extra and reacts only to the home key.
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    public static class ConsumptionWarningDialog extends android.support.v4.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            AlertDialog.Builder builder;
            // API 21 to 24 get the Material dialog theme. Older levels and newer ones, including
            // 25, use the activity's default dialog theme.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N:
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
                    break;
                default:
                    builder = new AlertDialog.Builder(getActivity());
                    break;
            }
            // The message and the positive label are looked up by name in the host package at
            // runtime, and getIdentifier returns 0 when no such string exists. The cancel button's
            // null listener still closes the dialog, which reaches onDismiss and finishes the
            // activity.
            builder.setTitle("")
                .setMessage(context.getResources().getIdentifier("tclpush_data_consumption_warning", "string", context.getPackageName()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(context.getResources().getIdentifier("tclpush_still_open", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = ConsumptionWarningDialog.this.getArguments().getString("url", "");
                        Uri uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            uri = Uri.parse("http://" + url);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The viewer starts in its own task rather than on top of this short-lived
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ConsumptionWarningDialog.this.startActivity(intent);
                    }
                });
            AlertDialog alertDialog = builder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog cancels it, which goes through onCancel and ends the
            // activity.
            alertDialog.setCanceledOnTouchOutside(true);
            return alertDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (getActivity() != null) {
                // A cancel is followed by a dismiss. Finishing here first makes onDismiss skip its
                // own finish call.
                getActivity().finish();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // This covers dismissal by either button. The isFinishing check avoids a second finish
            // after onCancel has already run.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts without a reason extra are ignored.
                if (reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    DataConsumptionActivity.this.finish();
                }
            }
        }
    }
}
