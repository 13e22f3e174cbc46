/*
 * Runs one live chat room where spoken phrases are recognized, shown, stored in the room's SQLite
 * history and sent to the room over a socket, while incoming room messages are shown, stored and
 * read aloud. onResults handles the user's own speech. onRoomMessage handles everyone else's, and
 * first passes any message not already in the target language ILCT through callApiForTranslation.
 * Every shown message is appended to fetchDataFromSQLModels and saved with addIntoSQLite, and then
 * setAdapter rebinds the list. Static fields set in onCreate are shared with the static
 * ButtonCheck2 receiver and usingHeadset, so media buttons depend on onCreate having run.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obvevex.ox.MultiChat.Multichat.Constants.Constants;
import com.obvevex.ox.MultiChat.Multichat.HistoryDatabaseHelper;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataFromSQLModel;
import com.obvevex.ox.MultiChat.Multichat.Model.LiveChatAdapter;
import com.obvevex.ox.MultiChat.Multichat.Model.LiveChatModel;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.ChatMessageModel;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.Data;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.MessageChatItem;
import com.obvevex.ox.MultiChat.Multichat.Network.ApiClient;
import com.obvevex.ox.MultiChat.Multichat.Network.ApiServices;
import com.obvevex.ox.MultiChat.Multichat.Socket.SocketManager;
import com.obvevex.ox.MySingleton;
import com.obvevex.ox.R;
import com.obvevex.ox.livetranslation.LanguageTranslator;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class MultiChatMainActivity extends BaseActivity implements RecognitionListener {

    private static final int PICK_PDF_FILE = 2;
    /**
     * Set to true by the headset profile listener when at least one connected headset is found.
     * Set back to false when the headset profile service disconnects.
     */
    static boolean isBluetoothConnected;
    static ArrayList<BluetoothDevice> arrayList;
    static List<BluetoothDevice> devices;
    /**
     * Proxy handed to the profile listener. usingHeadset closes it through the adapter before it
     * opens a new proxy, and the disconnect callback clears it.
     */
    static BluetoothHeadset mBluetoothHeadset;
    static BluetoothAdapter mBluetoothAdapter;
    /**
     * Listener of the most recent usingHeadset call. When it is non-null, a later call knows that
     * a headset proxy was opened before and closes it first.
     */
    static BluetoothProfile.ServiceListener mProfileListener;
    /**
     * These are static so the static receiver and the headset helpers can reach them.
     * Receiver_text_d2d and Sender_text_multichat are both bound to the same layout view, so the
     * label translated in onStart and each message written later replace one another.
     */
    public static TextView Receiver_text_d2d, Speaktxt_multichat, Receiver_language, Sender_text_multichat;
    public static ImageView speking_text_multichat;
    /**
     * One recognizer for the process, created in onCreate with this activity as its listener.
     * ButtonCheck2 calls startListening on it directly, so those results also come back to
     * onResults of the screen that created it.
     */
    static SpeechRecognizer speech;
    /**
     * Shared speech engine. Every playback path shuts down the current engine, builds a new one
     * and speaks from the init callback, because speak can be used only after the engine has
     * initialized.
     */
    public static TextToSpeech tts;
    /**
     * Free-form recognition request. Each start path writes EXTRA_LANGUAGE from ILC into it just
     * before startListening, so a changed ILC takes effect on the next start.
     */
    static Intent speechIntent;
    public static Toast toast;
    /**
     * Set to true when the mic button starts listening and to false in onResults. The 10 second
     * timers call stopListening only while it is still true, so they skip the stop once a result
     * has arrived.
     */
    static Boolean isSpeechRun = true;
    /**
     * Text the speaker button reads aloud. After onResults it holds the user's last recognized
     * phrase; after callApiForTranslation succeeds it holds the latest translation.
     */
    public static String mes;
    /**
     * Recognition language code read from shared preferences, defaulting to en. ILCT is the target
     * code: translations are requested into it, outgoing messages are tagged with it, and the
     * speech engine is set to it.
     */
    public static String ILC;
    public static String ILCT;
    static AudioManager audioManager;
    static int flag;
    static boolean useHeadset;
    /**
     * Last result of checkInternetConnection, kept in this static field as well as returned.
     */
    static boolean connected;
    LiveChatModel liveChatModel;
    /**
     * English texts for toasts and prompts. When ILCT is not en, toastapi replaces each field with
     * its translation as the responses arrive. Because the fields are static, ButtonCheck2 also
     * shows the translated values.
     */
    public static String toastSpeak = "Speak...";
    public static String toastInternetUnavailable = "INTERNET UNAVAILABLE";
    public static String toastTextCopied = "Text Copied";
    public static String toastnonEmptyMessage = "Please enter a non empty message";
    public static String toastlistening = "Listening";
    public static String toastbluetoothDisable = "Bluetooth disabled On Device";
    public static String toastNoMediaButton = "No media button information";
    public static String toastFuncationNotAvalibale = "This funcation is not available for the current android version";
    private static ComponentName componentName;
    ImageView backbtnOxscenario2_multichat;
    LiveChatAdapter chatAdapter;
    RecyclerView liveChatRecyclerView;
    List<LiveChatModel> liveChatModels = new ArrayList<>();
    /**
     * Holds one MessageChatItem per message handled on this screen, or the server's history once
     * continueWithOldChat answers. The on-screen list is built from fetchDataFromSQLModels
     * instead, and setAdapter only logs this list's size.
     */
    List<MessageChatItem> messageChatItemList;
    MessageChatItem messageChatItem;
    LinearLayout micMultiChat, qr_create;
    TextView multiChatGroupName;
    ImageView innerMicMultiChat;
    String message;
    /**
     * Room id taken from the number extra. It serves as the socket roomId, as the name of the
     * room's history table and as the id put into the invite QR code.
     */
    String numId;
    /**
     * Sender name and language of the latest incoming room message. onRoomMessage writes them, and
     * they are read when a translation for that message is stored.
     */
    String receiverId, receiverLang, receiverName;
    /**
     * userId of the sender of the latest incoming room message.
     */
    String othersPhoneNumber;
    String roomName;
    String roomDescriptionIntent;
    String userlang;
    String Username;
    FetchDataFromSQLModel fetchDataFromSQLModel;
    /**
     * Rows behind the chat list and the exported text file. It starts with the room's stored
     * history if its table exists, and each new message is appended to it before setAdapter runs.
     */
    ArrayList<FetchDataFromSQLModel> fetchDataFromSQLModels;
    /**
     * Appended right after TRANSLATION_URL in every translation request URL built here.
     */
    String apikey = "YOUR_API_KEY";
    String UName;
    String uPhoneNumber;
    String ULanguage;
    /**
     * Most recent phrase recognized from this user. It is kept apart from mes, which a translation
     * can overwrite.
     */
    String senderMessage = "";
    boolean show = false;
    boolean fromMyPhone = false;
    QRGEncoder qrgEncoder;
    Bitmap bitmap;
    Uri uri;
    Dialog dialogQR, dialogDownloadFile;
    ImageView qrPopUpId;
    LinearLayout shareQrMultiChat;
    TextView downloadWaitingText, downloadedText;
    AppCompatButton openFileButton;
    HistoryDatabaseHelper historyDatabaseHelper;
    MediaPlayer mediaPlayer;
    /**
     * UTC timestamp taken when this screen is created, in the same pattern as message times. Every
     * row this screen saves stores it as createRoomTime, so all rows from one visit share it.
     */
    String roomCreatedTimeString;
    SimpleDateFormat utcFormatCreatedRoomTime;
    /**
     * Audio manager used to switch between the loudspeaker and Bluetooth SCO before speech is
     * played. It is first set in onCreate, and onBackPressed and the pre-Android 12 media button
     * registration rely on that.
     */
    private static AudioManager manager;
    /**
     * Session that receives media button presses while it is active. Its callback is set in
     * startRecognizeUsingHeadset, and it is released when the user leaves.
     */
    MediaSession mediaSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_dtranslator);
        Log.d("MY_CHECKS", "onCreate: ");
        // A VM policy built with no checks enabled replaces the process-wide one, so VM-level
        // StrictMode violations are no longer detected or penalized for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        micMultiChat = findViewById(R.id.mic_multi_chat);
        multiChatGroupName = findViewById(R.id.multichat_group_name);
        innerMicMultiChat = findViewById(R.id.inner_mic_multi_chat);
        messageChatItemList = new ArrayList<>();
        fetchDataFromSQLModels = new ArrayList<>();
        Sender_text_multichat = findViewById(R.id.receiver_text_multichat);
        speking_text_multichat = findViewById(R.id.speking_text_multichat);
        Receiver_language = findViewById(R.id.receiver_language);
        qr_create = findViewById(R.id.qr_create);
        backbtnOxscenario2_multichat = findViewById(R.id.backbtnOxscenario2_multichat);
        liveChatRecyclerView = findViewById(R.id.liveChatRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Rows are laid out from the bottom, so the last entry of fetchDataFromSQLModels, which is
        // the newest message, is the one in view.
        linearLayoutManager.setStackFromEnd(true);
        liveChatRecyclerView.setLayoutManager(linearLayoutManager);
        Receiver_text_d2d = findViewById(R.id.receiver_text_multichat);
        Speaktxt_multichat = findViewById(R.id.speaktxt_multichat);

        backbtnOxscenario2_multichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Assigning number passed from intent to the numId variable.
        numId = intent.getStringExtra("number");
        roomName = intent.getStringExtra("roomName");
        roomDescriptionIntent = intent.getStringExtra("roomDescription");
        // The helper is tied to this room id, whose table holds the room's message history checked
        // and loaded at the end of onCreate.
        historyDatabaseHelper = new HistoryDatabaseHelper(this, numId);
        Log.d("DATABASE", "onCreate: roomName  " + roomName);
        Log.d("DATABASE", "onCreate: numId  " + numId);
        // String concatenation shows the text null when the roomName extra is absent, instead of
        // throwing.
        multiChatGroupName.setText("" + roomName);

        // These settings are written elsewhere. ILC and ILCT default to en, the user name and
        // phone number default to null, and the display language defaults to english.
        SharedPreferences sh = getSharedPreferences("MySharedPref123", MODE_PRIVATE);
        ILC = sh.getString("ILC", "en");
        ILCT = sh.getString("ILCT", "en");
        UName = sh.getString("UName", null);
        uPhoneNumber = sh.getString("UPhoneNumber", null);
        ULanguage = sh.getString("ULanguage", "english");
        Log.d("TAG", "ALlSharedpref: " + ILC + ILCT + UName + ULanguage);

        // converting time into UTC standard.
        utcFormatCreatedRoomTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormatCreatedRoomTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The pattern ends in a literal Z with the zone forced to UTC. getISTFromUTC parses
        // exactly this pattern back when the chat is exported.
        roomCreatedTimeString = utcFormatCreatedRoomTime.format(new Date());
        Log.d("DATABASE", "onCreate: utcFormatCreatedRoomTime " + roomCreatedTimeString);


        // The recognizer runs free-form. The language extra is added at each start, and the
        // package extra identifies this app to the recognition service.
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

        // Server history is requested only when a room id was passed. An empty or missing id skips
        // the request.
        if (numId != null && !numId.isEmpty()) {
            continueWithOldChat(numId);
        }
        // Results come back to this activity's onResults. The recognizer must exist before the mic
        // button or a media button is used. The one of an earlier screen is destroyed first.
        if (speech != null) {
            speech.destroy();
        }
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(this);
        Receiver_language.setText(ULanguage);

        micMultiChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromMyPhone = true;
                Log.d("TAG", "onClick: clicked him");
                // A short beep marks the start of listening. The player releases itself when
                // playback completes, so each tap makes a new one.
                mediaPlayer = MediaPlayer.create(MultiChatMainActivity.this, R.raw.beep);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.setVolume(0.99f, 0.99f);
                mediaPlayer.start();

                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, ILC);
                isSpeechRun = true;
                speech.startListening(speechIntent);
                Toast.makeText(MultiChatMainActivity.this, toastSpeak, Toast.LENGTH_LONG).show();
                Animation myanim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fadeout);
                innerMicMultiChat.startAnimation(myanim);
                // Listening is capped at 10000 ms. If no result has arrived by then, the
                // recognizer is told to stop, and the pulsing mic animation is cleared either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSpeechRun)
                            speech.stopListening();
                        innerMicMultiChat.clearAnimation();
                    }
                }, 10000);
            }
        });

        // First binding of the speaker button: it routes output to the loudspeaker and, 1000 ms
        // later, speaks mes with a fresh engine. callApiForTranslation and onRoomMessage later
        // replace this listener with one that routes through Bluetooth SCO.
        speking_text_multichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                manager.setBluetoothScoOn(false);
                manager.setSpeakerphoneOn(true);
                // While this screen is in front, the hardware volume keys adjust the voice call
                // stream.
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                Log.d("ContentValues", "onClick: " + getVolumeControlStream());
                manager.setMode(AudioManager.MODE_NORMAL);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tts != null) tts.shutdown();
                        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                Log.d("ContentValues", "onInit: mes 1st translated " + mes);
                                Log.d("ContentValues", "onInit: mes 1st mine " + senderMessage);
                                Log.e("Languages", tts.getAvailableLanguages().toString());
                                // The engine takes ILCT as a language tag, such as en or fr, so
                                // the text is voiced in the target language.
                                tts.setLanguage(Locale.forLanguageTag(ILCT));
                                tts.speak(mes, TextToSpeech.QUEUE_FLUSH, null);

                            }
                        });
                    }
                }, 1000);
            }
        });

        // Fetched here, not only in the click handlers, because startRecognizeUsingHeadset and
        // onBackPressed use it whether or not the speaker button was ever pressed.
        manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The session is made active at once, so it can take media button presses as soon as its
        // callback is set in startRecognizeUsingHeadset.
        mediaSession = new MediaSession(this, this.getPackageName());
        mediaSession.setActive(true);

        // Receiver for media button events
        componentName = new ComponentName(getPackageName(), ButtonCheck2.class.getName());

        int sampleRate = 48000;
        // Builds a streaming track at 48 kHz, stereo, 16-bit PCM, with the minimum buffer size for
        // that format. Nothing is written to it, and it is started, stopped and released at once,
        // so no sound is produced.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        audioTrack.play();
        audioTrack.stop();
        audioTrack.release();
        // Must run after the session, componentName and manager are set, since it uses all three.
        startRecognizeUsingHeadset();

        // One dialog is made here and reused by every addMember call, which replaces its content
        // each time.
        dialogQR = new Dialog(this);
        qr_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        // room listeners
        SocketManager.getInstance().listenOn(Constants.CONNECTED_TO_ROOM, onRoomConnected);
        // Both listeners are removed in onDestroy. The socket calls them off the main thread,
        // which is why each one posts its work with runOnUiThread.
        SocketManager.getInstance().listenOn(Constants.MESSAGE, onRoomMessage);

        Log.d("ContentValues", "onCreate: " + historyDatabaseHelper.isTableExists(numId));
        // If the room already has a stored table, its rows replace the list and are shown.
        // Otherwise the list starts empty.
        if (historyDatabaseHelper.isTableExists(numId)) {
            getTableDescription(numId);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        // Handles the user's own speech: the top phrase is shown, stored, added to the list and
        // then emitted to the room. Both animations are cleared because a result can follow either
        // the mic button or a media button.
        Speaktxt_multichat.clearAnimation();
        innerMicMultiChat.clearAnimation();
        isSpeechRun = false;
        ArrayList<String> result = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Log.d("resulrrunning", "result" + result);
        // RESULTS_RECOGNITION lists hypotheses from most to least likely, so index 0 is the best
        // match.
        senderMessage = result.get(0);
        mes = senderMessage;
        Sender_text_multichat.setText(senderMessage);

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String senderTime = utcFormat.format(new Date());

        Log.d("ContentValues", "run: senderTime of message " + senderTime);
        messageChatItem = new MessageChatItem(ILCT, senderMessage, UName, uPhoneNumber, senderTime);
        messageChatItemList.add(messageChatItem);

        // The user's own messages are stored with a single space as receiver name, receiver
        // message and receiver language, and with the user's own number as receiverId. writeToFile
        // treats a receiver name that trims to empty as the user's own message and prints the user
        // name for it.
        addIntoSQLite(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, senderMessage, ILCT, " ", uPhoneNumber, " ", " ", senderTime);
        fetchDataFromSQLModel = new FetchDataFromSQLModel(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, senderMessage, ILCT, " ", uPhoneNumber, " ", " ", senderTime);
        fetchDataFromSQLModels.add(fetchDataFromSQLModel);
        setAdapter();

        // The payload carries the room id, the sender's id and name, the text, and ILCT as its
        // language. A copy of this screen whose ILCT differs translates the text from that code
        // when it arrives.
        JSONObject messageData = new JSONObject();
        try {

            messageData.put("roomId", numId);
            messageData.put("userId", uPhoneNumber);
            messageData.put("userName", UName);
            messageData.put("message", senderMessage);
            messageData.put("language", ILCT);
            // The server's acknowledgement arrives as a JSON object with message and status keys.
            // A status of 1 is logged as success, and no outcome changes any state here.
            SocketManager.getInstance().emitEvent(Constants.MESSAGE, messageData, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject response = (JSONObject) args[0];
                    try {
                        Log.d("ROOM_MSG_GONE", "response    " + response.get("message"));
                        if (response.get("status").equals(1)) {
                            Log.d("ROOM_MSG_GONE", "call: Successful");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("ROOM_MSG_GONE", "call: create room response" + e);
                    }
                }
            });

            messageData.put("isSent", true);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MY_CHECKS", "onStart: ");
        // Every start requests translations again: the toast texts when the target is not English,
        // and the two screen labels whatever the language.
        if (!ILCT.equals("en")) toastapi();
        apicall("Translated text Output here", Receiver_text_d2d);
        apicall("Speak", Speaktxt_multichat);
    }

    /**
     * Translates an incoming room message from sourceCode into ILCT, then shows, stores, lists and
     * speaks it. number and Username describe the sender, but the stored rows still take the
     * receiver name and language from the fields set by onRoomMessage.
     */
    public void callApiForTranslation(String message, String sourceCode, String number, String Username) {
        Log.d("TAG", "callApiForTranslation: " + message + " " + sourceCode);
        // All parameters go in the query string of a POST with no body: key, URL-encoded text,
        // target ILCT, source code and format=text. For a message tagged es while ILCT is en, the
        // query ends with target=en&source=es&format=text.
        String url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(message) + "&target=" + ILCT + "&source=" + sourceCode + "&format=text";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    // The reply is read as data.translations[0].translatedText. A reply without
                    // those keys throws a JSONException, which is only printed, so nothing is
                    // shown or stored.
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    String output = (String) ((JSONObject) translations.get(0)).get("translatedText");
                    Log.e("TAG", output);
                    Sender_text_multichat.setText(output);

                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String senderTime = utcFormat.format(new Date());

                    Log.d("ContentValues", "run: senderTime of message " + senderTime);
                    messageChatItem = new MessageChatItem(sourceCode, output, Username, number, senderTime);
                    messageChatItemList.add(messageChatItem);
                    // The row keeps the translation as userMessage in ILCT, and the original text
                    // and its language as the receiver fields, together with the remote sender's
                    // name and number. Both versions stay in the history.
                    addIntoSQLite(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, output, ILCT, receiverName, othersPhoneNumber, message, receiverLang, senderTime);

                    Log.d("TEMP_DEBUG", "onResponse: othersPhoneNumber  " + receiverName + "          " + receiverLang);
                    fetchDataFromSQLModel = new FetchDataFromSQLModel(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, output, ILCT, receiverName, othersPhoneNumber, message, receiverLang, senderTime);
                    fetchDataFromSQLModels.add(fetchDataFromSQLModel);
                    setAdapter();

                    Log.d("TAG", "receiver: 2 " + output);
                    mes = output;
                    Log.d(mes, "mes " + mes);
                    // Output is routed to the loudspeaker, with Bluetooth SCO off, before the
                    // delayed playback below.
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    manager.setBluetoothScoOn(false);
                    manager.setSpeakerphoneOn(true);
                    manager.setMode(AudioManager.MODE_NORMAL);
                    // The translation is spoken once through the loudspeaker, 1000 ms after
                    // routing is switched to it. Each new engine shuts down the one made before.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tts != null) tts.shutdown();
                            tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    Log.d("ContentValues", "onInit: AM 1 time " + mes);
                                    tts.setLanguage(Locale.forLanguageTag(ILCT));
                                    tts.speak(mes, TextToSpeech.QUEUE_FLUSH, null);

                                }
                            });
                        }
                    }, 1000);

                    // A second engine is made at once. Its init switches routing to Bluetooth SCO
                    // with the loudspeaker off and rebinds the speaker button. When the delayed
                    // task above runs, it shuts this engine down and makes its own to speak.
                    if (tts != null) tts.shutdown();
                    tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            tts.setLanguage(Locale.forLanguageTag(ILCT));
                            manager.setMode(AudioManager.MODE_NORMAL);
                            manager.setBluetoothScoOn(true);
                            manager.setSpeakerphoneOn(false);

                            speking_text_multichat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The replay speaks mes as it stands at tap time, which may be
                                    // a later message than this output. If output is empty, a tap
                                    // does nothing.
                                    if (!output.equals("")) {
                                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                        manager.setSpeakerphoneOn(false);
                                        manager.setBluetoothScoOn(true);
                                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                                        manager.setMode(AudioManager.MODE_NORMAL);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tts != null) tts.shutdown();
                                                tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                                                    @Override
                                                    public void onInit(int status) {
                                                        Log.d("ContentValues", "onInit: mes  2nd translated " + mes);
                                                        Log.d("ContentValues", "onInit: mes  2nd mine " + senderMessage);
                                                        Log.d("ContentValues", "onInit: mes  2nd boolean " + fromMyPhone);

                                                        tts.setLanguage(Locale.forLanguageTag(ILCT));
                                                        tts.speak(mes, TextToSpeech.QUEUE_FLUSH, null);
                                                        Log.d("TAG", "onInit: meeeesssaage" + output);
                                                    }
                                                });
                                            }
                                        }, 1000);


                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // When the request fails, the message is shown and kept untranslated, in its own
            // language.
            @Override
            public void onErrorResponse(VolleyError error) {
                Sender_text_multichat.setText(message);
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String senderTime = utcFormat.format(new Date());
                // Here the original text and sourceCode fill both the user and receiver columns,
                // and number is stored as the receiver id, so the row holds the message as it was
                // sent.
                addIntoSQLite(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, message, sourceCode, receiverName, number, message, sourceCode, senderTime);
                fetchDataFromSQLModels.add(new FetchDataFromSQLModel(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, message, sourceCode, receiverName, number, message, sourceCode, senderTime));
                setAdapter();
            }
        });
        // Volley delivers both listeners on the main thread, so they can touch the views and the
        // list directly.
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onSegmentResults(Bundle segmentResults) {
        RecognitionListener.super.onSegmentResults(segmentResults);
    }

    @Override
    public void onEndOfSegmentedSession() {
        RecognitionListener.super.onEndOfSegmentedSession();
    }

    /**
     * Only a key-down of play, pause or the play/pause toggle starts recognition. A key-up is
     * consumed with true. Other keys fall through to the default handling.
     */
    private void startRecognizeUsingHeadset() {
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                Log.d("ContentValues", "onMediaButtonEvent: " + mediaButtonIntent);
                // The pressed key travels in the intent's EXTRA_KEY_EVENT extra.
                KeyEvent k = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                if (k.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                switch (k.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // With neither mobile nor Wi-Fi connected, listening does not start and
                        // only the offline toast is shown.
                        if (checkInternetConnection(MultiChatMainActivity.this)) {
                            // When useHeadset is set, voice recognition is requested from the
                            // Bluetooth headset. Otherwise the phone recognizer starts as with the
                            // mic button, but the animated label is Speaktxt_multichat.
                            if (useHeadset) {
                                Log.d("ContentValues", "onReceive: using call");
                                usingHeadset(MultiChatMainActivity.this);
                            } else {
                                Log.d("TAG", "onClick: clicked him");
                                MediaPlayer mediaPlayer = MediaPlayer.create(MultiChatMainActivity.this, R.raw.beep);
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                Log.d("ContentValues", "onReceive: beep Ox " + mediaPlayer);
                                mediaPlayer.setVolume(0.99f, 0.99f);
                                mediaPlayer.start();

                                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, ILC);
                                Toast.makeText(MultiChatMainActivity.this, toastSpeak, Toast.LENGTH_LONG).show();
                                speech.startListening(speechIntent);
                                Animation myanim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_fadeout);
                                Speaktxt_multichat.startAnimation(myanim);
                                // Same 10000 ms cap as the mic button; it clears the label
                                // animation when it fires.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSpeechRun)
                                            speech.stopListening();
                                        Speaktxt_multichat.clearAnimation();
                                    }
                                }, 10000);
                            }
                        } else {
                            Toast.makeText(MultiChatMainActivity.this, toastInternetUnavailable, Toast.LENGTH_SHORT).show();
                        }
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });

        // Android 12 (API 31) and later take the receiver through the session, and older versions
        // register it with the AudioManager. In both cases ButtonCheck2 is the target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaSession.setMediaButtonBroadcastReceiver(componentName);
        } else {

            manager.registerMediaButtonEventReceiver(componentName);
        }
    }


    /**
     * Asks the first connected Bluetooth headset to start voice recognition. It is static and uses
     * only its context argument, so the media button receiver can call it without an activity
     * instance.
     */
    public static void usingHeadset(Context applicationContext) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth returns a null adapter. That case and a switched-off adapter
        // both end with a toast.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.e("Message", "Bluetooth disabled on device");
            Toast.makeText(applicationContext, toastbluetoothDisable, Toast.LENGTH_SHORT).show();
            return;
        }

        // A proxy from an earlier call is closed before a new listener replaces the old one.
        if (mProfileListener != null) {
            Log.e("Message", "Bluetooth Headset profile was already opened, let's close it on found");
            mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
        }

        mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothHeadset.HEADSET) {
                    Log.e("Message", "Found paired Bluetooth Headset");
                    mBluetoothHeadset = (BluetoothHeadset) proxy;


                    // getConnectedDevices returns the devices connected on the headset profile,
                    // and the copy keeps them in the static list.
                    devices = mBluetoothHeadset.getConnectedDevices();
                    arrayList = new ArrayList<>(devices);

                    if (arrayList.size() > 0) {
                        isBluetoothConnected = true;
                        Log.e("Message", "Found connected Bluetooth Headset");


                        Log.e("devices", arrayList.get(0).getName());
                        // Only the first connected device is used. startVoiceRecognition returns
                        // whether the request was started, and the beep and the listening toast
                        // follow only when it returns true.
                        boolean state = mBluetoothHeadset.startVoiceRecognition(arrayList.get(0));
                        Log.e("voice recog", String.valueOf(state));
                        if (state) {
                            MediaPlayer mediaPlayer = MediaPlayer.create(applicationContext, R.raw.beep);
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            Log.d("ContentValues", "onReceive: beep Ox " + mediaPlayer);
                            mediaPlayer.setVolume(0.99f, 0.99f);
                            mediaPlayer.start();
                            Log.e("message", "Listening...");
                            Toast.makeText(applicationContext, toastlistening, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Log.e("FUNCTION", "onserviceDisconnected");
                if (profile == BluetoothHeadset.HEADSET) {
                    mBluetoothHeadset = null;
                    isBluetoothConnected = false;
                    Log.e("Message", "No paired Bluetooth Headset");
                }
            }
        };

        // Establish connection to the proxy.
        if (!mBluetoothAdapter.getProfileProxy(applicationContext, mProfileListener, BluetoothProfile.HEADSET)) {
            Log.e("message", "[Bluetooth] getProfileProxy failed !");
        }
    }

    /**
     * Only mobile or Wi-Fi in the CONNECTED state count. Any other transport, or one the device
     * lacks, is reported as offline. The result is also stored in the static connected field.
     */
    public static boolean checkInternetConnection(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        return connected;
    }

    @Override
    public void onBackPressed() {
        // super runs first. The session is then released, the audio mode reset to normal and the
        // pre-Android 12 media button registration removed, and finally the start screen is opened
        // as a new activity and this one finished.
        super.onBackPressed();
        Log.d("MY_CHECKS", "onBackPressed: ");
        mediaSession.release();
        mediaSession.setActive(false);
        manager.setMode(AudioManager.MODE_NORMAL);
        manager.unregisterMediaButtonEventReceiver(componentName);
        Intent intent = new Intent(this, StartMultiChatActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Receiver that componentName names for media button broadcasts. It has no activity of its own
     * and works through MultiChatMainActivity's static recognizer, intent, language code, label
     * and toast texts. If any of those is still null, the NullPointerException is caught and a
     * toast reports the function as unavailable.
     */
    public static class ButtonCheck2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("tag", "Here");
            try {
                String intentAction = intent.getAction();
                Log.i("tag", "Here: " + intentAction);
                if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                    // Android 12 and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // A press comes as a key-down and a key-up; only the key-down starts.
                        KeyEvent pressed = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                        if (pressed.getAction() != KeyEvent.ACTION_DOWN)
                            return;
                        // On Android 12 and later, any key-down starts listening here, whichever
                        // media key it was. The older branch below accepts only play, pause and
                        // play/pause.
                        if (checkInternetConnection(context)) {
                            if (useHeadset) {
                                usingHeadset(context);
                            } else {
                                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                Log.d("ContentValues", "onReceive: beep Ox " + mediaPlayer);
                                mediaPlayer.setVolume(0.99f, 0.99f);
                                mediaPlayer.start();
                                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, ILC);
                                Toast.makeText(context, toastSpeak, Toast.LENGTH_LONG).show();
                                speech.startListening(speechIntent);
                                Animation myanim = AnimationUtils.loadAnimation(context, R.anim.fadein_fadeout);
                                Speaktxt_multichat.startAnimation(myanim);
                                // Stops the recognizer after 10000 ms if no result has arrived,
                                // and clears the label animation.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSpeechRun)
                                            speech.stopListening();
                                        Speaktxt_multichat.clearAnimation();
                                    }
                                }, 10000);
                            }
                        } else {
                            Toast.makeText(context, toastInternetUnavailable, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // for lower versions of android
                        KeyEvent k = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                        if (k.getAction() != KeyEvent.ACTION_DOWN)
                            return;
                        switch (k.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (checkInternetConnection(context)) {
                                    flag = 100;
                                    if (useHeadset) {
                                        Log.d("ContentValues", "onReceive: using call");
                                        usingHeadset(context);
                                    } else {
                                        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
                                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                        Log.d("ContentValues", "onReceive: beep Ox " + mediaPlayer);
                                        mediaPlayer.setVolume(0.99f, 0.99f);
                                        mediaPlayer.start();
                                        // This branch starts listening without the label animation
                                        // and without a 10 second stop timer.
                                        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, ILC);
                                        Toast.makeText(context, toastSpeak, Toast.LENGTH_LONG).show();
                                        speech.startListening(speechIntent);
                                        Log.d("WeClick", "onMediaButtonEvent: NORMAL  12 or above");
                                    }
                                } else {
                                    Toast.makeText(context, toastInternetUnavailable, Toast.LENGTH_SHORT).show();
                                }
                        }
                    }
                }
                // These checks run after both branches. A broadcast whose action is not
                // ACTION_MEDIA_BUTTON shows a toast and returns, and a media button broadcast
                // without a key event simply returns.
                String intentAc = intent.getAction();
                if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAc)) {
                    Log.i("ContentValues", "no media button information");
                    Toast.makeText(context, toastNoMediaButton, Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyEvent eventKey = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (null == eventKey) {
                    Log.i("ContentValues", "No key press");
                    return;
                }
            } catch (NullPointerException e) {
                Toast.makeText(context, toastFuncationNotAvalibale, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    /**
     * Recognition errors are ignored. isSpeechRun keeps its value, and the animation is cleared
     * only by a 10 second timer where one was started.
     */
    @Override
    public void onError(int i) {

    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MY_CHECKS", "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MY_CHECKS", "onDestroy: ");
        // Room events and media buttons no longer reach this screen.
        SocketManager.getInstance().listenOff(Constants.CONNECTED_TO_ROOM, onRoomConnected);
        SocketManager.getInstance().listenOff(Constants.MESSAGE, onRoomMessage);
        mediaSession.release();
    }

    /**
     * Translates an English label into ILCT and writes the result into the given TextView; on
     * failure the view keeps its text. onStart uses it for the translated-output label and the
     * speak prompt, even when ILCT is en.
     */
    public void apicall(String para, TextView text) {
        String url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(para) + "&target=" + ILCT + "&source=en&format=text";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    String output = (String) ((JSONObject) translations.get(0)).get("translatedText");
                    text.setText(output);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends eight independent requests, one per toast field. Each one overwrites its own static
     * field on success and leaves it unchanged on failure. Replies can arrive in any order, so a
     * toast shown early may still be in English.
     */
    public void toastapi() {
        // The first request sends the literal word Speak. The other seven send the current value
        // of their field.
        String url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=Speak&target=" + ILCT + "&source=en&format=text";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastSpeak = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);

        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastInternetUnavailable) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastInternetUnavailable = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);


        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastTextCopied) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastTextCopied = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);


        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastnonEmptyMessage) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastnonEmptyMessage = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);

        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastlistening) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastlistening = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);


        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastbluetoothDisable) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastbluetoothDisable = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);


        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastNoMediaButton) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastNoMediaButton = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);


        url = LanguageTranslator.TRANSLATION_URL + apikey + "&q=" + Uri.encode(toastFuncationNotAvalibale) + "&target=" + ILCT + "&source=en&format=text";
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject data = (JSONObject) response.get("data");
                    JSONArray translations = data.getJSONArray("translations");
                    toastFuncationNotAvalibale = (String) ((JSONObject) translations.get(0)).get("translatedText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingleton.getInstance(MultiChatMainActivity.this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a new adapter over fetchDataFromSQLModels on every call and attaches it, so the whole
     * list is rebound. Besides the rows, the adapter receives uPhoneNumber.
     */
    public void setAdapter() {
        chatAdapter = new LiveChatAdapter(this, fetchDataFromSQLModels, uPhoneNumber);
        Log.d("ContentValues", "onResponse: " + messageChatItemList.size());
        chatAdapter.notifyDataSetChanged();
        liveChatRecyclerView.setAdapter(chatAdapter);
    }

    /**
     * This only refreshes messageChatItemList from the server. The visible list is not updated,
     * and a reply without a body (an error status) leaves the list as it was.
     */
    public void continueWithOldChat(String numId) {
        ApiServices getChatDataService = ApiClient.getInstance().create(ApiServices.class);
        Call<ChatMessageModel> call = getChatDataService.getChatInfo(numId);
        // Retrofit runs the call in the background and delivers the callbacks on the main thread
        // on Android. A network failure is ignored.
        call.enqueue(new Callback<ChatMessageModel>() {
            @Override
            public void onResponse(Call<ChatMessageModel> call, retrofit2.Response<ChatMessageModel> response) {
                if (response.body() == null) {
                    return;
                }
                Data fetchedData = response.body().getData();
                messageChatItemList = fetchedData.getChat();
            }

            @Override
            public void onFailure(Call<ChatMessageModel> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MY_CHECKS", "onResume: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MY_CHECKS", "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MY_CHECKS", "onRestart: ");
    }

    /**
     * Listens for the CONNECTED_TO_ROOM event and only logs its payload, on the main thread.
     */
    private Emitter.Listener onRoomConnected = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.d("TAG", "call: create room response main" + response);
                }
            });
        }
    };
    /**
     * Each room message arrives on the socket's thread and is handled on the main thread. Its
     * userName, userId, message and language keys fill the receiver fields, and a payload missing
     * any of them makes the JSONException rethrow as a RuntimeException.
     */
    private Emitter.Listener onRoomMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject response = (JSONObject) args[0];
                    Log.d("TAG", "onroommessage: " + response);
                    try {
                        receiverName = response.getString("userName");
                        othersPhoneNumber = response.getString("userId");
                        message = response.getString("message");
                        receiverLang = response.getString("language");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    // Messages already in ILCT are shown and spoken as sent. Any other language
                    // goes to callApiForTranslation with the sender's language as the source. With
                    // ILCT en, a message tagged en is spoken directly, while one tagged de is
                    // first translated from de to en.
                    if (receiverLang.equals(ILCT)) {
                        Sender_text_multichat.setText(message);
                        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String senderTime = utcFormat.format(new Date());

                        Log.d("ContentValues", "run: senderTime of message " + senderTime);
                        messageChatItem = new MessageChatItem(userlang, message, Username, othersPhoneNumber, senderTime);
                        messageChatItemList.add(messageChatItem);
                        // The user-message and receiver-message columns get the same text, since
                        // nothing was translated, and the stored language is ILCT.
                        addIntoSQLite(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, message, ILCT, receiverName, othersPhoneNumber, message, receiverLang, senderTime);
                        fetchDataFromSQLModel = new FetchDataFromSQLModel(roomCreatedTimeString, UName, uPhoneNumber, numId, roomName, message, ILCT, receiverName, othersPhoneNumber, message, receiverLang, senderTime);
                        fetchDataFromSQLModels.add(fetchDataFromSQLModel);
                        setAdapter();

                        // Playback works as for translations. The loudspeaker is used now and the
                        // speech follows 1000 ms later with a fresh engine. A second engine, made
                        // at once, rebinds the speaker button so it replays message through
                        // Bluetooth SCO.
                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        manager.setBluetoothScoOn(false);
                        manager.setSpeakerphoneOn(true);
                        manager.setMode(AudioManager.MODE_NORMAL);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tts != null) tts.shutdown();
                                tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                                    @Override
                                    public void onInit(int status) {
                                        Log.d("ContentValues", "onInit: AM 1 time " + message);
                                        tts.setLanguage(Locale.forLanguageTag(ILCT));
                                        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);

                                    }
                                });
                            }
                        }, 1000);

                        if (tts != null) tts.shutdown();
                        tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                tts.setLanguage(Locale.forLanguageTag(ILCT));
                                manager.setMode(AudioManager.MODE_NORMAL);
                                manager.setBluetoothScoOn(true);
                                manager.setSpeakerphoneOn(false);

                                speking_text_multichat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The replay reads the message field at tap time, so it
                                        // speaks the latest incoming text. An empty text makes the
                                        // tap do nothing.
                                        if (!message.equals("")) {
                                            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                            manager.setSpeakerphoneOn(false);
                                            manager.setBluetoothScoOn(true);
                                            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                                            manager.setMode(AudioManager.MODE_NORMAL);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (tts != null) tts.shutdown();
                                                    tts = new TextToSpeech(MultiChatMainActivity.this, new TextToSpeech.OnInitListener() {
                                                        @Override
                                                        public void onInit(int status) {
                                                            Log.d("ContentValues", "onInit: mes  2nd translated " + message);
                                                            Log.d("ContentValues", "onInit: mes  2nd mine " + senderMessage);
                                                            Log.d("ContentValues", "onInit: mes  2nd boolean " + fromMyPhone);

                                                            tts.setLanguage(Locale.forLanguageTag(ILCT));
                                                            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
                                                        }
                                                    });
                                                }
                                            }, 1000);


                                        }
                                    }
                                });

                            }
                        });

                    } else {
                        // The sender's number goes in as number, and Username goes in as the
                        // sender name.
                        callApiForTranslation(message, receiverLang, othersPhoneNumber, Username);
                    }
                }
            });
        }
    };

    /**
     * Logs the twelve values and hands them, in the same order, to addNewMessage. All are strings
     * passed by position, so swapping two arguments at a call site still compiles and stores them
     * in the wrong columns.
     */
    public void addIntoSQLite(String createRoomTime, String userName, String userId, String roomId, String roomName, String userMessage, String userLanguage,
                              String receiverName, String receiverId, String receiverUserMessage, String receiverUserLang, String messageSendTime) {

        Log.d("DATABASE", "addIntoSQLite: " + createRoomTime +
                "\n" + userName +
                "\n" + userId +
                "\n" + roomId +
                "\n" + roomName +
                "\n" + userMessage +
                "\n" + userLanguage +
                "\n" + receiverName +
                "\n" + receiverId +
                "\n" + receiverUserMessage +
                "\n" + receiverUserLang +
                "\n" + messageSendTime + "\n");

        historyDatabaseHelper.addNewMessage(createRoomTime, userName, userId, roomId,
                roomName, userMessage, userLanguage,
                receiverName, receiverId, receiverUserMessage, receiverUserLang, messageSendTime);
    }

    /**
     * Replaces fetchDataFromSQLModels with the rows of the table whose name matches roomId, then
     * rebinds the list. getRoomTable runs three times here, twice only for logging.
     */
    private void getTableDescription(String roomId) {
        Log.d("DATABASE", "getTableDescription: " + "get table list " + getRoomTable(roomId));
        Log.d("DATABASE", "getTableDescription: get All elements of table  " + historyDatabaseHelper.getAllElements(getRoomTable(roomId)));
        // The list object is replaced rather than appended to. onCreate calls this after the list
        // was created and before any message has been added.
        fetchDataFromSQLModels = historyDatabaseHelper.getAllElements(getRoomTable(roomId));
        setAdapter();

    }

    /**
     * Lists every table in the database through sqlite_master and returns roomId when a table has
     * exactly that name, case included. Otherwise it returns the text Not Found, which is then
     * used as the table name.
     */
    public String getRoomTable(String roomId) {
        ArrayList<String> arrTblNames = new ArrayList<String>();
        SQLiteDatabase db = new HistoryDatabaseHelper(this).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                arrTblNames.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        // The cursor is closed before the loop over the collected names.
        c.close();
        for (String room :
                arrTblNames) {
            Log.d("ContentValues", "getRoomTable: " + room + " match " + roomId);
            if (roomId.equals(room)) {
                return room;
            }
        }
        return "Not Found";
    }

    /**
     * Shows the option menu anchored at the tapped view. Add member opens the QR invite and
     * download exports the chat. Every item, known or not, is reported as handled.
     */
    private void showPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.multi_chatoption_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add_member: {
                        addMember();
                        return true;
                    }
                    case R.id.menu_download: {
                        downloadChat();
                        return true;
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multi_chatoption_menu, menu);
        return true;
    }

    /**
     * Shows the download dialog in its waiting state and writes the current list to a file named
     * after the current epoch milliseconds plus .txt. The same list object drives the screen, so
     * the file holds the rows shown.
     */
    private void downloadChat() {

        dialogDownloadFile = new Dialog(this);
        dialogDownloadFile.setContentView(R.layout.download_dialog);
        dialogDownloadFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadWaitingText = dialogDownloadFile.findViewById(R.id.file_download_wait_text);
        downloadedText = dialogDownloadFile.findViewById(R.id.file_downloaded_text);
        openFileButton = dialogDownloadFile.findViewById(R.id.open_file_button);
        downloadWaitingText.setVisibility(View.VISIBLE);
        openFileButton.setVisibility(View.GONE);
        downloadedText.setVisibility(View.GONE);
        dialogDownloadFile.show();
        // write the chat to a file
        writeToFile(String.valueOf(System.currentTimeMillis()), fetchDataFromSQLModels);

    }

    /**
     * Writes one line per row into a folder under the public Downloads directory: the converted
     * time, a dash, a name, a colon and the message. The dialog switches to its saved text 7000 ms
     * after the file is closed.
     */
    public void writeToFile(String fileName, List<FetchDataFromSQLModel> fetchModel) {

        String fileName1 = fileName + ".txt";

        String folderName = "/ObveVexOX/";
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);

        Log.d("ContentValues", "writeToFile: folder  " + folder);
        // mkdir creates only the final folder level.
        if (!folder.exists()) {
            folder.mkdir();
        }

        File file = new File(folder, fileName1);
        try {
            FileWriter writer = new FileWriter(file);

            for (FetchDataFromSQLModel model : fetchModel) {
                // A row saved by onResults has a receiver name of one space, which trims to length
                // 0, so its line names the user. A translated or received row names the remote
                // sender.
                if (model.getReceiverName().trim().length() == 0) {
                    writer.append(getISTFromUTC(model.getMessageTime()) + " - " + model.getUserName() + " : " + model.getUserMessage() + " \n");
                } else {
                    writer.append(getISTFromUTC(model.getMessageTime()) + " - " + model.getReceiverName() + " : " + model.getUserMessage() + " \n");
                }
            }

            writer.flush();
            writer.close();

            // after writing the file, update the dialog after a 7 seconds delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadWaitingText.setVisibility(View.GONE);
                    openFileButton.setVisibility(View.GONE);
                    downloadedText.setVisibility(View.VISIBLE);
                    downloadWaitingText.setVisibility(View.VISIBLE);
                    downloadWaitingText.setText("File has been saved in" + "/storage/ emulated/0/Download/ObveVexOX/" + fileName1);
                    // The button's listener opens the downloads view and then closes the dialog.
                    openFileButton.setOnClickListener(t -> {
                        openFolder(file);
                        dialogDownloadFile.dismiss();
                    });

                }
            }, 7000);

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("TAG", "writeToFile: " + e.getMessage());
        }
    }

    /**
     * Fills the reused QR dialog with a code holding the room's id, name and description plus the
     * inviter's name and number as JSON. The code can then be shared as an image with an invite
     * text.
     */
    private void addMember() {
        dialogQR.setContentView(R.layout.generate_qr_dialog1);
        dialogQR.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qrPopUpId = dialogQR.findViewById(R.id.idIVQrcode);
        shareQrMultiChat = dialogQR.findViewById(R.id.share_qr_multi_chat);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = Math.min(width, height);
        // The side of the code is three quarters of the smaller screen dimension. On a 1080 by
        // 2340 screen that is 1080 * 3 / 4 = 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;

        JSONObject obj = new JSONObject();

        try {

            obj.put("roomId", numId);
            obj.put("userName", UName);
            obj.put("userId", uPhoneNumber);
            obj.put("roomName", roomName);
            obj.put("roomDescription", roomDescriptionIntent);

            Log.d("QR", "passed object string in QR : " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("newroom e", "onClick: " + e);
        }

        qrgEncoder = new QRGEncoder(obj.toString(), null, QRGContents.Type.TEXT, smallerDimension);
        // The two colors are swapped, so the code is drawn as white modules on a black background.
        qrgEncoder.setColorBlack(Color.WHITE);
        qrgEncoder.setColorWhite(Color.BLACK);
        Log.d("ContentValues", "qrgEncoder numid : " + numId);

        try {
            bitmap = qrgEncoder.getBitmap();
            // The share intent attaches the Uri returned for the bitmap. If encoding fails, the
            // exception is logged and the dialog opens without an image.
            uri = StartMultiChatActivity.getImageUri(this, bitmap);

            qrPopUpId.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("Tag", e.toString());
        }
        show = true;
        shareQrMultiChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The share text also carries the room id, so the room can be joined without
                // scanning.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "*" + UName.trim() + "* is inviting you to the *" + roomName.trim() + "*, group Scan QR Code or join with this ID \n\n" + "*ID* : " + numId);

                startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
            }
        });
        dialogQR.show();
    }

    /**
     * Parses a time in the UTC pattern used across this screen and formats it for the Asia/Kolkata
     * zone as day/month/year plus a 12-hour time with AM or PM. Kolkata is UTC plus 5:30, so 10:00
     * UTC becomes 03:30 PM on the same day. A string that cannot be parsed returns null.
     */
    public static String getISTFromUTC(String str_date) {
        // function to convert UTC to IST (Time)
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(str_date);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            String strDate = simpleDateFormat.format(date);


            Calendar cal = Calendar.getInstance();
            cal.setTime(simpleDateFormat.parse(strDate));
            // The pattern is switched after the zone is set, so the returned text shows the parsed
            // UTC instant in Kolkata time.
            simpleDateFormat.applyPattern("dd/MM/yyyy, hh:mm a");
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Opens the system downloads screen through DownloadManager.ACTION_VIEW_DOWNLOADS, where the
     * exported file can be found in its folder.
     */
    public void openFolder(File folder) {
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }
}
