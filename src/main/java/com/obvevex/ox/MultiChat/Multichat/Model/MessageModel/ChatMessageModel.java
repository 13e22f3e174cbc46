package com.obvevex.ox.MultiChat.Multichat.Model.MessageModel;

/**
 * Reply of api/fetch/roomchat: one room with its messages.
 */
public class ChatMessageModel {

	private Data data;

	public Data getData(){
		return data;
	}
}
