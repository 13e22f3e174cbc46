/*
 * Holds a room record like the fetch-room item, with MessageChatItem entries as its chat. It has
 * no room description, and its only setter is for the room name; every other field can only be
 * read.
 */
package com.obvevex.ox.MultiChat.Multichat.Model.MessageModel;

import java.util.List;

public class Data{

	private List<String> activeParticipants;

	private String admin;

	private List<MessageChatItem> chat;

	private String createdAt;

	private String id;

	private List<String> participants;

	private String roomId;

	private String startTime;

	private String updatedAt;

	private int v;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	/**
	 * Java does not care that this field is declared below its accessors, so the getter and setter
	 * above still use it.
	 */
	private String roomName;

	public List<String> getActiveParticipants(){
		return activeParticipants;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public List<MessageChatItem> getChat(){
		return chat;
	}

	public int getV(){
		return v;
	}

	public String getAdmin(){
		return admin;
	}

	public String getStartTime(){
		return startTime;
	}

	public String getId(){
		return id;
	}

	public String getRoomId(){
		return roomId;
	}

	public List<String> getParticipants(){
		return participants;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}
}
