/*
 * Plain data holder for one chat row, with twelve string fields for a room, the sending user, the
 * receiver, the message and its translation, languages and timestamps. It is filled either through
 * the twelve-argument constructor or through the no-arg constructor plus setters. LiveChatAdapter
 * reads it, picking a layout from receiverID and formatting messageTime.
 */
package com.obvevex.ox.MultiChat.Multichat.Model;

public class FetchDataFromSQLModel {
    /**
     * Fields have package access, so classes in this package can read them without getters; all
     * start as null.
     */
    String createRoomTime,userName,userId,roomId,roomName,userMessage,userLang,receiverName,translatedMessage,receiverLang,messageTime,receiverID;

    /**
     * Argument order differs from field order: receiverID is the ninth argument and
     * translatedMessage the tenth, so positional callers must follow this signature, not the field
     * list.
     */
    public FetchDataFromSQLModel(String createRoomTime, String userName, String userId, String roomId, String roomName, String userMessage, String userLang, String receiverName, String receiverID, String translatedMessage, String receiverLang, String messageTime) {
        this.createRoomTime = createRoomTime;
        this.userName = userName;
        this.userId = userId;
        this.roomId = roomId;
        this.roomName = roomName;
        this.userMessage = userMessage;
        this.userLang = userLang;
        this.receiverName = receiverName;
        this.translatedMessage = translatedMessage;
        this.receiverLang = receiverLang;
        this.messageTime = messageTime;
        this.receiverID = receiverID;

    }

    /**
     * Leaves every field null; a row built this way with no setReceiverID call is shown by
     * LiveChatAdapter in its receiver layout, because a null receiverID never equals the phone
     * number.
     */
    public FetchDataFromSQLModel() {
    }

    public String getRoomId() {
        return roomId;
    }
    public String getRoomName() {
        return roomName;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }


    public String getCreateRoomTime() {
        return createRoomTime;
    }

    public void setCreateRoomTime(String createRoomTime) {
        this.createRoomTime = createRoomTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the same field as getRoomId; getRoomName1 likewise mirrors getRoomName.
     */
    public String getRoomId1() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName1() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getUserLang() {
        return userLang;
    }

    public void setUserLang(String userLang) {
        this.userLang = userLang;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }



    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    public String getReceiverLang() {
        return receiverLang;
    }

    public void setReceiverLang(String receiverLang) {
        this.receiverLang = receiverLang;
    }

    /**
     * LiveChatAdapter expects this in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and gets null back
     * from its formatter when it does not parse.
     */
    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }




}
