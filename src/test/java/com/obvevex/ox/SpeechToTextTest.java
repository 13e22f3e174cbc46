/*
 * Tests the speechToText activity, which keeps its SpeechRecognizer and recognizer intent in
 * static fields. Clicking the mic starts listening in the language passed as the "Language" extra,
 * and each result is appended to the output text. While the screen is in front, some errors and
 * results start listening again. heard() builds the results bundle that the live translation tests
 * also feed to their recognizer.
 */
package com.obvevex.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {

    /** The recognizer's results for one heard phrase; the other speech tests use it too. */
    public static Bundle heard(String text) {
        Bundle results = new Bundle();
        // A one-element list under RESULTS_RECOGNITION, the key that results are read from.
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
        // Each result is appended after a space: "hi" gives " hi", then "there" gives " hi there".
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

    /** Whether listening starts again when the recognizer reports. */
    private static boolean restarts(Runnable report) {
        // Swaps in a copy of the intent as a new object, so the identity check tells whether
        // report started listening again with it. An earlier start used the old object and cannot
        // match.
        Intent again = speechToText.speechIntent = new Intent(speechToText.speechIntent);
        report.run();
        return shadowOf(speechToText.speech).getLastRecognizerIntent() == again;
    }

    @Test
    public void listensOnAfterSilenceOnlyWhileInFrontAndReleasesWhatItHeld() {
        ActivityController<speechToText> screen = Robolectric.buildActivity(speechToText.class, new Intent().putExtra("Language", "en-US")).setup();
        SpeechRecognizer first = speechToText.speech;
        AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
        screen.get().micInput.performClick();
        // No match, as silence reports, restarts listening; a busy recognizer does not.
        assertTrue(restarts(() -> shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)));
        assertFalse(restarts(() -> shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY)));

        screen.pause();
        // Once paused, a result is still appended but listening does not start again.
        assertFalse(restarts(() -> shadowOf(first).triggerOnResults(heard("late"))));
        assertEquals(" late", screen.get().outputText.getText().toString());

        // Recreating destroys the first instance's recognizer, and music stays muted while the
        // screen is in front.
        screen.resume().recreate();
        assertTrue(shadowOf(first).isDestroyed());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // After destroy, none of the five streams is left muted.
        screen.pause().stop().destroy();
        for (int stream : new int[]{AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM}) {
            assertFalse(audio.isStreamMute(stream));
        }
    }
}
