/*
 * Robolectric tests for the home screen. Each test builds MainActivity through its full lifecycle,
 * sets the language spinners and text fields, clicks a button, and then checks either the intent
 * that was started or the toast that was shown. The first test checks every button's target
 * screen, the language codes and names passed as extras, and the name and number that the
 * multi-chat button saves. The second test checks that a button starts nothing and explains why
 * when a language, name or number is missing.
 */
package com.obvevex.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvevex.ox.MultiChat.Multichat.Activity.StartMultiChatActivity;
import com.obvevex.ox.livetranslation.LTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity home() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent clicked(MainActivity activity, int button) {
        // getNextStartedActivity both returns and consumes the queued intent. It returns null when
        // the click started nothing, which the refusal test relies on.
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenWithWhatItReads() {
        MainActivity activity = home();
        // The spinner opens on its placeholder entry, and that entry counts as no language chosen.
        assertEquals("Select a Language", ((Spinner) activity.findViewById(R.id.user_language_spinner)).getSelectedItem());
        ((Spinner) activity.findViewById(R.id.user_language_spinner)).setSelection(2);   // Hindi
        ((Spinner) activity.findViewById(R.id.other_language_spinner)).setSelection(3);  // Spanish

        assertEquals(Findmydeviceactivity.class.getName(), clicked(activity, R.id.find_my_device_button).getComponent().getClassName());
        assertEquals(WeConfigIntro.class.getName(), clicked(activity, R.id.weconfig_button).getComponent().getClassName());

        Intent speech = clicked(activity, R.id.speech_to_text_button);
        assertEquals(speechToText.class.getName(), speech.getComponent().getClassName());
        // Position 2 (Hindi) is passed as the recognition locale "hi-IN".
        assertEquals("hi-IN", speech.getStringExtra("Language"));

        Intent live = clicked(activity, R.id.live_translation_button);
        assertEquals(LTMainActivity.class.getName(), live.getComponent().getClassName());
        // Each language goes out twice: the locale form (ILC/OLC) and the bare code (ILCT/OLCT).
        // For example, Spanish at position 3 becomes "es-ES" and "es".
        assertEquals("hi-IN", live.getStringExtra("ILC"));
        assertEquals("hi", live.getStringExtra("ILCT"));
        assertEquals("es-ES", live.getStringExtra("OLC"));
        assertEquals("es", live.getStringExtra("OLCT"));
        assertEquals("Hindi", live.getStringExtra("finalFirstLanguage"));
        assertEquals("Spanish", live.getStringExtra("finalSecondLanguage"));

        ((EditText) activity.findViewById(R.id.user_name)).setText(" Asha ");
        ((EditText) activity.findViewById(R.id.user_phone_number)).setText("9876543210");
        assertEquals(StartMultiChatActivity.class.getName(), clicked(activity, R.id.multi_chat_button).getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE, the same preferences file that the chat screens read.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref123", 0);
        // The name was typed as " Asha ", so the saved value shows it is trimmed before being
        // stored.
        assertEquals("Asha", prefs.getString("UName", null));
        assertEquals("9876543210", prefs.getString("UPhoneNumber", null));
    }

    @Test
    public void placeholderLanguageAndMissingNameOrNumberAreRefused() {
        MainActivity activity = home();
        assertNull(clicked(activity, R.id.speech_to_text_button));
        assertEquals("Please select your language", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.user_language_spinner)).setSelection(1);
        // Only the user's language is set here. The other spinner is still on its placeholder, so
        // live translation refuses.
        assertNull(clicked(activity, R.id.live_translation_button));
        assertEquals("Please select both languages", ShadowToast.getTextOfLatestToast());

        // The name and number checks run in order: with both empty, only the name message appears.
        assertNull(clicked(activity, R.id.multi_chat_button));
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.user_name)).setText("Asha");
        assertNull(clicked(activity, R.id.multi_chat_button));
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());
    }
}
