/*
 * Handles clicks from the image filter dialog and the share-or-print dialog of ViewImagesActivity,
 * with the behaviour picked by type. Types 0 and 2 only record the clicked list item in
 * imageFilter or shareChoice. Type 1 applies the recorded filter to the page now shown. Any other
 * type shares or prints the current image, depending on shareChoice. These listeners share state
 * only through those activity fields, so a choice must be recorded before its confirm button runs.
 * Each action finds the shown page's ImagePreviewFragment in the adapter's fragmentsByPosition
 * map.
 */
package app.imaging;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.print.PrintHelper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;
import app.exam.files.ExamFileHelper;
import app.exams.VideoViewModel;
import exams.SaveImageJob;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;
import java.io.File;
import java.io.IOException;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tasks.PathBitmapTask;

public final class ImageActionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final ViewImagesActivity activity;

    public ImageActionListener(ViewImagesActivity viewImagesActivity, int i) {
        this.type = i;
        this.activity = viewImagesActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                // Here i is the index of the clicked item in the single-choice list, not a button
                // code.
                this.activity.imageFilter = i;
                return;
            case 1:
                ViewImagesActivity viewImagesActivity = this.activity;
                int i2 = ViewImagesActivity.DEFAULT_INT;
                String[] stringArray = viewImagesActivity.getResources().getStringArray(R.array.image_filters);
                // imageFilter indexes the image_filters array, so the array order has to line up
                // with the filter numbers used below: 1 grayscale, 2 contrast, 3 redfree.
                String str = stringArray[viewImagesActivity.imageFilter];
                Toast.makeText(viewImagesActivity, str, 0).show();
                Log.d("ViewImagesActivity", "Filtering image with " + str);
                int currentItem = viewImagesActivity.viewPager.getCurrentItem();
                ImagePreviewFragment imagePreviewFragment = (ImagePreviewFragment) (Fragment) viewImagesActivity.imagePagerAdapter.fragmentsByPosition.get(currentItem);
                // The preview is reloaded only when its filter differs, so picking the same filter
                // again does not decode the image again. A null lookup is ignored.
                if (imagePreviewFragment != null && imagePreviewFragment.filter != viewImagesActivity.imageFilter) {
                    imagePreviewFragment.filter = viewImagesActivity.imageFilter;
                    imagePreviewFragment.loadImage();
                    return;
                }
                return;
            case 2:
                // Saved so that the confirm click, handled by the default branch, knows whether to
                // share or to print.
                this.activity.shareChoice = i;
                return;
            default:
                // Choice 0 shares the current image, any other choice prints it
                if (this.activity.shareChoice == 0) {
                    ViewImagesActivity viewImagesActivity2 = this.activity;
                    int currentItem2 = viewImagesActivity2.viewPager.getCurrentItem();
                    Log.d("ViewImagesActivity", "Share image at position " + viewImagesActivity2.currentPosition);
                    ImagePreviewFragment imagePreviewFragment2 = (ImagePreviewFragment) (Fragment) viewImagesActivity2.imagePagerAdapter.fragmentsByPosition.get(currentItem2);
                    if (imagePreviewFragment2 != null) {
                        // The subject and body are built from the exam date and patient details
                        // and set on the fragment before any shareFile call below.
                        String subject = ExamFileHelper.getFormattedMessage(viewImagesActivity2, viewImagesActivity2.examDateCreated, viewImagesActivity2.patientName);
                        String text = ExamFileHelper.buildShareMessage(viewImagesActivity2, viewImagesActivity2.examDateCreated, viewImagesActivity2.patientName, viewImagesActivity2.patientDob, viewImagesActivity2.patientMrNum, viewImagesActivity2.hxString);
                        String patientName = viewImagesActivity2.patientName;
                        String patientMrNum = viewImagesActivity2.patientMrNum;
                        imagePreviewFragment2.subject = subject;
                        imagePreviewFragment2.text = text;
                        try {
                            // Shared copies go to a shared-images directory for the exam, and the
                            // source image is read from the exam images directory. If either path
                            // helper throws IOException, the error is only logged.
                            String sharedImagesPath = ExamFileHelper.getSharedImagesPath(imagePreviewFragment2.requireActivity(), imagePreviewFragment2.examId);
                            String examImagesPath = ExamFileHelper.getExamImagesPath(imagePreviewFragment2.requireActivity(), imagePreviewFragment2.examId);
                            String fileName = sharedImagesPath + imagePreviewFragment2.fileName;
                            if (imagePreviewFragment2.filter != 0) {
                                // Filtered images are shared under a name with the filter's suffix before the extension
                                int lastIndexOf = fileName.lastIndexOf('.');
                                // The file name must contain a dot, because substring with -1
                                // throws. For example, photo.jpg with filter 2 becomes
                                // photo_contrast.jpg. A filter above 3 gets an empty suffix, which
                                // reuses the unfiltered name.
                                int filter = imagePreviewFragment2.filter;
                                String suffix;
                                if (filter != 1) {
                                    if (filter != 2) {
                                        if (filter != 3) {
                                            suffix = "";
                                        } else {
                                            suffix = "_redfree";
                                        }
                                    } else {
                                        suffix = "_contrast";
                                    }
                                } else {
                                    suffix = "_grayscale";
                                }
                                String filteredFileName = fileName.substring(0, lastIndexOf) + suffix + fileName.substring(lastIndexOf);
                                // An existing shared copy is sent at once. Otherwise the filtered
                                // editedBitmap is watermarked and written by a SaveImageJob on the
                                // view model's dispatcher, and no shareFile call follows that
                                // launch here.
                                if (new File(filteredFileName).exists()) {
                                    imagePreviewFragment2.shareFile(filteredFileName);
                                    return;
                                }
                                Bitmap watermarkBitmap = ExamFileHelper.watermarkBitmap(imagePreviewFragment2.requireActivity(), imagePreviewFragment2.editedBitmap, imagePreviewFragment2.imageType, imagePreviewFragment2.rotation, imagePreviewFragment2.captureDate, patientName, patientMrNum);
                                PathBitmapTask pathBitmapTask = new PathBitmapTask(filteredFileName, 9, watermarkBitmap);
                                VideoViewModel videoViewModel = imagePreviewFragment2.viewModel;
                                BuildersKt.launch(ViewModelKt.getViewModelScope(videoViewModel), videoViewModel.dispatcher, CoroutineStart.DEFAULT, new SaveImageJob(videoViewModel, pathBitmapTask, null));
                            } else {
                                if (new File(fileName).exists()) {
                                    imagePreviewFragment2.shareFile(fileName);
                                    return;
                                }
                                // With no filter, the original is decoded from the exam images
                                // directory at the photo view's current size. It is kept in
                                // originalBitmap, then watermarked and saved under the shared
                                // name.
                                imagePreviewFragment2.originalBitmap = ExamFileHelper.decodeSampledBitmap(examImagesPath + imagePreviewFragment2.fileName, imagePreviewFragment2.photoView.getWidth(), imagePreviewFragment2.photoView.getHeight());
                                Bitmap watermarkBitmap = ExamFileHelper.watermarkBitmap(imagePreviewFragment2.requireActivity(), imagePreviewFragment2.originalBitmap, imagePreviewFragment2.imageType, imagePreviewFragment2.rotation, imagePreviewFragment2.captureDate, patientName, patientMrNum);
                                PathBitmapTask pathBitmapTask = new PathBitmapTask(fileName, 9, watermarkBitmap);
                                VideoViewModel videoViewModel = imagePreviewFragment2.viewModel;
                                BuildersKt.launch(ViewModelKt.getViewModelScope(videoViewModel), videoViewModel.dispatcher, CoroutineStart.DEFAULT, new SaveImageJob(videoViewModel, pathBitmapTask, null));
                            }
                        } catch (IOException e) {
                            Log.d("ViewImagePageFragment", e.toString());
                        }
                    } else {
                        Log.e("ViewImagesActivity", "Failed to share image");
                    }
                    return;
                }
                ViewImagesActivity viewImagesActivity3 = this.activity;
                int currentItem3 = viewImagesActivity3.viewPager.getCurrentItem();
                Log.d("ViewImagesActivity", "Print image at position " + viewImagesActivity3.currentPosition);
                ImagePreviewFragment imagePreviewFragment3 = (ImagePreviewFragment) (Fragment) viewImagesActivity3.imagePagerAdapter.fragmentsByPosition.get(currentItem3);
                if (imagePreviewFragment3 != null) {
                    String str3 = viewImagesActivity3.patientName;
                    String str4 = viewImagesActivity3.patientMrNum;
                    int filter2 = imagePreviewFragment3.filter;
                    Bitmap bitmap = imagePreviewFragment3.originalBitmap;
                    // Printing uses the filtered editedBitmap when any filter is set, else
                    // originalBitmap. It is watermarked with the patient name and record number,
                    // and unlike sharing nothing is written to disk.
                    if (filter2 != 0) {
                        bitmap = imagePreviewFragment3.editedBitmap;
                    }
                    Bitmap watermarkBitmap2 = ExamFileHelper.watermarkBitmap(imagePreviewFragment3.requireActivity(), bitmap, imagePreviewFragment3.imageType, imagePreviewFragment3.rotation, imagePreviewFragment3.captureDate, str3, str4);
                    PrintHelper printer = new PrintHelper(imagePreviewFragment3.requireActivity());
                    // SCALE_MODE_FIT keeps the whole image on the page. The job title is the
                    // formatted preview title followed by the file name.
                    printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    printer.printBitmap(imagePreviewFragment3.getResources().getString(R.string.image_preview_title, new Object[]{str3, str4}) + imagePreviewFragment3.fileName, watermarkBitmap2);
                    return;
                }
                Log.e("ViewImagesActivity", "Failed to print image");
                return;
        }
    }
}
