/*
 * Robolectric tests of the usage-mode and terms screens, driven through the ScreensTestHelper
 * methods and judged by stored preferences, radio states, result extras and dialogs. The tests
 * cover five cases: backing out of terms and coming back through usage mode; agreeing to terms
 * while exams are stored; a root-manager package blocking Next; and an old app update time
 * bringing up a numbered warning.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ScreensTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.imaging.OrderedListSpan;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The usage mode screen and the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class UsageTermsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each activity below is built with TestSupport's key store
        // already in place.
        TestSupport.installKeyStore();
    }

    private static UsageModeActivity usageMode() {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and clickable when it is returned.
        return Robolectric.buildActivity(UsageModeActivity.class, new Intent(app(), UsageModeActivity.class)).setup().get();
    }

    @Test
    public void backFromTermsReturnsToUsageModeWithTheChoiceKept() {
        returningUser(true);
        // commit finishes the write before returning, so the value is stored before the list
        // activity is launched.
        prefs().edit().putBoolean("terms_conditions", false).commit();
        ActivityController<SavedExamsActivity> list = launch();
        TermsConditionsActivity terms = open(list, TermsConditionsActivity.class).get();
        // Backing out is expected to set is_return_from_tos; the usage-mode screen later clears
        // it.
        terms.onBackPressed();
        assertTrue(prefs().getBoolean("is_return_from_tos", false));
        handBack(list, terms);

        // With returningUser(true) and a return from terms, the training radio is expected to be
        // preselected and the live radio not.
        UsageModeActivity usage = open(list, UsageModeActivity.class).get();
        assertTrue(((RadioButton) usage.findViewById(R.id.radio_trainingmode)).isChecked());
        assertFalse(((RadioButton) usage.findViewById(R.id.radio_livemode)).isChecked());
        usage.findViewById(R.id.radio_livemode).performClick();
        usage.findViewById(R.id.button_next).performClick();
        // The default true makes this fail if the extra is missing, so it proves live mode was
        // passed as false.
        assertFalse(shadowOf(usage).getResultIntent().getBooleanExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", true));
        handBack(list, usage);
        // Both defaults are true, so these pass only if the keys were stored as false.
        assertFalse(prefs().getBoolean("is_return_from_tos", true));
        assertFalse(prefs().getBoolean("training_mode", true));
        // terms_conditions is still false, so the list is expected to open the terms screen again.
        open(list, TermsConditionsActivity.class);
    }

    @Test
    public void clinicalAgreeWithExamsAsksThenLauncherWipesThem() {
        returningUser(false);
        prefs().edit().putBoolean("terms_conditions", false).commit();
        insertExam("Ann");
        ActivityController<SavedExamsActivity> list = launch();
        TermsConditionsActivity terms = open(list, TermsConditionsActivity.class).get();
        // Agreement waits for tosReturned so the inserted exam has been found before the user
        // agrees.
        await("exams found", () -> terms.tosReturned);
        GateChainTest.readAndAgree(terms);
        // With an exam stored, agreeing does not finish the screen; a confirmation dialog comes
        // first.
        assertFalse(terms.isFinishing());
        // This confirmation is a platform android.app.AlertDialog, unlike the appcompat dialog in
        // the warning test, hence the different cast.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        handBack(list, terms);
        assertTrue(prefs().getBoolean("terms_conditions", false));
        // The exams are deleted asynchronously, so the count is polled instead of checked once.
        await("exams wiped", () -> examCount() == 0);
    }

    @Test
    public void rootedPhoneKeepsNextDisabled() {
        PackageInfo rootManager = new PackageInfo();
        // A package with this name in the shadow package manager is what the root check should
        // detect.
        rootManager.packageName = "eu.chainfire.supersu";
        shadowOf(app().getPackageManager()).installPackage(rootManager);
        UsageModeActivity usage = usageMode();
        // termsAccepted is used as the sign that the root check has run.
        await("root check", () -> usage.termsAccepted);
        usage.findViewById(R.id.radio_livemode).performClick();
        // Even with live mode chosen, Next stays disabled on the rooted phone.
        assertFalse(usage.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void examsFromAnOlderVersionShowTheNumberedPhiWarning() {
        insertExam("Ann");
        // An update time of 1000 ms after the epoch puts the last update long before the stored
        // exam, the case the test name describes.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).lastUpdateTime = 1000;
        UsageModeActivity usage = usageMode();
        await("warning", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        Spanned message = (Spanned) ((TextView) warning.findViewById(android.R.id.message)).getText();
        // Each numbered line carries one OrderedListSpan; exactly three are expected, numbered 1
        // to 3 in span order.
        OrderedListSpan[] items = message.getSpans(0, message.length(), OrderedListSpan.class);
        assertEquals(3, items.length);
        // Fails if any span of any type in the message is null.
        assertFalse(java.util.Arrays.asList(message.getSpans(0, message.length(), Object.class)).contains(null));
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, items[i].number);
        }
        assertTrue(message.toString().contains(usage.getString(R.string.phi_warning_line_2)));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(warning.isShowing());
    }
}
