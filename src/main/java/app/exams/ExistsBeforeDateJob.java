/*
 * Coroutine body that checks whether any exam with exam_status 1 was created strictly before a
 * captured cutoff date. It posts the resulting Boolean to the saved exams view model's
 * mutableExams, which is also exposed as allExamEntities. The SQL runs inline against the
 * repository's Room database, without suspension, inside one invokeSuspend call.
 */
package app.exams;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import converters.DateConverter;

import dao.ExamDao;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import java.util.Date;

import repository.PatientInfo;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ExistsBeforeDateJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Date $cutoffDate;
    public final SavedExamsViewModel this$0;

    public ExistsBeforeDateJob(SavedExamsViewModel savedExamsViewModel, Date date, Continuation continuation) {
        super(2, continuation);
        this.this$0 = savedExamsViewModel;
        this.$cutoffDate = date;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ExistsBeforeDateJob(this.this$0, this.$cutoffDate, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ExistsBeforeDateJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        PatientInfo patientInfo = this.this$0.repository;
        // Without a repository, nothing is posted at all, so observers keep whatever value they
        // last received.
        if (patientInfo != null) {
            MutableLiveData mutableLiveData = this.this$0.mutableExams;
            ExamDao databaseHolder = patientInfo.dao;
            databaseHolder.getClass();
            // The comparison is strict, so an exam stamped exactly at the cutoff does not count.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT CASE WHEN EXISTS (SELECT * FROM exams WHERE date_created < ? AND exam_status = 1) THEN CAST(1 as BIT) ELSE CAST(0 AS BIT) END", 1);
            // When the converter yields no timestamp, the parameter is bound as NULL. In SQL,
            // date_created < NULL is never true, so the answer is then false.
            Long cutoffTimestamp = DateConverter.dateToTimestamp(this.$cutoffDate);
            if (cutoffTimestamp == null) {
                query.bindNull(1);
            } else {
                query.bindLong(1, cutoffTimestamp.longValue());
            }
            RoomDatabase roomDatabase = (RoomDatabase) databaseHolder.database;
            roomDatabase.assertNotSuspendingTransaction();
            Cursor cursor = ExamFileHelper.copyWindowedCursor(roomDatabase, query, false);
            boolean exists;
            try {
                exists = cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
            } finally {
                cursor.close();
                // Releasing the query returns it to Room's shared pool, so it must not be touched
                // after this point.
                query.release();
            }
            mutableLiveData.postValue(exists);
        }
        return Unit.INSTANCE;
    }
}
