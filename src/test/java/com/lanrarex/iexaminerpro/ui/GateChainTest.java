/*
 * Walks through what SavedExamsActivity starts from onResume on a launch, using ScreensTestHelper
 * to launch the list, open each screen it starts and hand that screen's result back. The first
 * test answers the gates in turn on a fresh install (usage mode, terms, first password) and checks
 * the preferences each one writes, then a second launch that asks for the password. The second
 * test starts a returning user with a stored version number, checks that What's New shows first
 * and closes by button or Up, and checks that the next resume starts the exam editor in clinical
 * mode.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ScreensTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's onResume gate chain and What's New. */
@RunWith(RobolectricTestRunner.class)
public class GateChainTest {

    @Before
    public void setUp() {
        // Installed before each test, as both tests run screens that rely on the key store.
        TestSupport.installKeyStore();
    }

    /** The terms page loads in the WebView, the reader scrolls to its end and agrees. */
    static void readAndAgree(TermsConditionsActivity terms) {
        // In this layout R.id.scrollView is the WebView holding the terms.
        WebView page = terms.findViewById(R.id.scrollView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank"); // as the engine does
        Button agree = terms.findViewById(R.id.agree_button);
        // Agree appears once the page has loaded but stays disabled until the reader has scrolled.
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertFalse(agree.isEnabled());
        // Robolectric's WebView has no height (the view is at its end) and draws nothing: the
        // scroll event is dispatched as the window's draw does after a scroll.
        ReflectionHelpers.callInstanceMethod(terms.findViewById(R.id.terms_scroll_view).getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(agree.isEnabled());
        agree.performClick();
    }

    @Test
    public void freshStartAsksModeTermsPasswordThenLogin() {
        ActivityController<SavedExamsActivity> list = launch();

        UsageModeActivity usage = open(list, UsageModeActivity.class).get();
        Button next = usage.findViewById(R.id.button_next);
        // Next stays disabled until a mode is chosen.
        assertFalse(next.isEnabled());
        usage.findViewById(R.id.radio_trainingmode).performClick();
        next.performClick();
        handBack(list, usage);
        // Both the choice and the fact that a choice was made are written to preferences.
        assertTrue(prefs().getBoolean("is_usageSelected", false));
        assertTrue(prefs().getBoolean("training_mode", false));

        TermsConditionsActivity terms = open(list, TermsConditionsActivity.class).get();
        readAndAgree(terms);
        handBack(list, terms);
        assertTrue(prefs().getBoolean("terms_conditions", false));

        // Training mode without a password: first-time set, with a too short and a mistyped entry.
        PasswordChangeActivity password = open(list, PasswordChangeActivity.class).get();
        EditText input = password.findViewById(R.id.input_password);
        EditText confirm = password.findViewById(R.id.input_password_confirm);
        Button save = password.findViewById(R.id.button_save);
        assertEquals(password.getString(R.string.button_set_password), save.getText().toString());
        // Reset is hidden when no password exists yet.
        assertEquals(View.GONE, password.findViewById(R.id.button_reset).getVisibility());
        // Three characters show the hint and keep confirm disabled; at four, confirm is enabled.
        input.setText("abc");
        assertEquals(View.VISIBLE, password.findViewById(R.id.hint_text).getVisibility());
        assertFalse(confirm.isEnabled());
        input.setText("abcd");
        assertTrue(confirm.isEnabled());
        confirm.setText("abce");
        // A confirm entry that differs ("abce") shows the error and keeps save disabled.
        assertEquals(View.VISIBLE, password.findViewById(R.id.error_text).getVisibility());
        assertFalse(save.isEnabled());
        confirm.setText("abcd");
        assertTrue(save.isEnabled());
        save.performClick();
        handBack(list, password);

        // Setting the password logged the user in: the list shows, nothing else is started.
        assertNull(shadowOf(list.get()).getNextStartedActivityForResult());
        // Destroying the list ends this session, so the next launch counts as a new start.
        list.pause().stop().destroy();

        // The next start of the app asks for the password.
        ActivityController<SavedExamsActivity> again = launch();
        // open fails unless the next screen the new launch starts is LoginActivity.
        open(again, LoginActivity.class);
    }

    @Test
    public void updateShowsWhatsNewOnceThenClinicalModeOpensEditor() {
        returningUser(false);
        // With 38 stored under version_number, the launch starts What's New before anything else.
        prefs().edit().putInt("version_number", 38).commit();
        ActivityController<SavedExamsActivity> list = launch();

        Intent whatsNew = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        WhatsNewActivity notes = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        String html = shadowOf((WebView) notes.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // The page opens with the bold update title and lists every whats_new entry as an li item.
        assertTrue(html, html.startsWith("<b>" + notes.getString(R.string.update_title, "3.2.0.4") + "</b>"));
        for (String item : notes.getResources().getStringArray(R.array.whats_new)) {
            assertTrue(item, html.contains("<li>" + item + "</li>"));
        }
        notes.findViewById(R.id.button_close).performClick();
        assertTrue(notes.isFinishing());
        // A second instance checks that Up also finishes the screen.
        WhatsNewActivity up = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());

        // The second resume starts the editor rather than What's New again, which is why the notes
        // show only once.
        list.pause().resume();
        Intent editor = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(UpdateExamActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("com.lanrarex.iexaminerpro.CLINICAL_MODE", false));
    }
}
