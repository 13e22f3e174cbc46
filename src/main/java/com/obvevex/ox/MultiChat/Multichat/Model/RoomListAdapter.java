/*
 * Shows one history_list row per room from a DataItem list, filling in the name, the id and a time
 * string made from updatedAt. A tap on the row passes the room's id, name and description to the
 * static StartMultiChatActivity.continueConversation. A tap on the download icon passes the id to
 * the static StartMultiChatActivity.getChats. The list is stored as given, so changes need an
 * adapter notify call to show.
 */
package com.obvevex.ox.MultiChat.Multichat.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.MultiChat.Multichat.Activity.StartMultiChatActivity;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel.DataItem;
import com.obvevex.ox.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.ViewHolder>{

    Context context;
    List<DataItem> roomList;
    boolean isVisible = false;
    public RoomListAdapter(Context context, List<DataItem> roomList) {
        this.context = context;
        this.roomList = roomList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataItem item = roomList.get(position);
        item.getChat();


            holder.roomName.setText(item.getRoomName());
            holder.roomID.setText(item.getRoomId());
            Log.d("ROOM", "onClick: room Description in holder"+item.getRoomDescription());






            // getISTFromUTC returns null when updatedAt does not match
            // yyyy-MM-dd'T'HH:mm:ss.SSS'Z', and the row then gets null as its time text.
            holder.chatTestTime.setText(getISTFromUTC(item.getUpdatedAt()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is reset on each bind and captures this row's item, so recycled
                    // rows act on the room they now show.
                    StartMultiChatActivity.continueConversation(item.getRoomId(),item.getRoomName(),item.getRoomDescription());
                }
            });
            // The download icon exports this room's chat from the server to a text file.
            holder.downloadChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartMultiChatActivity.getChats(item.getRoomId());
                }
            });

        }




    @Override
    public int getItemCount() {
        return roomList.size();
    }

    /**
     * Looks up the four views that onBindViewHolder fills from history_list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView roomName, roomID, chatTestTime;
        Button continueConversation, showConversation;
        ImageView downloadChat;
        public ViewHolder(View itemView) {
            super(itemView);
            roomName = itemView.findViewById(R.id.roomIdName);
            roomID = itemView.findViewById(R.id.roomId);
            chatTestTime = itemView.findViewById(R.id.chatTestTime);
            downloadChat = itemView.findViewById(R.id.downloadChat);
        }
    }
    /**
     * Same conversion as LiveChatAdapter.getISTFromUTC, kept as a separate copy, so a change to
     * one does not reach the other. The today test uses the device's default zone while the output
     * is in Asia/Kolkata. For example 18:45:00.000Z is formatted as 12:15 AM of the next IST day;
     * it is shown as that time only if the device's calendar puts the instant on today, and
     * otherwise as dd/MM/yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getISTFromUTC(String utcTime) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(utcTime);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            String istTime = dateFormat.format(date);
            Calendar todayCalendar = Calendar.getInstance();
            Calendar utcDateCalendar = Calendar.getInstance();
            utcDateCalendar.setTime(dateFormat.parse(istTime));
            if (todayCalendar.get(Calendar.YEAR) == utcDateCalendar.get(Calendar.YEAR) &&
                    todayCalendar.get(Calendar.DAY_OF_YEAR) == utcDateCalendar.get(Calendar.DAY_OF_YEAR)) {
                // If date is today, display only time
                dateFormat.applyPattern("hh:mm a");
                return dateFormat.format(date);
            } else {
                // If date is before today, display date
                dateFormat.applyPattern("dd/MM/yyyy");
                return dateFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
