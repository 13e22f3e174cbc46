/*
 * Robolectric tests for the group chat screen, working against a second member, Ravi, who joins
 * the same room through ChatMember. Speech results are injected into the activity's static
 * recognizer, Ravi's messages arrive over the chat connection, and the tests poll with Wait until
 * the screen, text-to-speech or history database reflects them. The tests cover translation into
 * the user's language, the per-room history table, media-button recognition, QR invites, chat
 * export to Downloads, and UTC-to-Indian-time formatting. Static fields such as the translation
 * URL, SDK version and default time zones are changed only inside try/finally so later tests see
 * the originals.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.ButtonReceiver.HeadsetButtonReceiver;
import com.obvevex.ox.ChatMember;
import com.obvevex.ox.MultiChat.Multichat.HistoryDatabaseHelper;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataFromSQLModel;
import com.obvevex.ox.MultiChat.Multichat.Model.LiveChatAdapter;
import com.obvevex.ox.MultiChat.Multichat.Model.RoomListAdapter;
import com.obvevex.ox.R;
import com.obvevex.ox.SpeechToTextTest;
import com.obvevex.ox.Wait;
import com.obvevex.ox.livetranslation.LanguageTranslator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The local user's id, which also makes the room id distinct for each run.
     */
    private String me;
    private String roomId;
    /**
     * The second room member, used to send messages to the room and to record what it receives.
     */
    private ChatMember ravi;

    @Before
    public void room() throws Exception {
        // Every media source is reported as 300 ms long with no preparation delay, so the beep the
        // screen plays can be prepared and played without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        me = RoomsTest.user();
        // Prefixing the user id ties the room to this test's user, so rooms and history tables
        // from other runs do not mix in.
        roomId = "ROOM-C" + me;
        ravi = new ChatMember();
        // Ravi joins before the screen opens, so he is already in the room when the local user
        // starts talking.
        ravi.join(roomId, "555", "Ravi", "Trip", "Goa in May");
        // These keys set the chat language to Hindi. commit() writes synchronously, so the
        // activity sees them when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref123", 0).edit()
                .putString("ILC", "hi-IN").putString("ILCT", "hi").commit();
    }

    /** Opens the room from the room list, as a tap on its row does. */
    private ActivityController<MultiChatMainActivity> enterRoom() {
        // The chat is reached the way a user reaches it: the room list is opened, the room's
        // continue action fires, and the intent it starts is used to build the chat activity.
        StartMultiChatActivity rooms = RoomsTest.rooms("Asha", me);
        StartMultiChatActivity.continueConversation(roomId, "Trip", "Goa in May");
        Intent chat = RoomsTest.nextStarted(rooms);
        return Robolectric.buildActivity(MultiChatMainActivity.class, chat).setup();
    }

    private MultiChatMainActivity openRoom() {
        return enterRoom().get();
    }

    private static void heard(String text) {
        // The recognizer is a static field on the activity, so results are delivered to whatever
        // recognizer the most recently opened chat created.
        shadowOf(MultiChatMainActivity.speech).triggerOnResults(SpeechToTextTest.heard(text));
    }

    /** The engine made last is ready, then the one the screen makes a second later; returns what that one said. */
    private static String spoken() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advancing the main looper one second runs the delayed step that creates the second
        // engine, which is then the latest instance.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextToSpeech speaker = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speaker).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(speaker).getLastSpokenText();
    }

    private static String shown() {
        return MultiChatMainActivity.Sender_text_multichat.getText().toString();
    }

    /**
     * Rows are rendered as "sender/receiver: message" in the order the history helper returns
     * them, so one assertion checks who, to whom and what.
     */
    private List<String> stored() {
        List<String> messages = new ArrayList<>();
        for (FetchDataFromSQLModel row : new HistoryDatabaseHelper(RuntimeEnvironment.getApplication(), roomId).getAllElements(roomId)) {
            messages.add(row.getUserName() + "/" + row.getReceiverName() + ": " + row.getUserMessage());
        }
        return messages;
    }

    @Test
    public void speaksSendsReceivesTranslatesAndKeepsTheChat() throws Exception {
        // The toast text is a static field that the screen rewrites in the chat language, so its
        // untranslated value is captured before the screen opens.
        String unavailable = MultiChatMainActivity.toastInternetUnavailable;
        MultiChatMainActivity chat = openRoom();
        TextView speak = chat.findViewById(R.id.speaktxt_multichat);
        // Labels are translated after the screen opens, not during setup, so each is polled until
        // it carries the Hindi marker.
        Wait.until(() -> "[hi] Speak".equals(speak.getText().toString()));
        Wait.until(() -> "[hi] Translated text Output here".equals(shown()));
        Wait.until(() -> ("[hi] " + unavailable).equals(MultiChatMainActivity.toastInternetUnavailable));

        chat.findViewById(R.id.mic_multi_chat).performClick();
        assertEquals(MultiChatMainActivity.toastSpeak, ShadowToast.getTextOfLatestToast());
        // Tapping the mic starts recognition in the stored chat locale, hi-IN.
        assertEquals("hi-IN", shadowOf(MultiChatMainActivity.speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        heard("namaste");
        // The user's own recognised words are shown as heard, without translation.
        assertEquals("namaste", shown());
        // Delivery to Ravi is asynchronous, so the test waits for his first received message
        // before reading it.
        Wait.until(() -> ravi.received.size() == 1);
        JSONObject sent = ravi.received.get(0);
        assertEquals("namaste", sent.getString("message"));
        // The outgoing message carries the bare language code "hi", not the "hi-IN" locale.
        assertEquals("hi", sent.getString("language"));
        assertEquals(me, sent.getString("userId"));
        assertEquals("Asha", sent.getString("userName"));

        // Ravi writes in Hindi, which is already the chat language, so the text is shown and
        // spoken unchanged.
        ravi.say(roomId, "555", "Ravi", "kaise ho", "hi");
        Wait.until(() -> "kaise ho".equals(shown()));
        assertEquals("kaise ho", spoken());
        // The current engine is kept so the test can check that the next message shuts it down.
        TextToSpeech earlier = ShadowTextToSpeech.getLastTextToSpeechInstance();

        ravi.say(roomId, "555", "Ravi", "how are you", "en");
        // An English message is translated into Hindi before it is shown and spoken.
        Wait.until(() -> "[hi] how are you".equals(shown()));
        assertTrue(shadowOf(earlier).isShutdown());
        assertEquals("[hi] how are you", spoken());
        // Every row names Asha as the user. The receiver is Ravi for incoming messages and a
        // single space for her own. Incoming rows keep the text as shown, translated when it was
        // translated.
        assertEquals(java.util.Arrays.asList("Asha/ : namaste", "Asha/Ravi: kaise ho", "Asha/Ravi: [hi] how are you"), stored());

        // Tapping the output text speaks the last shown message again.
        chat.findViewById(R.id.speking_text_multichat).performClick();
        assertEquals("[hi] how are you", spoken());

        chat.findViewById(R.id.backbtnOxscenario2_multichat).performClick();
        assertTrue(chat.isFinishing());
        // Back both finishes the chat and starts the room list.
        assertEquals(StartMultiChatActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        MultiChatMainActivity again = openRoom();
        RecyclerView list = again.findViewById(R.id.liveChatRecyclerView);
        // Idling lets the history load and the list lay out its rows, so child views exist to
        // inspect.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        // The last child holds the newest message, because rows are shown oldest first.
        View newest = list.getChildAt(list.getChildCount() - 1);
        assertEquals("[hi] how are you", ((TextView) newest.findViewById(R.id.receiver_message_multi_chat)).getText().toString());
        assertEquals("Ravi", ((TextView) newest.findViewById(R.id.receive_name_multi_chat)).getText().toString());
        newest.findViewById(R.id.receiver_message_speak_btn).performClick();
        TextToSpeech row = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second tap on a row's speaker shuts down the engine made by the first tap.
        newest.findViewById(R.id.receiver_message_speak_btn).performClick();
        assertTrue(shadowOf(row).isShutdown());
    }

    @Test
    public void aMessageThatCannotBeTranslatedIsStillShownAndKept() throws Exception {
        openRoom();
        String server = LanguageTranslator.TRANSLATION_URL;
        // Pointing the translator at a local port makes the translation request fail, without
        // depending on the real service.
        LanguageTranslator.TRANSLATION_URL = "http://127.0.0.1:9/language/translate/v2?key=";
        try {
            ravi.say(roomId, "555", "Ravi", "how are you", "en");
            // When translation fails, the original English text is shown and stored instead.
            Wait.until(() -> "how are you".equals(shown()));
            assertEquals(Collections.singletonList("Asha/Ravi: how are you"), stored());
        } finally {
            // The URL is a static field, so it is restored here or every later test would fail to
            // translate.
            LanguageTranslator.TRANSLATION_URL = server;
        }
    }

    @Test
    public void aClosedChatHandlesNoMoreMessagesAndARoomTheServerLacksOpensEmpty() throws Exception {
        ActivityController<MultiChatMainActivity> chat = enterRoom();
        // The screen is taken through pause, stop and destroy before Ravi speaks, so any message
        // handling still attached would show up in the history.
        chat.pause().stop().destroy();
        ravi.say(roomId, "555", "Ravi", "kaise ho", "hi");
        // The test waits a fixed time because it is checking that nothing happens, so there is no
        // condition to poll for.
        Wait.idleFor(1500);
        assertEquals(Collections.emptyList(), stored());

        // The room id is one the server has no record of. The room name comes only from the intent
        // extras.
        Intent unknown = new Intent().putExtra("number", "ROOM-GONE" + me).putExtra("roomName", "Gone");
        MultiChatMainActivity gone = Robolectric.buildActivity(MultiChatMainActivity.class, unknown).setup().get();
        Wait.idleFor(1500);
        // Even with no data from the server, the header shows the name passed in the intent.
        assertEquals("Gone", ((TextView) gone.findViewById(R.id.multichat_group_name)).getText().toString());
    }

    /** A device with Wi-Fi and no mobile radio. */
    private static void wifiOnly() {
        ConnectivityManager networks = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing mobile network info and marking Wi-Fi connected makes connectivity checks see a
        // Wi-Fi-only device.
        shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mediaButtonStartsRecognitionAndTheReceiverAnswers() {
        openRoom();
        wifiOnly();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are recorded as they are created, so the test can confirm the first one plays
        // the beep.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        KeyEvent play = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        // A play key sent as a media-button broadcast reaches the receiver the chat screen listens
        // with.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, play));
        ShadowLooper.idleMainLooper();

        assertEquals(R.raw.beep, players.get(0).getSourceResId());
        assertEquals("hi-IN", shadowOf(MultiChatMainActivity.speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(ShadowToast.showedToast(MultiChatMainActivity.toastSpeak));
        // On the default SDK, the key is handled by the Android 12 branch, which reports itself
        // with this toast.
        assertTrue(ShadowToast.showedToast("Android 12"));

        // HeadsetButtonReceiver answers a broadcast without a media-button action with one toast,
        // and an intent with no action at all with another.
        new HeadsetButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("translateNoMediaFound", ShadowToast.getTextOfLatestToast());
        new HeadsetButtonReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals("translateNoMediaBtnFound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeAndroid12ThePlayPauseKeyStartsRecognition() {
        openRoom();
        int sdk = Build.VERSION.SDK_INT;
        // Setting SDK_INT to R (API 30) sends the key through the pre-Android 12 branch, which
        // reacts to play/pause rather than play.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            KeyEvent toggle = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, toggle));
            ShadowLooper.idleMainLooper();
        } finally {
            // SDK_INT is restored inside finally because it is a static value shared by all tests
            // in the process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("hi-IN", shadowOf(MultiChatMainActivity.speech).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(ShadowToast.showedToast(MultiChatMainActivity.toastSpeak));
        assertTrue(ShadowToast.showedToast("Android 11"));
    }

    @Test
    public void addsMembersByQrAndDownloadsTheChat() throws Exception {
        MultiChatMainActivity chat = openRoom();
        chat.findViewById(R.id.mic_multi_chat).performClick();
        heard("namaste");
        ravi.say(roomId, "555", "Ravi", "kaise ho", "hi");
        Wait.until(() -> "kaise ho".equals(shown()));

        // The QR button opens a popup menu. Its item listener is called directly, as a menu tap
        // would.
        chat.findViewById(R.id.qr_create).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_member));
        Dialog qr = ShadowDialog.getLatestDialog();
        // The dialog's QR image decodes to JSON with the room's id, name and description, which is
        // what the join screen reads.
        JSONObject room = new JSONObject(RoomsTest.decode((ImageView) qr.findViewById(R.id.idIVQrcode)));
        assertEquals(roomId, room.getString("roomId"));
        assertEquals("Trip", room.getString("roomName"));
        assertEquals("Goa in May", room.getString("roomDescription"));
        qr.findViewById(R.id.share_qr_multi_chat).performClick();
        // The share action starts a chooser, and the message to send is inside the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*Asha* is inviting you to the *Trip*, group Scan QR Code or join with this ID \n\n*ID* : " + roomId,
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The export file is named by the time it was written in milliseconds, so the clock is
        // read before and after to bracket it.
        long before = System.currentTimeMillis();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_download));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ObveVexOX");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        long written = Long.parseLong(files[0].getName().replace(".txt", ""));
        assertTrue(written >= before && written <= System.currentTimeMillis());
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        // Each exported line is "dd/MM/yyyy, hh:mm AM|PM - sender : message" with a trailing
        // space, one line per stored message.
        assertTrue(lines.get(0).matches("\\d\\d/\\d\\d/\\d{4}, \\d\\d:\\d\\d [AP]M - Asha : namaste "));
        assertTrue(lines.get(1).endsWith(" - Ravi : kaise ho "));

        Dialog download = ShadowDialog.getLatestDialog();
        // After seven seconds, the download dialog switches from its waiting state to show the
        // saved-file text.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, download.findViewById(R.id.file_downloaded_text).getVisibility());
        assertEquals("File has been saved in/storage/ emulated/0/Download/ObveVexOX/" + files[0].getName(),
                ((TextView) download.findViewById(R.id.file_download_wait_text)).getText().toString());
    }

    /**
     * Each room name gets its own table. Spaces and quotes in the name must neither break the
     * table name nor mix rows between rooms.
     */
    @Test
    public void historyKeepsATablePerRoomWhateverItsName() {
        HistoryDatabaseHelper spaced = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication(), "room one");
        HistoryDatabaseHelper quoted = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication(), "it's \"ours\"");
        // In the own-message row, the receiver fields are single spaces, as the chat screen stores
        // them.
        spaced.addNewMessage("t0", "Asha", "1", "room one", "One", "first", "hi", " ", "1", " ", " ", "t1");
        quoted.addNewMessage("t0", "Asha", "1", "q", "Q", "quoted", "hi", "Ravi", "2", "hello", "en", "t2");
        spaced.addNewMessage("t0", "Asha", "1", "room one", "One", "second", "hi", "Ravi", "2", "dusra", "en", "t3");

        // Rows come back in insertion order and include only this room's table, so the quoted
        // room's row is absent.
        List<FetchDataFromSQLModel> rows = spaced.getAllElements("room one");
        assertEquals(2, rows.size());
        assertEquals("first", rows.get(0).getUserMessage());
        assertEquals("second", rows.get(1).getUserMessage());
        assertEquals("Ravi", rows.get(1).getReceiverName());
        assertEquals("2", rows.get(1).getReceiverID());
        assertEquals("dusra", rows.get(1).getTranslatedMessage());
        assertEquals("en", rows.get(1).getReceiverLang());
        assertEquals("t3", rows.get(1).getMessageTime());
        assertEquals(Collections.singletonList("quoted"), messages(quoted.getAllElements("it's \"ours\"")));
        assertTrue(spaced.isTableExists("room one"));
        // A room that never stored a message has no table.
        assertFalse(spaced.isTableExists("room two"));
    }

    private static List<String> messages(List<FetchDataFromSQLModel> rows) {
        List<String> messages = new ArrayList<>();
        for (FetchDataFromSQLModel row : rows) {
            messages.add(row.getUserMessage());
        }
        return messages;
    }

    @Test
    public void utcTimesAreShownInIndianTime() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        android.icu.util.TimeZone icuZone = android.icu.util.TimeZone.getDefault();
        // Both the java.util and ICU default zones are set, because the conversions may use
        // either.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 10:00 UTC plus 5:30 gives 03:30 PM in Kolkata. The chat screen shows both date and
            // time.
            assertEquals("01/01/2024, 03:30 PM", MultiChatMainActivity.getISTFromUTC("2024-01-01T10:00:00.000Z"));
            // The list adapters show only the date for a time on another day.
            assertEquals("01/01/2024", RoomListAdapter.getISTFromUTC("2024-01-01T10:00:00.000Z"));
            assertEquals("01/01/2024", LiveChatAdapter.getISTFromUTC("2024-01-01T10:00:00.000Z"));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            SimpleDateFormat ist = new SimpleDateFormat("hh:mm a", Locale.US);
            // For a time on today's date, the adapters show only "hh:mm a" in the default zone,
            // now Kolkata.
            Date now = android.icu.util.Calendar.getInstance().getTime();  // the device's clock
            assertEquals(ist.format(now), RoomListAdapter.getISTFromUTC(utc.format(now)));
            assertEquals(ist.format(now), LiveChatAdapter.getISTFromUTC(utc.format(now)));
            // A timestamp without milliseconds, or any text that is not a date, makes all three
            // conversions return null.
            for (String unreadable : new String[]{"2024-01-01T10:00:00Z", "yesterday"}) {
                assertNull(MultiChatMainActivity.getISTFromUTC(unreadable));
                assertNull(RoomListAdapter.getISTFromUTC(unreadable));
                assertNull(LiveChatAdapter.getISTFromUTC(unreadable));
            }
        } finally {
            java.util.TimeZone.setDefault(zone);
            android.icu.util.TimeZone.setDefault(icuZone);
        }
    }
}
