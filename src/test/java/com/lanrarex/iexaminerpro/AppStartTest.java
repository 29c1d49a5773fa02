/*
 * Launches SavedExamsActivity as Android would on a fresh install and prints the screen name,
 * toolbar title, visible texts and the activity it starts next. The assertions then pin down the
 * two facts that matter: the toolbar shows the app name, and the next activity is
 * UsageModeActivity, started for a result.
 */
package com.lanrarex.iexaminerpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.UsageModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start in its host: Robolectric launches the launcher activity as Android does on a fresh
 * install, prints what the screen shows and which activity it starts next.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallShowsListAndAsksForUsageMode() {
        TestSupport.installKeyStore();
        // setup runs create, start and resume, so the toolbar is set up and the first activity
        // start has been recorded.
        SavedExamsActivity activity = Robolectric.buildActivity(SavedExamsActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + toolbar.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // Reads the activity the list started for a result; null here would mean it started none.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("Starts next: " + next.intent.getComponent().getShortClassName()
                + " for result " + next.requestCode);

        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(UsageModeActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; buttons extend TextView, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
