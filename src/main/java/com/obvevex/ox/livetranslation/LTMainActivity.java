/*
 * Runs a live speech translation screen: speech is recognized in the other person's speech code,
 * each final phrase is listed and sent to LanguageTranslator for translation into the user's own
 * language, and the reply is listed and spoken through TextToSpeech. onCreate binds views, reads
 * the intent extras, sets up the UI and then wires listeners, in that order, because the UI step
 * already needs the language codes from the extras. The isListening flag is the shared state: the
 * mic button toggles it, and onResults, onError and onResume restart recognition only while it is
 * true. The notification stream is muted while listening and unmuted on a stop tap and on pause,
 * back and destroy.
 */
package com.obvevex.ox.livetranslation;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The same instance serves as the TranslationEvent passed to LanguageTranslator and as the
 * RecognitionListener set on each new SpeechRecognizer, so both services report back here.
 */
public class LTMainActivity extends AppCompatActivity implements LanguageTranslator.TranslationEvent, RecognitionListener {

    private ImageView backFromLTMain;
    private TextView otherUserLanguageText;
    private TextView userLanguageText;
    private ImageView microphoneImage;
    private TextView micDescriptionText;
    private TextView userHintText;
    private TextView otherUserHintText;
    private RecyclerView userInputRv;
    private RecyclerView translationOutputRv;
    private LanguageTranslator languageTranslator;
    /**
     * Recognized phrases, appended one per final result in onResults and shown by the user input
     * list.
     */
    private ArrayList<UserInput> userOwnInputList;
    /**
     * Translations, appended one per successful reply in getTranslatedString and shown by the
     * output list.
     */
    private ArrayList<UserInput> outputList;
    /**
     * Speech codes drive the recognizer language and the TextToSpeech locale, while the Trans
     * codes are the source and target codes sent to the translation service.
     */
    private String otherPersonLanguageSpeechCode;
    private String otherPersonLanguageTransCode;
    private String otherPersonLanguage;
    private String userOwnLanguageSpeechCode;
    private String userOwnLanguageTransCode;
    private String userOwnLanguage;
    /**
     * True from a mic tap that starts listening until the next tap, so recognition keeps
     * restarting across results, errors and resume.
     */
    private boolean isListening = false;
    /**
     * Null until the first mic tap; after that it is replaced by resetSpeechRecognizer each time
     * recognition restarts.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * Built once, on the tap that starts listening, and reused by every restart in onResults,
     * onError and onResume.
     */
    private Intent recognizerIntent;
    private TextItemAdapter userInputTextItemAdapter;
    private LinearLayout userInputLv;
    private TextView userInputPartialText;
    /**
     * Holds at most one engine at a time; announceString shuts the previous one down before
     * creating the next.
     */
    private TextToSpeech ttsHeadset;
    private TextItemAdapter otherUserTextItemAdapter;
    /**
     * Cached here for the TextToSpeech init callback in announceString; muteAudio and unMuteAudio
     * fetch their own instance instead.
     */
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ltmain);

        /*Before setting ui condition initialize and bind views from layout*/
        bindViews();
        /*Intent data from previous screen*/
        getIntentData();
        /*Set initial UI state*/
        setInitialUIState();
        /*method for events*/
        initListeners();
    }

    private void bindViews() {
        backFromLTMain = findViewById(R.id.back_from_live_trans_main);
        otherUserLanguageText = findViewById(R.id.other_user_language);
        userLanguageText = findViewById(R.id.user_language);
        microphoneImage = findViewById(R.id.microphone_img);
        micDescriptionText = findViewById(R.id.mic_description_text);
        userHintText = findViewById(R.id.user_hint_text);
        otherUserHintText = findViewById(R.id.other_user_hint_text);
        userInputRv = findViewById(R.id.user_input_recyclerview);
        userInputLv = findViewById(R.id.user_input_layout);
        userInputPartialText = findViewById(R.id.user_partial_text);
        translationOutputRv = findViewById(R.id.translation_recycler_view);
        // Both lists use reverse layout, so index 0 sits at the bottom and the most recently
        // appended item appears at the top.
        userInputRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        translationOutputRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        userOwnInputList = new ArrayList<>();
        outputList = new ArrayList<>();
    }

    private void getIntentData() {
        Intent messageIntent = getIntent();

        // A missing extra leaves its field null, and the null is passed on unchanged to the
        // recognizer, the translator or the labels.
        userOwnLanguageSpeechCode = messageIntent.getStringExtra("ILC");
        userOwnLanguageTransCode = messageIntent.getStringExtra("ILCT");
        otherPersonLanguageSpeechCode = messageIntent.getStringExtra("OLC");
        otherPersonLanguageTransCode = messageIntent.getStringExtra("OLCT");
        userOwnLanguage = messageIntent.getStringExtra("finalFirstLanguage");
        otherPersonLanguage = messageIntent.getStringExtra("finalSecondLanguage");
    }

    private void setInitialUIState() {
        // The label over the user's list shows the second language name and the other label shows
        // the first, matching the recognizer, which listens in the other person's code.
        userLanguageText.setText(otherPersonLanguage);
        otherUserLanguageText.setText(userOwnLanguage);
        languageTranslator = new LanguageTranslator(this);
        // The English prompts are translated asynchronously and arrive through getTextTranslation
        // as hints; with a target code of "en" no request is made and the English text is used as
        // it is.
        languageTranslator.translatePreDefinedTextView(this, "Tap to speak", "en", otherPersonLanguageTransCode, micDescriptionText);
        languageTranslator.translatePreDefinedTextView(this, "Speak in your Language", "en", otherPersonLanguageTransCode, userHintText);
        languageTranslator.translatePreDefinedTextView(this, "Translation will show here", "en", userOwnLanguageTransCode, otherUserHintText);
        // Fetched here so it is ready before the first translation reaches announceString.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initListeners() {
        microphoneImage.setOnClickListener(v -> {
            if (!isListening) {
                isListening = true;
                microphoneImage.setImageDrawable(ContextCompat.getDrawable(LTMainActivity.this, R.drawable.ic_lt_user_mic_on));
                // The recognizer has to be recreated before startListening, and the intent built,
                // because onStop may already have destroyed the earlier recognizer.
                resetSpeechRecognizer();
                setRecogniserIntent(otherPersonLanguageSpeechCode);
                speechRecognizer.startListening(recognizerIntent);
                muteAudio();
            } else {
                isListening = false;
                microphoneImage.setImageDrawable(ContextCompat.getDrawable(LTMainActivity.this, R.drawable.ic_lt_user_mic_off));
                // The recognizer object is kept after stopListening; a final result that still
                // arrives is listed and translated, but it does not restart recognition because
                // isListening is already false.
                speechRecognizer.stopListening();
                unMuteAudio();
            }
        });

        backFromLTMain.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void getTranslatedString(String actualInput, String translation) {
        Log.d("LIVE_TRANSLATOR", "translatedMessage: " + actualInput);
        Log.d("LIVE_TRANSLATOR", "translatedMessage: " + translation);

        /*UI state for translation output view (For text list)*/
        otherUserHintText.setVisibility(View.GONE);
        translationOutputRv.setVisibility(View.VISIBLE);

        /*Adding translation in output ArrayList*/
        outputList.add(new UserInput(translation));

        // A new adapter is created over the same list each time; TextItemAdapter reads the list
        // directly, so this also recolours the newest row.
        otherUserTextItemAdapter = new TextItemAdapter(this, outputList);
        translationOutputRv.setAdapter(otherUserTextItemAdapter);
        translationOutputRv.scrollToPosition(outputList.size());
        otherUserTextItemAdapter.notifyDataSetChanged();

        /*To speak Translation onto Head phones*/
        announceString(translation, userOwnLanguageSpeechCode);
    }

    @Override
    public void getTextTranslation(String preDefinedText, String translatedText, TextView mTextView) {
        Log.d("LIVE_TRANSLATOR", "getTextTranslation: " + translatedText);
        mTextView.setHint(translatedText);
    }

    @Override
    public void getButtonTranslation(String preDefinedText, String translatedText, Button mButton) {
        /*Nothing to do here*/
    }

    @Override
    public void onResults(Bundle result) {
        ArrayList<String> speechInput = result.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Log.d("LIVE_TRANSLATOR", "onResults: " + String.format("Speech output : %s", speechInput.toString()));

        // Takes the top candidate; an empty list would throw IndexOutOfBoundsException here.
        String voice_input = speechInput.get(0);

        /*UI state for user input view (For text list)*/
        userInputPartialText.setVisibility(View.GONE);
        userHintText.setVisibility(View.GONE);
        userInputLv.setVisibility(View.VISIBLE);

        /*Adding user input in UserInput ArrayList*/
        userOwnInputList.add(new UserInput(voice_input));

        Log.d("ContentValues", "onResults: userOwnInputList " + userOwnInputList);
        userInputTextItemAdapter = new TextItemAdapter(this, userOwnInputList);
        userInputRv.setAdapter(userInputTextItemAdapter);
        userInputRv.scrollToPosition(userOwnInputList.size());
        userInputTextItemAdapter.notifyDataSetChanged();

        /*Translation API*/
        languageTranslator.translateString(this, voice_input, otherPersonLanguageTransCode, userOwnLanguageTransCode);

        /*Looping for repeat speech recognition*/
        if(isListening) {
            // A fresh recognizer is created for each phrase and reuses the intent built on the
            // first tap.
            resetSpeechRecognizer();
            speechRecognizer.startListening(recognizerIntent);
        }
    }

    /**
     * While still listening, a fresh recognizer replaces the one that reported the error. After no
     * match or no speech it listens on, as after a result.
     */
    @Override
    public void onError(int error) {
        getErrorText(error);
        if (isListening) {
            resetSpeechRecognizer();
            // Any other error leaves the fresh recognizer idle, and only onResume, while
            // isListening is still set, starts it again.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                speechRecognizer.startListening(recognizerIntent);
            }
        }
    }

    /**
     * Maps a SpeechRecognizer error constant to a short message, and any code not listed gets the
     * default message.
     */
    public String getErrorText(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            default:
                message = "Didn't understand, please try again.";
                break;
        }
        return message;
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        userHintText.setVisibility(View.GONE);
        userInputLv.setVisibility(View.VISIBLE);
        ArrayList<String> partialInput = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty candidate list would throw IndexOutOfBoundsException here.
        String partialString = partialInput.get(0);
        userInputPartialText.setVisibility(View.VISIBLE);
        userInputPartialText.setText(partialString);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    private void setRecogniserIntent(String speechCode) {
        // The intent asks for free-form dictation in the given language and turns on partial
        // results, which is what makes onPartialResults fire.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                speechCode);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    }

    /**
     * Destroys any earlier recognizer, so only one is alive, before creating a new one and
     * attaching this activity as its listener.
     */
    private void resetSpeechRecognizer() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        Log.i("STT_LOGS", "isRecognitionAvailable: " + SpeechRecognizer.isRecognitionAvailable(this));
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            speechRecognizer.setRecognitionListener(this);
        } else {
            // When no recognition service is available the activity finishes, and the new
            // recognizer is left without a listener.
            finish();
        }
    }

    /**
     * Only the notification stream is muted, so that sound does not reach the user while
     * listening.
     */
    private void muteAudio() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
    }

    private void unMuteAudio() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isListening) {
            resetSpeechRecognizer();
            speechRecognizer.startListening(recognizerIntent);
            muteAudio();
        }
    }

    @Override
    protected void onPause() {
        // Recognition stops and notification sound comes back while the screen is not in the
        // foreground, but isListening is kept so onResume can carry on.
        super.onPause();
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        unMuteAudio();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Notification sound is restored here as well as in onPause and onDestroy, so leaving by
        // any route does not leave it muted.
        unMuteAudio();
    }

    @Override
    protected void onStop() {
        // Releases the recognizer while the activity is not visible; onResume creates a new one
        // through resetSpeechRecognizer.
        super.onStop();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down the TextToSpeech engine releases its service connection.
        unMuteAudio();
        if (ttsHeadset != null) {
            ttsHeadset.shutdown();
        }
    }

    /*Speaking that translation from User to headphone*/
    private void announceString(String outputSting, String userOwnLanguageSpeechCode) {
        // A null translation is not spoken. A new TextToSpeech engine is created per call, after
        // the one before is shut down, and speaking happens only in its init callback once status
        // is not ERROR.
        if (outputSting != null) {
            if (ttsHeadset != null) {
                ttsHeadset.shutdown();
            }
            // The engine starts asynchronously, and the callback captures the text and the speech
            // code, so each call speaks its own translation once the engine is ready.
            ttsHeadset = new TextToSpeech(this, status -> {
                Log.d("SPEECH_SPEAKER", "announceString: status " + status);
                if (status != TextToSpeech.ERROR) {
                    // When the audio mode is MODE_NORMAL, Bluetooth SCO is switched on and the
                    // mode is set to normal again; in any other mode SCO is switched off.
                    if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                        audioManager.setBluetoothScoOn(true);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        audioManager.setBluetoothScoOn(false);
                    }
                    // The speech code is read as a BCP 47 tag, so a code such as "es-ES" gives the
                    // Spanish, Spain locale.
                    ttsHeadset.setLanguage(Locale.forLanguageTag(userOwnLanguageSpeechCode));
                    // QUEUE_FLUSH discards anything this engine still has queued before speaking.
                    ttsHeadset.speak(outputSting, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            });
        }
    }
}
