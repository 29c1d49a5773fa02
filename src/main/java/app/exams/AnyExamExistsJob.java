/*
 * Coroutine body that asks the exams table whether any row has exam_status 1. It posts the answer
 * to the status view model's mutableExamStatus, which the view model also exposes as examStatus.
 * The query is built, bound and read inline against the repository's ExamDao database rather than
 * through a DAO method. The body has no suspension point, so all of the work runs to completion
 * inside one invokeSuspend call, on whatever thread the launching dispatcher supplies.
 */
package app.exams;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import dao.ExamDao;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import repository.PatientInfo;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class AnyExamExistsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExamStatusViewModel this$0;

    public AnyExamExistsJob(ExamStatusViewModel examStatusViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = examStatusViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AnyExamExistsJob(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invocation builds a fresh instance through create, so no run shares state with
        // another and the captured view model is the only carried value.
        return ((AnyExamExistsJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        MutableLiveData mutableLiveData = this.this$0.mutableExamStatus;
        PatientInfo patientInfo = this.this$0.repository;
        Boolean examExists = null;
        if (patientInfo != null) {
            ExamDao databaseHolder = patientInfo.dao;
            databaseHolder.getClass();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT CASE WHEN EXISTS (SELECT * FROM exams WHERE exam_status = 1) THEN CAST(1 as BIT) ELSE CAST(0 AS BIT) END", 0);
            RoomDatabase roomDatabase = (RoomDatabase) databaseHolder.database;
            // Room throws here if the calling thread is inside a suspending transaction, because
            // this blocking read would not take part in it.
            roomDatabase.assertNotSuspendingTransaction();
            Cursor cursor = ExamFileHelper.copyWindowedCursor(roomDatabase, query, false);
            boolean exists;
            try {
                // The CASE expression yields a single row holding 1 or 0; if the cursor is empty
                // anyway, the result reads as false.
                exists = cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
            } finally {
                cursor.close();
                query.release();
            }
            examExists = exists;
        }
        // With no repository set, observers receive null rather than false, so an unknown status
        // stays distinct from a known absence of exams.
        mutableLiveData.postValue(examExists);
        return Unit.INSTANCE;
    }
}
