/*
 * Builds the artist's chat history list from the Firebase "members" node together with a server
 * lookup. A child listener reads each members key that contains the user's uid, works out the
 * friend's uid and stores that friend's last message and time in chatUsersById. The friend uids it
 * has collected are posted as a comma-separated string to chat/getChatHistory, which fills in the
 * name, image and token of friends already in the map. After that the map is copied into chatUser,
 * the list the adapter shows. The listener is attached in onViewCreated and removed in
 * onDestroyView.
 */
package com.cyvirix.artist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragmentArtist extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    public static final String TAG = ChatFragmentArtist.class.getName();

    /**
     * chatUsersById is keyed by friend uid and holds the data; chatUser is a copy rebuilt from it
     * for the adapter.
     */
    private HashMap<String, UserInfo> chatUsersById;
    private List<UserInfo> chatUser;

    private ChatHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private Context mContext;

    /**
     * Comma-separated friend uids seen so far; it only grows and is sent as chatIds.
     */
    private String allFrienUid = "";

    private Session session;
    private DatabaseReference databaseReference;
    private ChildEventListener childEventListener;
    private ProgressBar progressBar;
    private TextView tv_msg;
    private LinearLayout ll_message;

    public static ChatFragmentArtist newInstance(String param1) {
        ChatFragmentArtist fragment = new ChatFragmentArtist();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from onAttach for the layout manager and adapter built in onViewCreated.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatUser = new ArrayList<>();
        chatUsersById = new HashMap<>();
        session = AppController.getInstance().getSession();
        // Root reference; its "members" child is the same path setChildChange listens on, so
        // onDestroyView can remove the listener through it.
        databaseReference = FirebaseDatabase.getInstance().getReference();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        tv_msg=view.findViewById(R.id.tv_msg);
        ll_message=view.findViewById(R.id.ll_message);
        recyclerView=view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new ChatHistoryAdapter(mContext, chatUser);
        recyclerView.setAdapter(adapter);
        // The text stays "Loading..." until the first response or an empty result replaces it.
        tv_msg.setText("Loading...");
        setChildChange();
    }

    @Override
    public void onDestroyView() {
        // The next view adds a listener of its own in onViewCreated.
        databaseReference.child("members").removeEventListener(childEventListener);
        super.onDestroyView();
    }


    /**
     * Refills chatUser in place because the adapter holds that list; the order follows HashMap
     * iteration, not message time.
     */
    private void notifyDataChange() {
        chatUser.clear();
        for (Map.Entry<String, UserInfo> entry : chatUsersById.entrySet()) {
            chatUser.add(entry.getValue());
        }
        adapter.notifyDataSetChanged();
    }

    private static HashMap<String, UserInfo> sortByValue(HashMap<String, UserInfo> unsortMap) {

        List<Map.Entry<String, UserInfo>> list = new LinkedList<>(unsortMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, UserInfo>>() {
            public int compare(Map.Entry<String, UserInfo> o1,
                               Map.Entry<String, UserInfo> o2) {
                return (o1.getValue().time).compareTo(o2.getValue().time);
            }
        });

        HashMap<String, UserInfo> sortedMap = new LinkedHashMap<String, UserInfo>();
        for (Map.Entry<String, UserInfo> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Asks the server for details of every friend in chatIds and writes them only onto entries
     * already in chatUsersById. When no friend uid has been collected yet, no request is made and
     * the empty message is shown.
     */
    private void getUserInfo(final String chatIds) {
        if (!allFrienUid.isEmpty()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "chat/getChatHistory", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        // The shared avatar list is emptied on every response, whatever the
                        // status.
                        AppController.avatarList.clear();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = object.getJSONArray("chatUsers");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chatUserObject = jsonArray.getJSONObject(i);
                                String chatId = chatUserObject.getString("chatId");
                                UserInfo userInfo = chatUsersById.get(chatId);
                                // Server entries with no matching friend in the map are skipped.
                                if (userInfo == null) continue;
                                userInfo.fullName = chatUserObject.getString("fullName");
                                userInfo.userImage = chatUserObject.getString("profileImage");
                                userInfo.uid = chatUserObject.getString("chatId");
                                userInfo.deviceToken = chatUserObject.getString("firebaseToken");
                            }
                        }
                        // The list is rebuilt even when the status is not success, so entries
                        // still show their last message without server details.
                        notifyDataChange();
                        // An empty list hides the spinner and shows the empty text; otherwise the
                        // whole message panel is hidden.
                        if(chatUser.size()==0) {
                            progressBar.setVisibility(View.GONE);
                            tv_msg.setText("No History Available.");
                        }else
                            ll_message.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // On a network error the spinner stops and an error text replaces
                    // "Loading...".
                    progressBar.setVisibility(View.GONE);
                    tv_msg.setText("Something went to wrong, please try again later");

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("chatIds", chatIds);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();

                    headerMap.put("authToken", session.getAuthToken());
                    return headerMap;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }else {
            progressBar.setVisibility(View.GONE);
            tv_msg.setText("No History Available.");
        }
    }

    private void setChildChange() {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("members");
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // The message panel is shown again while each child is handled and hidden at the
                // end when the list is not empty.
                ll_message.setVisibility(View.VISIBLE);
                // Kept so that a change to allFrienUid, meaning a new friend, can be detected
                // below.
                String previousFriendUids = allFrienUid;
                String key = dataSnapshot.getKey();
                // member keys hold both uids; removing our own leaves the friend's uid
                if (key.contains(session.getUid())) {
                    // Example: with own uid "a" and key "a+b", removing "a" gives "+b" and
                    // removing "+" gives "b".
                    String friendUid = key.replace(session.getUid(), "").replace("+", "");
                    // Example: "" becomes "b"; a later friend "c" makes it "b,c".
                    if (allFrienUid.isEmpty()) {
                        allFrienUid = friendUid;
                    } else if (!allFrienUid.contains(friendUid)) {
                        allFrienUid = allFrienUid + "," + friendUid;
                    }

                    // Each child is one message and all of them write the same map key, so the
                    // last child visited supplies lastMsg and time. An entry kept from an earlier
                    // view keeps the name and image the server gave it.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String messageKey = snapshot.getKey();
                        Chat chat = snapshot.getValue(Chat.class);
                        UserInfo userInfo = chatUsersById.containsKey(friendUid) ? chatUsersById.get(friendUid) : new UserInfo();
                        userInfo.lastMsg = chat.message;
                        userInfo.time = String.valueOf(chat.time);
                        chatUsersById.put(friendUid, userInfo);
                        Log.d(TAG, messageKey);
                    }

                }
                // The server is asked again, with the whole list, only when this child added a new
                // friend uid; otherwise only the empty or loaded state is updated.
                if (!previousFriendUids.equals(allFrienUid)) {
                    getUserInfo(allFrienUid);
                } else {
                    if(chatUser.size()==0) {
                        progressBar.setVisibility(View.GONE);
                        tv_msg.setText("No History Available.");
                    }else
                        ll_message.setVisibility(View.GONE);
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                String key = dataSnapshot.getKey();
                if (key.contains(session.getUid())) {
                    String friendUid = key.replace(session.getUid(), "").replace("+", "");
                    if (allFrienUid.isEmpty()) {
                        allFrienUid = friendUid;
                    } else if (!allFrienUid.contains(friendUid)) {
                        allFrienUid = allFrienUid + "," + friendUid;
                    }

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String messageKey = snapshot.getKey();
                        Chat chat = snapshot.getValue(Chat.class);
                        // Friends with no entry yet are skipped, so no blank entry is created
                        // here.
                        if (chatUsersById.get(friendUid) != null) {
                            chatUsersById.get(friendUid).lastMsg = chat.message;
                            chatUsersById.get(friendUid).time = String.valueOf(chat.time);
                        }
                        Log.d(TAG, messageKey);
                    }
                }
                notifyDataChange();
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
        // Firebase calls onChildAdded once for each existing child first and then reports later
        // additions and changes.
        reference.addChildEventListener(childEventListener);
    }
}
