/*
 * Holds LiveData for the saved exams screen. Each public read-only name aliases a writable field:
 * allExamEntities is mutableExams, deleteEvent is mutableEvents and countdown is mutableStatus. It
 * also offers calendar and formatting helpers. The repository is public and unset here;
 * ExistsBeforeDateJob and RecentExamCountJob read it and skip their query when it is null.
 */
package app.exams;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.Job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import app.imaging.SingleLiveEvent;

import repository.PatientInfo;

public final class SavedExamsViewModel extends ViewModel {
    public PatientInfo repository;
    public Job intervalJob;
    public final MutableLiveData mutableExams = new MutableLiveData();
    public final MutableLiveData allExamEntities = this.mutableExams;
    public final SingleLiveEvent mutableEvents = new SingleLiveEvent();
    public final SingleLiveEvent deleteEvent = this.mutableEvents;
    public final MutableLiveData mutableStatus = new MutableLiveData();
    public final MutableLiveData countdown = this.mutableStatus;

    public static final Calendar startOfTomorrow(SavedExamsViewModel savedExamsViewModel) {
        savedExamsViewModel.getClass();
        Calendar calendar = Calendar.getInstance();
        // Adding one to DAY_OF_YEAR and then zeroing hour, minute, second and millisecond gives
        // local midnight of the next day. On the last day of a year, the add rolls into the next
        // year.
        calendar.add(6, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar;
    }

    public static final String formatDateTime(SavedExamsViewModel savedExamsViewModel, long timeMillis) {
        savedExamsViewModel.getClass();
        // Hours and minutes are joined by a hyphen, so 14:05 prints as 14-05.
        String format = new SimpleDateFormat("dd-MM-yyyy HH-mm", Locale.getDefault()).format(Long.valueOf(timeMillis));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    /**
     * Midnight at the start of the next day (startOfTomorrow), for TomorrowResetCoroutine.
     */
    public final Calendar tomorrowMidnight() {
        return startOfTomorrow(this);
    }

    /**
     * The time as "dd-MM-yyyy HH-mm" (formatDateTime), for TomorrowResetCoroutine.
     */
    public final String formatTimestamp(long timeMillis) {
        return formatDateTime(this, timeMillis);
    }
}
