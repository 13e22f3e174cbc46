package com.obvevex.ox;

import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Another member of a room on the stub chat server, with a socket of its own.
 */
public class ChatMember implements AutoCloseable {
    /**
     * chat.url must be set before construction; with no property, URI.create gets null and throws.
     */
    private final Socket socket = IO.socket(URI.create(System.getProperty("chat.url")));
    /**
     * The socket thread adds entries while the test thread reads them, so a copy-on-write list is
     * used.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public ChatMember() {
        // The listener is registered before connecting so that no early message is missed.
        socket.on("message", args -> received.add((JSONObject) args[0]));
        socket.connect();
    }

    /** Emits the event with the given keys and values and returns the server's ack. */
    public JSONObject emit(String event, String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        // Arguments are read as key, value pairs: emit("e", "a", "1", "b", "2") sends
        // {"a":"1","b":"2"}, and an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        CountDownLatch acked = new CountDownLatch(1);
        AtomicReference<JSONObject> ack = new AtomicReference<>();
        socket.emit(event, data, (io.socket.client.Ack) args -> {
            ack.set((JSONObject) args[0]);
            acked.countDown();
        });
        // Waits at most 10 seconds for the ack, then fails the test rather than hanging it.
        if (!acked.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("no ack for " + event);
        }
        return ack.get();
    }

    public void join(String roomId, String userId, String userName, String roomName, String roomDescription) throws Exception {
        emit("join_room", "roomId", roomId, "userId", userId, "userName", userName, "roomName", roomName, "roomDescription", roomDescription);
    }

    public void say(String roomId, String userId, String userName, String message, String language) throws Exception {
        emit("message", "roomId", roomId, "userId", userId, "userName", userName, "message", message, "language", language);
    }

    @Override
    public void close() {
        socket.disconnect();
        socket.close();
    }
}
