/*
 * Checks what the app's FCM service shows for chat and appointment pushes, and which screen each
 * notification or tray tap opens. A push is either built as JSON the way a sender's ChatActivity
 * posts it, or taken from the last message the server sent. It is turned into string extras and
 * passed, one push after another, to a single MyAndroidFirebaseMsgService through onStartCommand,
 * and the results are read from the shadow NotificationManager. Tapping replays a notification's
 * content intent, or starts SplashActivity with the push's extras as the system tray does. A push
 * received while no one is signed in shows nothing.
 */
package com.cyvirix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.activities.SplashActivity;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.BookingDetailActivity;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.chat.ChatFixture;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.user.UserAppointDetailActivity;
import com.cyvirix.user.UserMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;

public class PushTest extends ChatFixture {

    /** The data of a push as a sender's ChatActivity posts it to FCM. */
    private static JSONObject chatPush(String name, String uid, String token, String text) throws Exception {
        // The sender's name, uid and token fill the title, opponentChatId and both token fields.
        // The tests read opponentChatId back as the uid in the opened chat's UserInfo.
        return new JSONObject().put("title", name).put("text", text).put("other_key", "true").put("username", name)
                .put("uid", "YOUR_FCM_SENDER_ID").put("type", "chat").put("fcm_token", token).put("opponentChatId", uid)
                .put("opponentToken", token);
    }

    private static Bundle extras(JSONObject data) throws Exception {
        Bundle b = new Bundle();
        // Every value is stored as a string, the form in which FCM data extras arrive.
        for (Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            b.putString(key, data.getString(key));
        }
        return b;
    }

    /** FCM hands the pushes, one after another, to one instance of the app's messaging service; returns the notifications then shown. */
    private static List<Notification> receive(JSONObject... pushes) throws Exception {
        MyAndroidFirebaseMsgService service = Robolectric.setupService(MyAndroidFirebaseMsgService.class);
        // The intent carries the messaging-event action, so onStartCommand treats each intent as
        // an incoming message.
        for (JSONObject data : pushes) service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras(data)), 0, 1);
        // Returns every notification the shadow manager holds after the last push, including any
        // shown by earlier receive calls in the same test.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification shown under the id. */
    private static Notification shown(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screen a tap on the notification opens. */
    private static <T extends Activity> T tap(Notification n, Class<T> type) {
        // The pending intent's saved intent must target the expected activity before that activity
        // is built from it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on a push shown by the system tray starts the launcher screen with the push's data as extras. */
    private static void tapInTray(JSONObject data) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtras(extras(data))).setup();
    }

    /** The data of the last push the server sent, checked to be addressed to the device the account signed in on. */
    private JSONObject lastPushTo(JSONObject account) throws Exception {
        JSONObject push = server.fcmMessages.get(server.fcmMessages.size() - 1);
        // Compares the push's "to" field with the firebaseToken the server stored for the
        // account's email.
        assertEquals(server.user(account.getString("email")).getString("firebaseToken"), push.getString("to"));
        return push.getJSONObject("data");
    }

    @Test
    public void customerIsShownAChatPushAndAnAppointmentPush() throws Exception {
        accounts();
        String artistUid = chatIdentity(artist, "artist-token");
        JSONObject chatPush = chatPush("Bea Ray", artistUid, "artist-token", "Are you free?");
        assertTrue(receive(chatPush).isEmpty()); // logged out: nothing is shown

        logIn(customer.getString("email"), false, UserMainActivity.class);
        String me = Session.getInstance().getUid();
        // The message is also written into the room, so the chat opened by the tap finds it; the
        // count of 1 below reads it back.
        write(artistUid + "+" + me, artistUid, me, "Are you free?");
        List<Notification> shown = receive(chatPush);
        assertEquals(1, shown.size());
        assertEquals("Bea Ray", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you free?", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        ChatActivity chat = tap(shown.get(0), ChatActivity.class);
        assertEquals(artistUid, ((UserInfo) chat.getIntent().getSerializableExtra("userInfo")).uid);
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        await(() -> messages.getAdapter().getItemCount() == 1);

        String appointId = book();
        // The artist sets the booking to status 1, and lastPushTo checks that the resulting push
        // went to the customer's device. Its data is then tapped in the tray.
        post("appointment/updateAppointmentStatus", artist.getString("authToken"), "appointId", appointId, "appointStatus", "1",
                "counterUpdStatus", "0", "userType", "1");
        JSONObject accepted = lastPushTo(customer);
        tapInTray(accepted);
        UserAppointDetailActivity detail = next(UserAppointDetailActivity.class);
        assertEquals(appointId, detail.getIntent().getStringExtra("appointId"));
        await(() -> "Bea Ray".equals(((TextView) detail.findViewById(R.id.artistName)).getText().toString()));
    }

    @Test
    public void artistIsShownABookingPushAndAChatPush() throws Exception {
        accounts();
        String customerUid = chatIdentity(customer, "customer-token");
        logIn(artist.getString("email"), true, ArtistMainActivity.class);
        String appointId = book();
        // Booking as the customer leaves a push to the artist's device on the server. Its data is
        // fed to the service together with the chat pushes below.
        JSONObject booked = lastPushTo(artist);
        // Each push is read on its own values, and each notification opens its own chat or booking.
        assertEquals(3, receive(chatPush("Cy Dee", "uid-cy", "cy-token", "Hi"), chatPush("Ann Lee", customerUid, "customer-token", "Hello"),
                booked, new JSONObject(booked.toString()).put("appointId", "99999")).size()); // the second chat replaced the first
        // Chat notifications share id 0, so shown(0) holds the later push, Ann Lee's, and its
        // intent carries her uid.
        assertEquals(customerUid, ((UserInfo) shadowOf(shown(0).contentIntent).getSavedIntent().getSerializableExtra("userInfo")).uid);
        // Booking notifications take the appointment id as their id. The copied push with
        // appointId 99999 got its own notification, with 99999 in its intent, beside the real
        // booking's.
        assertEquals("99999", shadowOf(shown(99999).contentIntent).getSavedIntent().getStringExtra("appointId"));
        assertEquals("New booking request", shown(Integer.parseInt(appointId)).extras.getString(Notification.EXTRA_TITLE));
        // The artist's booking screen shows the customer's name in artistName, and its chat button
        // opens a chat with the customer's uid.
        BookingDetailActivity booking = tap(shown(Integer.parseInt(appointId)), BookingDetailActivity.class);
        assertEquals(appointId, booking.getIntent().getStringExtra("appointId"));
        await(() -> "Ann Lee".equals(((TextView) booking.findViewById(R.id.artistName)).getText().toString()));
        click(booking, R.id.iv_chat);
        assertEquals(customerUid, ((UserInfo) next(ChatActivity.class).getIntent().getSerializableExtra("userInfo")).uid);

        // A tray tap with a chat push goes through SplashActivity and lands on a ChatActivity
        // titled with the sender's name.
        tapInTray(chatPush("Ann Lee", customerUid, "customer-token", "Hello"));
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Ann Lee", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(customerUid, ((UserInfo) chat.getIntent().getSerializableExtra("userInfo")).uid);
    }
}
