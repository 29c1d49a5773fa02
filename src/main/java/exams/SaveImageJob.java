/*
 * Runs as a coroutine body. create builds a fresh job bound to the same view model and task, and
 * invoke creates one and starts it. invokeSuspend then does the whole write in one pass with no
 * suspension point, so it always finishes with Unit. The view model's state receives either the
 * written path or null, and that is the only signal of the outcome.
 */
package exams;

import android.graphics.Bitmap;
import android.util.Log;

import app.exam.files.ExamFileHelper;
import app.exams.VideoViewModel;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tasks.PathBitmapTask;

/**
 * Writes the task's bitmap as a JPEG to the task's path and posts that path to the view model's
 * state, or null when the file could not be written.
 */
public final class SaveImageJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PathBitmapTask $task;
    public final VideoViewModel this$0;

    public SaveImageJob(VideoViewModel videoViewModel, PathBitmapTask task, Continuation continuation) {
        super(2, continuation);
        this.this$0 = videoViewModel;
        this.$task = task;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run needs its own instance carrying the new continuation; the view model and task
        // references are the same ones the current job holds.
        return new SaveImageJob(this.this$0, this.$task, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveImageJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Checks the result the body was resumed with before any file work starts.
        ExamFileHelper.throwOnFailure(result);
        PathBitmapTask task = this.$task;
        String imagePath = task.path;
        try {
            // Overwrites any existing file at that path; quality 100 is the highest JPEG quality.
            try (FileOutputStream fileOutputStream = new FileOutputStream(new File(imagePath))) {
                task.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception exception) {
            Log.e("VideoViewModel", "Error writing image file");
            // A failure to open, compress or flush clears the path, so observers get null instead
            // of the path.
            imagePath = null;
        }
        // LiveData.postValue may be called from any thread; observers receive the value on the
        // main thread.
        this.this$0.mutableState.postValue(imagePath);
        return Unit.INSTANCE;
    }
}
