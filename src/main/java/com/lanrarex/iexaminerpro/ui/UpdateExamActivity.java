/*
 * Drives the screen for creating or editing one exam: name, date of birth, record number and
 * history fields, plus five thumbnail buttons per side, where side 1 is right and side 2 is left.
 * The working set of images lives in capturedImages, and each image carries a side and a status;
 * status 3 hides an image from every count, lookup and thumbnail without removing it from the
 * list. Capture, image viewing and history editing run as child activities whose results come back
 * through onActivityResult, which merges images or changes their status or side, redraws
 * thumbnails and re-evaluates the save button. hasUnsavedChanges compares the form and images with
 * the stored record to gate saving and back navigation, and saveExam splits images by status into
 * update, insert and delete work. Images, positions, rotation angles and dates survive recreation
 * through onSaveInstanceState and the bundle branch of onCreate.
 */
package com.lanrarex.iexaminerpro.ui;

import tags.ImageTagParser;

import androidx.appcompat.app.AlertDialog;

import patient.PatientInfo;

import tasks.ExamFilesTask;
import tasks.ExamListTask;

import entity.ExamEntity;
import entity.ExamImage;

import relations.ExamRecord;

import app.exam.files.ExamFileHelper;

import app.exams.ExamListViewModel;
import app.exams.ExamViewModel;
import app.exams.SecurityMonitorViewModel;

import app.imaging.ButtonLayoutChangeListener;
import app.imaging.ExamDatePickerDialog;
import app.imaging.ExamIdToLongFunction;
import app.imaging.ExamTextWatcher;
import app.imaging.ImageSelectDialogListener;
import app.imaging.UpdateExamClickListener;
import app.imaging.UpdateExamDialogListener;
import app.imaging.UpdateExamObserver;
import app.imaging.UpdateExamTask;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * All state is held in public fields; the listener, observer and task helpers built in onCreate
 * and in the dialogs each receive this activity as their first argument.
 */
public class UpdateExamActivity extends AppCompatActivity {

    /**
     * Zero start value shared by the counting and indexing loops in countImages, hasUnsavedChanges
     * and onActivityResult.
     */
    public static final int initialCount = 0;
    public TextView dateCreatedView;
    public EditText patientNameInput;
    public EditText dobInput;
    public EditText mrnInput;
    public EditText hxInput;
    /**
     * Filled in onCreate in layout order image_1 to image_5, so slot index i in the thumbnail
     * methods addresses the (i+1)-th button of that side.
     */
    public final ArrayList<Button> rightImageButtons = new ArrayList<>();
    public final ArrayList<Button> leftImageButtons = new ArrayList<>();
    /**
     * Captured from the buttons in onCreate before any thumbnail is drawn, so the thumbnail
     * methods can restore an empty slot to its original look.
     */
    public final ArrayList<Drawable> rightDefaultBackgrounds = new ArrayList<>();
    public final ArrayList<Drawable> leftDefaultBackgrounds = new ArrayList<>();
    /**
     * Read from the launching intent. When true, the text fields stop taking input, save is hidden
     * and empty thumbnail slots show no text.
     */
    public boolean examExpired = false;
    /**
     * Working list for both sides in insertion order. It is replaced wholesale from the saved
     * bundle on recreation and appended to after each capture.
     */
    public ArrayList<ExamImage> capturedImages = new ArrayList<>();
    public Button saveButton;
    public Button exitButton;
    public Button clinicalButton;
    public Date examDate;
    /**
     * Null until a capture result or the saved bundle sets it.
     */
    public Date rightVideoDate;
    public Date leftVideoDate;
    /**
     * Replaced by the list from each capture of that side, so it can become null if the result
     * lacks the extra.
     */
    public ArrayList<Integer> rightRotationAngles = new ArrayList<>();
    public ArrayList<Integer> leftRotationAngles = new ArrayList<>();
    /**
     * Cleared and refilled from each capture result's long array, and unboxed back to a long array
     * when state is saved.
     */
    public final ArrayList<Long> rightImagePositions = new ArrayList<>();
    public final ArrayList<Long> leftImagePositions = new ArrayList<>();
    public ExamViewModel imagesViewModel;
    public ExamListViewModel examViewModel;
    public SecurityMonitorViewModel imageViewModel;

    public ExamRecord examRecord;
    /**
     * A value of -1 marks a new exam (see isNewExam) and selects the new_exam folder when
     * openImage looks for a video.
     */
    public long examId;
    /**
     * Initial selections for the retake and delete single-choice dialogs; each is reset to 0 just
     * before its dialog is built.
     */
    public int checkedChoice = 0, checkedItem = 0;
    public TextView rightLabel;
    public TextView leftLabel;
    /**
     * Set when onCreate runs with a saved bundle, so a recreated screen does not reset the exam
     * date or post the first-run task again.
     */
    public boolean hasSavedState = false;
    public boolean clinicalMode = false;

