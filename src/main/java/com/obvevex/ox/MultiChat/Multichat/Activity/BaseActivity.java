/*
 * Every activity that extends this class registers logging listeners for the socket's connect,
 * connect_error and disconnect events on the shared SocketManager instance, then asks it to
 * connect each time the activity starts. A back press disconnects that shared socket after the
 * normal back handling, so a subclass that overrides onBackPressed and calls super also
 * disconnects. The listeners only write log lines and do not touch any other state.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.ox.MultiChat.Multichat.Socket.SocketManager;

import io.socket.emitter.Emitter;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Listeners are registered before connect() so that a connect or connect_error event raised by
     * the connection attempt already has a handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SocketManager.getInstance().listenOn("connect", onConnect);
        SocketManager.getInstance().listenOn("connect_error", onConnectionError);
        SocketManager.getInstance().listenOn("disconnect", onDisconnect);
        SocketManager.getInstance().connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SocketService#onDestroy");

    }

    @Override
    public void onBackPressed() {
        // The framework's back handling runs first, and the disconnect follows.
        super.onBackPressed();
        SocketManager.getInstance().disconnect();
        Log.d(TAG, "SocketService#onBackPressed");
    }

    /**
     * Each of the three listeners only logs, so a failed connection leaves no trace other than a
     * log line.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "SocketService#onConnect");
        }
    };
    private Emitter.Listener onConnectionError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "SocketService # onConnectionError");
        }
    };
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Log.d(TAG, "SocketService # onDisconnect");

        }
    };
}
