package com.cyvirix.chat;

import com.cyvirix.AppTest;
import com.cyvirix.model.Chat;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** A set-up artist booked by a customer, and the partner's side of a chat as the partner's app writes it. */
public abstract class ChatFixture extends AppTest {
    protected JSONObject artist, customer;
    private String address;

    /**
     * Registers an artist "Bea Ray" (package, address free tomorrow, one priced service) and a customer "Ann Lee",
     * both unique to the test, so the process-wide Firebase stand-ins hold nothing of theirs.
     */
    protected void accounts() throws Exception {
        String id = String.valueOf(System.nanoTime());
        artist = readyArtist("artist" + id + "@mail.example", 1, "1", "10", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "13", "20");
        customer = register("customer" + id + "@mail.example", "2");
        post("user/updateProfile", artist.getString("authToken"), "firstName", "Bea", "lastName", "Ray");
        address = artist.getString("addressId");
    }

    /** The customer books the artist for tomorrow at ten; returns the appointment id. */
    protected String book() throws Exception {
        return post("appointment/sendRequest", customer.getString("authToken"), "serviceId", "13", "servicePrices", "20",
                "artistId", artist.getString("id"), "pricePerKm", "1", "distance", "1", "totalAmount", "21",
                "appointDate", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "appointTime", "10:00 AM",
                "appointAddress", "1 Main St", "availabilityId", address, "extra", "").getString("appointId");
    }

    /** Gives the account the chat identity its app registers after signing in to Firebase; returns the uid. */
    protected String chatIdentity(JSONObject user, String token) throws Exception {
        String uid = "uid" + System.nanoTime();
        post("chat/updateChatInfo", user.getString("authToken"), "chatId", uid, "firebaseToken", token);
        return uid;
    }

    /** Writes a message into members/<room> as the sender's ChatActivity does. */
    protected static void write(String room, String from, String to, String message) throws Exception {
        Chat chat = new Chat();
        chat.senderId = from;
        chat.receiverId = to;
        chat.message = message;
        chat.time = ServerValue.TIMESTAMP;
        chat.mTime = String.valueOf(System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference().child("members").child(room).push().setValue(chat);
        await(() -> true);
    }
}
