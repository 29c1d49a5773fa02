package app.exams;

import android.content.Context;

import continuation.Continuation;

import coroutines.CoroutineScope;

import function.Function2;

import app.exam.files.ExamFileHelper;

import runtime.Unit;

import suspend.SuspendLambda;

/**
 * Coroutine body launched by prepareStorage; it captures the view model and the context.
 */
public final class ExamDirectoryJob extends SuspendLambda implements Function2 {
    public final Context $context;
    public final StorageViewModel this$0;

    public ExamDirectoryJob(StorageViewModel storageViewModel, Context context, Continuation continuation) {
        super(continuation);
        this.this$0 = storageViewModel;
        this.$context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each launch gets a fresh instance with the same captured values.
        return new ExamDirectoryJob(this.this$0, this.$context, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh instance and runs it at once with Unit as the resumed value.
        return ((ExamDirectoryJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        String tag = StorageViewModel.TAG;
        this.this$0.getClass();
        return Unit.INSTANCE;
    }
}
