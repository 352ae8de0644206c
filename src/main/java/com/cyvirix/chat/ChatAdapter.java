package com.cyvirix.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cv.calendar.utils.CalendarUtils;
import com.cyvirix.R;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.Chat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Chat> msgArrayList;
    private final String myUid;
    private int position;

    /**
     * The list is kept by reference, so changes the caller makes to it are what this adapter
     * shows.
     */
    public ChatAdapter(Context mContext, List<Chat> msgArrayList, String uid) {
        this.mContext = mContext;
        this.msgArrayList = msgArrayList;
        this.myUid = uid;
    }

    /**
     * Example: with 2 messages, the new one lands at index 2 and only position 2 is notified, so
     * existing rows are not rebound.
     */
    public void addChat(Chat chat) {
        msgArrayList.add(chat);
        notifyItemInserted(msgArrayList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return msgArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_chat, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final Chat chat = msgArrayList.get(position);
        String dateTime = "";

        // time must be null, a numeric String or a Long here. When time is null, mTime is
        // formatted instead.
        if (chat.time != null && chat.time instanceof String) {
            // A String time is parsed as milliseconds; otherwise it is cast to Long, which is how
            // the database returns a resolved server timestamp.
            dateTime = CalendarUtils.ConvertMilliSecondsToFormattedDate(Long.valueOf(String.valueOf(chat.time)));
        } else if (chat.time != null) {
            dateTime = CalendarUtils.ConvertMilliSecondsToFormattedDate((Long) chat.time);
        } else if (chat.mTime != null) {
            // mTime is the device-clock milliseconds string set when the message was composed.
            dateTime = CalendarUtils.ConvertMilliSecondsToFormattedDate(chat.mTime);
        }

        boolean isImage = false;
        // Detection rests on this substring alone, so any text message containing that host is
        // also shown as an image.
        if (chat.message.contains("https://firebasestorage.googleapis.com")) {
            isImage = true;
        } else {
            // Rows are recycled, so image views left visible by an earlier image row must be
            // hidden for text rows.
            viewHolder.iv_image.setVisibility(View.GONE);
            viewHolder.iv_image1.setVisibility(View.GONE);
        }

        // senderId and message must be non-null, since both are dereferenced. Own messages use
        // lyUser and tv_time2; others use lyopponent and tv_time1.
        if (chat.senderId.equals(myUid)) {
            viewHolder.lyopponent.setVisibility(View.GONE);
            viewHolder.tv_time2.setText(dateTime);
            viewHolder.lyUser.setVisibility(View.VISIBLE);

            if (isImage) {
                viewHolder.iv_image1.setVisibility(View.VISIBLE);
                loadImage(chat, viewHolder.iv_image1);

                // The text view is cleared and hidden so recycled text does not show beside the
                // image.
                viewHolder.tvMsgUser.setText("");
                viewHolder.tvMsgUser.setVisibility(View.GONE);
            } else {
                viewHolder.tvMsgUser.setVisibility(View.VISIBLE);
                viewHolder.tvMsgUser.setText(chat.message);
            }

        } else {
            viewHolder.lyopponent.setVisibility(View.VISIBLE);
            viewHolder.tv_time1.setText(dateTime);
            viewHolder.lyUser.setVisibility(View.GONE);

            if (isImage) {
                viewHolder.tvMsgOpponent.setVisibility(View.GONE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);
                loadImage(chat, viewHolder.iv_image);

            } else {
                viewHolder.tvMsgOpponent.setVisibility(View.VISIBLE);
                viewHolder.tvMsgOpponent.setText(chat.message);
            }
        }

        // Listeners are reset on every bind so they capture this position's chat, not the one the
        // holder showed before.
        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog(mContext).showZoomImageDialog(mContext, chat.message);
            }
        });
        viewHolder.iv_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog(mContext).showZoomImageDialog(mContext, chat.message);
            }
        });
    }

    private void loadImage(Chat chat, ImageView messageImageView) {
        String imageUrl = chat.message;
        if (imageUrl.startsWith("gs://")) {
            StorageReference storageReference = FirebaseStorage.getInstance()
                    .getReferenceFromUrl(imageUrl);
            storageReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        String downloadUrl = task.getResult().toString();
                        Glide.with(messageImageView.getContext())
                                .load(chat.message)
                                .into(messageImageView);

                    } else {
                        // If download link is empty or an error is caught
                        Log.w("TAG", "Getting download url was not successful.",
                                task.getException());
                    }
                }
            });
        } else {
            try {
                Glide.with(mContext)
                        .load(chat.message)
                        .into(messageImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up each view once per inflated row, and the holder reuses those views across binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvMsgUser;
        private final TextView tv_time1;
        private final TextView tv_time2;
        private final TextView tvMsgOpponent;
        private final LinearLayout lyopponent;
        private final LinearLayout lyUser;
        private final TextView tv_userName;
        private final ImageView iv_image;
        private final ImageView iv_image1;

        private ViewHolder(View view) {
            super(view);

            tvMsgUser = view.findViewById(R.id.tvMsgUser);
            tv_time1 = view.findViewById(R.id.tv_time1);
            tv_time2 = view.findViewById(R.id.tv_time2);
            tvMsgOpponent = view.findViewById(R.id.tvMsgOpponent);
            lyopponent = view.findViewById(R.id.lyopponent);
            lyUser = view.findViewById(R.id.lyUser);
            tv_userName = view.findViewById(R.id.tv_userName);
            iv_image = view.findViewById(R.id.iv_image);
            iv_image1 = view.findViewById(R.id.iv_image1);
        }
    }
}
