/*
 * Base activity that asks for one runtime permission at a time, first showing an explanatory
 * dialog when the platform reports the user has already refused that permission once. The dialog's
 * positive button sends the same request with the same request code, so results still reach the
 * subclass's onRequestPermissionsResult. The activity keeps a reference to the last dialog it
 * showed and dismisses it when the activity stops.
 */
package com.Example.arcamerahologrameditor;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class BasePermissionActivity extends AppCompatActivity
{
    private AlertDialog dialog;

    /**
     * With no rationale to show, the system prompt opens at once. Otherwise nothing is requested
     * until the user taps OK. Cancel has a null listener, so it only closes the dialog.
     */
    protected void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            showPermissionDialog(getString(R.string.permission_title_rationale),
                    rationale, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            ActivityCompat.requestPermissions(BasePermissionActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {

            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showPermissionDialog(final String title, final String message, final DialogInterface.OnClickListener onPositiveButtonClickListener,
                                        final String positiveButtonText, final DialogInterface.OnClickListener onNegativeButtonClickListener,
                                        final String negativeButtonText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, onPositiveButtonClickListener)
                .setNegativeButton(negativeButtonText, onNegativeButtonClickListener);
        // show() both creates and displays the dialog. Keeping the result lets onStop dismiss it;
        // a later call replaces the reference, so only the newest dialog is tracked.
        dialog = builder.show();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing on stop keeps the dialog from outliving the visible activity; the isShowing
        // check skips a dialog the user already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
