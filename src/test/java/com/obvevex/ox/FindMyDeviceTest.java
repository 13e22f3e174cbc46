/*
 * Robolectric tests of the find-my-device screen and of the device list it opens. Setup grants
 * Bluetooth permission, gives every sound a 3000 ms length, records each MediaPlayer created, and
 * opens the UserDetails preferences both screens use. Helpers set the headset state and the saved
 * device flag before building the screen. The tests cover playing and finishing a sound, the
 * dialogs shown without a saved device or without a connected headset, switching and stopping
 * sounds with earlier players released, picking a bonded device to enable playback, and a
 * connection callback that arrives off the main thread.
 */
package com.obvevex.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs on the JVM with Robolectric shadows standing in for Bluetooth, the media player, dialogs
 * and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyDeviceTest {
    /**
     * Mode 0 is MODE_PRIVATE; this is the same file the screens read and write, so the tests can
     * set and check the device flag.
     */
    private SharedPreferences userDetails;
    /**
     * Filled in creation order, so the last entry belongs to the sound that is playing now.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void device() {
        // The screens make Bluetooth calls that require this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Every source reports a 3000 ms duration, so playback completes once the main looper has
        // moved more than 3 s ahead.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        userDetails = RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", 0);
    }

    private void headsetConnected(boolean connected) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The headset profile state is what the tests vary to decide whether the device counts as
        // connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
    }

    private Findmydeviceactivity findMyDevice(int flag) {
        // commit writes synchronously, so the flag is stored before setup runs onCreate, which
        // reads it.
        userDetails.edit().putInt("isUsedObveVexOx", flag).commit();
        return Robolectric.buildActivity(Findmydeviceactivity.class).setup().get();
    }

    private static String status(Findmydeviceactivity activity) {
        return activity.txtupdates.getText().toString();
    }

    /**
     * Shared check of the first sound: its status text, the resource, the playing state, and the
     * stop button and progress bar being shown; it runs both after a direct play and after a
     * device pick.
     */
    private static void playsHighPitchSound(Findmydeviceactivity activity) {
        activity.btnplay.performClick();
        assertEquals("Playing High Pitch Audio...", status(activity));
        assertEquals(R.raw.high_pitch_sms, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.btnstop.getVisibility());
        assertEquals(View.VISIBLE, activity.my_progressBar.getVisibility());
    }

    @Test
    public void playsTheSoundOnTheConnectedDevice() {
        headsetConnected(true);
        Findmydeviceactivity activity = findMyDevice(1);
        playsHighPitchSound(activity);
        // The try-another-sound button stays hidden while the first sound plays.
        assertEquals(View.GONE, activity.btntry.getVisibility());

        // Ten seconds passes the 3000 ms length, so the completion handler runs; the expected text
        // must match exactly, including its trailing space.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Audio Played Succesfully ", status(activity));
        assertEquals(View.VISIBLE, activity.btntry.getVisibility());
        assertEquals(View.GONE, activity.my_progressBar.getVisibility());
    }

    @Test
    public void withoutTheDeviceFlagOffersTheShopAndTheDeviceList() {
        headsetConnected(true);
        Findmydeviceactivity activity = findMyDevice(0);
        activity.btnplay.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No player is created when the dialog is shown instead of playing.
        assertNull(activity.mediaPlayer);

        dialog.findViewById(R.id.txt_get_your_ox).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // The shop entry opens a web page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.earpiece-shop.example/", shop.getDataString());

        dialog.findViewById(R.id.txt_alread_have_device).performClick();
        // The already-have-a-device entry opens the bonded device list.
        assertEquals(AvailableDevicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btn_cancel_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withTheFlagButNoHeadsetAsksToConnect() {
        headsetConnected(false);
        Findmydeviceactivity activity = findMyDevice(1);
        activity.btnplay.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog layout is reused with new text, including a leading space that must be
        // matched exactly, and with the device-list entry hidden.
        assertEquals(" Connect Device", ((TextView) dialog.findViewById(R.id.txt_get_your_ox)).getText().toString());
        assertEquals("Your Device is not connected", ((TextView) dialog.findViewById(R.id.tv_desc2)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_alread_have_device).getVisibility());
        assertNull(activity.mediaPlayer);

        dialog.findViewById(R.id.txt_get_your_ox).performClick();
        // With no headset, the first entry opens the system Bluetooth settings instead of the
        // shop.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void triesAnotherSoundStopsAndTellsOfRange() {
        headsetConnected(true);
        Findmydeviceactivity activity = findMyDevice(1);
        activity.btnplay.performClick();
        // The first sound must finish so that the try-another-sound button is shown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        activity.btntry.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 picks the beep and item 1 the music, each starting a new player.
        shadowOf(choice).clickOnItem(0);
        assertEquals("Playing High Pitch Beep", status(activity));
        assertEquals(R.raw.high_pitched, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());

        activity.btntry.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Playing High Pitch Music", status(activity));
        assertEquals(R.raw.sound_ishigh_any_1dr, shadowOf(activity.mediaPlayer).getSourceResId());

        // A call in a state the player refuses throws, as it does on the device.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Under ASSERT behavior, stopping must not call the player in a state it refuses, or the
        // test throws here.
        activity.btnstop.performClick();
        assertEquals("Playing Stopped", status(activity));
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.btnstop.getVisibility());
        // Only the player of the last sound is kept; each one before it is released.
        for (ShadowMediaPlayer earlier : players.subList(0, players.size() - 1)) {
            // END is the state a released player reaches.
            assertEquals(ShadowMediaPlayer.State.END, earlier.getState());
        }

        activity.btn_range.performClick();
        assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedDeviceBecomesTheUsersAndOpensThePlayPath() {
        BluetoothDevice earpiece = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("08:A3:0B:12:34:56");
        shadowOf(earpiece).setName("OX Earpiece");
        // Exactly one bonded device, so the list should show exactly one row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(earpiece));
        headsetConnected(true);
        Findmydeviceactivity findMyDevice = findMyDevice(0);
        findMyDevice.btnplay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_alread_have_device).performClick();
        Intent deviceList = shadowOf(findMyDevice).getNextStartedActivity();
        // Built from the intent the dialog started, as the system would open it.
        AvailableDevicesActivity devices = Robolectric.buildActivity(AvailableDevicesActivity.class, deviceList).setup().get();
        ListView list = devices.findViewById(R.id.available_devices_list);
        // Forces the ListView to create its row views so that they can be counted and read.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("OX Earpiece", ((TextView) list.getChildAt(0).findViewById(R.id.bt_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        // The click must store flag 1 together with the device's address and name.
        assertEquals(1, userDetails.getInt("isUsedObveVexOx", 0));
        assertEquals("08:A3:0B:12:34:56", userDetails.getString("isUsedObveVexOxMac", null));
        assertEquals("OX Earpiece", userDetails.getString("isUsedObveVexOxName", null));
        assertTrue(devices.isFinishing());

        Intent fresh = shadowOf(devices).getNextStartedActivity();
        assertEquals(Findmydeviceactivity.class.getName(), fresh.getComponent().getClassName());
        // CLEAR_TOP makes the new screen replace any find-my-device screen already below it.
        assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The fresh screen plays at once, which shows it read the flag just saved.
        playsHighPitchSound(Robolectric.buildActivity(Findmydeviceactivity.class, fresh).setup().get());
    }

    @Test
    public void connectionChangesShowTheConnectedDevicesAndTheClientsCloseWithTheScreen() throws Exception {
        BluetoothDevice earpiece = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("08:A3:0B:12:34:56");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(earpiece));
        headsetConnected(true);
        userDetails.edit().putInt("isUsedObveVexOx", 1).commit();
        ActivityController<Findmydeviceactivity> screen = Robolectric.buildActivity(Findmydeviceactivity.class).setup();
        // The screen is expected to have opened a GATT client to the bonded device during setup;
        // get(0) fails if it has not.
        BluetoothGatt gatt = shadowOf(earpiece).getBluetoothGatts().get(0);
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // Makes the manager list the earpiece among connected GATT devices, which the screen can
        // then show.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, earpiece);

        // The system reports the change on a thread of its own.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception thrown on this thread would otherwise end with the thread unseen, so it is
        // caught and asserted on afterwards.
        Thread binder = new Thread(() -> {
            try {
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        binder.start();
        binder.join();
        assertNull(failure.get());
        // Runs whatever the callback posted to the main thread before the status is checked.
        ShadowLooper.idleMainLooper();
        // The status must name the connected device, here checked by the last bytes of its
        // address.
        assertTrue(status(screen.get()).contains("34:56"));

        screen.destroy();
        // Destroying the screen must close its GATT client.
        assertTrue(shadowOf(gatt).isClosed());
    }
}
