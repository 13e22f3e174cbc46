/*
 * The activity is itself the listener for Android's SpeechRecognizer. onCreate builds a free-form
 * recognition intent, replaces the shared recognizer, mutes five audio streams and wires the
 * buttons. A mic tap adds the chosen language and starts the first session, and onPause,
 * onEndOfSpeech and back stop it. The copy button puts the TextView's text on the clipboard.
 */
package com.obvevex.ox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

/**
 * Continuous dictation screen. Every recognition result is appended to the shown text, and
 * listening restarts while the screen is in front.
 */
public class speechToText extends AppCompatActivity implements RecognitionListener {

    private static final String TAG = "speechToText";
    /**
     * Grows with every result for the life of this instance and is never cleared.
     */
    String message = "";
    TextView outputText;
    ImageView micInput, backButton, copyText;
    /**
     * Static, so all instances share them. Each onCreate replaces both with ones bound to the
     * newest activity, and destroys the recognizer bound to the one before.
     */
    static Intent speechIntent;
    static SpeechRecognizer speech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_to_text);

        outputText = findViewById(R.id.outputText);
        micInput = findViewById(R.id.micInput);
        copyText = findViewById(R.id.copyText);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData  = ClipData.newPlainText("Copied Text", outputText.getText());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(speechToText.this, "Text Copied", Toast.LENGTH_SHORT).show();
            }
        });

        // The calling-package extra identifies this app to the recognition service.
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());

        // Expects the launching intent to carry extras with a "Language" string; the value is read
        // once and captured by the mic listener below.
        String languageSelected = getIntent().getExtras().getString("Language");
        Log.d(TAG, "selectLanguage: "+languageSelected);

        // The old recognizer is destroyed before the static field is overwritten, because
        // otherwise it would stay bound to the earlier activity with no reference left to it.
        if (speech != null) {
            speech.destroy();
        }
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // These mutes act on device-wide streams, not only on this screen; onDestroy lifts them.
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        amanager.setStreamMute(AudioManager.STREAM_RING, true);
        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

        micInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the language on the shared intent, which every later restart reuses.
                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageSelected);
                Log.d(TAG, "onClick: "+languageSelected);
                speech.startListening(speechIntent);
                Toast.makeText(speechToText.this, "Listening...", Toast.LENGTH_LONG).show();
                Animation animation = AnimationUtils.loadAnimation(
                        getApplicationContext(),
                        R.anim.fadein_fadeout);
                // The fade stays on the mic until onBackPressed clears it.
                micInput.startAnimation(animation);
            }
        });

    }


    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // Ends capture when the speaker goes quiet, so the recognizer moves on to onResults or
        // onError, which decide whether to listen again.
        speech.stopListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on the lifecycle is below RESUMED, so onResults and onError stop restarting.
        speech.stopListening();
    }

    @Override
    public void onError(int errorCode) {
        // No match or no speech restarts listening with the same intent while the screen is in
        // front, so recognition keeps cycling until stopped. Other errors end it.
        if ((errorCode == SpeechRecognizer.ERROR_NO_MATCH || errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            speech.startListening(speechIntent);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onResults(Bundle results) {

        ArrayList<String> result = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION );
        Log.d("resulrrunning","result is also running in 101");
        Log.d(TAG, "onResults: "+"Falg 101");

        StringBuilder builder = new StringBuilder();
        // Only the first entry of the recognition list is used.
        builder.append(result.get(0));
        // Each phrase is added after a space: starting from "", "hello" gives " hello", then
        // "world" gives " hello world".
        message = message + " " + builder;
        // builder serves only this log line; for the example above it logs "world hello world",
        // and message is left unchanged.
        Log.d(TAG, "onResults: "+builder.append(message));

        Log.d(TAG, "onResults: "+"Message"+message);
        // Restarting here keeps recognition running across utterances without another tap, while
        // the screen is in front.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            speech.startListening(speechIntent);
        }
        // Shows the whole accumulated text, not just the newest phrase.
        outputText.setText(message);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; listening and the animation are stopped
        // afterwards in the same call.
        speech.stopListening();
        micInput.clearAnimation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unmutes the five streams muted in onCreate; because this happens only on destroy, the
        // streams stay muted while the screen is paused or in the background.
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        amanager.setStreamMute(AudioManager.STREAM_ALARM, false);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        amanager.setStreamMute(AudioManager.STREAM_RING, false);
        amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }
}
