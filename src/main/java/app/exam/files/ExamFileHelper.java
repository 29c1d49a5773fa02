package app.exam.files;

import androidx.appcompat.view.ActionMode;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.activity.result.contract.ActivityResultContract;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;

import androidx.appcompat.widget.ResourceManagerInternal;

import kotlin.text.Charsets;

import kotlin.collections.CollectionsKt;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

import tags.ImageTagParser;

import compat.ColorCacheEntry;
import compat.ColorCacheKey;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import compat.ResourceCache;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.WeakHashMap;


import platform.PlatformInfo;

import kotlin.sequences.Sequence;

import reflection.SuppressedAccess;

import kotlin.Result.Failure;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.sequences.SequencesKt;

import kotlin.reflect.KClass;



/**
 * Utility class providing helper methods for working with exam-related files.
 */
@SuppressWarnings("unused")
public abstract class ExamFileHelper {
    public static Class cachedClass;
    public static boolean cachedClassChecked;

    public static Field cachedField;
    public static boolean cachedFieldChecked;
    public static Field secondCachedField;
    public static boolean secondCachedFieldChecked;
    public static Field thirdCachedField;
    public static boolean thirdCachedFieldChecked;

    public static final int DEFAULT_ZERO = 0;

    /**
     * Retrieves the file path for storing images associated with a specific exam.
     *
     * @param context The context used to access the app's files directory.
     * @param examId  The unique identifier of the exam. Use -1 for new exams.
     * @return The file path where exam images should be stored, or an empty string if the directory doesn't exist.
     * @throws IOException if the directory cannot be created.
     */
    public static String getExamImagesPath(Context context, long examId) throws IOException {
        // The empty string is returned when the files directory is missing; callers must check for
        // it before using the path. An examId of -1 selects the new_exam folder.
        String imagesPath = "";
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            imagesPath = ImageTagParser.appendAndBuild(new StringBuilder().append(filesDir.getAbsolutePath()).append("/exams/"),
                    examId == -1 ? "new_exam" : String.valueOf(examId), "/images/");
            File imagesDir = new File(imagesPath);
            if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                throw new IOException("Failed to get exam images path.");
            }
        }
        return imagesPath;
    }

    /**
     * Retrieves the file path for storing shared images associated with a specific exam.
     *
     * @param context The context used to access the app's files directory.
     * @param examId  The unique identifier of the exam. Use -1 for new exams.
     * @return The file path where shared images should be stored, or an empty string if the directory doesn't exist.
     * @throws IOException if the directory cannot be created.
     */
    public static String getSharedImagesPath(Context context, long examId) throws IOException {
        // Same rules as getExamImagesPath, under exams/shared instead.
        String imagesPath = "";
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            imagesPath = ImageTagParser.appendAndBuild(new StringBuilder().append(filesDir.getAbsolutePath()).append("/exams/shared/"),
                    examId == -1 ? "new_exam" : String.valueOf(examId), "/");
            File imagesDir = new File(imagesPath);
            if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                throw new IOException("Failed to get shared images path.");
            }
        }
        return imagesPath;
    }

    /**
     * Generates the file path for a new video associated with a specific exam.
     *
     * @param activity The activity requesting the file path.
     * @param examId   The unique identifier of the exam. Use -1 for new exams.
     * @param eye      The eye (1 for right, otherwise left).
     * @return The complete file path for the video file.
     * @throws IOException if the directory cannot be created.
     */
    public static String createVideoFilePath(Context activity, long examId, int eye) throws IOException {
        String videoFilePath = "";
        File filesDir = activity.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            String videosPath = ImageTagParser.appendAndBuild(new StringBuilder().append(filesDir.getAbsolutePath()).append("/exams/"),
                    examId == -1 ? "new_exam" : String.valueOf(examId), "/videos");
            File videosDir = new File(videosPath);
            if (!videosDir.exists() && !videosDir.mkdirs()) {
                throw new IOException("Failed to create video file path.");
            }
            if (videosDir.exists()) {
                // There is one file per eye per exam, so a later recording for the same eye gets
                // the same path. Eye 1 gives right.mp4 and any other value gives left.mp4.
                videoFilePath = videosDir.getAbsolutePath() + "/" + ((eye == 1) ? "right.mp4" : "left.mp4");
            }
        }
        return videoFilePath;
    }

    /**
     * Generates the file path for a new image associated with a specific exam.
     *
     * @param context The context used to access the app's files directory.
     * @param examId  The unique identifier of the exam. Use -1 for new exams.
     * @return The complete file path for the image file.
     * @throws IOException if the directory cannot be created.
     */
    public static String createImageFilePath(Context context, long examId) throws IOException {
        String imageFilePath = "";
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            String videosPath = ImageTagParser.appendAndBuild(new StringBuilder().append(filesDir.getAbsolutePath()).append("/exams/"),
                    examId == -1 ? "new_exam" : String.valueOf(examId), "/images");
            File videosDir = new File(videosPath);
            if (!videosDir.exists() && !videosDir.mkdirs()) {
                throw new IOException("Failed to create image file path.");
            }
            if (videosDir.exists()) {
                // The name is the current time in milliseconds, so two calls in the same
                // millisecond yield the same path.
                imageFilePath = videosDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            }
        }
        return imageFilePath;
    }

    /**
     * Generates the file path for a new shared image associated with a specific exam.
     *
     * @param activity The SelectImagesActivity requesting the file path.
     * @param examId   The unique identifier of the exam. Use -1 for new exams.
     * @return The complete file path for the shared image file.
     * @throws IOException if the directory cannot be created.
     */
    public static String createSharedImageFilePath(SelectImagesActivity activity, long examId) throws IOException {
        String sharedImageFilePath = "";
        File filesDir = activity.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            // This builds the same folder as getSharedImagesPath, for example exams/shared/42 for
            // exam 42, with a millisecond-named file inside it.
            String sharedImagesPath = filesDir.getAbsolutePath() + "/exams/shared/" + (examId == -1 ? "new_exam" : String.valueOf(examId));
            File sharedImagesDir = new File(sharedImagesPath);
            if (!sharedImagesDir.exists() && !sharedImagesDir.mkdirs()) {
                throw new IOException("Failed to create shared image file path.");
            }
            if (sharedImagesDir.exists()) {
                sharedImageFilePath = sharedImagesDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            }
        }
        return sharedImageFilePath;
    }

    /**
     * Renames the "new_exam" directory to the specified {@code examId}.
     *
     * @throws IOException if the rename fails, if the new_exam directory does not exist,
     *                     or if the target directory already exists.
     */
    public static void renameNewExamTo(SavedExamsActivity activity, long examId) throws IOException {
        if (examId != -1) {
            File filesDir = activity.getFilesDir();
            if (filesDir != null && filesDir.exists()) {
                File examsDir = new File(filesDir.getAbsolutePath() + "/exams/" + examId);
                if (examsDir.exists()) {
                    throw new IOException("Failure: Exam directory already exists");
                }

                // Check if the "new_exam" directory exists
                File newExamDir = new File(filesDir.getAbsolutePath() + "/exams/new_exam");
                if (!newExamDir.exists()) {
                    throw new IOException("Failure: New exam directory does not exist");
                }

                // Rename the "new_exam" directory to the specified examId
                if (!newExamDir.renameTo(examsDir)) {
                    throw new IOException("Failure: Cannot rename new exam directory");
                }
            }
        }
    }

    /**
     * Copies all test images from the assets folder to the specified directory.
     *
     * @param context   The context used to access assets.
     * @param directory The directory to copy images to.
     */
    public static void copyAllTestImages(Context context, String directory) {
        AssetManager assetManager = context.getAssets();
        String[] assets;
        try {
            assets = assetManager.list("test_images");
            // A missing or empty asset folder is treated as an error, then only logged.
            if (assets == null || assets.length == 0) {
                throw new IOException();
            }

            // Each copy logs its own failure, so one bad asset does not stop the rest.
            for (String asset : assets) {
                copyAssetImage(context, asset, directory);
            }
        } catch (IOException ex) {
            Log.d("a", ex.toString());
        }
    }

    /**
     * Copies a single image asset to the specified directory.
     *
     * @param context   The context used to access assets.
     * @param asset     The name of the asset file.
     * @param directory The directory to copy the asset to.
     */
    public static void copyAssetImage(Context context, String asset, String directory) {
        try {
            // No separator is added here between directory and asset name.
            File file = new File(ImageTagParser.concat(directory, asset));
            try (InputStream is = context.getAssets().open("test_images/" + asset);
                 OutputStream os = new FileOutputStream(file)) {

                // Copy the asset bytes to the file
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        } catch (IOException ex) {
            Log.d("a", ex.toString());
        }
    }

    /**
     * Draws the eye label, patient details, date, a caption and a rotated logo onto a copy of the given bitmap.
     *
     * @param context        The context used for accessing resources.
     * @param originalBitmap The original bitmap to be watermarked.
     * @param eye            The eye that the image is of.
     * @param rotation       The rotation angle for the logo.
     * @param date           The date to be added to the watermark.
     * @param name           The name to be added to the watermark.
     * @param mrn            The MRN to be added to the watermark.
     * @return The watermarked bitmap.
     */
    public static Bitmap watermarkBitmap(Context context, Bitmap originalBitmap, int eye, int rotation, Date date, String name, String mrn) {
        // The result is a new ARGB_8888 copy; the input bitmap is never drawn on.
        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);

        Rect rect = new Rect();
        String eyeText = eye == 1 ? context.getResources().getString(R.string.label_right_eye) : context.getResources().getString(R.string.label_left_eye);
        textPaint.setTextSize(32);
        textPaint.getTextBounds(eyeText, 0, eyeText.length(), rect);
        // The baseline is placed 5 px below the label height so the 32 px label fits inside the
        // top edge.
        canvas.drawText(eyeText, 10, rect.height() + 5, textPaint);

        String patientString = "";
        // The patient line reads "name (mrn)", "name ", "(mrn)" or an empty string, depending on
        // which parts are non-empty.
        if (name != null && name.length() > 0) {
            patientString += name + " ";
        }
        if (mrn != null && mrn.length() > 0) {
            patientString = ImageTagParser.concat(ImageTagParser.concat(ImageTagParser.concat(patientString, "("), mrn), ")");
        }
        // rect still holds the eye label's bounds here. The patient line starts 10 px below the
        // label, for example at baseline 23 + 10 + 15 = 48 with 15 px text.
        int nextHeight = rect.height() + 10;
        textPaint.setTextSize(20);
        textPaint.getTextBounds(patientString, 0, patientString.length(), rect);
        canvas.drawText(patientString, 10, nextHeight + rect.height(), textPaint);

        // The date and time use the device's default locale and time zone in LONG style.
        String text = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date);
        textPaint.setTextSize(20);
        textPaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, 10, resultBitmap.getHeight() - 5, textPaint);

        // This must be read before rect is reused for the caption. It places the caption one
        // date-line height above the date, for example at 1000 - 5 - 15 = 980.
        int captionBaseline = resultBitmap.getHeight() - 5 - rect.height();
        text = context.getResources().getString(R.string.watermark_caption);
        textPaint.setTextSize(20);
        textPaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, 10, captionBaseline, textPaint);

        Resources resources = context.getResources();
        VectorDrawableCompat lotusDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_logo, null);
        ThreadLocal typedValues = ResourceCache.typedValue;

        Bitmap lotusBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas lotusCanvas = new Canvas(lotusBitmap);
        lotusDrawable.setBounds(0, 0, lotusCanvas.getWidth(), lotusCanvas.getHeight());
        lotusDrawable.draw(lotusCanvas);

        // Rotate the bitmap based on the rotation value
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(rotation);
        Bitmap rotatedLotusBitmap = Bitmap.createBitmap(lotusBitmap, 0, 0, lotusBitmap.getWidth(), lotusBitmap.getHeight(), matrix, true);

        // Draw the rotated lotus bitmap onto the result bitmap
        canvas.drawBitmap(rotatedLotusBitmap, resultBitmap.getWidth() - 10 - lotusBitmap.getWidth(), 0, null);

        // Only the unrotated logo is recycled here.
        lotusBitmap.recycle();

        return resultBitmap;
    }

    /**
     * This method creates new directories for an exam.
     * @param context The context used to access the app's files directory.
     * @throws IOException If the directories cannot be created.
     */
    public static void createNewExamDirectories(Context context) throws IOException {
        // Unlike the path getters, this throws when the files directory is missing. Folders that
        // already exist are accepted.
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            // Create the new exam videos directory
            File exams = new File(filesDir.getAbsolutePath() + "/exams/new_exam/videos");
            if (!exams.exists() && !exams.mkdirs()) {
                throw new IOException("Failed to create new exam videos directory.");
            }

            // Create the new exam images directory
            File shared = new File(filesDir.getAbsolutePath() + "/exams/new_exam/images");
            if (!shared.exists() && !shared.mkdirs()) {
                throw new IOException("Failed to create new exam images directory.");
            }
        } else {
            throw new IOException("Failed to create new exam directories");
        }
    }

    /**
     * Recursively deletes all contents of a directory, but leaves the directory itself.
     *
     * @param directory The directory whose contents are to be deleted.
     * @return {@code true} if all files were deleted; {@code false} otherwise.
     */
    public static boolean deleteRecursively(File directory) {
        // The loop carries on after a failure and reports false if any entry could not be removed.
        // A null listing, for a path that is not a directory or cannot be read, counts as success.
        boolean success = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory is emptied first, because File.delete fails on a non-empty
                    // directory.
                    success &= deleteRecursively(file);
                }
                if (!file.delete()) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Clears the contents of the new_exam directory, but keeps the new_exam directory itself.
     * @param context The context used to access the app's files directory.
     */
    public static void clearNewExamDirectory(Context context) throws IOException {
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            File newExamDirectory = new File(filesDir.getAbsolutePath() + "/exams/new_exam");

            if (newExamDirectory.exists() && newExamDirectory.isDirectory() && !deleteRecursively(newExamDirectory)) {
                throw new IOException("Failed to delete the contents of the new_exam directory");
            }
        }
    }


    /**
     * Clears the contents of the shared directory, but keeps the shared directory itself.
     * @param context The context used to access the app's files directory.
     */
    public static void clearSharedExamDirectory(Context context) throws IOException {
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            File sharedExamDirectory = new File(filesDir.getAbsolutePath() + "/exams/shared");

            if (sharedExamDirectory.exists() && sharedExamDirectory.isDirectory() && !deleteRecursively(sharedExamDirectory)) {
                throw new IOException("Failed to delete the contents of the shared directory");
            }
        }
    }

    /**
     * Clears the contents of the directory, but keeps the exams directory itself.
     *
     * @param context The context used to access the app's files directory.
     */
    public static void clearExamsDirectory(Context context) throws IOException {
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            // This empties everything under exams, new_exam and shared included, but keeps the
            // exams folder itself.
            File sharedExamDirectory = new File(filesDir.getAbsolutePath() + "/exams");

            if (sharedExamDirectory.exists() && sharedExamDirectory.isDirectory() && !deleteRecursively(sharedExamDirectory)) {
                throw new IOException("Failed to delete the exams directory");
            }
        }
    }

    /**
     * Clears the contents of the videos directory for the specified exams, but keeps the videos
     * directory itself.
     *
     * @param context The context used to access the app's files directory.
     */
    public static void clearVideosDirectory(Context context, long examId) throws IOException {
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            String videosPath = ImageTagParser.appendAndBuild(new StringBuilder().append(filesDir.getAbsolutePath()).append("/exams/"),
                    examId == -1 ? "new_exam" : String.valueOf(examId), "/videos");
            File videosDir = new File(videosPath);
            if (videosDir.exists() && videosDir.isDirectory() && !deleteRecursively(videosDir)) {
                throw new IOException("Failed to clear the videos directory");
            }
        }
    }

    /**
     * Deletes the specified image file from the exam's image directory,
     * if it exists.
     *
     * @param context  The context used to access the app's files directory.
     * @param examId   The unique identifier of the exam. Use -1 for new exams.
     * @param fileName The name of the image file to be deleted.
     * @throws IOException if the file cannot be deleted.
     */
    public static void deleteImageFile(Context context, long examId, String fileName) throws IOException {
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            String imagePath = filesDir.getAbsolutePath() + "/exams/" + (examId == -1 ? "new_exam" : String.valueOf(examId)) + "/images/" + fileName;
            File imageFile = new File(imagePath);

            // Check if the file exists, then attempt to delete it
            if (imageFile.exists()) {
                boolean deleted = imageFile.delete();
                if (!deleted) {
                    throw new IOException("Failed to delete the image file");
                }
            }
        }
    }

    /**
     * Returns null for a null or empty path or a zero requested width or height. The result is at
     * least the requested size, scaled down by a power of two.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        if (imagePath == null || imagePath.isEmpty() || reqWidth == 0 || reqHeight == 0) return null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the header to read the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;

        // Worked example: a 4000x3000 image with a 500x500 request has halves 2000x1500. The loop
        // doubles inSampleSize to 2, then 4, and stops when 375 falls below 500, so the image
        // decodes at 1000x750, still at least the requested size.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static String buildShareMessage(Context activity, String dateCreated, String patientName, String dob, String mrn, String history) {
        // The date line is always written, and a null date appears as the text "null". The other
        // lines are added only when non-empty, and the closing text follows a blank line.
        StringBuilder message = new StringBuilder(activity.getResources().getString(R.string.label_date_created) + ": " + dateCreated + "\n");
        if (patientName != null && !patientName.isEmpty())
            message.append(activity.getResources().getString(R.string.label_patient_name)).append(": ").append(patientName).append("\n");
        if (dob != null && !dob.isEmpty())
            message.append(activity.getResources().getString(R.string.label_dob)).append(": ").append(dob).append("\n");
        if (mrn != null && !mrn.isEmpty())
            message.append(activity.getResources().getString(R.string.label_mrn)).append(": ").append(mrn).append("\n");
        if (history != null && !history.isEmpty())
            message.append(activity.getResources().getString(R.string.label_hx)).append(": ").append(history).append("\n");
        message.append("\n").append(activity.getResources().getString(R.string.share_message_footer));
        return message.toString();
    }

    public static String getFormattedMessage(Context activity, String dateCreated, String patientName) {
        // The patient name goes first and the date second in the format arguments. Without a name,
        // only the date is used.
        if (patientName != null && !patientName.isEmpty()) {
            return activity.getResources().getString(R.string.share_subject_name_date, patientName, dateCreated);
        }
        return activity.getResources().getString(R.string.share_subject_date, dateCreated);
    }

    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public boolean isSupported() {
        return false;
    }

    public void onStop() {
    }

    public boolean canHandleBackPress() {
        return false;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    public abstract TransformationMethod wrapTransformationMethod(TransformationMethod method);

    public abstract void setActive(boolean active);

    public abstract int getMode();

    public abstract InputFilter[] getFilters(InputFilter[] filters);

    public abstract Context getContext();

    public abstract boolean isShowing();

    public abstract void refresh();

    public abstract boolean handleKeyDownAt(int keyCode, KeyEvent event);

    public abstract boolean isActive();

    public abstract Object parseResult(Intent intent, int resultCode);

    public abstract void setFlagOne(boolean enabled);

    public abstract void setFlagTwo(boolean enabled);

    public abstract Intent createIntent(Context context, Object input);

    public abstract void setFlagThree(boolean enabled);

    public abstract void setFlagFour(boolean enabled);

    public abstract void update();

    public abstract void setFlagFive(boolean enabled);

    public abstract void setLevel(int level);

    public abstract void setLabel(String text);

    public abstract void setTitleText(CharSequence title);

    /**
     * The cast to T is erased, so this throws any Throwable unchanged, checked ones included,
     * without declaring them. The RuntimeException return type lets callers write "throw
     * rethrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Reads the file line by line and passes each line to the given action.
     *
     * @param file   the file to read.
     * @param action the action invoked for each line.
     */
    public static void forEachLine(File file, Function1 action) throws IOException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        Throwable exception = null;
        try {
            Sequence lines = TextStreamsKt.lineSequence(reader);
            for (Iterator it = SequencesKt.constrainOnce(lines).iterator(); it.hasNext();) {
                action.invoke(it.next());
            }
        } catch (Throwable t) {
            exception = t;
            throw t;
        } finally {
            // The reader is closed on every exit. If reading or the action threw, that exception
            // wins over any close failure.
            closeFinally(reader, exception);
        }
    }

    /**
     * Primitive types map to their boxed classes, void included; any other class is returned
     * unchanged. The argument must be a ClassRef, or the cast throws.
     */
    public static final Class getWrapperClass(KClass type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        Class<?> javaClass = ((ClassBasedDeclarationContainer) type).getJClass();
        if (!javaClass.isPrimitive()) return javaClass;
        String name = javaClass.getName();
        switch (name) {
            case "boolean":
                return Boolean.class;
            case "char":
                return Character.class;
            case "byte":
                return Byte.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return javaClass;
        }
    }

    /**
     * Cached lists are keyed by Resources and theme, then by id. An entry counts only while both
     * the configuration and the theme hash still match; a stale entry is removed. Inflation runs
     * outside the lock, so two threads may both inflate the same id.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorCacheKey key = new ColorCacheKey(resources, theme);
        ColorStateList inflated = null;
        ColorStateList result = null;
        synchronized (ResourceCache.lock) {
            SparseArray entries = (SparseArray) ResourceCache.colorCache.get(key);
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = (ColorCacheEntry) entries.get(id);
                if (entry != null) {
                    if (entry.configuration.equals(resources.getConfiguration())
                            && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                        result = entry.value;
                    } else {
                        entries.remove(id);
                    }
                }
            }
        }
        if (result == null) {
            ThreadLocal typedValues = ResourceCache.typedValue;
            TypedValue value = (TypedValue) typedValues.get();
            if (value == null) {
                value = new TypedValue();
                typedValues.set(value);
            }
            resources.getValue(id, value, true);
            int type = value.type;
            // Plain color values (types 28..31) are left to the framework; anything else is parsed as XML
            if (type < 28 || type > 31) {
                XmlResourceParser xml = resources.getXml(id);
                try {
                    inflated = ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            // Only an XML-inflated list goes into the cache. A plain color, or an XML list that
            // failed to inflate, goes through ColorListFallback each time.
            if (inflated != null) {
                synchronized (ResourceCache.lock) {
                    WeakHashMap cache = ResourceCache.colorCache;
                    SparseArray entries = (SparseArray) cache.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(key, entries);
                    }
                    entries.append(id, new ColorCacheEntry(inflated, key.resources.getConfiguration(), theme));
                    result = inflated;
                }
            } else {
                result = ResourcesCompat.getColorStateList(resources, id, theme);
            }
        }
        return result;
    }

    public static int getColumnIndexSafe(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // The backtick-quoted name is tried when the plain name is not found. Returns -1 when
        // neither is present.
        return index >= 0 ? index : c.getColumnIndex('`' + name + '`');
    }

    public static int getColumnIndexStrict(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // A column missing under both names throws IllegalArgumentException.
        return index >= 0 ? index : c.getColumnIndexOrThrow('`' + name + '`');
    }

    /**
     * Index 0 of the trace is this method and 1 is its direct caller, so index 2 names whoever
     * called that caller. Call it only through a one-level wrapper such as logVerbose or logError,
     * or the tag names the wrong frame. Output looks like "ExamFileHelper: save() [42] - ".
     */
    public static String getCallerTag() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        String methodName = stackTrace[2].getMethodName();
        String className = stackTrace[2].getClassName();
        int lineNumber = stackTrace[2].getLineNumber();
        return className.substring(className.lastIndexOf('.') + 1) + ": " + methodName + "() [" + lineNumber + "] - ";
    }

    public static void logVerbose(String message) {
        Log.v("RootBeer", getCallerTag() + message);
    }

    public static void logError(Serializable message) {
        Log.e("RootBeer", getCallerTag() + message);
        Log.e("QLog", getCallerTag() + message);
    }

    public static Drawable loadDrawable(Context context, int id) {
        return ResourceManagerInternal.get().getDrawable(context, id);
    }

    /**
     * Rounding gives the end hours half the weight of the inner ones. For 9 to 11, hour 9 comes up
     * about 25% of the time, 10 about 50% and 11 about 25%. Minutes and seconds fall in 0 to 59.
     * The date and milliseconds stay at the current time.
     */
    public static Calendar randomTime(int fromHour, int toHour) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, fromHour + (int) Math.round(Math.random() * (toHour - fromHour)));
        double random = Math.random();
        double maxValue = 59;
        instance.set(Calendar.MINUTE, (int) Math.round(random * maxValue));
        instance.set(Calendar.SECOND, (int) Math.round(Math.random() * maxValue));
        return instance;
    }

    /**
     * Code 1 removes all color. Code 2 darkens each RGB channel by 30, then sets saturation to
     * 0.7; postConcat makes the saturation step come after the darkening. Code 3 zeroes the red
     * channel. Any other code returns the same bitmap instance, not a copy, so callers must not
     * recycle the input on the assumption that a copy was made.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int colorFilter) {
        switch (colorFilter) {
            case 1: {
                Bitmap filteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filteredBitmap);
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(filter);
                canvas.drawBitmap(bitmap, 0, 0, paint);

                return filteredBitmap;
            }
            case 2: {
                float[] colorMatrixArray = new float[]{
                        1, 0, 0, 0, -30,
                        0, 1, 0, 0, -30,
                        0, 0, 1, 0, -30,
                        0, 0, 0, 1,   0
                };
                ColorMatrix colorMatrix = new ColorMatrix(colorMatrixArray);

                // Adjust saturation (increase or decrease saturation as needed)
                ColorMatrix saturationMatrix = new ColorMatrix();
                saturationMatrix.setSaturation(0.7f);  // Adjust this value to increase/decrease saturation
                colorMatrix.postConcat(saturationMatrix);

                Bitmap filteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filteredBitmap);
                Paint paint = new Paint();
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(filter);
                canvas.drawBitmap(bitmap, 0, 0, paint);

                return filteredBitmap;
            }
            case 3: {
                float[] colorMatrixArray = new float[]{
                        0, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0
                };
                ColorMatrix colorMatrix = new ColorMatrix(colorMatrixArray);

                Bitmap filteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filteredBitmap);
                Paint paint = new Paint();
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(filter);
                canvas.drawBitmap(bitmap, 0, 0, paint);

                return filteredBitmap;
            }
            default:
                return bitmap;
        }
    }

    public static int getResourceIdFromAttr(Context context, int attr) {
        // The attribute is read from the platform Animation_Activity style. Returns -1 when it has
        // no resource value.
        TypedArray array = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = array.getResourceId(0, -1);
        array.recycle();
        return resourceId;
    }

    /**
     * A no-argument constructor is required. Reflection failures are wrapped with the class name;
     * anything the constructor throws passes through unchanged.
     */
    public static ViewModel createViewModel(Class cls) {
        try {
            try {
                Object newInstance = cls.getDeclaredConstructor().newInstance();
                Intrinsics.checkNotNullExpressionValue(newInstance, "{\n            modelClass\u2026).newInstance()\n        }");
                return (ViewModel) newInstance;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * If the cursor window holds fewer rows than the full result, every row is copied into an
     * in-memory MatrixCursor. Otherwise the live cursor is returned as is. The copy happens only
     * when canExecuteOnMainThread is true.
     */
    public static Cursor copyWindowedCursor(androidx.room.RoomDatabase db, androidx.room.RoomSQLiteQuery sqliteQuery, boolean canExecuteOnMainThread) {
        db.assertNotMainThread();
        db.assertNotSuspendingTransaction();
        Cursor query = db.getOpenHelper().getWritableDatabase().query(sqliteQuery);
        boolean isWindowedCursor = (canExecuteOnMainThread && (query instanceof AbstractWindowedCursor));
        if (isWindowedCursor) {
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) query;
            int rowsAvailable;
            int count = windowedCursor.getCount();
            if (windowedCursor.hasWindow()) {
                rowsAvailable = windowedCursor.getWindow().getNumRows();
            } else {
                rowsAvailable = count;
            }
            if (rowsAvailable < count) {
                MatrixCursor matrixCursor;
                try {
                    matrixCursor = new MatrixCursor(windowedCursor.getColumnNames(), windowedCursor.getCount());
                    while (windowedCursor.moveToNext()) {
                        Object[] row = new Object[windowedCursor.getColumnCount()];
                        for (int column = 0; column < windowedCursor.getColumnCount(); column++) {
                            // The type codes are the Cursor field types: 0 null, 1 integer, 2
                            // float, 3 string and 4 blob. Any other code aborts the copy.
                            int type = windowedCursor.getType(column);
                            if (type != 0) {
                                if (type != 1) {
                                    if (type != 2) {
                                        if (type != 3) {
                                            if (type == 4) {
                                                row[column] = windowedCursor.getBlob(column);
                                            } else {
                                                throw new IllegalStateException();
                                            }
                                        } else {
                                            row[column] = windowedCursor.getString(column);
                                        }
                                    } else {
                                        row[column] = Double.valueOf(windowedCursor.getDouble(column));
                                    }
                                } else {
                                    row[column] = Long.valueOf(windowedCursor.getLong(column));
                                }
                            } else {
                                row[column] = null;
                            }
                        }
                        matrixCursor.addRow(row);
                    }
                } finally {
                    windowedCursor.close();
                }
                return matrixCursor;
            }
        }
        return query;
    }

    /**
     * Returns 0 when layoutManager.v() or state.b() is 0 or either view is null. Otherwise it
     * gives either the number of items spanned, with values 3 and 7 giving 5, or the pixel span
     * from the first view's start to the second view's end, capped at the total space.
     */
    public static int calculateItemCountBetween(RecyclerView.State state, OrientationHelper orientation, View view, View view2, RecyclerView.LayoutManager layoutManager, boolean listEnd) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        } else {
            if (!listEnd) {
                return Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1;
            } else {
                int iMin = orientation.getDecoratedEnd(view2) - orientation.getDecoratedStart(view);
                return Math.min(orientation.getTotalSpace(), iMin);
            }
        }
    }

    /**
     * The offset counts the items before the first visible one. In reverse layout it counts from
     * the end: with 100 items and visible values 10 to 19, it is 10 forward and 100 - 19 - 1 = 80
     * reversed. Both are floored at 0.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View view, View view2, RecyclerView.LayoutManager layoutManager, boolean supportsPredictiveScroll, boolean isReverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        } else {
            int iMin = Math.min(layoutManager.getPosition(view), layoutManager.getPosition(view2));
            int iMax = Math.max(layoutManager.getPosition(view), layoutManager.getPosition(view2));
            int scrollOffset = isReverseLayout
                    ? Math.max(0, state.getItemCount() - iMax - 1)
                    : Math.max(0, iMin);
            if (!supportsPredictiveScroll) {
                return scrollOffset;
            } else {
                return Math.round(scrollOffset * ((float) Math.abs(orientation.getDecoratedEnd(view2) - orientation.getDecoratedStart(view))
                        / (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1)) + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(view)));
            }
        }
    }

    /**
     * Without smooth scrolling the result is the state count. With it, the result is that count
     * times the average visible item size: 500 px over 10 visible items with a count of 100 gives
     * 5000.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View view, View view2, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        } else {
            return !smoothScrollbarEnabled
                    ? state.getItemCount()
                    : (int) ((orientation.getDecoratedEnd(view2) - orientation.getDecoratedStart(view))
                    / (float) (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1) * state.getItemCount());
        }
    }

    /**
     * A non-empty result is backed by the argument array: it has a fixed size and writes through.
     * No arguments gives the shared empty instance.
     */
    public static List listOfVarargs(Object... objects) {
        List list;
        if (objects.length > 0) {
            list = Arrays.asList(objects);
            Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    public static List singletonListOf(Object obj) {
        List list = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(...)");
        return list;
    }

    public static Continuation createCoroutineUnintercepted(Function2 function, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return ((BaseContinuationImpl) function).create(receiver, completion);
    }

    /**
     * The wrapped continuation is cached on the BaseResumable, so repeated calls return the same
     * object. Any interceptor found must be a Dispatcher, or the cast throws. A continuation that
     * is not a BaseResumable comes back unchanged.
     */
    public static Continuation intercepted(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl impl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (impl != null) {
            continuation = null;
            if (continuation == null) {
                CoroutineContext context = impl.getContext();
                Intrinsics.checkNotNull(context);
                ContinuationInterceptor interceptor = (ContinuationInterceptor) context.get(ContinuationInterceptor.Key);
                Continuation result;
                if (interceptor != null) {
                    CoroutineDispatcher dispatcher = (CoroutineDispatcher) interceptor;
                    result = dispatcher.interceptContinuation(impl);
                } else {
                    result = impl;
                }
                continuation = result;
            }
        }
        return continuation;
    }

    /**
     * Returns normally for any value other than a Failure. For a Failure, its stored exception is
     * thrown as is.
     */
    public static final void throwOnFailure(Object obj) {
        Failure failure;
        try {
            if (obj instanceof Failure) {
                failure = (Failure) obj;
            } else {
                failure = null;
            }
            if (failure != null) {
                throw failure.exception;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The date fields are read in UTC, not the local zone, and the result is midnight UTC of that
     * date. Example: 01:30 on the 5th at UTC+2 is 23:30 UTC on the 4th, so the result is the 4th
     * at 00:00 UTC.
     */
    public static Calendar truncateToDate(Calendar calendar) {
        Calendar calendarUtcCalendarCopy = utcCalendarCopy(calendar);
        Calendar calendarUtcCalendarCopy2 = utcCalendarCopy(null);
        calendarUtcCalendarCopy2.set(calendarUtcCalendarCopy.get(Calendar.YEAR), calendarUtcCalendarCopy.get(Calendar.MONTH), calendarUtcCalendarCopy.get(Calendar.DATE));
        return calendarUtcCalendarCopy2;
    }

    public static Calendar utcCalendarCopy(Calendar calendar) {
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A null input gives a cleared calendar, which the other caller then fills with a date.
        if (calendar == null) {
            calendar2.clear();
        } else {
            calendar2.setTimeInMillis(calendar.getTimeInMillis());
        }
        return calendar2;
    }


    public static CoroutineContext plusContext(CoroutineContext.Element element, CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return plusImpl(element, context);
    }

    public static CoroutineContext plusImpl(CoroutineContext current, CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding an empty context returns current itself. Otherwise each element of context is
        // folded onto current with ContextMerger.PLUS.
        return context == EmptyCoroutineContext.INSTANCE ? current : current.plus(context);
    }

    /**
     * Returns the element only when its key matches, otherwise null.
     */
    public static CoroutineContext.Element getElementIfKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual(element.getKey(), key) ? element : null;
    }

    /**
     * Removing an element's own key leaves the empty context. Any other key leaves the element as
     * it is.
     */
    public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    /**
     * The bounds check runs first. (2, 5, size 4) throws IndexOutOfBoundsException; (3, 2, size 4)
     * throws IllegalArgumentException. Equal indexes are allowed and mean an empty range.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * registryOwner is not checked, so passing null clears the tag.
     */
    public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateRegistryOwner registryOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(R.id.view_tree_saved_state_registry_owner, registryOwner);
    }

    /**
     * The owner is stored as a view tag under this id.
     */
    public static final void setViewTreeOnBackPressedDispatcherOwner(View view, OnBackPressedDispatcherOwner onBackPressedDispatcherOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(onBackPressedDispatcherOwner, "onBackPressedDispatcherOwner");
        view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner);
    }

    /**
     * Adding an exception to itself is skipped, because Throwable.addSuppressed rejects that. An
     * unknown SDK version counts as 19 or later. Below 19 the reflective method is used, and if it
     * is absent the suppressed exception is dropped.
     */
    public static void addSuppressedSafely(Throwable exception, Throwable suppressed) {
        try {
            Intrinsics.checkNotNullParameter(exception, "<this>");
            Intrinsics.checkNotNullParameter(suppressed, "exception");
            if (exception != suppressed) {
                Integer sdkInt = PlatformInfo.sdkVersion;
                if (sdkInt == null || sdkInt >= 19) {
                    exception.addSuppressed(suppressed);
                    return;
                }
                Method method = SuppressedAccess.addSuppressedMethod;
                if (method != null) {
                    method.invoke(exception, suppressed);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * With no earlier exception, a close failure propagates. With one, the close failure is
     * attached to it as suppressed, so the original exception is the one that escapes.
     */
    public static final void closeFinally(BufferedReader bufferedReader, Throwable th) throws IOException {
        if (th == null) {
            bufferedReader.close();
        } else {
            try {
                bufferedReader.close();
            } catch (Throwable th2) {
                addSuppressedSafely(th, th2);
            }
        }
    }

}
