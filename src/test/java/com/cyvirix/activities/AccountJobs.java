package com.cyvirix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.model.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Helpers of the account job tests: snackbars, typing, the Firebase user record and screens started for a result. */
abstract class AccountJobs extends AppTest {

    /** The text of the snackbar the screen shows, once it shows one. */
    static String snackbar(final Activity a) throws Exception {
        await(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The users/{uid} record in the Firebase database. */
    static UserInfo firebaseUser(String uid) throws Exception {
        final UserInfo[] found = new UserInfo[1];
        final boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot.getValue(UserInfo.class);
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> read[0]);
        return found[0];
    }

    /** The screen the activity started for a result. */
    static ShadowActivity.IntentForResult startedForResult(Activity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Hands a screen's result back to the activity that started it. */
    static void answer(Activity a, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types an address into the Places field, searches it and waits for it to show. */
    static void searchAddress(AppCompatActivity a, String text) throws Exception {
        ViewGroup places = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        ((EditText) places.getChildAt(0)).setText(text);
        withText(places, "Search").performClick();
        final TextView shown = a.findViewById(R.id.tv_currentAddress);
        await(() -> shown.getText().length() > 0);
    }

    /** The first view under root showing the text (the stand-ins' screens are built in code, without ids). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
