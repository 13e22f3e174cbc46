/*
 * Holds one chat room record: ids, admin, participant lists, chat items, timestamp strings and an
 * integer v. Most fields have only getters. Only the room name, the room description and the
 * update time can be replaced through setters, so every other field stays null or zero unless it
 * is filled some other way.
 */
package com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel;

import java.util.List;

public class DataItem{

	/**
	 * The getters hand back this list itself, not a copy, so a caller's changes show up in this
	 * object.
	 */
	private List<String> activeParticipants;

	private String admin;

	private List<ChatItem> chat;

	private String createdAt;

	private String id;

	private List<String> participants;

	private String roomDescription;

	private String roomId;

	private String roomName;

	private String startTime;

	private String updatedAt;

	private int v;

	public String getRoomName(){
		return roomName;
	}

	public String getRoomDescription() {
		return roomDescription;
	}

	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public List<String> getActiveParticipants(){
		return activeParticipants;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	/**
	 * Changing this leaves createdAt as it was; neither timestamp is parsed or checked for format.
	 */
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List<ChatItem> getChat(){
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
