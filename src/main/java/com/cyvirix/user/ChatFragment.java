/*
 * Lists the signed-in user's conversations from the Firebase "members" node and fills in each
 * other party's name and picture from the server. A child listener is attached in onViewCreated
 * and removed in onDestroyView. It turns each conversation key into the other party's id, keeps
 * that conversation's message data in chatUsersById, and grows allFrienUid, a comma-separated list
 * of those ids. Whenever that list gains an id, the whole list is posted to the chat history
 * endpoint, and the reply adds names, images and tokens to the matching entries. notifyDataChange
 * copies the map into chatUser, the list the adapter shows, so the map decides which rows appear.
 */
package com.cyvirix.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.model.Chat;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.ChatHistoryAdapter;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    public static final String TAG=ChatFragment.class.getName();
    private Context mContext;

    private RecyclerView recyclerView;
    private ChatHistoryAdapter adapter;
    private List<UserInfo> chatUser;
    private Session session;
    private DatabaseReference databaseReference;
    /**
     * Maps the other party's id to that conversation's row. It holds one row per id, so repeated
     * events for the same id overwrite the row rather than add one.
     */
    private HashMap<String,UserInfo> chatUsersById;
    /**
     * Comma-separated ids of each other party found so far, each listed once; its growth is what
     * triggers a new server lookup.
     */
    private String allFrienUid = "";
    private LinearLayout ll_message;
    private ProgressBar progressBar;
    private TextView tv_msg;
    /**
     * Kept so onDestroyView can detach exactly the listener registered in setChildChange.
     */
    private ChildEventListener membersListener;

    public ChatFragment() {
    }

    public static ChatFragment newInstance(String param1) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatUser = new ArrayList<>();
        chatUsersById = new HashMap<>();
        // The session supplies the signed-in uid used to match conversation keys and the auth
        // token for the server call.
        session= AppController.getInstance().getSession();
        databaseReference = FirebaseDatabase.getInstance().getReference();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_user_notification, container, false);

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar =(ProgressBar) view.findViewById(R.id.progress_bar);
        tv_msg=(TextView)view.findViewById(R.id.tv_msg);
        ll_message=(LinearLayout) view.findViewById(R.id.ll_message);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is bound to chatUser, which notifyDataChange refills in place, so that same
        // list object must stay in use.
        adapter = new ChatHistoryAdapter(mContext, chatUser);
        recyclerView.setAdapter(adapter);



        // The loading text stays until a listener event or a server reply replaces it or hides its
        // container.
        tv_msg.setText("Loading...");
        setChildChange();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates once the view is gone, since the callbacks touch views and the adapter.
        // Both references point at the database root, so this targets the same members location
        // the listener was added on.
        databaseReference.child("members").removeEventListener(membersListener);
    }

    private void notifyDataChange() {

        // Rebuilds chatUser from chatUsersById on each call. HashMap iteration has no set order,
        // so row order can differ between calls.
        chatUser.clear();

        for (Map.Entry<String, UserInfo> entry : chatUsersById.entrySet()) {

            chatUser.add(entry.getValue());
        }

        adapter.notifyDataSetChanged();

    }
    private void setChildChange() {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // Firebase calls onChildAdded once for each existing child and then for each new one, so
        // the first load arrives as a run of onChildAdded calls.
        membersListener = reference.child("members").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
                // The message area is shown again on each added child until a result hides it.
                ll_message.setVisibility(View.VISIBLE);

                try {

                    // Snapshot of the id list before this child, compared afterwards to see
                    // whether a new id arrived.
                    String previous = allFrienUid;
                    UserInfo userInfo ;
                    String key = dataSnapshot.getKey();

                    // Only keys with the signed-in uid on either side of the "+" belong to this
                    // user. The other side is the other party's id, e.g. "a+b" with own uid "a"
                    // gives "b".
                    String[] uids = key.split("\\+");
                    if (uids[0].equals(session.getUid()) || uids[uids.length - 1].equals(session.getUid())){
                        key = uids[0].equals(session.getUid()) ? uids[uids.length - 1] : uids[0];

                        if (allFrienUid.isEmpty()) {
                            allFrienUid=key;
                        } else {
                            // Wrapping both sides in commas makes the test match whole ids only.
                            // With "b,cd" and key "c", ",b,cd," does not contain ",c,", so "c" is
                            // appended.
                            if (!("," + allFrienUid + ",").contains("," + key + ",")) {
                                allFrienUid = allFrienUid + "," + key;
                            }
                        }

                        // Each child of a conversation is a message, and a fresh UserInfo is put
                        // for the id on each one, so the row ends up holding the last message
                        // iterated.
                        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                            String messageKey= messageSnapshot.getKey();
                            Chat chat=messageSnapshot.getValue(Chat.class);
                            userInfo= new UserInfo();
                            userInfo.lastMsg=chat.message;
                            userInfo.time=String.valueOf(chat.time);
                            chatUsersById.put(key, userInfo);
                            Log.d(TAG, messageKey);
                        }

                    }

                    // A new id means the full list is re-sent, since the reply fills names for
                    // every id it returns. With no new id, this branch only settles the loading
                    // state from what is already shown.
                    if (!previous.equals(allFrienUid)) {
                        getUserInfo(allFrienUid);
                    } else {
                        // Before any server reply chatUser is still empty, so this shows the
                        // no-history text; a later reply can replace it.
                        if (chatUser.size() == 0){
                            progressBar.setVisibility(View.GONE);
                            tv_msg.setText("No History Available.");
                        } else {
                            ll_message.setVisibility(View.GONE);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                String key = dataSnapshot.getKey();
                String[] uids = key.split("\\+");
                // Same key parsing and id-list update as onChildAdded. A changed conversation
                // whose id is already listed leaves allFrienUid unchanged.
                if (uids[0].equals(session.getUid()) || uids[uids.length - 1].equals(session.getUid())) {
                    key = uids[0].equals(session.getUid()) ? uids[uids.length - 1] : uids[0];

                    if (allFrienUid.isEmpty()) {
                        allFrienUid = key;
                    } else {
                        if (!("," + allFrienUid + ",").contains("," + key + ",")) {
                            allFrienUid = allFrienUid + "," + key;
                        }
                    }

                    for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                        String messageKey = messageSnapshot.getKey();
                        Chat chat = messageSnapshot.getValue(Chat.class);

                        // Only conversations already in chatUsersById are updated. A new id reaches
                        // chatUsersById only through onChildAdded.
                        if (chatUsersById.get(key) != null) {
                            chatUsersById.get(key).lastMsg = chat.message;
                            chatUsersById.get(key).time = String.valueOf(chat.time);
                        }
                        Log.d(TAG, messageKey);
                    }


                }
                // Runs for every changed child, including keys that are not the user's, so the
                // list is rebuilt from the map each time.
                notifyDataChange();

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void getUserInfo(final String chatIds) {

        // chatIds is allFrienUid's value at call time. An empty list skips the request and shows
        // the no-history text directly.
        if (!allFrienUid.isEmpty()) {
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "chat/getChatHistory",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);

                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                String message = object.getString("message");

                                // Clears the app-wide avatarList on every parsed reply, whether or
                                // not the status is success.
                                AppController.avatarList.clear();
                                UserInfo userInfo;
                                if (status.equalsIgnoreCase("success")) {

                                    JSONArray array = object.getJSONArray("chatUsers");
                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject jsonObject = array.getJSONObject(i);
                                        String chatId = jsonObject.getString("chatId");
                                        // Each returned chatId is looked up in chatUsersById. Ids
                                        // the map lacks are skipped, and entries the reply omits
                                        // keep only their message and time.
                                        userInfo = chatUsersById.get(chatId);
                                        if (userInfo != null) {
                                            userInfo.fullName = jsonObject.getString("fullName");
                                            userInfo.userImage = jsonObject.getString("profileImage");
                                            userInfo.uid = jsonObject.getString("chatId");
                                            userInfo.deviceToken = jsonObject.getString("firebaseToken");
                                        }

                                    }

                                }
                                // Rows are refreshed on any parsed reply, including one with a
                                // non-success status, and the message area is hidden once at least
                                // one row exists.
                                notifyDataChange();
                                if (chatUser.size() == 0) {
                                    progressBar.setVisibility(View.GONE);
                                    tv_msg.setText("No History Available.");
                                } else {
                                    ll_message.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the loading text and progress bar stay as they
                            // are.
                            error.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Sent as the form parameter chatIds, for example "b,c".
                    params.put("chatIds", chatIds);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    // Each request carries the session auth token in an authToken header.
                    header.put("authToken", session.getAuthToken());
                    return header;
                }
            };

            // Added to the app's shared Volley queue under this fragment's TAG.
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else{
            progressBar.setVisibility(View.GONE);
            tv_msg.setText("No History Available.");
        }
    }
}
