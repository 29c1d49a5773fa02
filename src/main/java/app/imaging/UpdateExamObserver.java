/*
 * Each branch takes the value pushed by the observed source and applies it to the activity. A
 * saved exam id finishes the screen with RESULT_OK, and a loaded ExamRecord fills the form and
 * thumbnails. A list of exported files is shared through a chooser, and a Boolean root check may
 * send the user to UsageModeActivity. Each branch casts obj to the type it expects, so each
 * instance must be attached to a source that emits that type.
 */
package app.imaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import entity.ExamImage;
import relations.ExamRecord;
import app.exam.files.ExamFileHelper;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;
import com.lanrarex.iexaminerpro.ui.UsageModeActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handles the results observed by {@link UpdateExamActivity}; {@code type} selects which result this
 * instance handles.
 */
public final class UpdateExamObserver implements Observer {
    public final int type;
    public final UpdateExamActivity activity;

    public UpdateExamObserver(UpdateExamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        UpdateExamActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    Long eid = (Long) obj;
                    // A null id is ignored and the screen stays open.
                    if (eid != null) {
                        Log.d("UpdateExamActivity", "Saved new exam with examId: " + eid);
                        Intent intent = new Intent();
                        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", eid);
                        activity.setResult(-1, intent);
                        activity.finish();
                    }
                    return;
                }
            case 1:
                {
                    ExamRecord record = (ExamRecord) obj;
                    // The record is stored even when saved state exists, so the activity always
                    // holds the latest load.
                    activity.examRecord = record;
                    // With restored state the form already holds the user's edits, so copying and
                    // field filling are skipped and only the refresh at the end runs.
                    if (!activity.hasSavedState) {
                        // Work on copies so the loaded record stays unchanged until saved
                        activity.capturedImages = new ArrayList<>();
                        for (ExamImage image : (ArrayList<ExamImage>) record.images) {
                            ArrayList list = activity.capturedImages;
                            ExamImage copy = new ExamImage();
                            copy.id = image.id;
                            copy.examId = image.examId;
                            copy.fileName = image.fileName;
                            copy.side = image.side;
                            copy.dateCaptured = image.dateCaptured;
                            copy.status = image.status;
                            copy.rotation = image.rotation;
                            list.add(copy);
                        }
                        int rightCount = 0;
                        int leftCount = 0;
                        for (ExamImage image : (ArrayList<ExamImage>) activity.capturedImages) {
                            // Every copy is set to status 2, overriding the loaded status. Side 1
                            // counts as right and side 2 as left; other side values are counted in
                            // neither and only affect the log.
                            image.status = 2;
                            int side = image.side;
                            if (side == 1) {
                                rightCount++;
                                continue;
                            }
                            if (side == 2) {
                                leftCount++;
                            }
                        }
                        Log.d("UpdateExamActivity",
                                "Fetched exam with " + rightCount + " right images and " + leftCount + " left images");
                        activity.examDate = record.entity.dateCreated;
                        // Style 1 is DateFormat.LONG for both date and time, so the creation date
                        // is shown in the locale's long form.
                        activity.dateCreatedView.setText(DateFormat.getDateTimeInstance(1, 1).format(activity.examDate));
                        activity.patientNameInput.setText(record.entity.patientInfo.name);
                        Date dateOfBirth = record.entity.patientInfo.dob;
                        // A missing date of birth leaves the field untouched; a present one uses
                        // the same "MMM d, yyyy" pattern the date picker writes.
                        if (dateOfBirth != null) {
                            TextView dobView = activity.dobInput;
                            String formatted = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(dateOfBirth);
                            dobView.setText(formatted);
                        }
                        activity.mrnInput.setText(record.entity.patientInfo.mrn);
                        activity.hxInput.setText(record.entity.history);
                        // An expired exam with no history text gets its history field disabled, so
                        // it cannot be filled in afterwards; an expired exam that already has
                        // history stays editable.
                        if (activity.examExpired && activity.hxInput.getText().toString().isEmpty()) {
                            activity.hxInput.setEnabled(false);
                        }
                    }
                    // These refreshes run on every load, restored state or not, so thumbnails,
                    // save button and menu match the current record.
                    activity.updateRightThumbnails();
                    activity.updateLeftThumbnails();
                    activity.updateSaveButton();
                    activity.invalidateOptionsMenu();
                    return;
                }
            case 2:
                {
                    ArrayList files = (ArrayList) obj;
                    // A null or empty list shares nothing.
                    if (files != null && !files.isEmpty()) {
                        String subject = ExamFileHelper.getFormattedMessage(activity,
                                activity.dateCreatedView.getText().toString(),
                                activity.patientNameInput.getText().toString());
                        String text = ExamFileHelper.buildShareMessage(activity,
                                activity.dateCreatedView.getText().toString(),
                                activity.patientNameInput.getText().toString(),
                                activity.dobInput.getText().toString(),
                                activity.mrnInput.getText().toString(),
                                activity.hxInput.getText().toString());
                        ArrayList uris = new ArrayList<>();
                        for (File file : (ArrayList<File>) files) {
                            // Files are exposed through the app's FileProvider authority as
                            // content URIs; a null URI is skipped, so the share may carry fewer
                            // items than there are files.
                            Uri uri = FileProvider.getUriForFile(activity, "com.lanrarex.iexaminerpro.fileprovider", file);
                            if (uri != null) {
                                uris.add(uri);
                            }
                        }
                        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                        intent.setType("*/*");
                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                        intent.putExtra("android.intent.extra.TEXT", text);
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                        // app read the content URIs.
                        intent.addFlags(1);
                        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share_chooser_title)));
                    }
                    return;
                }
            default:
                {
                    Boolean isDeviceRooted = (Boolean) obj;
                    // When the check reports a rooted or unsecured device, the usage-mode choice
                    // is reset in shared preferences and UsageModeActivity starts with request
                    // code 6; otherwise only a log line is written.
                    if (isDeviceRooted) {
                        Log.d("UpdateExamActivity", "this device is rooted or not secured. .");
                        // Mode 0 is MODE_PRIVATE, and the default preferences name makes this the
                        // same file that PreferenceManager.getDefaultSharedPreferences uses.
                        SharedPreferences.Editor editor = activity.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(activity), 0).edit();
                        editor.putBoolean("is_usageSelected", false);
                        editor.apply();
                        activity.startActivityForResult(new Intent(activity, UsageModeActivity.class), 6);
                    } else {
                        Log.d("UpdateExamActivity", "this device is secured.");
                    }
                    return;
                }
        }
    }
}
