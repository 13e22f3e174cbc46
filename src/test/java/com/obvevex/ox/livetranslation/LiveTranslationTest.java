/*
 * Tests the live translation screen. Speech is heard in one language and each result is listed. It
 * is then translated by the stub server, which answers with the target code in brackets, listed
 * again, and spoken by a text-to-speech engine in the other language. start() passes speech
 * locales (ILC, OLC), translation codes (ILCT, OLCT) and display names, and recognition in the
 * user's language uses OLC. LanguageTranslator's server address is a static field, so a test that
 * changes it puts it back.
 */
package com.obvevex.ox.livetranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.obvevex.ox.MySingleton;
import com.obvevex.ox.R;
import com.obvevex.ox.SpeechToTextTest;
import com.obvevex.ox.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveTranslationTest {
    private LTMainActivity activity;

    @Before
    public void recognizerAvailable() {
        // Registers a service for the recognition interface, so the package manager reports a
        // speech recognizer before each activity starts.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /**
     * Every test uses the same pairs: the user speaks hi-IN and the other side hears en-US.
     */
    private LTMainActivity start() {
        Intent intent = new Intent()
                .putExtra("ILC", "en-US").putExtra("ILCT", "en")
                .putExtra("OLC", "hi-IN").putExtra("OLCT", "hi")
                .putExtra("finalFirstLanguage", "English").putExtra("finalSecondLanguage", "Hindi");
        activity = Robolectric.buildActivity(LTMainActivity.class, intent).setup().get();
        return activity;
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private static void heard(String text) {
        // Feeds the phrase to the newest recognizer, the one listening at that moment.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(SpeechToTextTest.heard(text));
    }

    private String row(int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // Idling first lets the adapter bind new rows before the view holder is looked up.
        ShadowLooper.idleMainLooper();
        return ((TextView) recyclerView.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /** The addresses of the requests the app's queue finishes from now on. */
    private static List<String> requests() {
        List<String> urls = new CopyOnWriteArrayList<>();
        // The queue is a private field of MySingleton and is read by reflection. Call this before
        // starting the activity so the first requests are caught, and note the list accepts adds
        // from any thread.
        RequestQueue queue = ReflectionHelpers.getField(MySingleton.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        queue.addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    private int micIcon() {
        // The resource the mic icon was built from, which tells whether the mic is on or off.
        return shadowOf(((ImageView) activity.findViewById(R.id.microphone_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTranslatesAndSpeaksWhatIsHeard() {
        List<String> requests = requests();
        start();
        assertEquals("Hindi", view(R.id.user_language).getText().toString());
        assertEquals("English", view(R.id.other_user_language).getText().toString());
        assertEquals("Translation will show here", view(R.id.other_user_hint_text).getHint().toString());
        // Translation replies fill these two hints, so the test waits for them; the other texts
        // are set at once.
        Wait.until(() -> view(R.id.mic_description_text).getHint() != null && view(R.id.user_hint_text).getHint() != null);
        assertEquals("[hi] Tap to speak", view(R.id.mic_description_text).getHint().toString());
        assertEquals("[hi] Speak in your Language", view(R.id.user_hint_text).getHint().toString());

        activity.findViewById(R.id.microphone_img).performClick();
        assertEquals(R.drawable.ic_lt_user_mic_on, micIcon());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Recognition runs in the user's language, hi-IN.
        assertEquals("hi-IN", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        heard("namaste");
        assertEquals("namaste", row(R.id.user_input_recyclerview, 0));
        Wait.until(() -> activity.findViewById(R.id.translation_recycler_view).getVisibility() == View.VISIBLE);
        // The heard text is listed at once, and its translation appears once the reply arrives.
        assertEquals("[en] namaste", row(R.id.translation_recycler_view, 0));
        // The service is told the language of the text by its translation code.
        assertTrue(requests.stream().anyMatch(url -> url.contains("&q=namaste&target=en&source=hi&")));
        TextToSpeech speaker = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test completes the engine's init by hand, and speaking follows once it reports
        // success.
        shadowOf(speaker).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[en] namaste", shadowOf(speaker).getLastSpokenText());
        assertEquals("en-US", shadowOf(speaker).getCurrentLanguage().toLanguageTag());
        // Listening goes on with a fresh recognizer.
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // After each result, a new recognizer takes over listening.
        assertTrue(listening != recognizer);
        // Silence ends a session; listening goes on with another recognizer.
        shadowOf(listening).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(listening).getLastRecognizerIntent());

        activity.findViewById(R.id.microphone_img).performClick();
        // A second click turns the mic off. A result is still listed and translated, but no new
        // recognizer is made.
        assertEquals(R.drawable.ic_lt_user_mic_off, micIcon());
        heard("bas");
        assertEquals("bas", row(R.id.user_input_recyclerview, 1));
        assertSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The next translation is spoken by a new engine; the one before is shut down.
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != speaker);
        // When a new engine is made for the next translation, the earlier one is shut down.
        assertTrue(shadowOf(speaker).isShutdown());

        activity.findViewById(R.id.back_from_live_trans_main).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedTranslationListsNothing() {
        String server = LanguageTranslator.TRANSLATION_URL;
        // A local address where the request fails. It is restored in finally because the static
        // field outlives the test.
        LanguageTranslator.TRANSLATION_URL = "http://127.0.0.1:9/language/translate/v2?key=";
        try {
            start();
            activity.findViewById(R.id.microphone_img).performClick();
            heard("namaste");
            // No reply can be waited for, so the looper runs for a fixed time instead.
            Wait.idleFor(1500);
            assertEquals("namaste", row(R.id.user_input_recyclerview, 0));
            // After the failure, no translation is listed, the hints stay empty and no engine is
            // made.
            assertEquals(View.GONE, activity.findViewById(R.id.translation_recycler_view).getVisibility());
            assertNull(view(R.id.mic_description_text).getHint());
            assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        } finally {
            LanguageTranslator.TRANSLATION_URL = server;
        }
    }

    @Test
    public void sameLanguageIsAnsweredAtOnceWithoutARequest() {
        ArrayList<String> answers = new ArrayList<>();
        // Collects the answers in call order through the three callbacks.
        LanguageTranslator translator = new LanguageTranslator(new LanguageTranslator.TranslationEvent() {
            @Override
            public void getTranslatedString(String input, String answer) {
                answers.add("string " + answer);
            }

            @Override
            public void getTextTranslation(String preDefinedText, String translatedText, TextView mTextView) {
                answers.add("text " + translatedText);
            }

            @Override
            public void getButtonTranslation(String preDefinedText, String translatedText, Button mButton) {
                answers.add("button " + translatedText);
            }
        });
        // With equal source and target codes, the text comes back unchanged before the call
        // returns.
        translator.translatePreDefinedTextView(RuntimeEnvironment.getApplication(), "Speak", "en", "en", null);
        translator.translatePreDefineButtonView(RuntimeEnvironment.getApplication(), "Save", "hi", "hi", null);
        assertEquals(java.util.Arrays.asList("text Speak", "button Save"), answers);
    }
}
