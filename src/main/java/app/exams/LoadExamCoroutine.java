/*
 * Implements a Kotlin suspend block as a SuspendLambda: invoke builds a fresh copy with create and
 * runs its invokeSuspend, which reads the exam record from the DAO and posts it. The body never
 * suspends, so it finishes within one invokeSuspend call.
 */
package app.exams;

import app.exam.files.ExamFileHelper;

import dao.ExamDao;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import relations.ExamRecord;

/**
 * Loads the exam with the given id and its images, and posts the ExamRecord to rightImages.
 */
public final class LoadExamCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long $examId;
    public final ExamViewModel this$0;

    public LoadExamCoroutine(ExamViewModel examViewModel, long examId, Continuation continuation) {
        // Arity 2: the block takes the coroutine scope and the continuation.
        super(2, continuation);
        this.this$0 = examViewModel;
        this.$examId = examId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each call returns a new instance carrying the same view model and exam id, so the block
        // can be started more than once.
        return new LoadExamCoroutine(this.this$0, this.$examId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadExamCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        ExamViewModel examViewModel = this.this$0;
        ExamDao examDao = examViewModel.repository.dao;
        ExamRecord examRecord = examDao.getExamRecord(this.$examId);
        // postValue may be called from any thread; observers receive the record on the main
        // thread, and of several quick posts only the latest is delivered. A null record is posted
        // as it is.
        examViewModel.rightImages.postValue(examRecord);
        return Unit.INSTANCE;
    }
}