    /**
     * Shows the required hint on both name and MRN only while both are empty; text in either one
     * clears both hints, matching the either-or check in updateSaveButton.
     */
    public static void updateRequiredHints(UpdateExamActivity activity) {
        if (activity.patientNameInput.getText().length() == 0 && activity.mrnInput.getText().length() == 0) {
            activity.patientNameInput.setHint(activity.getResources().getString(R.string.hint_required));
            activity.mrnInput.setHint(activity.getResources().getString(R.string.hint_required));
        } else {
            activity.patientNameInput.setHint("");
            activity.mrnInput.setHint("");
        }
    }

    /**
     * Enables save when name or MRN has text and hasUnsavedChanges reports a difference. The
     * non-short-circuit operators mean hasUnsavedChanges runs on every call, even when both fields
     * are empty.
     */
    public final void updateSaveButton() {
        boolean hasPatientName;
        boolean hasMrn = true;
        if (this.patientNameInput.getText().length() == 0) {
            hasPatientName = false;
        } else {
            hasPatientName = true;
        }
        if (this.mrnInput.getText().length() == 0) {
            hasMrn = false;
        }
        saveButton.setEnabled((hasPatientName | hasMrn) & hasUnsavedChanges());
    }

    /**
     * Reads the DOB field with pattern MMM d, yyyy in the default locale, the same pattern
     * hasUnsavedChanges uses to format the stored DOB, so text such as Mar 5, 1980 round-trips.
     * Empty or non-matching text throws ParseException.
     */
    public final Date parseExamDate() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        return simpleDateFormat.parse(dobInput.getText().toString());
    }

    /**
     * Returns the number-th (1-based) image of the side whose status is not 3, counting only those
     * images in list order, or null. Example: with [R1, L1, R2 (status 3), R3], side 1 and number
     * 2 skip R2 and return R3.
     */
    public final ExamImage findImage(int number, int side) {
        Iterator<ExamImage> it = capturedImages.iterator();
        int position = 1;
        while (it.hasNext()) {
            ExamImage image = it.next();
            if (image.side == side && image.status != 3) {
                if (position == number) {
                    return image;
                }
                position++;
            }
        }
        return null;
    }

    /**
     * Counts images of both sides whose status is not 3; used for menu state and the
     * unsaved-change checks.
     */
    public final int countImages() {
        int count = initialCount;
        Iterator<ExamImage> it = capturedImages.iterator();
        while (it.hasNext()) {
            if (it.next().status != 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list of the side's images whose status is not 3, in list order, so callers can
     * add to it without changing capturedImages.
     */
    public final ArrayList<ExamImage> listImagesBySide(int side) {
        ArrayList<ExamImage> images = new ArrayList<>();
        Iterator<ExamImage> it = capturedImages.iterator();
        while (it.hasNext()) {
            ExamImage image = it.next();
            if (image.side == side && image.status != 3) {
                images.add(image);
            }
        }
        return images;
    }

    /**
     * An occupied slot opens the viewer. An empty slot offers a retake when a video file for the
     * side is already on disk, and otherwise starts capture directly.
     */
    public final void openImage(int number, int side) {
        if (findImage(number, side) != null) {
            Intent intent = new Intent(this, ViewImagesActivity.class);
            intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(side));
            intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_NUM", number);
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", examId);
            // The viewer gets right images first and then left, not the capturedImages order.
            // IMAGE_NUM stays the 1-based number within the chosen side, as findImage counts it.
            ArrayList<ExamImage> listImagesBySide = listImagesBySide(1);
            listImagesBySide.addAll(listImagesBySide(2));
            intent.putParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED", listImagesBySide);
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED", dateCreatedView.getText().toString());
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME", patientNameInput.getText().toString());
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB", dobInput.getText().toString());
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM", mrnInput.getText().toString());
            intent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", hxInput.getText().toString());
            intent.putExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", examExpired);
            // Request code 2 is handled by the viewer branch of onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            // Look for a video already recorded for this side of the exam
            long id = examId;
            // The path is files/exams/<id or new_exam>/videos/right.mp4 or left.mp4. Example: exam
            // 42 with side 2 checks .../exams/42/videos/left.mp4. A missing files directory counts
            // as no video.
            File filesDir = getFilesDir();
            boolean videoExists;
            if (filesDir != null && filesDir.exists()) {
                String videoPath = filesDir.getAbsolutePath() + "/exams/"
                        + (id == -1L ? "new_exam" : String.valueOf(id)) + "/videos/"
                        + (side == 1 ? "right.mp4" : "left.mp4");
                videoExists = new File(videoPath).exists();
            } else {
                videoExists = false;
            }
            if (videoExists) {
                // Reset so the retake dialog always opens with its first choice selected; OK hands
                // the chosen side to its listener, and cancel just closes the dialog.
                checkedChoice = 0;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setSingleChoiceItems(R.array.retake_image_choices, checkedChoice, new UpdateExamDialogListener(this, 2));
                alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new ImageSelectDialogListener(this, side));
                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
                alertDialogBuilder.create().show();
            } else {
                launchCapture(side);
            }
        }
    }

    /**
     * Compares the form with a baseline entity: a fresh ExamEntity for a new exam, otherwise the
     * loaded record's entity. Null stored strings and a null DOB compare as empty text. Any field
     * difference returns true; otherwise the images decide. An existing exam whose record has not
     * loaded yet reports no changes.
     */
    public final boolean hasUnsavedChanges() {
        ExamEntity examEntity = null;
        if (isNewExam()) {
            examEntity = new ExamEntity();
        } else {
            ExamRecord examRecord = this.examRecord;
            if (examRecord != null) {
                examEntity = examRecord.entity;
            }
        }
        boolean changed = false;
        if (examEntity != null) {
            String name = examEntity.patientInfo.name;
            if (name == null) {
                name = "";
            }
            // Formats the stored DOB with the same pattern parseExamDate reads, so an untouched
            // field compares equal.
            String dob = examEntity.patientInfo.dob != null ? new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(examEntity.patientInfo.dob) : "";
            String mrn = examEntity.patientInfo.mrn;
            if (mrn == null) {
                mrn = "";
            }
            String hx = examEntity.history;
            if (hx == null) {
                hx = "";
            }
            if (!patientNameInput.getText().toString().equals(name) || !dobInput.getText().toString().equals(dob) || !mrnInput.getText().toString().equals(mrn) || !hxInput.getText().toString().equals(hx)) {
                changed = true;
            }
            if (!changed) {
                // For a new exam with untouched fields, any image whose status is not 3 counts as
                // a change.
                if (isNewExam()) {
                    if (countImages() > 0) {
                        return true;
                    }
                    return false;
                } else if (countImages() != examRecord.images.size()) {
                    Log.d("UpdateExamActivity", "Number of images have changed");
                    return true;
                } else {
                    // With equal counts, each non-deleted image is compared in order with the
                    // stored image at the same index, by file name and side. A reorder, or a move
                    // to the other side, is reported. The index cannot overrun because the counts
                    // were just found equal.
                    Iterator<ExamImage> it = capturedImages.iterator();
                    int index = initialCount;
                    while (it.hasNext()) {
                        ExamImage image = it.next();
                        if (image.status != 3) {
                            if (image.fileName.equals(examRecord.images.get(index).fileName) && image.side == examRecord.images.get(index).side) {
                                index++;
                            } else {
                                Log.d("UpdateExamActivity", "Images have been changed.");
                                return true;
                            }
                        }
                    }
                    return changed;
                }
            }
        }
        return changed;
    }

    public final boolean isNewExam() {
        return examId == -1;
    }

    /**
     * Reached from onBackPressed when changes exist. OK goes to the dialog listener in mode 3, and
     * cancel leaves the screen as it is.
     */
    public final void showDiscardDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.discard_exam);
        alertDialogBuilder.setMessage(R.string.discard_changes);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new UpdateExamDialogListener(this, 3));
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
        alertDialogBuilder.create().show();
    }

    /**
     * Starts capture with request code 3. It passes only this side's non-deleted images as
     * previously captured, along with the patient fields as currently typed, whether saved or not.
     */
    public final void launchCapture(int side) {
        ArrayList<ExamImage> listImagesBySide = listImagesBySide(side);
        Intent intent = new Intent(this, CaptureImagesActivity.class);
        intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(side));
        intent.putParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED", listImagesBySide);
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", examId);
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED", dateCreatedView.getText().toString());
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME", patientNameInput.getText().toString());
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB", dobInput.getText().toString());
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM", mrnInput.getText().toString());
        intent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", hxInput.getText().toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Copies the form into the loaded record's entity and stamps dateUpdated with the current
     * time, so examRecord must be loaded first. Empty or unparseable DOB text is stored as null.
     * Images are then routed by status.
     */
    public final void saveExam() {
        examRecord.entity.dateUpdated.setTime(Calendar.getInstance().getTimeInMillis());
        examRecord.entity.patientInfo.name = patientNameInput.getText().toString();
        PatientInfo patientInfo = examRecord.entity.patientInfo;
        try {
            patientInfo.dob = parseExamDate();
        } catch (ParseException e) {
            patientInfo.dob = null;
        }
        examRecord.entity.patientInfo.mrn = mrnInput.getText().toString();
        examRecord.entity.history = hxInput.getText().toString();
        ArrayList storedImages = new ArrayList();
        ArrayList newImages = new ArrayList();
        ArrayList deletedImages = new ArrayList();
        ArrayList storedDeletedImages = new ArrayList();
        // Status 3 marks images deleted during this session
        Iterator<ExamImage> it = capturedImages.iterator();
        while (it.hasNext()) {
            ExamImage image = it.next();
            int status = image.status;
            // Status 2 goes with the entity to the files task, status 1 is inserted and status 3
            // is removed; images with any other status are left out.
            if (status == 2) {
                storedImages.add(image);
            } else if (status == 1) {
                newImages.add(image);
            } else if (status == 3) {
                // A deleted image with id 0 is left out of the database removal task, but its file
                // is still deleted below.
                if (image.id != 0) {
                    storedDeletedImages.add(image);
                }
                deletedImages.add(image);
            }
        }
        // Both tasks are queued on the database executor rather than run here, while the insert
        // goes through the view model.
        Executor executor = ExamRoomDatabase.executor;
        executor.execute(new ExamFilesTask(examViewModel.repository, examRecord.entity, storedImages, 1));
        examViewModel.insertImages(newImages);
        executor.execute(new ExamListTask(examViewModel.repository, storedDeletedImages, 1));
        // File deletions run on the calling thread. An IOException for one file is printed and the
        // loop moves on to the next.
        Iterator it2 = deletedImages.iterator();
        while (it2.hasNext()) {
            try {
                ExamFileHelper.deleteImageFile(this, examId, ((ExamImage) it2.next()).fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the five left buttons with status 2 images first and then status 1 images, each group
     * in list order. Slots left over get their original background and take-image text. Bitmaps
     * are decoded at each button's measured size, which is only meaningful after layout.
     */
    public final void updateLeftThumbnails() {
        try {
            String examImagesPath = ExamFileHelper.getExamImagesPath(this, examId);
            Iterator<ExamImage> it = capturedImages.iterator();
            int index = 0;
            while (it.hasNext()) {
                ExamImage image = it.next();
                // Stops once all five slots are filled, so any further images are not shown.
                if (index >= 5) {
                    break;
                }
                if (image.side == 2 && image.status == 2) {
                    leftImageButtons.get(index).setBackground(new BitmapDrawable(getResources(), ExamFileHelper.decodeSampledBitmap(examImagesPath + image.fileName, leftImageButtons.get(index).getMeasuredWidth(), leftImageButtons.get(index).getMeasuredHeight())));
                    leftImageButtons.get(index).setText("");
                    leftImageButtons.get(index).setEnabled(true);
                    index++;
                }
            }
            // The second pass continues from the slot where the first stopped. Example: two status
            // 2 and four status 1 left images fill slots 0–1, then slots 2–4, and one status 1
            // image is not shown.
            Iterator<ExamImage> it2 = capturedImages.iterator();
            while (it2.hasNext()) {
                ExamImage image = it2.next();
                if (index >= 5) {
                    break;
                } else if (image.side == 2 && image.status == 1) {
                    leftImageButtons.get(index).setBackground(new BitmapDrawable(getResources(), ExamFileHelper.decodeSampledBitmap(examImagesPath + image.fileName, leftImageButtons.get(index).getMeasuredWidth(), leftImageButtons.get(index).getMeasuredHeight())));
                    leftImageButtons.get(index).setText("");
                    leftImageButtons.get(index).setEnabled(true);
                    index++;
                }
            }
            // Empty slots are enabled only when the exam is not expired. When it is expired, the
            // take-image text is cleared again and the button keeps its previous enabled state.
            while (index < 5) {
                leftImageButtons.get(index).setBackground(leftDefaultBackgrounds.get(index));
                leftImageButtons.get(index).setText(R.string.take_image);
                if (!examExpired) {
                    leftImageButtons.get(index).setEnabled(true);
                } else {
                    leftImageButtons.get(index).setText("");
                }
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors updateLeftThumbnails for side 1 with the right-side button and background lists; a
     * change to one method should be made in both.
     */
    public final void updateRightThumbnails() {
        try {
            String examImagesPath = ExamFileHelper.getExamImagesPath(this, examId);
            Iterator<ExamImage> it = capturedImages.iterator();
            int index = 0;
            while (it.hasNext()) {
                ExamImage image = it.next();
                if (index >= 5) {
                    break;
                }
                if (image.side == 1 && image.status == 2) {
                    rightImageButtons.get(index).setBackground(new BitmapDrawable(getResources(), ExamFileHelper.decodeSampledBitmap(examImagesPath + image.fileName, rightImageButtons.get(index).getMeasuredWidth(), rightImageButtons.get(index).getMeasuredHeight())));
                    rightImageButtons.get(index).setText("");
                    rightImageButtons.get(index).setEnabled(true);
                    index++;
                }
            }
            Iterator<ExamImage> it2 = capturedImages.iterator();
            while (it2.hasNext()) {
                ExamImage image = it2.next();
                if (index >= 5) {
                    break;
                } else if (image.side == 1 && image.status == 1) {
                    rightImageButtons.get(index).setBackground(new BitmapDrawable(getResources(), ExamFileHelper.decodeSampledBitmap(examImagesPath + image.fileName, rightImageButtons.get(index).getMeasuredWidth(), rightImageButtons.get(index).getMeasuredHeight())));
                    rightImageButtons.get(index).setText("");
                    rightImageButtons.get(index).setEnabled(true);
                    index++;
                }
            }
            while (index < 5) {
                rightImageButtons.get(index).setBackground(rightDefaultBackgrounds.get(index));
                rightImageButtons.get(index).setText(R.string.take_image);
                if (!examExpired) {
                    rightImageButtons.get(index).setEnabled(true);
                } else {
                    rightImageButtons.get(index).setText("");
                }
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == -1) {
                // Replaces the history with the editor's text. Save is re-evaluated because
                // history is part of the unsaved-change comparison.
                hxInput.setText(intent.getStringExtra("com.lanrarex.iexaminerpro.HX_STRING"));
                updateSaveButton();
            }
        } else if (requestCode != 2) {
            if (requestCode == 3 && resultCode == -1) {
                // The tag string is converted back to a side; any value other than 1 is handled as
                // left.
                int fromTag = ImageTagParser.fromTag(intent.getStringExtra("com.lanrarex.iexaminerpro.IMAGE_TAG"));
                ArrayList<ExamImage> newImages = intent.getParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_NEWLY_CAPTURED");
                if (newImages != null) {
                    // New images are appended after the existing ones, so each thumbnail method
                    // shows them after that side's status 2 images.
                    capturedImages.addAll(newImages);
                    if (fromTag == 1) {
                        StringBuilder message = new StringBuilder("Captured ");
                        message.append(newImages.size());
                        message.append(" right images");
                        Log.d("UpdateExamActivity", message.toString());
                        updateRightThumbnails();
                    } else {
                        StringBuilder message = new StringBuilder("Captured ");
                        message.append(newImages.size());
                        message.append(" left images");
                        Log.d("UpdateExamActivity", message.toString());
                        updateLeftThumbnails();
                    }
                    // Invalidating the menu makes onPrepareOptionsMenu re-check the delete item
                    // against the new image count.
                    updateSaveButton();
                    invalidateOptionsMenu();
                }
                // The video date defaults to now when the extra is missing. The side's rotation
                // angles are replaced by whatever the result holds, possibly null.
                long videoDate = intent.getLongExtra("com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED", System.currentTimeMillis());
                if (fromTag == 1) {
                    rightVideoDate = new Date(videoDate);
                    rightRotationAngles = intent.getIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES");
                } else {
                    leftVideoDate = new Date(videoDate);
                    leftRotationAngles = intent.getIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES");
                }
                // Positions replace rather than extend the side's list. Example: a result of
                // [1200, 3400] leaves exactly [1200, 3400] whatever the list held before.
                long[] positions = intent.getLongArrayExtra("com.lanrarex.iexaminerpro.IMAGE_POSITIONS_CAPTURED");
                if (positions != null) {
                    ArrayList<Long> positionList = fromTag == 1 ? rightImagePositions : leftImagePositions;
                    positionList.clear();
                    int length = positions.length;
                    int index = initialCount;
                    while (index < length) {
                        positionList.add(Long.valueOf(positions[index]));
                        index++;
                    }
                    Log.d("UpdateExamActivity", "Retrieving image positions previously captured: " + positionList.toString());
                }
            }
        } else if (resultCode == -1) {
            // The viewer names its image by a 1-based number within the tagged side. findImage
            // counts the same way, so the lookup must happen before that image's status or side is
            // changed.
            boolean imageDeleted = intent.getBooleanExtra("com.lanrarex.iexaminerpro.IMAGE_DELETED", false);
            boolean imageMoved = intent.getBooleanExtra("com.lanrarex.iexaminerpro.IMAGE_MOVED", false);
            int imageNumber = intent.getIntExtra("com.lanrarex.iexaminerpro.IMAGE_NUM", -1);
            int tag = ImageTagParser.fromTag(intent.getStringExtra("com.lanrarex.iexaminerpro.IMAGE_TAG"));
            if (imageDeleted) {
                ExamImage deletedImage = findImage(imageNumber, tag);
                if (deletedImage != null) {
                    // Deletion is marked with status 3 instead of removing the entry, so saveExam
                    // can later delete its file and database row; meanwhile it drops out of every
                    // count and thumbnail.
                    deletedImage.status = 3;
                    if (tag == 1) {
                        updateRightThumbnails();
                    } else {
                        updateLeftThumbnails();
                    }
                    invalidateOptionsMenu();
                }
                // The toast is shown even when no image matched the number.
                Toast.makeText(getApplicationContext(), R.string.image_deleted, Toast.LENGTH_SHORT).show();
            } else if (imageMoved) {
                ExamImage movedImage = findImage(imageNumber, tag);
                if (movedImage != null) {
                    // Move the image to the opposite side
                    movedImage.side = tag == 1 ? 2 : 1;
                    // Both sides are redrawn because one loses an image and the other gains it.
                    // The moved image keeps its place in capturedImages.
                    updateRightThumbnails();
                    updateLeftThumbnails();
                }
                Toast.makeText(getApplicationContext(), R.string.image_moved, Toast.LENGTH_SHORT).show();
            }
            // Save is re-evaluated after every OK viewer result, including moves, which
            // hasUnsavedChanges detects through its side comparison.
            updateSaveButton();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(8192, 8192);
        setContentView(R.layout.activity_update_exam);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        examViewModel = new ViewModelProvider(this).get(ExamListViewModel.class);
        imagesViewModel = new ViewModelProvider(this).get(ExamViewModel.class);
        // The monitor view model is built directly rather than through ViewModelProvider, and it
        // starts monitoring before its events get an observer.
        SecurityMonitorViewModel securityMonitorViewModel = new SecurityMonitorViewModel(getApplication());
        imageViewModel = securityMonitorViewModel;
        securityMonitorViewModel.startMonitoring();
        imagesViewModel.repository = new repository.PatientInfo(getApplication());
        imagesViewModel.rightImages.observe(this, new UpdateExamObserver(this, 1));
        imagesViewModel.leftImages.observe(this, new UpdateExamObserver(this, 2));
        imageViewModel.events.observe(this, new UpdateExamObserver(this, 3));
        examViewModel.examsLiveData.observe(this, new UpdateExamObserver(this, 0));
        dateCreatedView = (TextView) findViewById(R.id.date_created);
        patientNameInput = (EditText) findViewById(R.id.patient_name_input);
        dobInput = (EditText) findViewById(R.id.dob_input);
        mrnInput = (EditText) findViewById(R.id.mrn_input);
        hxInput = (EditText) findViewById(R.id.hx_input);
        rightImageButtons.add((Button) findViewById(R.id.image_1_right));
        rightImageButtons.add((Button) findViewById(R.id.image_2_right));
        rightImageButtons.add((Button) findViewById(R.id.image_3_right));
        rightImageButtons.add((Button) findViewById(R.id.image_4_right));
        rightImageButtons.add((Button) findViewById(R.id.image_5_right));
        leftImageButtons.add((Button) findViewById(R.id.image_1_left));
        leftImageButtons.add((Button) findViewById(R.id.image_2_left));
        leftImageButtons.add((Button) findViewById(R.id.image_3_left));
        leftImageButtons.add((Button) findViewById(R.id.image_4_left));
        leftImageButtons.add((Button) findViewById(R.id.image_5_left));
        rightDefaultBackgrounds.add(rightImageButtons.get(0).getBackground());
        rightDefaultBackgrounds.add(rightImageButtons.get(1).getBackground());
        rightDefaultBackgrounds.add(rightImageButtons.get(2).getBackground());
        rightDefaultBackgrounds.add(rightImageButtons.get(3).getBackground());
        rightDefaultBackgrounds.add(rightImageButtons.get(4).getBackground());
        leftDefaultBackgrounds.add(leftImageButtons.get(0).getBackground());
        leftDefaultBackgrounds.add(leftImageButtons.get(1).getBackground());
        leftDefaultBackgrounds.add(leftImageButtons.get(2).getBackground());
        leftDefaultBackgrounds.add(leftImageButtons.get(3).getBackground());
        leftDefaultBackgrounds.add(leftImageButtons.get(4).getBackground());
        saveButton = (Button) findViewById(R.id.button_save);
        exitButton = (Button) findViewById(R.id.button_exit);
        clinicalButton = (Button) findViewById(R.id.button_clinical);
        rightLabel = (TextView) findViewById(R.id.right_label);
        leftLabel = (TextView) findViewById(R.id.left_label);
        // A missing EXAM_ID defaults to -1, which marks a new exam.
        examId = getIntent().getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1);
        clinicalMode = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.CLINICAL_MODE", false);
        examExpired = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", false);
        patientNameInput.setEnabled(true);
        dobInput.setEnabled(true);
        mrnInput.setEnabled(true);
        hxInput.setEnabled(true);
        // Expired exams set input type 0 (no text input) on name, DOB and MRN, drop the edit
        // background on all four fields and remove the DOB click listener; the image buttons are
        // not enabled in this branch.
        if (examExpired) {
            patientNameInput.setInputType(0);
            dobInput.setInputType(0);
            mrnInput.setInputType(0);
            patientNameInput.setBackgroundResource(android.R.color.transparent);
            dobInput.setBackgroundResource(android.R.color.transparent);
            mrnInput.setBackgroundResource(android.R.color.transparent);
            hxInput.setBackgroundResource(android.R.color.transparent);
            dobInput.setOnClickListener(null);
        } else {
            rightImageButtons.get(0).setEnabled(true);
            rightImageButtons.get(1).setEnabled(true);
            rightImageButtons.get(2).setEnabled(true);
            rightImageButtons.get(3).setEnabled(true);
            rightImageButtons.get(4).setEnabled(true);
            leftImageButtons.get(0).setEnabled(true);
            leftImageButtons.get(1).setEnabled(true);
            leftImageButtons.get(2).setEnabled(true);
            leftImageButtons.get(3).setEnabled(true);
            leftImageButtons.get(4).setEnabled(true);
        }
        // Restores what onSaveInstanceState wrote under the same keys. capturedImages and the
        // rotation lists take whatever the bundle holds, possibly null.
        if (bundle != null) {
            hasSavedState = true;
            if (bundle.containsKey("exam_date")) {
                examDate = new Date(bundle.getLong("exam_date"));
                dateCreatedView.setText(DateFormat.getDateTimeInstance(1, 1).format(examDate));
            }
            capturedImages = bundle.getParcelableArrayList("images_captured");
            rightRotationAngles = bundle.getIntegerArrayList("rotation_angles_right");
            leftRotationAngles = bundle.getIntegerArrayList("rotation_angles_left");
            long[] rightPositions = bundle.getLongArray("positions_captured_right");
            if (rightPositions != null) {
                // The position lists are final and still empty at this point, so restored values
                // are simply appended.
                for (long position : rightPositions) {
                    rightImagePositions.add(Long.valueOf(position));
                }
            }
            long[] leftPositions = bundle.getLongArray("positions_captured_left");
            if (leftPositions != null) {
                for (long position : leftPositions) {
                    leftImagePositions.add(Long.valueOf(position));
                }
            }
            if (bundle.containsKey("date_video_right")) {
                Date date = new Date();
                rightVideoDate = date;
                date.setTime(bundle.getLong("date_video_right"));
            }
            if (bundle.containsKey("date_video_left")) {
                Date date2 = new Date();
                leftVideoDate = date2;
                date2.setTime(bundle.getLong("date_video_left"));
            }
        }
        // Clinical mode shows only the clinical button, without the up arrow; visibility 0 is
        // VISIBLE and 8 is GONE.
        if (clinicalMode) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            clinicalButton.setVisibility(0);
            saveButton.setVisibility(8);
            exitButton.setVisibility(8);
            rightLabel.setVisibility(8);
            leftLabel.setVisibility(8);
            ((Button) findViewById(R.id.button_clinical)).setOnClickListener(new UpdateExamClickListener(this, 0));
            // On first launch only, the created date is set to now and a one-time task is posted
            // to the main looper, so it runs after onCreate returns.
            if (!hasSavedState) {
                examDate = new Date();
                dateCreatedView.setText(DateFormat.getDateTimeInstance(1, 1).format(examDate));
                new Handler(Looper.getMainLooper()).post(new UpdateExamTask(this, 0));
            }
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            clinicalButton.setVisibility(8);
            // Non-expired exams show save, exit and both side labels, and get the save listener;
            // expired exams keep only exit.
            if (!examExpired) {
                saveButton.setVisibility(0);
                exitButton.setVisibility(0);
                rightLabel.setVisibility(0);
                leftLabel.setVisibility(0);
                saveButton.setOnClickListener(new UpdateExamClickListener(this, 1));
            } else {
                saveButton.setVisibility(8);
                exitButton.setVisibility(0);
                rightLabel.setVisibility(8);
                leftLabel.setVisibility(8);
            }
            ((Button) findViewById(R.id.button_exit)).setOnClickListener(new UpdateExamClickListener(this, 2));
            // A new exam on first launch starts with save disabled and a creation date of now, and
            // posts the same one-time task. Existing or recreated exams skip this.
            if (isNewExam() && !hasSavedState) {
                examDate = new Date();
                dateCreatedView.setText(DateFormat.getDateTimeInstance(1, 1).format(examDate));
                saveButton.setEnabled(false);
                new Handler(Looper.getMainLooper()).post(new UpdateExamTask(this, 0));
            }
        }
        patientNameInput.addTextChangedListener(new ExamTextWatcher(this, 0));
        mrnInput.addTextChangedListener(new ExamTextWatcher(this, 1));
        // A layout listener on the first right button receives that button; the measured sizes
        // used for thumbnail decoding exist only after layout.
        Button button = (Button) findViewById(R.id.image_1_right);
        button.addOnLayoutChangeListener(new ButtonLayoutChangeListener(this, button));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.item_delete_exam) {
            checkedItem = 0;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setSingleChoiceItems(R.array.delete_exam_choices, checkedItem, new UpdateExamDialogListener(this, 4));
            alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new UpdateExamDialogListener(this, 0));
            alertDialogBuilder.create().show();
            return true;
        } else if (itemId == R.id.item_discard_exam) {
            AlertDialog.Builder discardDialogBuilder = new AlertDialog.Builder(this);
            discardDialogBuilder.setTitle(R.string.discard_captures);
            discardDialogBuilder.setMessage(R.string.discard_changes);
            discardDialogBuilder.setPositiveButton(R.string.dialog_ok, new UpdateExamDialogListener(this, 1));
            discardDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
            discardDialogBuilder.create().show();
            return true;
        } else if (itemId == android.R.id.home) {
            // Up navigation goes through onBackPressed so the unsaved-changes check still applies.
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (itemId == R.id.open_about_dialog) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Preloads the picker with the current DOB text. If the field is empty or cannot be parsed,
     * the error is logged and today's date is used.
     */
    public void showDatePickerDialog(View view) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date dob = parseExamDate();
            if (dob != null) {
                calendar.setTime(dob);
            }
        } catch (ParseException e) {
            Log.e("UpdateExamActivity", e.toString());
        }
        ExamDatePickerDialog examDatePickerDialog = new ExamDatePickerDialog();
        examDatePickerDialog.calendar = calendar;
        examDatePickerDialog.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens the history editor with request code 1; its OK result replaces hxInput in
     * onActivityResult.
     */
    public void launchHxEditor(View view) {
        Intent intent = new Intent(this, HxEditorActivity.class);
        intent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", hxInput.getText().toString());
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", examExpired);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onBackPressed() {
        // Leaves directly only when hasUnsavedChanges reports nothing; otherwise the discard
        // confirmation is shown first.
        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (clinicalMode) {
            getMenuInflater().inflate(R.menu.fragment_inputs_menu_clinical, menu);
            menu.findItem(R.id.action_share_capture).setVisible(false);
            menu.findItem(R.id.item_delete_capture).setVisible(false);
            menu.findItem(R.id.action_edit_capture).setVisible(false);
            menu.findItem(R.id.item_rotate_right).setVisible(false);
            menu.findItem(R.id.item_rotate_left).setVisible(false);
            menu.findItem(R.id.item_rotate_180).setVisible(false);
            menu.findItem(R.id.item_flip_horizontal).setVisible(false);
            menu.findItem(R.id.item_rgb).setVisible(false);
            menu.findItem(R.id.item_mono_color).setVisible(false);
            menu.findItem(R.id.item_save_images).setVisible(false);
        }
        getMenuInflater().inflate(R.menu.fragment_inputs_menu, menu);
        MenuItem discardItem = menu.findItem(R.id.item_discard_exam);
        boolean visible = true;
        // Discard is hidden only for a new exam that is not expired. Example: examId -1 with
        // examExpired false hides it, while an expired exam shows it even when new.
        if (!examExpired && examId == -1) {
            visible = false;
        }
        discardItem.setVisible(visible);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The task in mode 1 is posted only when the activity is really finishing, not when it is
        // destroyed for recreation such as rotation.
        if (isFinishing()) {
            new Handler(Looper.getMainLooper()).post(new UpdateExamTask(this, 1));
        }
    }

    public void onLeftImageButtonClick(View view) {
        // The button's tag holds its slot number as text, which parses to the 1-based number
        // findImage expects; side 2 is left.
        openImage(Integer.parseInt(view.getTag().toString()), 2);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasImages;
        boolean hasPatientId = false;
        if (countImages() > 0) {
            hasImages = true;
        } else {
            hasImages = false;
        }
        MenuItem deleteItem = menu.findItem(R.id.item_delete_exam);
        if (patientNameInput.getText().length() != 0 || mrnInput.getText().length() != 0) {
            hasPatientId = true;
        }
        deleteItem.setEnabled(hasImages & hasPatientId);
        return true;
    }

    public void onRightImageButtonClick(View view) {
        // Same as the left handler, for side 1.
        openImage(Integer.parseInt(view.getTag().toString()), 1);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Date date = examDate;
        if (date != null) {
            bundle.putLong("exam_date", date.getTime());
        }
        bundle.putParcelableArrayList("images_captured", capturedImages);
        bundle.putIntegerArrayList("rotation_angles_right", rightRotationAngles);
        bundle.putIntegerArrayList("rotation_angles_left", leftRotationAngles);
        bundle.putLongArray("positions_captured_right", rightImagePositions.stream().mapToLong(new ExamIdToLongFunction(4)).toArray());
        bundle.putLongArray("positions_captured_left", leftImagePositions.stream().mapToLong(new ExamIdToLongFunction(5)).toArray());
        Date date2 = rightVideoDate;
        if (date2 != null) {
            bundle.putLong("date_video_right", date2.getTime());
        }
        Date date3 = leftVideoDate;
        if (date3 != null) {
            bundle.putLong("date_video_left", date3.getTime());
        }
        super.onSaveInstanceState(bundle);
    }
}
