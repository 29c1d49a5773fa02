/*
 * Observes a Boolean LiveData value for UsageModeActivity and acts according to the mode given at
 * construction. In mode 0, when the value is true, it shows a PHI warning dialog if the app was
 * updated rather than freshly installed and the default shared preferences have no "training_mode"
 * entry. Any other mode copies the value into the activity's termsAccepted field. The dialog's
 * lines are built as HTML with custom list tags that ListTagHandler numbers.
 */
package app.imaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import android.preference.PreferenceManager;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.UsageModeActivity;

public final class UsageModeObserver implements androidx.lifecycle.Observer {
    public final UsageModeActivity activity;
    public final int mode;

    public UsageModeObserver(UsageModeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        // The observed value is cast straight to Boolean; a null value fails the mode 0 check and
        // is passed on unchanged in other modes.
        Boolean value = (Boolean) o;
        switch(mode) {
            case 0:
                // Show the PHI warning after an update from a version that had no usage mode preference
                if (value != null && value) {
                    // Both times stay 0 when the package lookup fails, which makes them equal and
                    // suppresses the warning.
                    long installTime = 0;
                    long updateTime = 0;
                    try {
                        installTime = activity.getApplicationContext().getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                        updateTime = activity.getApplicationContext().getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
                        Log.d("UsageModeActivity", "isInstallFromUpdate() = " + (installTime != updateTime));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    boolean displayPhiWarning = false;
                    // A fresh install has equal install and update times, so only installs that
                    // have been updated go on to the preference check.
                    if (installTime != updateTime) {
                        // Only the presence of the key in the default preferences file matters,
                        // not its value.
                        boolean hasUsageModeSharedPreference = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity),
                                Context.MODE_PRIVATE).contains("training_mode");
                        Log.d("UsageModeActivity", "hasUsageModeSharedPreference = " + hasUsageModeSharedPreference);
                        displayPhiWarning = !hasUsageModeSharedPreference;
                    }
                    Log.d("UsageModeActivity", "checkDisplayPhiWarning() = " + displayPhiWarning);
                    if (displayPhiWarning) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        String htmlMessage =
                                "<big><b>" + activity.getString(R.string.phi_warning_title) + "</b></big>" + "<br><br>"
                                        + "<b>" + activity.getString(R.string.phi_warning_subtitle) + "</b>" + "<br><br>"
                                        + "<ul_>"
                                        + "<li_>" + activity.getString(R.string.phi_warning_line_1) + "<br>" + "</li_>"
                                        + "<li_>" + activity.getString(R.string.phi_warning_line_2) + "<br>" + "</li_>"
                                        + "<li_>" + activity.getString(R.string.phi_warning_line_3) + "</li_>"
                                        + "</ul_>";
                        Spanned formattedMessage = Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY, null, new ListTagHandler());
                        alertDialogBuilder.setMessage(formattedMessage);
                        // The dialog can be dismissed with the back button as well as with OK.
                        alertDialogBuilder.setCancelable(true);
                        DialogButtonListener okListener = new DialogButtonListener(5);
                        alertDialogBuilder.setPositiveButton("OK", okListener);
                        alertDialogBuilder.create().show();
                    }
                }
                break;
            default:
                activity.termsAccepted = value;
                break;
        }
    }
}
