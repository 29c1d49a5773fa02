/*
 * Coroutine body that grabs one video frame at an image record's timestamp and saves it as a JPEG
 * at the record's image path. It then posts that path to the storage view model's mutableStatus,
 * or null when no frame was found or the write failed. It runs without suspension, so the
 * retriever is created, used and released within one invokeSuspend call.
 */
package app.exams;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import app.exam.files.ExamFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import app.imaging.ImageRecord;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class VideoThumbnailJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageRecord $examFiles;
    public final StorageViewModel this$0;

    public VideoThumbnailJob(StorageViewModel storageViewModel, ImageRecord imageRecord, Continuation continuation) {
        super(2, continuation);
        this.this$0 = storageViewModel;
        this.$examFiles = imageRecord;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new VideoThumbnailJob(this.this$0, this.$examFiles, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoThumbnailJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExamFileHelper.throwOnFailure(result);
        MutableLiveData mutableLiveData = this.this$0.mutableStatus;
        String tag = StorageViewModel.TAG;
        ImageRecord imageRecord = this.$examFiles;
        String videoPath = imageRecord.videoFilePath;
        // Both paths must be non-null; otherwise the Kotlin check throws NullPointerException
        // before any file is touched.
        Intrinsics.checkNotNullExpressionValue(videoPath, "getVideoFilePath(...)");
        String imagePath = imageRecord.path;
        Intrinsics.checkNotNullExpressionValue(imagePath, "getImageFilePath(...)");
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        long timestamp = imageRecord.timestamp;
        // Try the closest frame first, then fall back to the previous and next sync frames
        Bitmap frame = mediaMetadataRetriever.getFrameAtTime(timestamp, 3);
        if (frame == null) {
            frame = mediaMetadataRetriever.getFrameAtTime(timestamp, 2);
            if (frame == null) {
                frame = mediaMetadataRetriever.getFrameAtTime(timestamp, 0);
            }
        }
        try {
            // The Bitmap stays usable after release, so the retriever is freed before the file
            // write. A release failure is only logged at debug level.
            mediaMetadataRetriever.release();
        } catch (IOException exception) {
            Log.d(tag, exception.toString());
        }
        if (frame == null) {
            Log.e(tag, "Error retrieving closest video frame.");
            imagePath = null;
        } else {
            File file = new File(imagePath);
            try {
                // FileOutputStream truncates any existing file at this path. Try-with-resources
                // closes the stream even when compress throws, and any failure leads to null being
                // posted.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
            } catch (Exception exception) {
                Log.e(tag, "Error writing image file");
                imagePath = null;
            }
        }
        mutableLiveData.postValue(imagePath);
        return Unit.INSTANCE;
    }
}
