/*
 * Drives ChatActivity and the chat history fragments of both apps against Firebase rooms under
 * members/<uid>+<uid>, with the partner's messages written by ChatFixture.write as the partner's
 * app would write them. Each test registers fresh accounts with accounts(), gives the partner a
 * chat uid through chatIdentity(), signs the other account in, and reads what the screens show.
 * rows() turns a chat list into "me:"/"them:" strings, and history() with row() or historyRows()
 * reads the history list. Pushes the app posts are checked in server.fcmMessages, and uploaded
 * pictures in server.storage. Room keys are built from Session's uid, so the tests read it only
 * after logIn.
 */
package com.cyvirix.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.fragment.ChatFragmentArtist;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.user.ChatFragment;
import com.cyvirix.user.UserAppointDetailActivity;
import com.cyvirix.user.UserMainActivity;
import com.image.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class ChatTest extends ChatFixture {

    /** Lays the list out and returns the text of each row, own messages as "me: ..." and the partner's as "them: ...". */
    static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as the user's own when its lyUser block is visible. The image and text
            // views are then taken from the own side (iv_image1, tvMsgUser) or from the partner's
            // side (iv_image, tvMsgOpponent).
            boolean mine = row.findViewById(R.id.lyUser).getVisibility() == View.VISIBLE;
            View image = row.findViewById(mine ? R.id.iv_image1 : R.id.iv_image);
            // A visible image view wins over the text, so a picture message reads "[picture]"
            // whatever its text view holds.
            rows.add((mine ? "me: " : "them: ") + (image.getVisibility() == View.VISIBLE ? "[picture]"
                    : ((TextView) row.findViewById(mine ? R.id.tvMsgUser : R.id.tvMsgOpponent)).getText()));
        }
        return rows;
    }

    static void layOut(RecyclerView list) {
        // Exact 1080 by 19200 specs give the list room to lay out every row of these short chats
        // as a child. A shorter layout would hand out only the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 19200);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.ed_msg)).setText(text);
        click(chat, R.id.sendmessage);
    }

    /**
     * setup() takes the activity through create, start and resume, with the partner's UserInfo as
     * the "userInfo" extra. The notification and history tests read that same extra back.
     */
    private ActivityController<ChatActivity> open(String uid, String name, String token) throws Exception {
        UserInfo info = new UserInfo();
        info.uid = uid;
        info.fullName = name;
        info.deviceToken = token;
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userInfo", info)).setup();
    }

    @Test
    public void firstChatFromAnAppointmentShowsBothSides() throws Exception {
        accounts();
        book();
        String artistUid = chatIdentity(artist, "artist-token");
        UserMainActivity main = logIn(customer.getString("email"), false, UserMainActivity.class);
        String me = Session.getInstance().getUid();
        click(main, R.id.iv_service);
        RecyclerView appointments = main.findViewById(R.id.recyclerView);
        // performClick on the pending tab returns true once the tab has a listener, so each poll
        // selects that tab again until the one booking appears.
        await(() -> main.findViewById(R.id.tv_pending).performClick() && appointments.getAdapter().getItemCount() == 1);
        layOut(appointments);
        appointments.getChildAt(0).performClick();
        UserAppointDetailActivity detail = next(UserAppointDetailActivity.class);
        await(() -> "Bea Ray".equals(((TextView) detail.findViewById(R.id.artistName)).getText().toString()));
        click(detail, R.id.iv_chat);
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // A newly opened chat already holds one own message, which rows() later reads as "me:
        // Hii".
        await(() -> list.getAdapter().getItemCount() == 1);
        send(chat, "See you soon");
        await(() -> list.getAdapter().getItemCount() == 2);
        // The partner's reply goes into the room keyed with the customer's uid first and the
        // artist's uid second, and the open chat must show it as the third row.
        write(me + "+" + artistUid, artistUid, me, "Great, see you");
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[me: Hii, me: See you soon, them: Great, see you]", rows(list).toString());
        // The newest FCM message must be the push for the text just sent. It is addressed to the
        // token chatIdentity registered for the artist, carries that text, and names the
        // customer's uid as opponentChatId.
        JSONObject push = server.fcmMessages.get(server.fcmMessages.size() - 1);
        assertEquals("artist-token", push.getString("to"));
        assertEquals("See you soon", push.getJSONObject("data").getString("text"));
        assertEquals(me, push.getJSONObject("data").getString("opponentChatId"));
    }

    @Test
    public void textWithAnEmailAddressIsRefused() throws Exception {
        accounts();
        logIn(customer.getString("email"), false, UserMainActivity.class);
        ChatActivity chat = open(chatIdentity(artist, "artist-token"), "Bea Ray", "artist-token").get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The push count is taken before the refused send, so the last assertion can show that no
        // push followed it.
        int pushes = server.fcmMessages.size();

        send(chat, "Write to ann@mail.example");
        assertEquals("This info can not be shared", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        await(() -> true);
        // Only the greeting remains: the text with an email address was neither added to the list
        // nor pushed.
        assertEquals("[me: Hii]", rows(list).toString());
        assertEquals(pushes, server.fcmMessages.size());
    }

    @Test
    public void aLeftChatTakesNoMoreMessages() throws Exception {
        accounts();
        String artistUid = chatIdentity(artist, "artist-token");
        logIn(customer.getString("email"), false, UserMainActivity.class);
        ActivityController<ChatActivity> chat = open(artistUid, "Bea Ray", "artist-token");
        RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The activity is destroyed before the partner writes, and the count must stay at 1, so a
        // destroyed chat adds no rows from the room.
        chat.pause().stop().destroy();
        write(Session.getInstance().getUid() + "+" + artistUid, artistUid, Session.getInstance().getUid(), "Still there?");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Picks the image file in the gallery and crops it, as a person does in the picker and cropper screens. */
    private void sendPicture(ChatActivity chat, int width, int height) throws Exception {
        // One file per width, so the two pictures of a test are distinct files.
        File file = new File(chat.getCacheDir(), "gallery" + width + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        click(chat, R.id.iv_imageBtn);
        // The picker's request is answered with the file's URI first. Only after that is the next
        // started request, the cropper's, taken.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The cropper's button is found by its "Crop" text. The cropper's result code and intent
        // are then handed back to the chat as the answer to the crop request.
        cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void picturesAreSentEachUnderItsOwnPath() throws Exception {
        accounts();
        logIn(customer.getString("email"), false, UserMainActivity.class);
        ChatActivity chat = open(chatIdentity(artist, "artist-token"), "Bea Ray", "artist-token").get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Camera permission is granted before the first click on the image button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        sendPicture(chat, 400, 300);
        await(() -> list.getAdapter().getItemCount() == 2);
        sendPicture(chat, 800, 600);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[me: Hii, me: [picture], me: [picture]]", rows(list).toString());
        // There are two uploads in storage for the two pictures, and the last push carries "Photo"
        // in place of a text.
        assertEquals(2, server.storage.size());
        assertEquals("Photo", server.fcmMessages.get(server.fcmMessages.size() - 1).getJSONObject("data").getString("text"));
    }

    /** The history list of the shown fragment of that class: rows of "name: last message". */
    private static RecyclerView history(FragmentActivity host, Class<? extends Fragment> type) throws Exception {
        // Polls until a fragment of the type is attached with its view. The loop below then
        // returns that view's list, and the AssertionError is reached only if no such fragment is
        // found by then.
        await(() -> { for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView() != null; return false; });
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError();
    }

    private static String row(RecyclerView list) {
        layOut(list);
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(R.id.tv_userName)).getText() + ": " + ((TextView) row.findViewById(R.id.tv_lastMsg)).getText();
    }

    @Test
    public void customersHistoryNamesTheArtistAndOpensTheChat() throws Exception {
        accounts();
        String artistUid = chatIdentity(artist, "artist-token");
        UserMainActivity main = logIn(customer.getString("email"), false, UserMainActivity.class);
        String me = Session.getInstance().getUid();
        write(artistUid + "+" + me, artistUid, me, "Hello");
        // The second message is a storage URL, so the room's last message is a picture. The
        // history row must read "Photo", and the opened chat must show the message as "[picture]".
        write(artistUid + "+" + me, artistUid, me, server.root() + "storage/https://firebasestorage.googleapis.com/v0/b/standin/o/Images%2Fa.png?alt=media");

        click(main, R.id.iv_notifaction);
        RecyclerView list = history(main, ChatFragment.class);
        // The wait also requires the row to start with the artist's name, so the full-text
        // assertion below runs only once the name is bound.
        await(() -> list.getAdapter().getItemCount() == 1 && row(list).startsWith("Bea Ray"));
        assertEquals("Bea Ray: Photo", row(list));
        list.getChildAt(0).performClick();
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("Bea Ray", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        await(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals("[them: Hello, them: [picture]]", rows(messages).toString());
    }

    /** All rows of the history list as "name: last message", in text order. */
    private static String historyRows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(text(list.getChildAt(i), R.id.tv_userName) + ": " + text(list.getChildAt(i), R.id.tv_lastMsg));
        // Sorting makes the result independent of the order in which the rooms arrive.
        Collections.sort(rows);
        return rows.toString();
    }

    @Test
    public void customersHistoryHoldsEachOwnRoomNamedAndStopsOnceLeft() throws Exception {
        accounts();
        String uid = "uid" + System.nanoTime();
        // The artist's chat uid is "a" + uid and Cy Moss's is uid, so the two rooms have different
        // keys that share the same suffix.
        post("chat/updateChatInfo", artist.getString("authToken"), "chatId", "a" + uid, "firebaseToken", "t");
        JSONObject cy = register("cy" + uid + "@mail.example", "1");
        post("user/updateProfile", cy.getString("authToken"), "firstName", "Cy", "lastName", "Moss");
        post("chat/updateChatInfo", cy.getString("authToken"), "chatId", uid, "firebaseToken", "t");
        UserMainActivity main = logIn(customer.getString("email"), false, UserMainActivity.class);
        String me = Session.getInstance().getUid();
        write("a" + uid + "+" + me, "a" + uid, me, "Hello");
        write(uid + "+" + me, uid, me, "Hi");
        // This room's key begins with the customer's uid plus "x", so it belongs to another
        // account. The history must not list it, even though the key starts with the same
        // characters.
        write(me + "x+" + uid, uid, me + "x", "Not yours");

        click(main, R.id.iv_notifaction);
        RecyclerView list = history(main, ChatFragment.class);
        await(() -> historyRows(list).contains("Bea Ray: Hello") && historyRows(list).contains("Cy Moss: Hi"));
        assertEquals("[Bea Ray: Hello, Cy Moss: Hi]", historyRows(list));
        // After leaving the history for home, a new message in Cy Moss's room must not change the
        // old list. The fragment stops following rooms once it is left.
        click(main, R.id.iv_home);
        write(uid + "+" + me, uid, me, "Later");
        assertEquals("[Bea Ray: Hello, Cy Moss: Hi]", historyRows(list));
    }

    @Test
    public void artistsHistoryNamesTheCustomerAndOpensTheChat() throws Exception {
        accounts();
        String customerUid = chatIdentity(customer, "customer-token");
        ArtistMainActivity main = logIn(artist.getString("email"), true, ArtistMainActivity.class);
        String me = Session.getInstance().getUid();
        write(me + "+" + customerUid, customerUid, me, "Hello there");

        click(main, R.id.iv_notifaction);
        // iv_notifaction and then iv_chat bring up the artist's ChatFragmentArtist.
        click(main, R.id.iv_chat);
        RecyclerView list = history(main, ChatFragmentArtist.class);
        await(() -> list.getAdapter().getItemCount() == 1 && row(list).startsWith("Ann Lee"));
        assertEquals("Ann Lee: Hello there", row(list));
        list.getChildAt(0).performClick();
        ChatActivity chat = next(ChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        await(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("[them: Hello there]", rows(messages).toString());

        // The fragment is taken by its class-name tag before the second click on iv_chat, which
        // must remove it; the wait confirms it is no longer added.
        Fragment history = main.getSupportFragmentManager().findFragmentByTag(ChatFragmentArtist.class.getName());
        click(main, R.id.iv_chat);
        await(() -> !history.isAdded());
        int[] asked = {0};
        // The listener is added only after the fragment has left, so it counts only getChatHistory
        // requests queued in answer to the new room written next, and there must be none.
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().endsWith("getChatHistory")) asked[0]++;
        });
        write(me + "+uid-new", "uid-new", me, "Hi");
        assertEquals(0, asked[0]);
    }
}
