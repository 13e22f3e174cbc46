/*
 * Robolectric tests for joining a room from a QR code. A code is either picked as an image from
 * the gallery or fed as a camera frame to the screen's barcode detector. QR bitmaps are built with
 * QRGEncoder and rendered with native graphics so the detector sees real pixels, and a shadow of
 * MediaStore.Images.Media decodes the picked content itself. The tests check the room dialog's
 * fields, the intent sent on join, the toasts for images without usable room data, the rescan
 * behaviour, and the flash toggle. The local user is stored in preferences before the screen is
 * built.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.obvevex.ox.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode renders bitmaps with real pixels, which the barcode detector needs to find
 * a code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JoinRoomTest.GalleryImages.class)
public class JoinRoomTest {
    /** The device's gallery: a picked image's content decoded as it is (Robolectric's own gives a blank image). */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // BitmapFactory.decodeStream returns null for content that is not an image, which the
            // "not an image" pick relies on.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private JoinRoomActivity activity;
    private String me;

    @Before
    public void open() {
        me = RoomsTest.user();
        // The user's name and number are saved before the activity is built, so the name sent on
        // join comes from here.
        RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref123", 0).edit()
                .putString("UName", "Ravi").putString("UPhoneNumber", me).commit();
        activity = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
    }

    /** Picks from the gallery an image that holds the given bitmap. */
    private void pick(Bitmap image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the QR's pixels reach the screen
        // unchanged.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        pick(png.toByteArray());
    }

    /** Picks from the gallery a file with the given content. */
    private void pick(byte[] content) {
        activity.findViewById(R.id.upload_qr_text).performClick();
        // Tapping upload starts a gallery pick for a result. The test answers that request itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick request is cleared so that a later check of started activities sees only the
        // intent started by joining.
        shadowOf(activity).clearNextStartedActivities();
        // A fresh URI each time gives each pick its own registered stream, since a
        // ByteArrayInputStream can be read only once.
        Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling runs the work that follows the result, so toasts and dialogs exist before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap qr(String text) throws Exception {
        // 400 is the encoder's dimension argument, giving a code large enough for the detector to
        // read.
        QRGEncoder encoder = new QRGEncoder(text, null, QRGContents.Type.TEXT, 400);
        encoder.setColorBlack(Color.WHITE);
        encoder.setColorWhite(Color.BLACK);
        return encoder.getBitmap();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void joinsTheRoomOfAPickedQrImage() throws Exception {
        JSONObject room = new JSONObject().put("roomId", "ROOM-Q" + me).put("userName", "Asha").put("userId", "111")
                .put("roomName", "Trip").put("roomDescription", "Goa in May");
        pick(qr(room.toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ROOM-Q" + me, text(dialog, R.id.room_id_dialog));
        assertEquals("Trip", text(dialog, R.id.room_name_dialog));
        assertEquals("Goa in May", text(dialog, R.id.room_des_dialog));

        dialog.findViewById(R.id.join_room_dialog).performClick();
        Intent chat = RoomsTest.nextStarted(activity);
        assertEquals(MultiChatMainActivity.class.getName(), chat.getComponent().getClassName());
        // The join intent carries the room id as "number", the local user's name from preferences,
        // and the room name, and marks the chat as p2p.
        assertEquals("ROOM-Q" + me, chat.getStringExtra("number"));
        assertEquals("Ravi", chat.getStringExtra("name"));
        assertEquals("Trip", chat.getStringExtra("roomName"));
        assertTrue(chat.getBooleanExtra("p2p", false));
    }

    @Test
    public void refusesImagesWithoutRoomDataAndScansAgain() throws Exception {
        // The image is a readable QR code, but its text is not room data, so it is refused as the
        // wrong code.
        pick(qr("https://example.com/not-a-room"));
        assertEquals("Wrong QR Code", ShadowToast.getTextOfLatestToast());

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(blank);
        assertEquals("Could not detect any QR code", ShadowToast.getTextOfLatestToast());
        pick("not an image".getBytes());
        assertEquals("Could not detect any QR code", ShadowToast.getTextOfLatestToast());
        // Text that is not valid JSON counts as a wrong code, not as no code at all.
        pick(qr("{roomId: userName"));
        assertEquals("Wrong QR Code", ShadowToast.getTextOfLatestToast());

        // This JSON has no userId, yet the dialog still opens.
        pick(qr(new JSONObject().put("roomId", "R1").put("userName", "Asha").put("roomName", "A").put("roomDescription", "B").toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reScanQRBtn_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theCameraOpensARoomOnceUntilScannedAgainAndPassesOverBrokenCodes() throws Exception {
        // The private detector is read by reflection so frames can be fed to it directly, without
        // a camera.
        Detector<Barcode> camera = ReflectionHelpers.getField(activity, "barcodeDetector");
        camera.receiveFrame(new Frame.Builder().setBitmap(qr("{roomId: userName")).build());
        // A frame with broken room data opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Frame room = new Frame.Builder().setBitmap(qr(new JSONObject().put("roomId", "R2").put("userName", "Asha")
                .put("roomName", "A").put("roomDescription", "B").toString())).build();
        camera.receiveFrame(room);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("R2", text(dialog, R.id.room_id_dialog));
        View shown = dialog.findViewById(R.id.room_id_dialog);
        camera.receiveFrame(room);
        // The same code seen again leaves the open dialog in place: its view is the same object,
        // not rebuilt.
        assertSame(shown, dialog.findViewById(R.id.room_id_dialog));

        dialog.findViewById(R.id.reScanQRBtn_dialog).performClick();
        // After rescan, the same code opens the dialog again.
        camera.receiveFrame(room);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void flashButtonTogglesItsIcon() {
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id "0" is registered so the flash toggle has a device to act on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ImageView flash = activity.findViewById(R.id.multi_chat_flash);
        flash.performClick();
        // The first tap turns the flash on and shows the on icon. The second tap shows the off
        // icon.
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
