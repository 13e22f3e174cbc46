/*
 * Lets the user join a chat room by reading a QR code, either live from the camera or from a
 * picture picked in the gallery. Both paths check that the raw text contains the words roomId and
 * userName, parse it as JSON, and pass the room ID, name and description to emitDataIntoSocket,
 * which fills and shows a details dialog. Only that dialog's join button sends the join event
 * through the shared SocketManager. The isScanned flag is shared by the detector callback and the
 * UI, and it keeps a second dialog from opening while one is pending. The camera and detector are
 * rebuilt in onResume and released in onPause.
 */
package com.obvevex.ox.MultiChat.Multichat.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obvevex.ox.MultiChat.Multichat.Constants.Constants;
import com.obvevex.ox.MultiChat.Multichat.Socket.SocketManager;
import com.obvevex.ox.R;

import io.socket.client.Ack;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomActivity extends BaseActivity {
    SurfaceView surfaceView;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    /**
     * Request code sent with the camera permission request made in surfaceCreated.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Holds the last raw value that the camera detector accepted; the Runnable posted to the UI
     * thread parses this field when it runs.
     */
    String intentData = "";
    /**
     * True from the moment a room code is taken until the user re-scans, cancels the dialog, or
     * the camera text fails to parse; while it is true, camera detections are only logged.
     */
    boolean isScanned = false;
    /**
     * Torch state as this activity last set it; it starts false, so the first tap turns the torch
     * on.
     */
    boolean isEnable = false;
    ImageView backbtnJoinRoom, qrImage, uploadQr, flashBtn;
    TextView uploadQRText, scanningText;
    String UName, ULanguage, UPhoneNumber, emittedUserId, emittedUserName, emittedRoomName, emittedRoomDes, emittedRoomID;
    Dialog roomDetailDialog;
    TextView dialogRoomID, dialogRoomName, dialogRoomDes;

    AppCompatButton dialogJoinRoom, dialogReScanQR;
    /**
     * Request code that ties the gallery pick to the branch in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_room);

        // A missing name or phone number reads as null, and a missing language reads as en.
        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref123", MODE_PRIVATE);
        // One dialog instance is reused for every scan, and each call to emitDataIntoSocket
        // refills it.
        roomDetailDialog = new Dialog(this);
        roomDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //get stored Data
        UName = sharedPreferences.getString("UName", null);
        ULanguage = sharedPreferences.getString("ULanguage", "en");
        UPhoneNumber = sharedPreferences.getString("UPhoneNumber", null);
        Log.d("UName", "onCreate: " + UName + " " + ULanguage);

        surfaceView = findViewById(R.id.surfaceView);
        backbtnJoinRoom = findViewById(R.id.backbtnJoinRoom);
        qrImage = findViewById(R.id.qr_image_view);
        uploadQr = findViewById(R.id.upload_qr);
        uploadQRText = findViewById(R.id.upload_qr_text);
        flashBtn = findViewById(R.id.multi_chat_flash);
        scanningText = findViewById(R.id.scanning_code_text);
        // Replaced with "Scanned" once a code is accepted in emitDataIntoSocket.
        scanningText.setText("Scanning Code...");

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraManager camManager =
                        (CameraManager) getSystemService(CAMERA_SERVICE);

                try {
                    // The torch is switched through CameraManager on the first camera ID in the
                    // list, separately from the CameraSource that feeds the detector.
                    String cameraId = camManager.getCameraIdList()[0];
                    Log.d("TORCH", "onClick: cameraId" + cameraId);

                    // The flag and the icon follow the new state: for example, with isEnable
                    // false, a tap sets it true, turns the torch on and shows ic_flash_on.
                    if (isEnable) {
                        isEnable = false;
                        camManager.setTorchMode(cameraId, false);
                        Log.d("TORCH", "onClick:  TORCH ON");
                        //Icon Change
                        flashBtn.setImageDrawable(ContextCompat.getDrawable(JoinRoomActivity.this, R.drawable.ic_flash_off));
                    } else {
                        isEnable = true;
                        camManager.setTorchMode(cameraId, true);
                        Log.d("TORCH", "onClick:  TORCH OFF");
                        flashBtn.setImageDrawable(ContextCompat.getDrawable(JoinRoomActivity.this, R.drawable.ic_flash_on));
                    }

                } catch (CameraAccessException ce) {
                    ce.printStackTrace();
                }
            }
        });

        // The chosen image comes back through onActivityResult with SELECT_PICTURE.
        uploadQRText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open image chooser
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(intent, SELECT_PICTURE);

            }
        });
        backbtnJoinRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed, so this button behaves the same as the system back
                // key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);

        // Only a successful gallery pick that carries a URI is handled; every other result is
        // ignored.
        if (requestCode == SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        // On IOException the bitmap stays null and the toast branch below reports
                        // it.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An image that cannot be loaded holds no code to read.
                    if (bitmap == null) {
                        Toast.makeText(this, "Could not detect any QR code", Toast.LENGTH_LONG).show();
                        return;
                    }
                    qrImage.setVisibility(View.VISIBLE);
                    // INVISIBLE hides the live preview but keeps its layout space while the still
                    // image is shown.
                    surfaceView.setVisibility(View.INVISIBLE);
                    qrImage.setImageBitmap(bitmap);
                    readQRCode(bitmap);

                }
            }
        }
    }

    private void readQRCode(Bitmap bitmap) {
        //use google mobile vision API and build a qr detector
        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        if (!detector.isOperational()) {
            Toast.makeText(this, "Could not set up the barcode detector", Toast.LENGTH_LONG).show();
            return;
        } else {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();

            SparseArray<Barcode> barcodes = detector.detect(frame);
            // The detector is released as soon as this single frame has been read, since it is not
            // reused.
            detector.release();

            if (barcodes.size() == 0) {
                Toast.makeText(this, "Could not detect any QR code", Toast.LENGTH_LONG).show();
                return;
            } else {

                // When the picture holds several codes, only the first one in the array is used.
                String qrCodeData = barcodes.valueAt(0).rawValue;
                Log.d("QR_SCANNED", "readQRCode: Scanned QR via Galley  " + qrCodeData);
                //only accept QR data that carries room details
                if(qrCodeData.contains("roomId") && qrCodeData.contains("userName")){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(qrCodeData);
                        emittedRoomID = jsonObject.getString("roomId");
                        emittedRoomName = jsonObject.getString("roomName");
                        emittedRoomDes = jsonObject.getString("roomDescription");

                        Log.d("QR_SCANNED", "readQRCode: scanned Qr from Galley " +
                                "roomID : " + emittedRoomID +
                                "   roomName : " + emittedRoomName +
                                "   roomDescription : " + emittedRoomDes);

                        // This path leaves isScanned alone; emitDataIntoSocket sets it.
                        emitDataIntoSocket(emittedRoomID, emittedRoomName, emittedRoomDes);
                    } catch (JSONException e) {
                        // The key words without the room's JSON are not a room code either.
                        Toast.makeText(this, "Wrong QR Code", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "Wrong QR Code", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Sends nothing by itself. It sets isScanned, inflates the room dialog, fills in the given
     * room values, wires the join and re-scan buttons, and shows the dialog.
     */
    public void emitDataIntoSocket(String roomID, String roomName, String roomDescription) {
        Log.d(
                "QR_SCANNED", "emitDataIntoSocket:  "
                        + "roomID : " + roomID
                        + "   roomName : " + roomName
                        + "   roomDescription : " + roomDescription
        );
        scanningText.setText("Scanned");
        // The camera opens no other dialog until re-scan, or until this one is cancelled.
        isScanned = true;

        // Setting the content again inflates fresh views, so the lookups and listeners below must
        // be repeated on every call.
        roomDetailDialog.setContentView(R.layout.layout_room_detail_dialog);

        dialogRoomID = roomDetailDialog.findViewById(R.id.room_id_dialog);
        dialogRoomName = roomDetailDialog.findViewById(R.id.room_name_dialog);
        dialogRoomDes = roomDetailDialog.findViewById(R.id.room_des_dialog);
        dialogJoinRoom = roomDetailDialog.findViewById(R.id.join_room_dialog);
        dialogReScanQR = roomDetailDialog.findViewById(R.id.reScanQRBtn_dialog);

        dialogRoomID.setText(roomID);
        dialogRoomName.setText(roomName);
        dialogRoomDes.setText(roomDescription);

        // The payload combines the room values with the stored phone number as userId and the
        // stored name; with Android's JSONObject, putting a null value leaves that key out.
        dialogJoinRoom.setOnClickListener(view -> {

            //join room socket
            JSONObject sendData = new JSONObject();
            try {
                sendData.put("roomId", roomID);
                sendData.put("userId", UPhoneNumber);
                sendData.put("roomName", roomName);
                sendData.put("userName", UName);
                sendData.put("roomDescription", roomDescription);
                Log.d("newroom", "onClick: " + sendData);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("newroom e", "onClick: " + e);
            }
            // The server's acknowledgement is expected as a JSONObject in the first argument.
            SocketManager.getInstance().emitEvent(Constants.JOINROOM, sendData, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject response = (JSONObject) args[0];
                    try {
                        Log.d("responsejoin", "call: create room response" + response.get("status"));
                        // The status must equal the Integer 1. On success the room ID goes under
                        // "number", p2p is set to true, the dialog closes, and this activity
                        // finishes. Any other status does nothing, and the dialog stays open.
                        if (response.get("status").equals(1)) {
                            Log.d("123", "call: response get");
                            Intent intent = new Intent(JoinRoomActivity.this, MultiChatMainActivity.class);
                            intent.putExtra("number", roomID);
                            intent.putExtra("name", UName);
                            intent.putExtra("roomName", roomName);
                            intent.putExtra("roomDescription", roomDescription);
                            intent.putExtra("p2p", true);
                            roomDetailDialog.dismiss();
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        // A response without a status makes get throw, which takes the user back
                        // to StartMultiChatActivity.
                        e.printStackTrace();
                        roomDetailDialog.dismiss();
                        Toast.makeText(JoinRoomActivity.this, "Please Try Again later", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), StartMultiChatActivity.class));
                        finish();
                        Log.d("responsee", "call: create room response" + e);
                    }
                }
            });

        });

        dialogReScanQR.setOnClickListener(view -> {
            // Dialog.dismiss does not fire the cancel listener, so re-scan has to clear the flag
            // itself before the camera can accept the next code.
            isScanned = false;
            roomDetailDialog.dismiss();
        });
        // Cancelling the dialog by back press or an outside touch also lets the camera read codes
        // again.
        roomDetailDialog.setOnCancelListener(dialog -> isScanned = false);
        roomDetailDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new detector and camera source are built on every resume, matching the release in
        // onPause.
        initialiseDetectorsAndSources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both objects are released here and rebuilt in onResume, so neither is used across a
        // pause.
        cameraSource.release();
        barcodeDetector.release();
    }

    private void initialiseDetectorsAndSources() {
        // All formats are detected; room codes are picked out later by their text in
        // receiveDetections.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The camera source sends its frames to barcodeDetector. The preview size is only
        // requested, and the camera starts only once the surface exists.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(768, 768)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {

                    // Without the camera permission, the permission is requested and the camera is
                    // not started in this callback.
                    if (ActivityCompat.checkSelfPermission(JoinRoomActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(JoinRoomActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                        return;
                    }
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here pairs with the start in surfaceCreated, and the full release
                // happens in onPause.
                cameraSource.stop();
            }
        });
        // Detections arrive off the UI thread, which is why the dialog work below is posted with
        // runOnUiThread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Only the first detected item is looked at, and items without a raw value are
                // skipped.
                if (barcodes.size() != 0) {
                    if (barcodes.valueAt(0).rawValue != null) {
                        intentData = barcodes.valueAt(0).rawValue;
                        Log.d("QR", "receiveDetections via Camera : " + barcodes.valueAt(0).rawValue);
                        Log.d("MY_LOG", "receiveDetections : boolean " + isScanned);

                        if(intentData.contains("roomId") && intentData.contains("userName") ){
                            Log.d("MY_LOG", "receiveDetections : final ID " + barcodes.valueAt(0).rawValue);
                            if (isScanned == false) {
                                // The flag is set on the detector thread before the post, so later
                                // frames that show the same code are dropped before the Runnable
                                // runs.
                                isScanned = true;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(intentData);
                                            // Missing roomId, roomName or roomDescription makes
                                            // getString throw, which sends the code to the catch
                                            // below.
                                            emittedRoomID = jsonObject.getString("roomId");
                                            emittedRoomName = jsonObject.getString("roomName");
                                            emittedRoomDes = jsonObject.getString("roomDescription");

                                            Log.d("QR_SCANNED", "readQRCode: scanned Qr from Camera : " +
                                                    emittedRoomID +
                                                    "   roomName : " + emittedRoomName +
                                                    "   roomDescription : " + emittedRoomDes);

                                            emitDataIntoSocket(emittedRoomID, emittedRoomName, emittedRoomDes);


                                        } catch (JSONException e) {
                                            // Not a room code after all: later frames are read
                                            // again.
                                            isScanned = false;
                                        }

                                    }
                                });

                            } else
                                Log.d("MY_LOG", "receiveDetections : QR Scanned Once");


                        }

                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // BaseActivity's super call runs the framework back handling and disconnects the shared
        // socket. This override then opens StartMultiChatActivity and finishes this screen.
        super.onBackPressed();
        //go to previous page here
        Intent intent = new Intent(this, StartMultiChatActivity.class);
        startActivity(intent);
        finish();
    }
}
