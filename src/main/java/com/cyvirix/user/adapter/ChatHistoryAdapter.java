/*
 * Shows chat partners in a RecyclerView, each with a name, the last message and a profile picture,
 * and opens ChatActivity for the tapped user. onBindViewHolder fills the row from the UserInfo at
 * that position. onClick reads the same list at tap time and sends the whole UserInfo as the
 * "userInfo" intent extra. A user with an empty uid does not open a chat; a snackbar message is
 * shown instead.
 */
package com.cyvirix.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.model.UserInfo;
import com.cyvirix.utilities.MySnackBar;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.MyViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<UserInfo> chatUser;

    public ChatHistoryAdapter(Context context, List<UserInfo> chatUser) {
        this.context = context;
        this.chatUser = chatUser;
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.adapter_chat_history, parent, false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        UserInfo user = chatUser.get(position);
        holder.tv_userName.setText(user.fullName);
        holder.tv_lastMsg.setText(user.lastMsg);
        // fit() scales the image to the ImageView's measured size, so the load waits until the
        // view has been laid out.
        Picasso.with(context).load(user.userImage).fit().into(holder.userImage);
        // The last message is set first and is replaced with "Photo" when it contains this storage
        // URL, so image messages show a label instead of a link. lastMsg must not be null here.
        if (user.lastMsg.contains("https://firebasestorage.googleapis.com/")){
            holder.tv_lastMsg.setText("Photo");
        }
    }

    @Override
    public int getItemCount() {
        return chatUser.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_userName;
        TextView tv_lastMsg;
        ImageView userImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_userName = itemView.findViewById(R.id.tv_userName);
            tv_lastMsg = itemView.findViewById(R.id.tv_lastMsg);
            userImage = itemView.findViewById(R.id.userImage);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. uid must not be null, because isEmpty is called on
            // it.
            final UserInfo userInfo = chatUser.get(getAdapterPosition());

            if (!userInfo.uid.isEmpty()) {
                Intent intent = new Intent(context, ChatActivity.class);
                // Passing the object as an extra requires UserInfo to be Parcelable or
                // Serializable; the receiving activity has to read it under the key "userInfo".
                intent.putExtra("userInfo", userInfo);
                context.startActivity(intent);
            } else {
                MySnackBar.show("Chat id not found");
            }


        }
    }

}
