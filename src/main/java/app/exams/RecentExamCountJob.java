/*
 * Coroutine body that counts exams with exam_status 1 created between the start of the day daysAgo
 * days back and the end of the day seven days after it. It posts the count to the saved exams view
 * model's mutableEvents, a SingleLiveEvent exposed as deleteEvent. The bounds come from the device
 * clock and default time zone. They are logged as dd-MM-yyyy, converted to timestamps and bound to
 * a COUNT query, which runs inline without suspension.
 */
package app.exams;

import android.database.Cursor;
import android.util.Log;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import converters.DateConverter;

import dao.ExamDao;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import repository.PatientInfo;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class RecentExamCountJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int $daysAgo;
    public final SavedExamsViewModel this$0;

    public RecentExamCountJob(SavedExamsViewModel savedExamsViewModel, int daysAgo, Continuation continuation) {
        super(2, continuation);
        this.this$0 = savedExamsViewModel;
        this.$daysAgo = daysAgo;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RecentExamCountJob(this.this$0, this.$daysAgo, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RecentExamCountJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        SavedExamsViewModel savedExamsViewModel = this.this$0;
        savedExamsViewModel.getClass();
        // Start of the day that lies daysAgo days back
        Calendar minCalendar = Calendar.getInstance();
        int daysAgo = this.$daysAgo;
        // Field 6 is DAY_OF_YEAR. Calendar.add rolls over month and year boundaries, so a negative
        // offset across the new year still lands on the intended day.
        minCalendar.add(6, -daysAgo);
        int noExams = 0;
        // Fields 11 to 14 are hour of day, minute, second and millisecond; zeroing them gives
        // local midnight at the start of that day.
        minCalendar.set(11, 0);
        minCalendar.set(12, 0);
        minCalendar.set(13, 0);
        minCalendar.set(14, 0);
        Date minDate = minCalendar.getTime();
        Intrinsics.checkNotNullExpressionValue(minDate, "getTime(...)");
        // End of the day six days after the start day
        Calendar maxCalendar = Calendar.getInstance();
        // The upper bound lies daysAgo - 7 days back and is pinned to 23:59:59.999. With daysAgo 7
        // it is the last millisecond of today, and the lower bound is midnight seven days ago,
        // eight calendar days inclusive. With daysAgo 14, both bounds move back one week.
        maxCalendar.add(6, -(daysAgo - 7));
        maxCalendar.set(11, 23);
        maxCalendar.set(12, 59);
        maxCalendar.set(13, 59);
        maxCalendar.set(14, 999);
        Date maxDate = maxCalendar.getTime();
        Intrinsics.checkNotNullExpressionValue(maxDate, "getTime(...)");
        // These formatted strings only feed the debug log; the query binds the Date values.
        String minText = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(minDate);
        Intrinsics.checkNotNullExpressionValue(minText, "format(...)");
        String maxText = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(maxDate);
        Intrinsics.checkNotNullExpressionValue(maxText, "format(...)");
        Log.d("SavedExamsViewModel", "min = " + minText + " , max = " + maxText);
        PatientInfo patientInfo = savedExamsViewModel.repository;
        Number count;
        if (patientInfo != null) {
            ExamDao databaseHolder = patientInfo.dao;
            databaseHolder.getClass();
            // Both bounds are inclusive, which pairs with the 23:59:59.999 end so that no instant
            // of the last day is left out.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM exams WHERE (date_created >= ? AND date_created <= ?) AND exam_status = 1", 2);
            Long minTimestamp = DateConverter.dateToTimestamp(minDate);
            if (minTimestamp == null) {
                query.bindNull(1);
            } else {
                query.bindLong(1, minTimestamp.longValue());
            }
            Long maxTimestamp = DateConverter.dateToTimestamp(maxDate);
            if (maxTimestamp == null) {
                query.bindNull(2);
            } else {
                query.bindLong(2, maxTimestamp.longValue());
            }
            RoomDatabase roomDatabase = (RoomDatabase) databaseHolder.database;
            roomDatabase.assertNotSuspendingTransaction();
            Cursor cursor = ExamFileHelper.copyWindowedCursor(roomDatabase, query, false);
            int examCount;
            try {
                // COUNT(*) returns one row, so the noExams fallback of 0 only covers an empty
                // cursor.
                examCount = cursor.moveToFirst() ? cursor.getInt(0) : noExams;
            } finally {
                cursor.close();
                query.release();
            }
            count = new Integer(examCount);
        } else {
            count = null;
        }
        // With no repository set, count stays null and no event is posted.
        if (count != null) {
            savedExamsViewModel.mutableEvents.postValue(new Integer(count.intValue()));
        }
        return Unit.INSTANCE;
    }
}
