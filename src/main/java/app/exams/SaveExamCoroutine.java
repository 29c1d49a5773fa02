/*
 * Runs as a suspend block that never suspends. For each image of the draft that is not deleted it
 * decodes the stored file, watermarks it with side, rotation, capture date, patient name and MR
 * number, writes the result as JPEG under the shared path with the same file name, and finally
 * posts the files written. The directory paths are joined to file names by plain concatenation, so
 * they must end with a separator.
 */
package app.exams;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.exam.files.ExamFileHelper;
import app.imaging.ExamDraft;

import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import entity.ExamImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Writes a watermarked JPEG copy of each image of the exam that is not deleted into the exam's
 * shared directory, and posts the list of written files to leftImages for sharing.
 */
public final class SaveExamCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateExamActivity $activity;
    public final ExamDraft $draft;
    public final ExamViewModel this$0;

    public SaveExamCoroutine(ExamViewModel examViewModel, ExamDraft draft, UpdateExamActivity activity, Continuation continuation) {
        super(2, continuation);
        this.this$0 = examViewModel;
        this.$draft = draft;
        this.$activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SaveExamCoroutine(this.this$0, this.$draft, this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SaveExamCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        ExamDraft draft = this.$draft;
        UpdateExamActivity activity = this.$activity;
        // Holds only files written completely; it is posted even when empty or when an error ended
        // the loop early.
        ArrayList<File> files = new ArrayList<>();
        try {
            String examImagesPath = ExamFileHelper.getExamImagesPath(activity, draft.examId);
            String sharedImagesPath = ExamFileHelper.getSharedImagesPath(activity, draft.examId);
            // The cast assumes draft.images holds ExamImage objects; any other element type throws
            // ClassCastException when the loop reads it.
            for (ExamImage image : (ArrayList<ExamImage>) draft.images) {
                // Images marked deleted (status 3) are not shared.
                if (image.status == 3) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(examImagesPath + image.fileName);
                // A missing file or one that is not an image decodes to null and is skipped, so
                // one bad image does not stop the others.
                if (bitmap == null) {
                    Log.e("UpdateExamActivity", "Error reading image file " + image.fileName);
                    continue;
                }
                Bitmap watermarked = ExamFileHelper.watermarkBitmap(activity, bitmap, image.side, image.rotation, image.dateCaptured, draft.patientName, draft.mrNumber);
                File file = new File(sharedImagesPath + image.fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The watermarked bitmap, not the decoded original, is saved, at JPEG quality 100,
                // the highest setting.
                watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                files.add(file);
            }
        } catch (IOException exception) {
            Log.e("UpdateExamActivity", exception.toString());
        }
        // postValue may be called from whatever thread runs the block; observers get the list on
        // the main thread.
        this.this$0.leftImages.postValue(files);
        return Unit.INSTANCE;
    }
}
