/*
 * Plays high-pitched sounds through a connected Bluetooth headset, gated on a stored preference
 * flag and on a headset being connected. onCreate wires the buttons and opens a GATT client to
 * each bonded device, whose callback writes the connected-device list into txtupdates. A play
 * click checks the headset profile and requests a headset proxy; serviceListener then records a
 * matching headset's address and name in the "UserDetails" preferences. playsound, playdiffaudio
 * and the stop button share the one mediaPlayer field, and each new sound releases the previous
 * player first. onDestroy undoes what onCreate set up: the receiver, the GATT handles and the
 * player.
 */
package com.obvevex.ox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bugfender.sdk.Bugfender;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity state lives in plain fields that the button listeners and Bluetooth callbacks read and
 * write directly, so every change to them happens through the listeners set up in onCreate.
 */
public class Findmydeviceactivity extends AppCompatActivity {
    boolean streamMusic = false;
    MediaPlayer mediaPlayer;
    Button btnplay, btnstop, btntry, btn_range;
    AudioManager mAudioManager;
    private BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Loaded once from the "isUsedObveVexOx" preference in onCreate, with 0 when the key is
     * absent.
     */
    private int usedObveVexOx;
    MediaPlayer mp2, mp3;
    private static final String TAG = "Find My Device ";
    /**
     * Written both by the play click and by serviceListener.onServiceConnected, so its value at
     * any moment depends on which of those ran last.
     */
    boolean deviceConnect;
    /**
     * Only sharedPreferences (the "UserDetails" file) is edited here, through editor, which
     * serviceListener uses to store the matched headset.
     */
    SharedPreferences sharedPreferences, sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Holds the address of the last device seen in onServiceConnected, whether or not it matched.
     */
    public String address;
    /**
     * Filled with one handle per bonded device in onCreate and walked in onDestroy to close each.
     */
    final ArrayList<BluetoothGatt> gattClients = new ArrayList<>();
    ProgressBar my_progressBar;
    TextView txtupdates;
    // Tone generation buffers (40 s at 90 kHz, 16-bit samples)
    private final int duration = 40;
    private final int sampleRate = 90000;
    private final int numSamples = duration * sampleRate;
    private final double[] sample = new double[numSamples];
    private final double freqOfTone = 6500.0;
    private final byte[] generatedSnd = new byte[2 * numSamples];
    Handler handler = new Handler();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only logs while this activity
     * exists.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Short.MIN_VALUE is logged when the broadcast carries no RSSI extra.
                int mRssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                Log.d("RSSI", mRssi + deviceName);
            }
        }
    };

    /**
     * Order matters here: views are looked up before any listener or Bluetooth callback can touch
     * them, and the stop, progress and try buttons start hidden until a sound is played.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findmydeviceactivity);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
        sharedPref = getApplicationContext().getSharedPreferences("only_one_time", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        usedObveVexOx = sharedPreferences.getInt("isUsedObveVexOx", 0);
        btnplay = findViewById(R.id.btn_playsound);
        btntry = findViewById(R.id.btn_diffsong);
        btnstop = findViewById(R.id.btn_stop);
        btn_range = findViewById(R.id.btn_range);
        btnstop.setVisibility(View.GONE);
        my_progressBar = findViewById(R.id.my_progressBar);
        my_progressBar.setVisibility(View.GONE);
        btntry.setVisibility(View.GONE);
        txtupdates = findViewById(R.id.txtupdates);
        txtupdates.setText("");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() is asynchronous, so getBondedDevices below may run before the adapter has
        // finished turning on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        Set<BluetoothDevice> mPairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bt : mPairedDevices) {
            // autoConnect true lets the connection be made whenever the bonded device becomes
            // available, instead of one direct attempt. The handles are kept to be closed in
            // onDestroy.
            BluetoothGatt bluetoothGatt = bt.connectGatt(this, true, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    // Shows the currently connected devices after every connection change. The
                    // callback runs on a Bluetooth thread, so the text is set on the UI thread.
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    runOnUiThread(() -> txtupdates.setText("" + bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)));
                }
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    Log.d("BluetoothRssi", "" + rssi);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d("BluetoothRssi", String.format("BluetoothGat ReadRssi[%d]", rssi));
                    }
                }
            });
            gattClients.add(bluetoothGatt);
        }

        // The range button only shows a toast.
        btn_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Findmydeviceactivity.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
            }
        });

        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                streamMusic = true;
                // Only a HEADSET profile in STATE_CONNECTED counts; a powered adapter with no
                // headset takes the else branch.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                        && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    // The proxy arrives later in serviceListener, which may rewrite deviceConnect;
                    // this click proceeds with the true set on the next line.
                    mBluetoothAdapter.getProfileProxy(Findmydeviceactivity.this, serviceListener, BluetoothProfile.HEADSET);
                    deviceConnect = true;
                } else {
                    Bugfender.d(TAG, "No headset Connected");
                    deviceConnect = false;
                }
                // usedObveVexOx is read once in onCreate. Only the value 1 takes the play path, and
                // any other value, including the default 0, shows the get-a-device dialog. A
                // change to the preference is not seen until the activity is created again.
                if (usedObveVexOx == 1) {
                    if (deviceConnect) {
                        // A freshly created player has not been started, so this check always
                        // passes. playsound() then releases it and assigns its own player to
                        // mediaPlayer. The player of an earlier sound is released first.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create(Findmydeviceactivity.this, R.raw.high_pitch_sms);
                        if (!mediaPlayer.isPlaying()) {
                            playsound();
                            btnstop.setVisibility(View.VISIBLE);
                            my_progressBar.setVisibility(View.VISIBLE);
                            // Flag 0 changes the music stream volume without showing the system
                            // volume UI.
                            AudioManager amanager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);

                        }
                    } else {
                        // Reached when the flag is 1 but no headset is connected; the dialog hides
                        // the already-have-device text and offers a shortcut to Bluetooth
                        // settings.
                        final Dialog dialog = new Dialog(Findmydeviceactivity.this);
                        dialog.setContentView(R.layout.custom_no_we_hear_device_dialog);
                        dialog.setTitle("Custom Dialog");
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        ImageView cancelButton = dialog.findViewById(R.id.btn_cancel_dialog);
                        TextView txt_get_your_ox = dialog.findViewById(R.id.txt_get_your_ox);
                        TextView txt_alread_have_device = dialog.findViewById(R.id.txt_alread_have_device);
                        txt_alread_have_device.setVisibility(View.GONE);
                        txt_get_your_ox.setText(" Connect Device");
                        TextView txt_desc2 = dialog.findViewById(R.id.tv_desc2);
                        txt_desc2.setText("Your Device is not connected");
                        txt_get_your_ox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(i);
                            }
                        });
                        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Reached for any flag other than 1: the same dialog layout is used, this time
                    // with a link to the device list screen and to an external web page.
                    final Dialog dialog = new Dialog(Findmydeviceactivity.this);
                    dialog.setContentView(R.layout.custom_no_we_hear_device_dialog);
                    dialog.setTitle("Custom Dialog");
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    ImageView cancelButton = dialog.findViewById(R.id.btn_cancel_dialog);
                    TextView txt_get_your_ox = dialog.findViewById(R.id.txt_get_your_ox);
                    TextView txt_alread_have_device = dialog.findViewById(R.id.txt_alread_have_device);
                    txt_alread_have_device.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens AvailableDevicesActivity on top of this screen, which stays on
                            // the back stack.
                            startActivity(new Intent(Findmydeviceactivity.this, AvailableDevicesActivity.class));
                        }
                    });
                    txt_get_your_ox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opened with ACTION_VIEW, so whatever app handles web links shows the
                            // page.
                            Uri uri = Uri.parse("https://www.earpiece-shop.example/");
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                    });
                    cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Only visible after playsound's delayed runnable has made it visible, so a player already
        // exists when playdiffaudio releases it.
        btntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                streamMusic = true;
                playdiffaudio();
                btnstop.setVisibility(View.VISIBLE);
                my_progressBar.setVisibility(View.VISIBLE);
            }
        });
        // The stop button is shown only after a play path has assigned mediaPlayer. reset returns
        // that player to idle, and the next play path releases it before creating a new one.
        btnstop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                streamMusic = false;
                mediaPlayer.stop();
                mediaPlayer.reset();
                txtupdates.setText("Playing Stopped");
                btnstop.setVisibility(View.GONE);
                my_progressBar.setVisibility(View.GONE);
            }
        });

    } // onCreate ends

    /**
     * Shows a two-item chooser; the item index picks the sound resource, 0 for the beep and 1 for
     * the music. Dismissing without a choice leaves the current player untouched.
     */
    private void playdiffaudio() {
        final String[] option = {"High Pitch Beep", "High Pitch Music"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Findmydeviceactivity.this, R.style.MyDialogTheme);
        builder.setTitle("Select Audio ");
        // Cancelable, so back or an outside tap closes the list without calling the item listener.
        builder.setCancelable(true);

        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sound played before is released, so only the chosen one plays.
                mediaPlayer.release();
                switch (which) {
                    case 0:
                        mediaPlayer = MediaPlayer.create(Findmydeviceactivity.this, R.raw.high_pitched);
                        mediaPlayer.start();
                        // Looping is switched off after start, so each choice plays its resource
                        // once.
                        mediaPlayer.setLooping(false);
                        mediaPlayer.setVolume(0.99f, 0.99f);
                        txtupdates.setText("Playing High Pitch Beep");

                        break;
                    case 1:
                        mediaPlayer = MediaPlayer.create(Findmydeviceactivity.this, R.raw.sound_ishigh_any_1dr);
                        mediaPlayer.setVolume(0.99f, 0.99f);
                        mediaPlayer.start();
                        mediaPlayer.setLooping(false);
                        txtupdates.setText("Playing High Pitch Music");

                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Replaces whatever player is in mediaPlayer with a fresh one for the same resource and starts
     * it once. The caller must have assigned mediaPlayer first, since it is released here without
     * a null check.
     */
    private void playsound() {
        txtupdates.setText("Playing High Pitch Audio...");
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.high_pitch_sms);
        mediaPlayer.setVolume(0.99f, 0.99f);

        mediaPlayer.start();
        mediaPlayer.setLooping(false);
        Handler handler = new Handler();
        // After 10000 ms the status text changes, the try-another button appears and the progress
        // bar hides. This runs on the timer alone, whether the sound is still playing or was
        // stopped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtupdates.setText("Audio Played Succesfully ");
                btntry.setVisibility(View.VISIBLE);
                my_progressBar.setVisibility(View.GONE);
            }
        }, 10000);

    }
    /**
     * Stops the sound and resets the buttons only when a player exists and is playing, then
     * finishes; releasing the player is left to onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                txtupdates.setText("Playing Stopped");
                btnstop.setVisibility(View.GONE);
                my_progressBar.setVisibility(View.GONE);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so the two calls stay in one-to-one
        // pairs.
        unregisterReceiver(deviceFoundReceiver);
        // Every GATT handle opened with autoConnect in onCreate is closed here; otherwise the
        // pending connections would outlive the activity.
        for (BluetoothGatt gatt : gattClients) {
            gatt.close();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Receives the HEADSET proxy requested by the play click. It decides whether a connected
     * headset is one of the accepted ones and remembers it in preferences.
     */
    BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // With no connected devices the loop does not run, and deviceConnect keeps the value
            // the click set.
            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                address = device.getAddress();
                Log.d(TAG, "onServiceConnected: " + address);
                // Each connected headset overwrites address and deviceConnect, so after the loop
                // they reflect the last device listed. The address must start with one of the
                // fixed fragments.
                deviceConnect = address.startsWith("11:11:22") || address.startsWith("08:A3:0B") || address.startsWith("04:AA:00") || address.startsWith("A2:F6:BB:A8:D2:DA") || address.startsWith("5C:EB:68");
                if (deviceConnect) {
                    // Only a matching headset is stored. apply writes asynchronously, and a later
                    // match overwrites the same two keys.
                    editor.putString("isUsedObveVexOxMac", address);
                    editor.putString("isUsedObveVexOxName",device.getName());
                    editor.apply();
                }
            }
            // The proxy is closed right after use; each play click requests a new one.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        // Nothing is done on disconnect, because the proxy is already closed in
        // onServiceConnected.
        @Override
        public void onServiceDisconnected(int profile) {
        }
    };
}
