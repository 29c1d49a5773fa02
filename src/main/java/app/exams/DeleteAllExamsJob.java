/*
 * Coroutine body that wipes all exam data. It deletes the database rows through the repository's
 * ExamDao, then clears the exams directory on disk, then recreates the empty new-exam directories
 * under the application context. It never suspends, so SecurityMonitorViewModel.deleteAllExams can
 * run it directly with a null continuation.
 */
package app.exams;

import android.util.Log;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import dao.ExamDao;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import java.io.IOException;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class DeleteAllExamsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SecurityMonitorViewModel this$0;

    public DeleteAllExamsJob(SecurityMonitorViewModel securityMonitorViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = securityMonitorViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteAllExamsJob(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeleteAllExamsJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SecurityMonitorViewModel securityMonitorViewModel = this.this$0;
        ExamFileHelper.throwOnFailure(result);
        try {
            Log.d("SecurityMonitorViewModel", "Delete all exams from the database");
            ((ExamDao) securityMonitorViewModel.repository.dao).deleteAll();
            Log.d("SecurityMonitorViewModel", "Delete all exam files from the file system");
            ExamFileHelper.clearExamsDirectory(securityMonitorViewModel.application);
            Log.d("SecurityMonitorViewModel", "Re-create the New Exam directory");
            ExamFileHelper.createNewExamDirectories(securityMonitorViewModel.application);
        } catch (IOException exception) {
            exception.printStackTrace();
            Log.e("SecurityMonitorViewModel", exception.toString());
        }
        return Unit.INSTANCE;
    }
}
