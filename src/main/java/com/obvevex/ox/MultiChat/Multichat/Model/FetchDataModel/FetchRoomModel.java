package com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel;

import java.util.List;

/**
 * Reply of api/fetch/room: the rooms of one user.
 */
public class FetchRoomModel {

	private List<DataItem> data;

	public List<DataItem> getData(){
		return data;
	}
}
