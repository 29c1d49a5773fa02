/*
 * Handles dialog buttons for the image selection screen, with the mode deciding the action. Mode 0
 * discards changes and finishes. Modes 1 and 3 store the index clicked in a single-choice list as
 * the image filter or the share choice, and modes 2 and 4 later read those values. Mode 2 confirms
 * the filter. Mode 4 saves a watermarked image for sharing or prints it. Any other mode finishes
 * with the tag, capture date and rotation angles but no selected images.
 */
package app.imaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;
import androidx.lifecycle.ViewModelKt;
import androidx.print.PrintHelper;
import exams.SaveImageJob;
import app.exams.VideoViewModel;
import app.exam.files.ExamFileHelper;
import tasks.PathBitmapTask;
import tags.ImageTagParser;

import java.io.IOException;
import java.text.DateFormat;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class SelectImagesDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SelectImagesActivity activity;

    public SelectImagesDialogListener(SelectImagesActivity selectImagesActivity, int i) {
        this.mode = i;
        this.activity = selectImagesActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SelectImagesActivity selectImagesActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i2 = SelectImagesActivity.DEFAULT_INDEX;
                selectImagesActivity.getClass();
                Log.d("SelectImagesActivity", "Discard changes");
                selectImagesActivity.finishWithResult();
                break;
            case 1:
                // For a single-choice list, i is the picked item's index. It later indexes
                // filter_options in mode 2 and picks the file-name suffix in mode 4.
                selectImagesActivity.imageFilter = i;
                break;
            case 2:
                int i3 = SelectImagesActivity.DEFAULT_INDEX;
                // A toast names the chosen filter, looked up by its index in filter_options,
                // before applyFilter runs.
                Toast.makeText(selectImagesActivity.getApplicationContext(), selectImagesActivity.getResources().getStringArray(R.array.filter_options)[selectImagesActivity.imageFilter], 0).show();
                selectImagesActivity.applyFilter();
                break;
            case 3:
                selectImagesActivity.shareChoice = i;
                break;
            case 4:
                // A shareChoice of 0 saves a watermarked image file for sharing; any other value
                // sends the image to the print framework.
                if (selectImagesActivity.shareChoice == 0) {
                    String strCreateSharedImageFilePath;
                    try {
                        strCreateSharedImageFilePath = ExamFileHelper.createSharedImageFilePath(selectImagesActivity, selectImagesActivity.examId);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(selectImagesActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With an empty path nothing is saved.
                    if (!strCreateSharedImageFilePath.isEmpty()) {
                        VideoViewModel videoViewModel;
                        CoroutineScope taskScope;
                        SaveImageJob saveImageJob;
                        // A non-zero filter uses the already filtered bitmap and tags the file
                        // name. Filter 0 grabs the current video frame instead.
                        if (selectImagesActivity.imageFilter != 0) {
                            // 46 is '.', so the suffix goes just before the extension. For
                            // example, "img.jpg" with filter 2 becomes "img_contrast.jpg". Filter
                            // 1 adds _grayscale, 3 adds _redfree, and other values add nothing.
                            int iLastIndexOf = strCreateSharedImageFilePath.lastIndexOf(46);
                            StringBuilder sb = new StringBuilder().append(strCreateSharedImageFilePath.substring(0, iLastIndexOf));
                            int i4 = selectImagesActivity.imageFilter;
                            String string = sb.append(i4 != 1 ? i4 != 2 ? i4 != 3 ? "" : "_redfree" : "_contrast" : "_grayscale").append(strCreateSharedImageFilePath.substring(iLastIndexOf)).toString();
                            Bitmap bitmapWatermarkBitmap = ExamFileHelper.watermarkBitmap(selectImagesActivity, selectImagesActivity.filteredBitmap, selectImagesActivity.imageTag, selectImagesActivity.currentRotation(), selectImagesActivity.captureDate, selectImagesActivity.patientName, selectImagesActivity.patientMrn);
                            // The target path and the watermarked bitmap travel to SaveImageJob
                            // inside a PathBitmapTask.
                            PathBitmapTask lambdaHolder = new PathBitmapTask(string, 9, bitmapWatermarkBitmap);
                            videoViewModel = selectImagesActivity.videoViewModel;
                            videoViewModel.getClass();
                            taskScope = ViewModelKt.getViewModelScope(videoViewModel);
                            saveImageJob = new SaveImageJob(videoViewModel, lambdaHolder, null);
                        } else {
                            Bitmap bitmapExtractFrame = selectImagesActivity.extractFrame();
                            // If extractFrame returns null, the save is abandoned with only a log
                            // entry.
                            if (bitmapExtractFrame == null) {
                                Log.e("SelectImagesActivity", "Error retrieving current video frame");
                                return;
                            }
                            Bitmap bitmapWatermarkBitmap = ExamFileHelper.watermarkBitmap(selectImagesActivity, bitmapExtractFrame, selectImagesActivity.imageTag, selectImagesActivity.currentRotation(), selectImagesActivity.captureDate, selectImagesActivity.patientName, selectImagesActivity.patientMrn);
                            PathBitmapTask lambdaHolder = new PathBitmapTask(strCreateSharedImageFilePath, 9, bitmapWatermarkBitmap);
                            videoViewModel = selectImagesActivity.videoViewModel;
                            videoViewModel.getClass();
                            taskScope = ViewModelKt.getViewModelScope(videoViewModel);
                            saveImageJob = new SaveImageJob(videoViewModel, lambdaHolder, null);
                        }
                        // Both branches launch the save in the view model's scope on its
                        // dispatcher, so the job is cancelled if the view model is cleared.
                        BuildersKt.launch(taskScope, videoViewModel.dispatcher, CoroutineStart.DEFAULT, saveImageJob);
                    }
                } else {
                    // Printing uses the filtered bitmap when a filter is active and the current
                    // frame otherwise, watermarked the same way as for sharing. A null bitmap ends
                    // the click with a log entry.
                    Bitmap bitmapExtractFrame2 = selectImagesActivity.imageFilter != 0 ? selectImagesActivity.filteredBitmap : selectImagesActivity.extractFrame();
                    if (bitmapExtractFrame2 == null) {
                        Log.e("SelectImagesActivity", "Error retrieving current video frame");
                        return;
                    }
                    Bitmap bitmapWatermarkBitmap2 = ExamFileHelper.watermarkBitmap(selectImagesActivity, bitmapExtractFrame2, selectImagesActivity.imageTag, selectImagesActivity.currentRotation(), selectImagesActivity.captureDate, selectImagesActivity.patientName, selectImagesActivity.patientMrn);
                    PrintHelper alertDialogBuilderI = new PrintHelper(selectImagesActivity);
                    // SCALE_MODE_FIT fits the whole image on the page without cropping.
                    alertDialogBuilderI.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    // Style 1 is DateFormat.LONG, used for both the date and the time.
                    String str = DateFormat.getDateTimeInstance(1, 1).format(selectImagesActivity.captureDate);
                    String strString = selectImagesActivity.getResources().getString(R.string.patient_name_mrn, selectImagesActivity.patientName, selectImagesActivity.patientMrn);
                    // The print job title joins the patient name and MRN text, the formatted
                    // capture date, an underscore and the player position in milliseconds, for
                    // example ending in "_12345".
                    StringBuilder sbTitle = new StringBuilder().append(strString).append(str);
                    sbTitle.append("_");
                    sbTitle.append(selectImagesActivity.player.getCurrentPosition());
                    alertDialogBuilderI.printBitmap(sbTitle.toString(), bitmapWatermarkBitmap2);
                }
                break;
            default:
                int i5 = SelectImagesActivity.DEFAULT_INDEX;
                selectImagesActivity.getClass();
                Log.d("SelectImagesActivity", "Continue without selecting images");
                // Result -1 is RESULT_OK. The tag is encoded by ImageTagParser, and the capture
                // date is sent as epoch milliseconds.
                Intent intent = new Intent();
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.encode(selectImagesActivity.imageTag));
                intent.putExtra("com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED", selectImagesActivity.captureDate.getTime());
                intent.putIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES", selectImagesActivity.rotationAngles);
                selectImagesActivity.setResult(-1, intent);
                selectImagesActivity.finish();
                break;
        }
    }
}
