package com.obvevex.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {

    /** The recognizer's results for one heard phrase; the other speech tests use it too. */
    public static Bundle heard(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        return results;
    }

    @Test
    public void appendsEachResultAndCopiesTheText() {
        Intent start = new Intent().putExtra("Language", "en-US");
        speechToText activity = Robolectric.buildActivity(speechToText.class, start).setup().get();
        activity.micInput.performClick();
        assertEquals("Listening...", ShadowToast.getTextOfLatestToast());
        assertEquals("en-US", shadowOf(speechToText.speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        shadowOf(speechToText.speech).triggerOnResults(heard("hi"));
        assertEquals(" hi", activity.outputText.getText().toString());
        shadowOf(speechToText.speech).triggerOnResults(heard("there"));
        assertEquals(" hi there", activity.outputText.getText().toString());

        activity.copyText.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(" hi there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
