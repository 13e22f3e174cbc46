package com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel;

/**
 * One message of a room as api/fetch/room lists it.
 */
public class ChatItem{

	private String language;

	private String message;

	private String userName;

	private String userId;

	private String time;
}
