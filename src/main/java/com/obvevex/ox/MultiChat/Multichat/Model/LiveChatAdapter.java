/*
 * Shows a list of chat rows in a RecyclerView using two layouts, chosen per row by comparing the
 * phone number passed at construction with the row's receiverID. Binding fills the message text
 * and a time string from getISTFromUTC, adds the receiver name in the second layout, and wires a
 * speak icon that reads the row's userMessage aloud in its userLang. One TextToSpeech field is
 * shared by all rows and replaced on each tap. The list is stored as given, so callers that change
 * it must notify the adapter for rows to update.
 */
package com.obvevex.ox.MultiChat.Multichat.Model;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declared with the raw Adapter type, so onBindViewHolder receives the base ViewHolder and must
 * cast it after checking its class.
 */
public class LiveChatAdapter extends RecyclerView.Adapter{


    /**
     * Only SENDER_VIEW_TYPE is tested in onCreateViewHolder; any other value inflates the receiver
     * layout.
     */
    int SENDER_VIEW_TYPE=1;
    int RECEIVER_VIEW_TYPE=2;
    TextToSpeech textToSpeech;
    Context context;
    List<FetchDataFromSQLModel> liveChatModelList;

    String phoneNum;
    /**
     * phoneNum must not be null, because getItemViewType calls equals on it for every row.
     */
    public LiveChatAdapter(Context context, List<FetchDataFromSQLModel> chtModelList, String phoneNum) {
        this.context = context;
       this.liveChatModelList=chtModelList;
        this.phoneNum=phoneNum;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==SENDER_VIEW_TYPE){
            View view = LayoutInflater.from(context).inflate(R.layout.sender_multi_chat_layout,parent,false);
            return new senderViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.receiver_multi_chat_layout,parent,false);
            return new receiverViewHolder(view);

        }

    }


    @Override
    public int getItemViewType(int position) {
        FetchDataFromSQLModel message = liveChatModelList.get(position);
        Log.d("DEBUG", "TEMP_DEBUG: "+phoneNum+" userID : " + message.getUserId()+"         "+ phoneNum);
        // Messages addressed to this phone number use the sender layout
        if(phoneNum.equals (message.getReceiverID())){
            // A null receiverID never equals phoneNum, so such rows fall to RECEIVER_VIEW_TYPE.
            return SENDER_VIEW_TYPE;
        }
        else {
            return RECEIVER_VIEW_TYPE;
        }
    }
    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FetchDataFromSQLModel chatItem = liveChatModelList.get(position);

        Log.d("TAG", "onBindViewHolder:2 "+chatItem.getReceiverName());
        if (!liveChatModelList.isEmpty()) {
            // The holder's class matches the row's view type because onCreateViewHolder creates
            // exactly one holder class per type.
            if(holder.getClass()== senderViewHolder.class){
                senderViewHolder viewHolder = (senderViewHolder)holder;
                viewHolder.senderMessage.setText(chatItem.getUserMessage());
                viewHolder.senderMesTime.setText(getISTFromUTC(chatItem.getMessageTime()));
                // The listener is set on every bind and captures this row's chatItem, so a
                // recycled holder speaks the row it now shows, not the one it showed before.
                viewHolder.senderSpeakBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        speakMessage(chatItem.getUserMessage(),chatItem.getUserLang());
                    }
                });

            }else{
                receiverViewHolder viewHolder = (receiverViewHolder)holder;
                viewHolder.receiverMessage.setText(chatItem.getUserMessage());
                viewHolder.receiverMesTime.setText(getISTFromUTC(chatItem.getMessageTime()));
                // Only this layout shows receiverName; both branches speak userMessage in
                // userLang.
                viewHolder.receiverName.setText(chatItem.getReceiverName());
                viewHolder.receiverSpeakBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        speakMessage(chatItem.getUserMessage(),chatItem.getUserLang());
                    }
                });
            }


        }
    }

    /**
     * Builds a new engine on every tap, after shutting down the one before, and speech starts only
     * once onInit runs; QUEUE_FLUSH drops anything that instance had queued.
     */
    private void speakMessage(String userMessage, String languageTag) {
        Log.d(TAG, "speakMessage:userMessage "+userMessage + " ILCT "+languageTag);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status) {
                // languageTag is read as a BCP 47 tag; for example "hi-IN" gives the Hindi, India
                // locale.
                textToSpeech.setLanguage(Locale.forLanguageTag(languageTag));
                textToSpeech.speak(userMessage, TextToSpeech.QUEUE_FLUSH, null);
            }

        });
    }

    @Override
    public int getItemCount() {
        return liveChatModelList.size();
    }


    /**
     * Holds the three views of sender_multi_chat_layout, looked up once when the holder is
     * created.
     */
    public class senderViewHolder extends RecyclerView.ViewHolder{
        TextView senderMessage;

        TextView senderMesTime;
        ImageView senderSpeakBtn;

        public senderViewHolder(View itemView){
            super(itemView);
            senderMesTime=itemView.findViewById(R.id.sender_mes_time_multi_chat);
            senderMessage=itemView.findViewById(R.id.sender_message_multi_chat);
            senderSpeakBtn=itemView.findViewById(R.id.sender_message_speak_btn);

        }
    }
    public class receiverViewHolder extends RecyclerView.ViewHolder{
        TextView receiverName,receiverMessage;
        TextView receiverMesTime;
        ImageView receiverSpeakBtn;

        public receiverViewHolder(View itemView){
            super(itemView);
            receiverMesTime=itemView.findViewById(R.id.receiver_mes_time_multi_chat);
            receiverMessage=itemView.findViewById(R.id.receiver_message_multi_chat);
            receiverName=itemView.findViewById(R.id.receive_name_multi_chat);
            receiverSpeakBtn=itemView.findViewById(R.id.receiver_message_speak_btn);

        }
    }
    /**
     * Converts a UTC timestamp to Asia/Kolkata time (UTC+5:30) and returns either the time or the
     * date. For example 18:45:00.000Z becomes 12:15 AM on the next calendar day in IST; that is
     * shown as "12:15 AM" when the today test passes, and as dd/MM/yyyy for any other day, earlier
     * or later. Returns null when the input does not parse.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getISTFromUTC(String utcTime) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Input must match the pattern exactly, including the literal T, three fraction digits
            // and the trailing Z; a value ending in ss followed directly by Z throws
            // ParseException, and the method returns null.
            Date date = utcFormat.parse(utcTime);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            String istTime = dateFormat.format(date);
            Calendar todayCalendar = Calendar.getInstance();
            Calendar utcDateCalendar = Calendar.getInstance();
            // Parsing the IST string back yields the same instant minus its milliseconds, but this
            // Calendar, like todayCalendar, uses the device's default zone, so the today test
            // compares days in that zone while the returned text is in IST.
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
