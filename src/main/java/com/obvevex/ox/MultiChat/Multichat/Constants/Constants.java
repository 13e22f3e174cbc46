/*
 * Holds shared string constants: a base URL ending in a slash, two relative api paths, the names
 * join_room, connectedToRoom and message, and a Content-Type header written as one name:value
 * string.
 */
package com.obvevex.ox.MultiChat.Multichat.Constants;

public class Constants {
    public static final String URL = "https://chat-backend.example/";
    public static final String FETCH_ROOM = "api/fetch/room";
    public static final String ROOM_CHAT = "api/fetch/roomchat";
    public static final String JOINROOM= "join_room";
    public static final String CONNECTED_TO_ROOM="connectedToRoom";
    public static final String MESSAGE = "message";
    public static final String CONTENT_TYPE = "Content-Type:application/json";
    
}
