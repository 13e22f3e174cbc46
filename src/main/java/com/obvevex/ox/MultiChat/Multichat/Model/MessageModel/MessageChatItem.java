/*
 * Holds one chat message as five strings set once in the constructor. Only time, user id and
 * message can be read back.
 */
package com.obvevex.ox.MultiChat.Multichat.Model.MessageModel;

/**
 * One message of a room; time is UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class MessageChatItem {

	private String language;

	private String message;

	private String userName;

	private String userId;

	private String time;

	public MessageChatItem(String language, String message, String userName, String userId, String time) {
		this.language = language;
		this.message = message;
		this.userName = userName;
		this.userId = userId;
		this.time = time;
	}

	public String getTime(){
		return time;
	}

	public String getUserId(){
		return userId;
	}

	public String getMessage(){
		return message;
	}
}
