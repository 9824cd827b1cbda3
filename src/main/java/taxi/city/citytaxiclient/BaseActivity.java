/*
 * Each screen extends this class to share one progress dialog, confirm and alert dialogs and an
 * action bar title setter. The progress dialog is a single field, so showing a new message
 * replaces the old dialog. Any hideProgress call closes whatever dialog is shown.
 */
package taxi.city.citytaxiclient;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import taxi.city.citytaxiclient.interfaces.ConfirmCallback;

/**
 * Progress, dialogs and the title for the app's screens and their fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null whenever no progress dialog is shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows the screen's fragment, unless it is already there after a restart.
     */
    protected void setFragment(Fragment fragment) {
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public void showProgress(String message) {
        hideProgress();
        // Indeterminate and not cancelable, so the user can't dismiss it; it stays until
        // hideProgress runs.
        progressDialog = ProgressDialog.show(this, null, message, true, false);
    }

    public void hideProgress() {
        // Does nothing when no dialog is shown, so callers can hide on every result path without
        // checking.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The callback gets confirm or cancel from the two buttons, and closing the dialog with back
     * calls neither. The callback must not be null, since both buttons call it.
     */
    public void showConfirmDialog(String title, String confirmText, String cancelText, final ConfirmCallback callback) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .show();
    }

    /**
     * Only the button calls confirm; a dialog closed with back calls nothing.
     */
    public void showAlertDialog(String title, String message, String confirmText, final ConfirmCallback callback) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                })
                .show();
    }

    public void setActionBarTitle(String title) {
        // Screens without an action bar keep no title and don't fail.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
