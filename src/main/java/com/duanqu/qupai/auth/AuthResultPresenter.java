/*
 * Reads a stored auth result code and message from global settings and, unless the code is the
 * success value, shows the message to the user. Depending on the code's range, it appears as a
 * centered toast or as a dialog. Both values are read once in the constructor, so showAuthResult
 * reflects the settings as they were then.
 */
package com.duanqu.qupai.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.res.ids.StringIds;
import com.duanqu.qupai.utils.GlobalSettings;

public class AuthResultPresenter {
    private static final int QUPAI_MINI_AUTH_SUCCESS = 200;
    private static final int QUPAI_MINI_AUTH_FAIL_TOAST = 1000;
    private static final int QUPAI_MINI_AUTH_FAIL_DIALOG = 2000;

    private int authCode;
    private String authMessage;

    public AuthResultPresenter(View view) {
        GlobalSettings globalSettings = new GlobalSettings(view.getContext());
        // A missing code defaults to 200, the success value, so nothing is shown when no result
        // was stored.
        authCode = globalSettings.getIntGlobalItem("qupai.minisdk.auth.error.code",
                QUPAI_MINI_AUTH_SUCCESS);
        authMessage = globalSettings.getStringGlobalItem("qupai.minisdk.auth.error.message", "");
    }

    public void showAuthResult(Context context) {
        if (authCode == QUPAI_MINI_AUTH_SUCCESS) return;

        // Codes between the toast and dialog thresholds get a toast, codes above the dialog threshold a dialog
        if (authCode > QUPAI_MINI_AUTH_FAIL_TOAST && authCode < QUPAI_MINI_AUTH_FAIL_DIALOG) {
            Toast toast = Toast.makeText(context, authMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Toast gravity places the toast, so the default message view is also centered to
            // center its text.
            TextView msgText = (TextView) toast.getView().findViewById(android.R.id.message);
            msgText.setGravity(Gravity.CENTER);
            toast.show();
        } else if (authCode > QUPAI_MINI_AUTH_FAIL_DIALOG) {
            showAuthDialogFragment(context);
        }
    }

    private void showAuthDialogFragment(Context context) {
        // The dialog has one button, which only dismisses it.
        new AlertDialog.Builder(context).setMessage(authMessage)
                .setNegativeButton(StringIds.qupai_dlg_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
