package com.cyvirix.chat;

import com.cyvirix.AppTest;
import com.cyvirix.model.Chat;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** A set-up artist booked by a customer, and the partner's side of a chat as the partner's app writes it. */
public abstract class ChatFixture extends AppTest {
    protected JSONObject artist, customer;
    private String address;

    /**
     * Registers an artist "Bea Ray" (package, address with this month's availability, one priced service) and a
     * customer "Ann Lee", both unique to the test, so the process-wide Firebase stand-ins hold nothing of theirs.
     */
    protected void accounts() throws Exception {
        String id = String.valueOf(System.nanoTime());
        artist = register("artist" + id + "@mail.example", "1");
        customer = register("customer" + id + "@mail.example", "2");
        String at = artist.getString("authToken");
        post("user/updateProfile", at, "firstName", "Bea", "lastName", "Ray");
        Paid.setPackage(server, artist.getInt("id"), 1, 0);
        for (JSONObject a : server.addresses.values()) if (a.getInt("artistId") == artist.getInt("id")) address = a.getString("id");
        post("user/editArtistAddress", at, "addressId", address, "perMilesCharge", "1", "coverDistance", "10");
        LocalDate day = LocalDate.now().plusDays(1);
        post("artist/setFullMonthAvailability", at, "month", String.valueOf(day.getMonthValue()), "year", String.valueOf(day.getYear()), "addressid", address);
        post("category/addArtistService", at, "service", "[{\"serviceId\":\"13\",\"servicePrice\":\"20\"}]", "action", "add");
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
