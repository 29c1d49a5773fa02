/*
 * Checks that files captured under exams/new_exam before an exam is saved end up under exams/<id>
 * once the editor returns that id. The test opens the editor from the list's add button, places an
 * image in new_exam, and hands back an OK result carrying id 7. It then idles the main looper so
 * the list acts on the result before the folders are checked.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A new exam's files, captured into new_exam, move to the folder of the id it was saved under. */
@RunWith(RobolectricTestRunner.class)
public class NewExamFolderTest {

    @Test
    public void newExamFolderIsRenamedToTheSavedId() throws Exception {
        TestSupport.installKeyStore();
        SavedExamsActivity activity = Robolectric.buildActivity(SavedExamsActivity.class).setup().get();
        activity.findViewById(R.id.btn_add_exam).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Skips any other screens the list started for result until it finds the editor's intent;
        // the result below has to be keyed to that intent.
        while (!started.intent.getComponent().getClassName().equals(UpdateExamActivity.class.getName())) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        File exams = new File(activity.getFilesDir(), "exams");
        // createNewFile needs an existing parent folder, so this also shows that new_exam/images
        // already exists once the editor has been started.
        assertTrue(new File(exams, "new_exam/images/R1.jpg").createNewFile());

        Intent result = new Intent().putExtra("com.lanrarex.iexaminerpro.EXAM_ID", 7L);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Runs the work the list posted while handling the result, before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(exams, "7/images/R1.jpg").isFile());
        // After the move the new_exam/images folder is still there but holds no files.
        assertTrue(new File(exams, "new_exam/images").isDirectory());
        assertEquals(0, new File(exams, "new_exam/images").list().length);
    }
}
