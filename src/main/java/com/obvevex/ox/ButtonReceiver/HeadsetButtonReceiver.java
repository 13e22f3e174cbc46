package com.obvevex.ox.ButtonReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

// this contain the a boardcast recievver to rceived Bluetooth media button press acation
public class HeadsetButtonReceiver extends BroadcastReceiver {

    /**
     * Only MEDIA_BUTTON intents are acted on; any other action ends with a toast and a return.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("tag", "Here");

        // A null action, missing extras or missing key event throws NullPointerException, which
        // the catch turns into a toast.
        try {
            String action = intent.getAction();
            Log.i("tag", "Here: " + action);
            // Check if the action is a media button press
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {


                // Check if the device is running Android 12 or higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    // Display a toast message indicating that the device is running Android 12 or higher
                    Toast.makeText(context, "Android 12", Toast.LENGTH_SHORT).show();
                } else {

                    // Code to execute on devices running lower than Android 12
                    KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    // Each press arrives as a down and an up event; only the down is handled so
                    // one press shows one toast.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return;
                    // Check if the key event is a media play or pause
                    switch (keyEvent.getKeyCode()) {
                        // Play, pause and the play/pause toggle share one branch; other key codes
                        // leave the switch with no effect.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                            Toast.makeText(context, "Android 11", Toast.LENGTH_SHORT).show();
                            // Display a toast message indicating that the device is running Android 11 or lower has pressed button Bluetooth
                            break;
                    }


                }
            }

            // A handled media button also reaches this check; only other actions stop here.
            if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                Toast.makeText(context, "translateNoMediaFound", Toast.LENGTH_SHORT).show();
                return;
            }
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        } catch (NullPointerException e) {
            Toast.makeText(context, "translateNoMediaBtnFound", Toast.LENGTH_SHORT).show();
            return;
        }
    }

}
