/*
 * Shows a date dialog that starts from a preset Calendar, and on confirm writes the date into the
 * activity's date-of-birth field as "MMM d, yyyy" and refreshes the save button. The calendar
 * field must be assigned before the dialog is created, since onCreateDialog reads it directly.
 */
package app.imaging;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ExamDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public Calendar calendar;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start on the preset date; dates after today cannot be picked
        Calendar calendar = this.calendar;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), this, year, month, day);
        // The cap is the current time in milliseconds, read each time the dialog is built, so the
        // upper bound follows the clock.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // Write the chosen date into the date-of-birth field
        TextView dobInput = (EditText) requireActivity().findViewById(R.id.dob_input);
        // Starts from now and overwrites only year, month and day; the picker's month is
        // zero-based like Calendar.MONTH, so 0 stays January.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month);
        time.set(Calendar.DAY_OF_MONTH, day);
        Date date = time.getTime();
        dobInput.setText(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date));
        UpdateExamActivity activity = (UpdateExamActivity) requireActivity();
        activity.updateSaveButton();
    }
}
