package com.obvevex.ox.MultiChat.Multichat.Socket;

import com.obvevex.ox.MultiChat.Multichat.Constants.Constants;

import java.net.URI;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * The one socket.io connection to the chat server (the system property chat.url, when set,
 * points it at another server than Constants.URL). Each event has one listener: a new one
 * replaces the last, so a screen opened again does not handle events twice.
 */
public class SocketManager {
    private static SocketManager instance;
    private final Socket socket;

    private SocketManager() {
        socket = IO.socket(URI.create(System.getProperty("chat.url", Constants.URL)));
    }

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public void listenOn(String event, Emitter.Listener listener) {
        socket.off(event);
        socket.on(event, listener);
    }

    /** Removes the listener if it is still the one for the event. */
    public void listenOff(String event, Emitter.Listener listener) {
        socket.off(event, listener);
    }

    /** Emits before the connection is up are sent once it is. */
    public void emitEvent(String event, JSONObject data, Ack ack) {
        socket.emit(event, data, ack);
    }
}
