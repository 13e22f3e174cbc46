/*
 * Drives the room list screen of the multi-chat feature under Robolectric against the stub chat
 * server. Each test takes a fresh number from user(), seeds rooms and messages through ChatMember,
 * and stores name, number and language with rooms(). Only then does it build the activity, because
 * the activity reads those values while starting up. Server replies arrive on other threads, so
 * checks that depend on them go through Wait.until, which keeps the main looper running until the
 * condition holds or fifteen seconds pass. The last tests call the activity's sorting, room id and
 * file export directly.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obvevex.ox.ChatMember;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel.DataItem;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.MessageChatItem;
import com.obvevex.ox.R;
import com.obvevex.ox.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * A fresh number per call, so rooms left on the server by earlier runs stay out of a test's
     * list. The remainder is not zero-padded: a nanoTime of 123000000042 leaves 42 and gives
     * "942".
     */
    static String user() {
        return "9" + System.nanoTime() % 1000000000L;
    }

    /**
     * commit writes before returning, so the values are in place when setup() takes the activity
     * through create, start and resume. The language is fixed to Hindi, which the first test reads
     * back from the screen.
     */
    static StartMultiChatActivity rooms(String name, String number) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref123", 0).edit()
                .putString("UName", name).putString("UPhoneNumber", number).putString("ULanguage", "Hindi").commit();
        return Robolectric.buildActivity(StartMultiChatActivity.class).setup().get();
    }

    /**
     * The start can follow a server reply, so this polls with peek, which leaves the intent
     * queued. It then takes the intent off with get, so the next call sees only later starts.
     */
    static Intent nextStarted(android.app.Activity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Reads the QR code shown in the image view. */
    static String decode(ImageView image) {
        // Takes the bitmap behind the image view's drawable; a drawable that is not a
        // BitmapDrawable fails the cast.
        Frame frame = new Frame.Builder().setBitmap(((BitmapDrawable) image.getDrawable()).getBitmap()).build();
        // Returns the raw text of the first code the detector finds in the frame.
        return new BarcodeDetector.Builder(image.getContext()).build().detect(frame).valueAt(0).rawValue;
    }

    @Test
    public void listsTheUsersRoomsNewestFirstAndJoinsTheTappedOne() throws Exception {
        String me = user();
        // ChatMember is closed at the end of the block. The message goes to ROOM-A after both
        // joins, so ROOM-A is the room updated last.
        try (ChatMember member = new ChatMember()) {
            member.join("ROOM-A" + me, me, "Asha", "Family", "Weekend plans");
            member.join("ROOM-B" + me, me, "Asha", "Work", "Standup");
            member.say("ROOM-A" + me, me, "Asha", "hello", "en");
        }
        StartMultiChatActivity activity = rooms("Asha", me);
        RecyclerView list = activity.findViewById(R.id.historyList);
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        Wait.until(() -> list.getChildCount() == 2);
        assertEquals("Hindi", ((TextView) activity.findViewById(R.id.selected_language_text)).getText().toString());
        // Row 0 is ROOM-A ("Family") although it was joined first, because its message makes it
        // the most recently updated; row 1 is ROOM-B.
        assertEquals("Family", ((TextView) list.getChildAt(0).findViewById(R.id.roomIdName)).getText().toString());
        assertEquals("ROOM-B" + me, ((TextView) list.getChildAt(1).findViewById(R.id.roomId)).getText().toString());
        // Once the list has loaded, the progress indicator is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_multi_chat).getVisibility());

        list.getChildAt(1).performClick();
        // The chat screen gets the room id under "number", along with the room name, the
        // description and the user's display name.
        Intent chat = nextStarted(activity);
        assertEquals(MultiChatMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ROOM-B" + me, chat.getStringExtra("number"));
        assertEquals("Work", chat.getStringExtra("roomName"));
        assertEquals("Standup", chat.getStringExtra("roomDescription"));
        assertEquals("Asha", chat.getStringExtra("name"));
    }

    @Test
    public void aUserWithoutRoomsSeesTheNoHistoryText() {
        // A number never used on the server has no rooms, so the empty text shows and the list
        // stays hidden.
        StartMultiChatActivity activity = rooms("Ravi", user());
        Wait.until(() -> activity.findViewById(R.id.no_history__multi_chat_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.historyList).getVisibility());
    }

    @Test
    public void createsARoomWithItsQrAndStartsIt() throws Exception {
        String me = user();
        // The lower-case name checks that the id takes the letters upper-cased.
        StartMultiChatActivity activity = rooms("asha", me);
        activity.findViewById(R.id.start_new_conversation_ll).performClick();
        // The first dialog offers create_room, and its click opens the form. getLatestDialog is
        // read again after each click to reach the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_room).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = create.findViewById(R.id.room_name);
        EditText description = create.findViewById(R.id.room_description);
        // Validation goes in order: with both fields empty, only the name gets an error, and the
        // description's error shows once a name is filled in.
        create.findViewById(R.id.createConversation).performClick();
        assertEquals("Enter Room Name", name.getError().toString());
        name.setText("Trip");
        create.findViewById(R.id.createConversation).performClick();
        assertEquals("Enter Room Description", description.getError().toString());
        description.setText("Goa in May");
        create.findViewById(R.id.createConversation).performClick();

        // A valid form opens a third dialog that holds the room id and its QR code.
        Dialog qr = ShadowDialog.getLatestDialog();
        String roomId = activity.uniqueRoomId;
        // After WHOXASH come the last three digits of the number, so a number ending in 321 gives
        // WHOXASH321.
        assertTrue(roomId.startsWith("WHOXASH" + me.substring(me.length() - 3)));
        assertEquals(roomId, ((TextView) qr.findViewById(R.id.idTextNum)).getText().toString());
        // The QR code holds a JSON object with the id, the name, the description and the creator's
        // number as userId.
        JSONObject room = new JSONObject(decode((ImageView) qr.findViewById(R.id.idIVQrcode)));
        assertEquals(roomId, room.getString("roomId"));
        assertEquals("Trip", room.getString("roomName"));
        assertEquals("Goa in May", room.getString("roomDescription"));
        assertEquals(me, room.getString("userId"));

        qr.findViewById(R.id.share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, and the
        // shared text ends with the room id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("*ID* : " + roomId));

        // Starting from the QR dialog opens the chat screen for the new room.
        qr.findViewById(R.id.start).performClick();
        Intent chat = nextStarted(activity);
        assertEquals(MultiChatMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(roomId, chat.getStringExtra("number"));
        assertEquals("Trip", chat.getStringExtra("roomName"));
    }

    @Test
    public void downloadIconExportsTheRoomsChatFromTheServer() throws Exception {
        String me = user();
        String roomId = "ROOM-D" + me;
        // Two messages come from different senders, one with number 555, so each exported line
        // shows whose it is.
        try (ChatMember member = new ChatMember()) {
            member.join(roomId, me, "Asha", "Notes", "Daily notes");
            member.say(roomId, me, "Asha", "first", "en");
            member.say(roomId, "555", "Ravi", "second", "hi");
        }
        StartMultiChatActivity activity = rooms("Asha", me);
        RecyclerView list = activity.findViewById(R.id.historyList);
        Wait.until(() -> list.getChildCount() == 1);
        ImageView download = list.getChildAt(0).findViewById(R.id.downloadChat);
        // Before the click, the row's icon is checked to be built from ic_download.
        assertEquals(R.drawable.ic_download, shadowOf(download.getDrawable()).getCreatedFromResId());
        download.performClick();

        // The export goes to the app's folder in external storage, named after the room id with
        // .txt.
        File export = new File(new File(Environment.getExternalStorageDirectory(), "ObveVexOX"), roomId + ".txt");
        Wait.until(export::exists);
        // split drops trailing empty strings, so a final newline adds no line.
        String[] lines = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals(3, lines.length);
        // A line is an ISO UTC timestamp, then "name:-" with the sender's number rather than the
        // display name, then "message:-" with the text and a trailing space.
        assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+Z name:- " + me + " message:- first "));
        assertTrue(lines[2].endsWith(" name:- 555 message:- second "));

        // A room the server doesn't know ends in the error toast instead of a file.
        StartMultiChatActivity.getChats("ROOM-GONE" + me);
        Wait.until(() -> "Something went Wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void roomIdIsMadeOfNameNumberAndTime() {
        // The id is WHOX, three characters from the name, the number's last three digits and
        // fourteen more digits. "A" becomes AXX, "Al" becomes AlX with its case kept, and "asha"
        // becomes ASH.
        assertTrue(rooms("A", "98765").uniqueRoomId.matches("WHOXAXX765\\d{14}"));
        assertTrue(rooms("Al", "98765").uniqueRoomId.matches("WHOXAlX765\\d{14}"));
        assertTrue(rooms("asha", "98765").uniqueRoomId.matches("WHOXASH765\\d{14}"));
        // The name "asha" from the call before stays stored. Only the number is removed, to check
        // the digits used when no number is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref123", 0).edit().remove("UPhoneNumber").commit();
        assertTrue(Robolectric.buildActivity(StartMultiChatActivity.class).setup().get().uniqueRoomId.matches("WHOXASH794\\d{14}"));
    }

    @Test
    public void roomsAreSortedNewestFirstAndUnreadableTimesCompareEqual() {
        StartMultiChatActivity activity = rooms("Asha", user());
        List<DataItem> items = new ArrayList<>();
        // Each item's room name is set to its own time, so the order after sorting can be read
        // back from the names.
        for (String time : new String[]{"2024-01-01T10:00:00.000Z", "2025-06-01T10:00:00.000Z", "yesterday"}) {
            DataItem item = new DataItem();
            item.setRoomName(time);
            item.setUpdatedAt(time);
            items.add(item);
        }
        activity.dataItems = items;
        // setRecyclerView sorts the list it is given in place, newest first. "yesterday" cannot be
        // parsed and compares equal to the others, and it is expected to stay last, where it
        // started.
        activity.setRecyclerView();
        assertEquals("2025-06-01T10:00:00.000Z", items.get(0).getRoomName());
        assertEquals("2024-01-01T10:00:00.000Z", items.get(1).getRoomName());
        assertEquals("yesterday", items.get(2).getRoomName());
    }

    @Test
    public void exportRefusesARoomIdThatLeavesItsFolder() {
        rooms("Asha", user());
        List<MessageChatItem> chat = Collections.singletonList(new MessageChatItem("en", "hi", "Asha", "1", "t"));
        // An id containing ".." must not write outside the export folder, while a plain id is
        // written inside it.
        StartMultiChatActivity.writeToFile("../outside", chat);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.txt").exists());
        StartMultiChatActivity.writeToFile("inside", chat);
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "ObveVexOX"), "inside.txt").exists());
    }
}
