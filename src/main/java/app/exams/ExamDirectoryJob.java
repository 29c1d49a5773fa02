package app.exams;

import android.content.Context;
import android.util.Log;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import java.io.IOException;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body launched by prepareStorage; it captures the view model and the context.
 * It empties the shared directory (the watermarked copies made for sharing) and makes sure the
 * new exam directories exist for the next capture.
 */
public final class ExamDirectoryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final StorageViewModel this$0;

    public ExamDirectoryJob(StorageViewModel storageViewModel, Context context, Continuation continuation) {
        super(2, continuation);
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
        try {
            Log.d(tag, "Clear the shared exam directory");
            ExamFileHelper.clearSharedExamDirectory(this.$context);
            Log.d(tag, "Create the new exam directories");
            ExamFileHelper.createNewExamDirectories(this.$context);
        } catch (IOException exception) {
            Log.e(tag, exception.toString());
        }
        return Unit.INSTANCE;
    }
}
