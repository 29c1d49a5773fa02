/*
 * Reacts to LiveData updates for the saved exams screen. Static flags on SavedExamsActivity defer
 * screens and dialogs while it is paused and stop the same one from showing twice. Mode 0 handles
 * whether expired exams exist. Mode 1 takes a count that drives the expiration dialog. Mode 2
 * resets every flag and refreshes the list. Other modes act on a device security check. The flags
 * live in static fields, so they persist across instances of the activity.
 */
package app.imaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelKt;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.UsageModeActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import app.exams.RecentExamCountJob;
import app.exams.SavedExamsViewModel;

public final class SavedExamsObserver implements Observer {
    public final int mode;
    public final SavedExamsActivity activity;

    public SavedExamsObserver(SavedExamsActivity savedExamsActivity, int i) {
        this.mode = i;
        this.activity = savedExamsActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        SavedExamsActivity savedExamsActivity = this.activity;
        switch (this.mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                boolean z = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                // True opens the expired exams screen at most once until the flags reset. If the
                // screen is paused or already shown, expiredExamsPending records the request
                // instead.
                if (bool.booleanValue()) {
                    if (!SavedExamsActivity.paused && !SavedExamsActivity.expiredExamsShown) {
                        SavedExamsActivity.expiredExamsShown = true;
                        Intent intent = new Intent(savedExamsActivity, (Class<?>) ExpiredExamsActivity.class);
                        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", true);
                        savedExamsActivity.startActivity(intent);
                        return;
                    }
                    SavedExamsActivity.expiredExamsPending = true;
                    return;
                }
                SavedExamsViewModel savedExamsViewModel = savedExamsActivity.viewModel;
                int i2 = savedExamsActivity.expirationDays;
                savedExamsViewModel.getClass();
                // False launches RecentExamCountJob with the configured day count on the IO
                // dispatcher, in the view model's scope. Both expired flags are then reset, so a
                // later true shows the screen again.
                BuildersKt.launch(ViewModelKt.getViewModelScope(savedExamsViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new RecentExamCountJob(savedExamsViewModel, i2, null));
                SavedExamsActivity.expiredExamsPending = false;
                SavedExamsActivity.expiredExamsShown = false;
                return;
            case 1:
                int iIntValue = ((Integer) obj).intValue();
                boolean z2 = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                SavedExamsActivity.expiredExamCount = iIntValue;
                // A zero or negative count clears both dialog flags, so no dialog remains pending.
                if (iIntValue <= 0) {
                    SavedExamsActivity.showExpirationDialog = false;
                    SavedExamsActivity.expirationDialogShown = false;
                    return;
                }
                // The dialog is shown at once only when the screen is active and the dialog has
                // not been shown. Otherwise showExpirationDialog marks it for later.
                if (!SavedExamsActivity.paused && !SavedExamsActivity.expirationDialogShown) {
                    savedExamsActivity.showExpirationDialog();
                    return;
                }
                SavedExamsActivity.showExpirationDialog = true;
                return;
            case 2:
                Boolean bool2 = (Boolean) obj;
                boolean z3 = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                Log.d("SavedExamsActivity", "rollover alarm notification");
                // All four flags are cleared, so screens and dialogs already shown may appear
                // again after the rollover.
                SavedExamsActivity.expiredExamsShown = false;
                SavedExamsActivity.expiredExamsPending = false;
                SavedExamsActivity.expirationDialogShown = false;
                SavedExamsActivity.showExpirationDialog = false;
                // The date, list items and exams are refreshed only while not paused. While
                // paused, this handler reloads nothing.
                if (!SavedExamsActivity.paused) {
                    savedExamsActivity.setExpirationDate();
                    savedExamsActivity.notifyAllItemsChanged();
                    savedExamsActivity.loadExams();
                    return;
                }
                return;
            default:
                Boolean bool3 = (Boolean) obj;
                boolean z4 = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                if (bool3.booleanValue()) {
                    Log.d("SavedExamsActivity", "this device is rooted or not secured. .");
                    // This opens the default shared preferences file, and mode 0 is MODE_PRIVATE.
                    SharedPreferences.Editor editorEdit = savedExamsActivity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(savedExamsActivity), 0).edit();
                    // Clearing is_usageSelected and opening UsageModeActivity with request code 6
                    // sends the user back to choose a usage mode. The result returns to this
                    // activity's onActivityResult.
                    editorEdit.putBoolean("is_usageSelected", false);
                    editorEdit.apply();
                    savedExamsActivity.startActivityForResult(new Intent(savedExamsActivity, (Class<?>) UsageModeActivity.class), 6);
                    return;
                }
                Log.d("SavedExamsActivity", "this device is secured.");
                return;
        }
    }
}
