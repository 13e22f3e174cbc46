/*
 * Declares two Retrofit GET calls that share the content-type header: one fetches a room's chat by
 * roomId, the other fetches rooms for a userId.
 */
package com.obvevex.ox.MultiChat.Multichat.Network;

import com.obvevex.ox.MultiChat.Multichat.Constants.Constants;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel.FetchRoomModel;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.ChatMessageModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiServices {
    @Headers(Constants.CONTENT_TYPE)
    @GET(Constants.ROOM_CHAT)
    Call<ChatMessageModel> getChatInfo(@Query("roomId") String roomId);
    /**
     * Only builds a Call; nothing is sent until it is executed or enqueued.
     */
    @Headers(Constants.CONTENT_TYPE)
    @GET(Constants.FETCH_ROOM)
    Call<FetchRoomModel> getRoomInfo(@Query("userId") String userId);
}
