/*
 * Shows a one-to-one chat between the signed-in user, whose uid comes from Session, and the
 * UserInfo passed in the launching Intent, stored in the Firebase Realtime Database under
 * "members". Each room is a child keyed by both uids joined with "+", in whichever order exists,
 * so both loading and sending first read "members" once to pick that ordering. Typed text must
 * pass removeNumberAndEmailFromMessage unchanged, and images go through picker, cropper and
 * Firebase Storage. Both kinds of message reach sendMessageToFirebaseUser, which pushes the Chat
 * and then sends an FCM notification. A child listener appends room messages to ChatAdapter until
 * onDestroy.
 */
package com.cyvirix.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Chat;
import com.cyvirix.model.UserInfo;
import com.cyvirix.notification.FcmNotificationBuilder;
import com.cyvirix.session.Session;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.image.cropper.CropImage;
import com.image.picker.ImagePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    public static String TAG = "com.cyvirix.chat.ChatActivity";
    private List<Chat> chatList;
    private DatabaseReference ref;
    private ChatAdapter adapter;
    private EditText ed_msg;
    private RecyclerView recyclerView;
    private UserInfo user;
    private ImageView sendmessage;
    private String senderUid;
    private Session session;
    /**
     * Root node that holds every chat room; all room lookups, reads and writes in this class start
     * from it.
     */
    private final String ARG_CHAT_ROOMS = "members";
    /**
     * Query and listener are set once the room is resolved and are kept so onDestroy can detach
     * that exact listener from that exact query.
     */
    private Query messageRoom;
    private ChildEventListener messageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        session = Session.getInstance();
        ref = FirebaseDatabase.getInstance().getReference();

        Intent i = getIntent();
        if (i != null) {
            // The Intent must carry a Serializable UserInfo under "userInfo"; nothing later checks
            // user for null before initViews and the final call in onCreate dereference it.
            user = (UserInfo) i.getExtras().getSerializable("userInfo");
            // senderUid is read before initViews because ChatAdapter keeps the uid it is given at
            // construction to tell own messages from the other user's.
            senderUid = session.getUid();
        }

        initViews();

        sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is ignored without any feedback.
                if (!ed_msg.getText().toString().trim().isEmpty()) {
                    // A message is sent only if stripping emails and digits leaves it unchanged:
                    // "see you at 5" becomes "see you at " and raises the alert, while "see you
                    // soon" passes.
                    if (ed_msg.getText().toString().trim().equals(removeNumberAndEmailFromMessage(ed_msg.getText().toString().trim()))) {

                        Chat chat = new Chat();
                        // Because the cleaned text equals the trimmed input on this branch, this
                        // stores the trimmed message as typed.
                        chat.message = removeNumberAndEmailFromMessage(ed_msg.getText().toString().trim());
                        chat.receiverId = user.uid;
                        chat.senderId = senderUid;
                        // time holds the server-timestamp placeholder, which the database replaces
                        // with its own clock in milliseconds; mTime records the device clock as a
                        // string that ChatAdapter can fall back to.
                        chat.time = ServerValue.TIMESTAMP;
                        chat.mTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        // false marks a text message, so the notification body shows the text
                        // itself.
                        sendMessageToFirebaseUser(chat, user.deviceToken, false);
                        // The field is cleared at once, before the asynchronous room lookup and
                        // write have run.
                        ed_msg.setText("");
                    }else {
                        // OK only dismisses the dialog, and the input is left in place so it can
                        // be edited.
                        new AlertDialog.Builder(ChatActivity.this)
                                .setTitle("Alert")
                                .setMessage("This info can not be shared")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                    }
                }
            }
        });
        findViewById(R.id.iv_imageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionAndPicImage();
            }
        });

        ((ImageView) findViewById(R.id.iv_backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Needs senderUid, user and the adapter from initViews, so it runs last in onCreate.
        getMessageFromFirebaseUser(senderUid, user.uid);
    }

    @Override
    protected void onDestroy() {
        // messageRoom is set only after the first read in getMessageFromFirebaseUser returns;
        // before that there is no listener to detach.
        if (messageRoom != null) messageRoom.removeEventListener(messageListener);
        super.onDestroy();
    }

    /**
     * Removes every email-shaped substring and then every digit. The email pattern is one or more
     * dot-separated parts without "@", then "@", then one or more labels each ending in a dot,
     * then a final label. Input with neither comes back unchanged.
     */
    public String removeNumberAndEmailFromMessage(String message) {
        String result = message.replaceAll("([^.@\\s]+)(\\.[^.@\\s]+)*@([^.@\\s]+\\.)+([^.@\\s]+)", "");
        result = result.replaceAll("\\d", "");
        return result;
    }

    private void initViews() {
        // This same list instance is handed to the adapter, so addChat and the clear in
        // getMessageFromFirebaseUser act on the list the RecyclerView shows.
        chatList = new ArrayList<>();
        TextView tv_title = findViewById(R.id.tv_title);
        ed_msg = findViewById(R.id.ed_msg);
        sendmessage = findViewById(R.id.sendmessage);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ChatAdapter(ChatActivity.this, chatList, senderUid);
        recyclerView.setAdapter(adapter);

        tv_title.setText(user.fullName);
    }

    public void getPermissionAndPicImage() {
        // Below Android 6.0, permissions are granted at install time, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only CAMERA is checked, but camera and storage write are requested together. After
            // requesting, the method returns without opening the picker.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
                return;
            }
            ImagePicker.pickImage(ChatActivity.this);
        } else {
            ImagePicker.pickImage(ChatActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            // Request code 234 is handled as the picker result. Its Uri goes to the cropper with a
            // fixed 4:3 ratio, and the cropped result comes back here under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            if (requestCode == 234) {
                Uri imageUri = ImagePicker.getImageURIFromResult(this, requestCode, resultCode, data);
                if (imageUri != null) {
                    CropImage.activity(imageUri).setAspectRatio(4, 3).start(this);
                } else {
                    showToast("Something went to wrong. please try again.");
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (result != null) {
                    try {
                        Uri imgcropUri = result.getUri();
                        // Each upload gets a random UUID name, so images do not overwrite one
                        // another.
                        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("gs://storage-bucket.example/Images/" + UUID.randomUUID());
                        // Passing the activity scopes the listener to it, so the listener is
                        // removed when the activity stops.
                        storageReference.putFile(imgcropUri)
                                .addOnCompleteListener(this, new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            // the download URL is only known after the upload has finished
                                            storageReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Uri> urlTask) {
                                                    if (urlTask.isSuccessful()) {
                                                        Chat chat = new Chat();
                                                        // The message text is the download URL; ChatAdapter
                                                        // treats a message containing the Firebase Storage
                                                        // host as an image, so this URL makes the row render
                                                        // as a picture.
                                                        chat.message = urlTask.getResult().toString();
                                                        chat.receiverId = user.uid;
                                                        chat.senderId = senderUid;
                                                        chat.time = ServerValue.TIMESTAMP;
                                                        chat.mTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                                                        // true makes the notification read "Photo" instead
                                                        // of showing the URL.
                                                        sendMessageToFirebaseUser(chat, user.deviceToken, true);
                                                    } else {
                                                        Log.w(TAG, "Getting download url was not successful.",
                                                                urlTask.getException());
                                                    }
                                                }
                                            });
                                        } else {
                                            // Upload failures are only logged; no message is sent
                                            // and no toast is shown.
                                            Log.w(TAG, "Image upload task was not successful.",
                                                    task.getException());
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole "members" node once to find which uid ordering exists, then listens only to
     * the first match. The child listener stays attached until the screen is destroyed, so later
     * messages keep arriving.
     */
    public void getMessageFromFirebaseUser(String senderId, String receiverId) {

        // With sender "A" and receiver "B", the two candidate rooms are "A+B" and "B+A".
        final String room_type_1 = senderId + "+" + receiverId;
        final String room_type_2 = receiverId + "+" + senderId;

        // Empties the list shared with the adapter so this load starts from no messages.
        chatList.clear();
        ref.child(ARG_CHAT_ROOMS).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // onChildAdded fires first for each message already in the room and then for each
                // new one. Push keys sort by creation time, so orderByKey delivers messages
                // chronologically.
                messageListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        Chat chat = dataSnapshot.getValue(Chat.class);
                        adapter.addChat(chat);
                        // Scrolls to the newest row after each append; with 5 messages loaded, it
                        // scrolls to position 4.
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }

                    // Edits, removals, moves and cancellation are ignored, so the list only grows.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };

                // room_type_1 is checked first, so if both orderings exist only the sender-first
                // room is shown.
                if (dataSnapshot.hasChild(room_type_1)) {
                    Log.e(TAG, "getMessageFromFirebaseUser: " + room_type_1 + " exists");
                    messageRoom = FirebaseDatabase.getInstance().getReference().child(ARG_CHAT_ROOMS).child(room_type_1).orderByKey();
                    messageRoom.addChildEventListener(messageListener);

                } else if (dataSnapshot.hasChild(room_type_2)) {
                    Log.e(TAG, "getMessageFromFirebaseUser: " + room_type_2 + " exists");
                    messageRoom = FirebaseDatabase.getInstance().getReference().child(ARG_CHAT_ROOMS).child(room_type_2).orderByKey();
                    messageRoom.addChildEventListener(messageListener);

                } else {
                    // If neither room exists, sending a first message creates room_type_1 (sender
                    // first), which is listened to as an existing room is.
                    Log.e(TAG, "getMessageFromFirebaseUser: no such room available");

                    // When no room exists, a greeting "Hii" is sent automatically, and that write
                    // creates the room.
                    Chat chat = new Chat();
                    chat.message = "Hii";
                    chat.receiverId = user.uid;
                    chat.senderId = senderId;
                    chat.time = ServerValue.TIMESTAMP;
                    chat.mTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    sendMessageToFirebaseUser(chat, user.deviceToken, false);
                    // The listener is attached without waiting for the greeting write; since
                    // onChildAdded also reports existing children, the greeting appears whichever
                    // finishes first.
                    messageRoom = FirebaseDatabase.getInstance().getReference().child(ARG_CHAT_ROOMS).child(room_type_1).orderByKey();
                    messageRoom.addChildEventListener(messageListener);
                }
            }

            // Read errors are ignored, so no listener is attached and the list stays empty.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * deviceTocken is the recipient's FCM token; isImage only changes the notification text, not
     * the stored Chat.
     */
    public void sendMessageToFirebaseUser(final Chat chat, String deviceTocken, final boolean isImage) {
        final String room_type_1 = chat.senderId + "+" + chat.receiverId;
        final String room_type_2 = chat.receiverId + "+" + chat.senderId;

        // The room is resolved again on every send, with the same check order as
        // getMessageFromFirebaseUser, so both pick the same child.
        ref.child(ARG_CHAT_ROOMS).getRef().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String chat_room_id = "";
                if (dataSnapshot.hasChild(room_type_1)) {
                    chat_room_id = room_type_1;
                } else if (dataSnapshot.hasChild(room_type_2)) {
                    chat_room_id = room_type_2;
                } else {
                    Log.e(TAG, "sendMessageToFirebaseUser: success");
                    // With no room yet, the sender-first ordering is used, which matches the room
                    // the listener attaches to.
                    chat_room_id = room_type_1;

                }
                Log.e(TAG, "sendMessageToFirebaseUser: " + chat_room_id + " exists");

                // push() creates a unique, time-ordered key, so each message becomes a new child
                // and never overwrites another.
                ref.child(ARG_CHAT_ROOMS).child(chat_room_id).push().setValue(chat);

                // The notification is sent right after the write is started, without waiting for
                // the write to complete.
                pushNotification(chat_room_id, chat, deviceTocken, isImage);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a JSON message addressed to deviceTocken, with a data part and a notification part.
     * Both carry the sender's name, the room id, and the sender's uid and own FCM token;
     * FcmNotificationBuilder sends the result.
     */
    private void pushNotification(String chat_room_id, Chat chat, String deviceTocken, boolean isImage) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("title", session.getFullName());
        data.put("text", chat.message);
        data.put("other_key", true);
        data.put("username", session.getFullName());
        data.put("uid", "YOUR_FCM_SENDER_ID");
        data.put("type", "chat");
        data.put("chatRoomId", chat_room_id);
        data.put("fcm_token", FirebaseInstanceId.getInstance().getToken());
        data.put("opponentChatId", senderUid);
        data.put("opponentToken", FirebaseInstanceId.getInstance().getToken());

        HashMap<String, Object> nobj = new HashMap<>();
        nobj.put("title", session.getFullName());
        nobj.put("icnon", "icon");
        nobj.put("sound", "default");
        nobj.put("body", chat.message);
        nobj.put("type", "chat");
        nobj.put("chatRoomId", chat_room_id);
        nobj.put("opponentChatId", senderUid);
        nobj.put("opponentToken", FirebaseInstanceId.getInstance().getToken());
        nobj.put("badge", "1");

        // This runs after the puts above, so for images it overwrites the URL with "Photo" in both
        // parts.
        if (isImage) {
            data.put("text", "Photo");
            nobj.put("body", "Photo");
        }

        Map<String, Object> dataMain = new HashMap<>();
        dataMain.put("to", deviceTocken);
        dataMain.put("title", session.getFullName());
        dataMain.put("sound", "default");
        dataMain.put("data", data);
        dataMain.put("notification", nobj);
        JSONObject jsonObject = new JSONObject(dataMain);
        FcmNotificationBuilder.initialize().send(jsonObject);
    }
}
