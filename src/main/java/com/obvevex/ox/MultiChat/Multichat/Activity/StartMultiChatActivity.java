/*
 * Lists the user's chat rooms from a REST service, newest first, and lets the user create a room
 * (with a shareable QR code), join one, continue one over a socket, or save a room's messages to a
 * text file. onCreate reads the user's name, number and language from shared preferences, builds a
 * room id, and calls getRooms, whose callback fills dataItems and calls setRecyclerView. Static
 * fields (context, name, number, startMultiChatActivity) are set in onCreate and read by the
 * static methods getChats, continueConversation and writeToFile, so an instance must have been
 * created before those are called. Creating a room runs through three dialogs and ends with a
 * socket join that opens the main chat screen.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.ox.MultiChat.Multichat.Constants.Constants;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel.DataItem;
import com.obvevex.ox.MultiChat.Multichat.Model.FetchDataModel.FetchRoomModel;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.ChatMessageModel;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.Data;
import com.obvevex.ox.MultiChat.Multichat.Model.MessageModel.MessageChatItem;
import com.obvevex.ox.MultiChat.Multichat.Model.RoomListAdapter;
import com.obvevex.ox.MultiChat.Multichat.Network.ApiClient;
import com.obvevex.ox.MultiChat.Multichat.Network.ApiServices;
import com.obvevex.ox.MultiChat.Multichat.Socket.SocketManager;
import com.obvevex.ox.R;

import io.socket.client.Ack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartMultiChatActivity extends BaseActivity {
    /**
     * Static user details filled in onCreate and read by the static methods below, such as
     * continueConversation and getChats.
     */
    public static String number ;
    public static String name ;
    /**
     * Set to the newest instance in onCreate and used for the toasts shown by the static
     * callbacks.
     */
    public static Context context;
    /**
     * Computed once in onCreate, so every room created while this instance lives gets this same
     * id.
     */
    String uniqueRoomId;
    public static String lan ;
    AppCompatButton changeLanguageBtn, scan, submitQr, startNewConversation;
    Button createConversationRoom;
    EditText qrEditText, roomNameEt, roomDesEt;
    Dialog createRoomDialog, joinRoomDialog, generateQrDialog, createJoinRoomDialog;
    LinearLayout Create_room, Join_room;
    private QRGEncoder qrgEncoder;
    Bitmap bitmap;
    Uri uri;
    SharedPreferences multiChatSharedPreference;
    ProgressBar multiChatProgressBar;
    TextView noHistoryText;
    RecyclerView historyList;
    List<DataItem> dataItems;
    RoomListAdapter roomListAdapter;
    /**
     * The newest instance, which continueConversation uses to start the chat screen and to finish
     * this one.
     */
    static Activity startMultiChatActivity;
    TextView languageSelected;
    ImageView backbtnRoomActivity2;
    /**
     * Wires the views, reads the stored user details, derives uniqueRoomId and starts the
     * room-list request, whose callback fills in the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        context = this;
        startMultiChatActivity = this;


        backbtnRoomActivity2 = findViewById(R.id.backbtnRoomActivity2);
        startNewConversation = findViewById(R.id.start_new_conversation_ll);
        changeLanguageBtn = findViewById(R.id.change_language_button);
        languageSelected = findViewById(R.id.selected_language_text);
        multiChatProgressBar = findViewById(R.id.progress_multi_chat);
        noHistoryText = findViewById(R.id.no_history__multi_chat_text);
        historyList = findViewById(R.id.historyList);



        // The spinner stays up until getRooms answers. setRecyclerView or onFailure hides it.
        multiChatProgressBar.setVisibility(View.VISIBLE);
        noHistoryText.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);

        //shared preference fetch
        multiChatSharedPreference = this.getSharedPreferences("MySharedPref123", MODE_PRIVATE);


        // The language picker replaces this screen. finish() removes it from the back stack.
        languageSelected.setOnClickListener(view -> {
            startActivity(new Intent(StartMultiChatActivity.this, MSelectLanguageActivity.class));
            finish();
        });
        // Routes the button through the text view's listener, so both open the language picker.
        changeLanguageBtn.setOnClickListener(view -> languageSelected.performClick());


        startNewConversation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogConversation();
            }
        });


        backbtnRoomActivity2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartMultiChatActivity.this.onBackPressed();
            }
        });


        historyList.setLayoutManager(new LinearLayoutManager(this));


        // Fourteen digits of local time (year down to seconds), appended to the room id so ids
        // from the same user differ by the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getDefault());
        String time = sdf.format(new Date());
        Log.d("TAG", "onCreate: time zone" + time);
        Log.d("TAG", "onCreate: time zone" + time.length());
        //get user details

        name = multiChatSharedPreference.getString("UName", null);
        number = multiChatSharedPreference.getString("UPhoneNumber", null);
        lan = multiChatSharedPreference.getString("ULanguage", null);

        Log.d("ROOM_ACTIVITY", "onCreate:123  " + name + "\n" + number + "\n" + lan);
        if (number == null) {
            number = "3794";
        }


        languageSelected.setText(lan);

        // room id: "WHOX" + name prefix padded to 3 chars with X + last 3 digits of number + timestamp
        if (name.length() == 1) {

            // The name part is padded to three characters with X. Name "Al" with number
            // "9876543210" gives "WHOXAlX210" followed by the 14-digit time, 24 characters in all.
            uniqueRoomId = "WHOX" + name + "XX" + number.substring(number.length() - 3) + time;
        } else if (name.length() == 2) {

            uniqueRoomId = "WHOX" + name + "X" + number.substring(number.length() - 3) + time;
        } else {
            // Only names of three or more characters are cut and upper-cased. "Maria" becomes
            // "MAR", while one- and two-letter names keep their case.
            String nameString = name.substring(0, 3).toUpperCase();
            uniqueRoomId = "WHOX" + nameString + number.substring(number.length() - 3) + time;
        }
        Log.d("TAG", "onCreate: roomName " + uniqueRoomId);
        Log.d("TAG", "onCreate: roomName " + uniqueRoomId.length());
        getRooms(number);
    }

    /**
     * Shows the create/join choice. Create leads to the create-room dialog, then the QR dialog,
     * whose start button joins the room over the socket. Join hands off to JoinRoomActivity.
     */
    private void showDialogConversation() {

        createJoinRoomDialog = new Dialog(StartMultiChatActivity.this);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        createJoinRoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        createJoinRoomDialog.setContentView(R.layout.create_join_room_dialog);
        Create_room = createJoinRoomDialog.findViewById(R.id.create_room);
        Join_room = createJoinRoomDialog.findViewById(R.id.join_room);
        Create_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createJoinRoomDialog.cancel();
                createRoomDialog = new Dialog(StartMultiChatActivity.this);
                createRoomDialog.setContentView(R.layout.create_room_dialog);
                createRoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                roomNameEt = createRoomDialog.findViewById(R.id.room_name);
                roomDesEt = createRoomDialog.findViewById(R.id.room_description);
                createConversationRoom = createRoomDialog.findViewById(R.id.createConversation);


                createConversationRoom.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String roomName = roomNameEt.getText().toString().trim();
                        String roomDes = roomDesEt.getText().toString().trim();
                        Log.d("TAG", "onClick: " + roomName);
                        // Name is checked before description, so only the first empty field gets
                        // an error and the dialog stays open.
                        if (roomNameEt.getText().toString().trim().isEmpty()) {
                            roomNameEt.setError("Enter Room Name");
                        } else if (roomDesEt.getText().toString().trim().isEmpty()) {
                            roomDesEt.setError("Enter Room Description");
                        } else {
                            {
                                // The form dialog closes before the QR dialog is built, so only
                                // one dialog is on screen.
                                createRoomDialog.cancel();
                                generateQrDialog = new Dialog(StartMultiChatActivity.this);
                                generateQrDialog.setContentView(R.layout.generate_qr_dialog);
                                generateQrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView idText = generateQrDialog.findViewById(R.id.idTextNum);
                                AppCompatButton start = generateQrDialog.findViewById(R.id.start);
                                LinearLayout share = generateQrDialog.findViewById(R.id.share);
                                ImageView qrImage = generateQrDialog.findViewById(R.id.idIVQrcode);
                                // The listener reads the uri field when it is clicked, so it
                                // shares the image saved for the QR code built just below.
                                share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                                        shareIntent.setType("image/*");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // The asterisks mark bold text in messaging apps that use
                                        // that markup. The message carries the room id so it can
                                        // be typed in by hand.
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "*" + name + "* is inviting you to the *" + roomName + "*, group Scan QR Code or join with this ID \n\n*ID* : " + uniqueRoomId);
                                        startActivity(Intent.createChooser(shareIntent, "Share QR Code"));
                                    }
                                });
                                start.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The QR dialog closes before the join request. If the
                                        // reply's status is not 1, the user is left on the room
                                        // list with a toast.
                                        generateQrDialog.cancel();

                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("roomId", uniqueRoomId);
                                            obj.put("userName", name);
                                            obj.put("userId", number);
                                            obj.put("roomName", roomName);
                                            obj.put("roomDescription", roomDes);
                                            Log.d("newroom", "onClick: " + obj);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.d("newroom e", "onClick: " + e);

                                        }

                                        // Sends the same fields that go into the QR code. On
                                        // status 1 it opens the chat screen with the room id under
                                        // the "number" extra and finishes this screen.
                                        SocketManager.getInstance().emitEvent(Constants.JOINROOM, obj, new Ack() {
                                            @Override
                                            public void call(Object... args) {

                                                // The first ack argument is cast to a JSON object. A
                                                // missing "status" key throws JSONException, which
                                                // is logged below.
                                                JSONObject response = (JSONObject) args[0];

                                                try {
                                                    if(response.getInt("status")==1){
                                                        Intent intent = new Intent(StartMultiChatActivity.this, MultiChatMainActivity.class);
                                                        intent.putExtra("number", uniqueRoomId);
                                                        intent.putExtra("name", name);
                                                        intent.putExtra("roomName", roomName);
                                                        intent.putExtra("roomDescription", roomDes);
                                                        startActivity(intent);
                                                        StartMultiChatActivity.this.finish();
                                                    }
                                                    else{
                                                        Log.d("STATS_CODE", "call: "+response.getInt("status"));
                                                        Toast.makeText(StartMultiChatActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Log.d("responsee", "call: create room response main" + e);

                                                }
                                            }
                                        });
                                    }
                                });

                                // Sizes the QR code to three quarters of the screen's shorter
                                // side. A 1080x2340 screen gives 1080 * 3 / 4 = 810 pixels.
                                WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                                Display display = manager.getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);

                                // initializing a variable for width with width of display.

                                int width = point.x;

                                // initializing a variable for height of display.
                                int height = point.y;

                                // creating a variable for dimen and initialing it with width
                                int dimen = width < height ? width : height;
                                // setting each dimension by multiplying it to 3/4

                                dimen = dimen * 3 / 4;

                                // The QR code holds this whole JSON object, not just the id, so a
                                // scanner gets the room id, creator, name and description in one
                                // read.
                                JSONObject obj = new JSONObject();
                                String qrInputText = "";
                                try {
                                    obj.put("roomId", uniqueRoomId);
                                    obj.put("userName", name);
                                    obj.put("userId", number);
                                    obj.put("roomName", roomName);
                                    obj.put("roomDescription", roomDes);
                                    Log.d("QR", "passed object string in QR : " + obj.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d("newroom e", "onClick: " + e);

                                }

                                qrInputText = obj.toString();
                                qrgEncoder = new QRGEncoder(qrInputText, null, QRGContents.Type.TEXT, dimen);
                                // The two colours are swapped, so the code is drawn light on a
                                // dark background.
                                qrgEncoder.setColorBlack(Color.WHITE);
                                qrgEncoder.setColorWhite(Color.BLACK);

                                Log.d("QR_CODE", "onClick: " + uniqueRoomId + "         " + roomName);
                                // Any failure while encoding or saving the image is only logged.
                                // The dialog below still opens, showing the id text but possibly
                                // no image.
                                try {
                                    // getting our qrcode in the form of bitmap.
                                    bitmap = qrgEncoder.getBitmap();
                                    idText.setText(uniqueRoomId);
                                    uri = getImageUri(StartMultiChatActivity.this, bitmap);
                                    Log.d("QR_CODE", "onClick: " + bitmap + "\n" + uri);

                                    // show the QR code in the dialog
                                    qrImage.setImageBitmap(bitmap);

                                } catch (Exception e) {
                                    Log.e("QR_CODE", "Error : " + e.toString());

                                }
                                generateQrDialog.show();

                            }
                        }

                    }
                });
                createRoomDialog.show();
            }
        });
        // Joining by id or scan happens in JoinRoomActivity. This screen is finished so back does
        // not return to it.
        Join_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartMultiChatActivity.this, JoinRoomActivity.class);
                createJoinRoomDialog.cancel();
                startActivity(intent);
                StartMultiChatActivity.this.finish();


            }
        });

        createJoinRoomDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Saves the bitmap to the shared image store under a title of "QR_CODE" plus the current time,
     * and turns the returned string into the Uri that the share intent attaches.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "QR_CODE" + Calendar.getInstance().getTime(), null);
        return Uri.parse(path);
    }

    /**
     * Runs from getRooms' success callback once dataItems is set. It hides the spinner and shows
     * either the no-history text or the list sorted by last update, newest first.
     */
    public void setRecyclerView() {
        roomListAdapter = new RoomListAdapter(StartMultiChatActivity.this, dataItems);
        Log.d("TAG", "setRecyclerView: Reached Here  ");
        multiChatProgressBar.setVisibility(View.GONE);

        Log.d("DEBUG", "dataItems  :  " + dataItems+"isEmpty "+ dataItems.isEmpty());
        if (dataItems.isEmpty()){
            historyList.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
        }
        else {

            // Compares l2 to l1 for descending order: a room updated at 10:00:00.000Z sorts before
            // one updated at 09:00:00.000Z. If either timestamp fails to parse, the pair counts as
            // equal.
            Collections.sort(dataItems, (lhs, rhs) -> {
                try {
                    Long l1 = utcStringToMillis(lhs.getUpdatedAt());
                    Long l2 = utcStringToMillis(rhs.getUpdatedAt());
                    return l2.compareTo(l1);
                } catch (ParseException e) {
                    return 0;
                }
            });
            historyList.setVisibility(View.VISIBLE);
            noHistoryText.setVisibility(View.GONE);
            roomListAdapter.notifyDataSetChanged();
            historyList.setAdapter(roomListAdapter);
        }


    }

    /**
     * Asynchronous Retrofit call. A reply without a body is treated as an empty list, so the user
     * sees the no-history text rather than an endless spinner.
     */
    public void getRooms(String userId) {

        Call<FetchRoomModel> call = ApiClient.getInstance()
                .create(ApiServices.class).getRoomInfo(userId);

        call.enqueue(new Callback<FetchRoomModel>() {
            @Override
            public void onResponse(Call<FetchRoomModel> call, Response<FetchRoomModel> response) {
                FetchRoomModel fetchRoomModel = response.body();
                if(fetchRoomModel != null) {
                    dataItems = fetchRoomModel.getData();
                } else {
                    dataItems =new ArrayList<>();
                }
                setRecyclerView();
            }

            @Override
            public void onFailure(Call<FetchRoomModel> call, Throwable t) {
                // The progress bar goes and the list stays hidden.
                Log.d("TAG", "onFailure: " + t);
                multiChatProgressBar.setVisibility(View.GONE);
                Toast.makeText(StartMultiChatActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetches a room's messages and hands them to writeToFile, which names the file after the room
     * id from the reply. A reply without a body (an error status) or no reply writes nothing.
     */
    public static  void getChats(String roomId) {
        Call<ChatMessageModel> call = ApiClient.getInstance()
                .create(ApiServices.class).getChatInfo(roomId);

        call.enqueue(new Callback<ChatMessageModel>() {
            @Override
            public void onResponse(Call<ChatMessageModel> call, Response<ChatMessageModel> response) {
                ChatMessageModel fetchChatModel = response.body();
                if (fetchChatModel == null) {
                    // A reply without a body, such as an error status, ends here with a toast.
                    Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                Data data = fetchChatModel.getData();
                List<MessageChatItem> chats = data.getChat();
                writeToFile(data.getRoomId(), chats);
            }

            @Override
            public void onFailure(Call<ChatMessageModel> call, Throwable t) {
                Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rejoins an existing room over the socket. It is static so the list adapter can call it, and
     * it relies on name and startMultiChatActivity from the last onCreate.
     */
    public static void continueConversation(String roomId, String roomName, String roomDescription) {



        JSONObject obj = new JSONObject();
        try {
            obj.put("roomId", roomId);
            // Unlike room creation, userId carries the user's name, and no description is sent.
            // The description still reaches the chat screen through the intent.
            obj.put("userId", name); // here it will be the user name
            obj.put("roomName", roomName);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("TAG", "onClick: " + e);

        }

        SocketManager.getInstance().emitEvent(Constants.JOINROOM, obj, new Ack() {
            @Override
            public void call(Object... args) {

                JSONObject response = (JSONObject) args[0];

                try {
                    Log.d("TAG", "call: create room response main response " + response.toString());
                    // equals(1) compares against an Integer 1, so only an integer status of 1
                    // opens the chat. Any other reply does nothing here.
                    if (response.get("status").equals(1)) {
                        Intent intent = new Intent(startMultiChatActivity, MultiChatMainActivity.class);
                        intent.putExtra("number", roomId);
                        intent.putExtra("name", name);
                        intent.putExtra("roomName", roomName);
                        intent.putExtra("roomDescription", roomDescription);
                        startMultiChatActivity.startActivity(intent);
                        startMultiChatActivity.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("responsee", "call: create room response main" + e);

                }

            }
        });

    }

    /**
     * Writes to a "ObveVexOX" folder at the root of external storage, creating it if absent, as
     * <roomId>.txt.
     */
    public static void writeToFile(String fileName, List<MessageChatItem> chats) {
        // The room id becomes the file name, for example room "ABC" gives "ABC.txt" inside the
        // folder.
        fileName = fileName + ".txt";
        File folder = new File(Environment.getExternalStorageDirectory(), "ObveVexOX");
        File file;
        if (!folder.exists()) {
            // mkdir creates only this one level, directly under the external storage root.
            folder.mkdir();
        }
        file = new File(folder, fileName);
        FileWriter writer = null;
        try {
            // Rejects room ids that resolve outside the folder, such as one containing "../". The
            // trailing separator also stops a sibling folder whose name merely starts with
            // "ObveVexOX" from passing.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                Log.d("TAG", "writeToFile: invalid file name " + fileName);
                return;
            }
            writer = new FileWriter(file);
            // Each message becomes "time name:- sender message:- text", then a newline and the
            // platform line separator, so entries are separated by a blank line on Unix-like
            // systems.
            for (MessageChatItem msg : chats) {
                writer.append(msg.getTime()+" name:- "+msg.getUserId()+" message:- "+msg.getMessage()+" \n");
                writer.append(System.lineSeparator());

            }
            // Flushes and closes before the toast is scheduled, so the file is complete when
            // success is reported.
            writer.flush();
            writer.close();
            File finalFile = file;
            // Posts the success toast to the main thread three seconds after the write finishes.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Download successful", Toast.LENGTH_SHORT).show();
                    Log.d("TAG", "run: "+finalFile.getAbsolutePath());
                }
            },3000);

        } catch (IOException e) {
            // An I/O failure is only logged. No toast appears, so the user gets no sign of the
            // failed download.
            e.printStackTrace();
            Log.d("TAG", "writeToFile: "+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Parses an ISO-8601 UTC timestamp with milliseconds and a literal Z into epoch milliseconds.
     * A value ending in "T00:00:01.500Z" gives 1500 ms past that day's UTC midnight. Input without
     * the milliseconds part, or with any other pattern, throws ParseException, which
     * setRecyclerView's comparator catches.
     */
    public static long utcStringToMillis(String str) throws ParseException {
        SimpleDateFormat utcFormat;
        Date date;

        utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = utcFormat.parse(str);

        return date.getTime();
    }
}
