/*
 * Runs the launch splash: it routes a tapped push notification to its target screen, preloads an
 * artist's data, then animates two halves apart and opens the right home screen. onCreate passes
 * any launch extras to onNotificationClicked. After one second it either calls
 * getArtistInformation for user type "1" or goes straight to flyOut. getArtistInformation counts
 * API answers in no_of_apiCalled and calls flyOut at the fifth. flyOut guards itself with
 * click_status, so the closing animation and the final navigation run at most once.
 */
package com.cyvirix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.BookingDetailActivity;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.model.UserInfo;
import com.cyvirix.payment.util.TextUtils;
import com.cyvirix.session.Session;
import com.cyvirix.user.UserAppointDetailActivity;
import com.cyvirix.user.UserMainActivity;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.webservice.ArtistHttpBasicApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends AppCompatActivity {

    public static String TAG = SplashActivity.class.getName();

    private FrameLayout top_holder , bottom_holder;
    private ProgressBar progress_bar;

    /**
     * Counts preload answers, failed ones included; flyOut runs when it reaches 5.
     */
    private int no_of_apiCalled;

    /**
     * Set to false by the first flyOut call; any later call sees false and does nothing.
     */
    private boolean click_status = true;

    private Session session;
    /**
     * Filled from notification extras by onNotificationClicked; a key that is absent from the
     * payload leaves its field null.
     */
    private String message,appointId,title,notificationType,uid,userName,fcm_token;
    private int notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        top_holder = (FrameLayout)findViewById(R.id.layout_first);
        bottom_holder = (FrameLayout)findViewById(R.id.layout_second);
        session = AppController.getInstance().getSession();
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);

        // A launch from a notification tap carries the payload as extras. The target screen is
        // started here, while the splash still runs its own delayed flow below.
        if (getIntent().getExtras() != null){
            Log.e(TAG, "onCreate: "+bundleToMap(getIntent().getExtras()).values().toString() );
            onNotificationClicked(getIntent().getExtras());
        }
        // After one second, artists (user type "1") preload their data first, and all other users
        // go straight to the exit animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(session.getUserType().equals("1"))
                    getArtistInformation();
                else flyOut();
            }
        },1000);
        AppUtility.generateHashKey(SplashActivity.this);

    }

    /**
     * Copies every key using getString. Bundle returns null for a value that isn't a String, so
     * non-string extras become null entries in the map.
     */
    public static Map<String, String> bundleToMap(Bundle extras) {
        Map<String, String> map = new HashMap<String, String>();

        Set<String> ks = extras.keySet();
        Iterator<String> iterator = ks.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, extras.getString(key));
            Log.e(TAG, "bundleToMap: "+ key + "---"+ extras.getString(key) );
        }
        return map;
    }

    private void onNotificationClicked(Bundle payload) {
        Map<String, String> map = bundleToMap(payload);
        Log.e(TAG, "onNotificationClicked: "+map.toString() );
        // Both "message" and "text" write to message, so when both are present, the one visited
        // last in HashMap order wins.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            System.out.println(entry.getKey() + " = "
                    + entry.getValue());
            if(entry.getKey().equals("message")){
                message = entry.getValue().toString();
            }else if(entry.getKey().equals("appointId")){
                appointId = entry.getValue().toString();
                // An empty appointId becomes "0" before parsing; any other non-numeric value makes
                // parseInt throw NumberFormatException.
                if(appointId.isEmpty()) appointId = "0";
                notificationId = Integer.parseInt(appointId);
            }  else if(entry.getKey().equals("sound")){
                Log.d("Sound", entry.getValue().toString());
            } else if(entry.getKey().equals("title")){
                title = entry.getValue().toString();
            }else if(entry.getKey().equals("notificationType")){
                notificationType = entry.getValue().toString();
            }else if(entry.getKey().equals("fcm_token")){
                fcm_token = entry.getValue().toString();
            }else if(entry.getKey().equals("username")){
                userName = entry.getValue().toString();
            }else if(entry.getKey().equals("opponentChatId")){
                uid = entry.getValue().toString();
            }else if(entry.getKey().equals("text")){
                message = entry.getValue().toString();

            }
        }
        Intent intent = null;
        // A payload with opponentChatId opens ChatActivity with a UserInfo built from the
        // username, chat id and fcm_token. Otherwise, artists go to ArtistMainActivity for
        // notificationType "1" or to BookingDetailActivity for "2", and type "2" users go to
        // UserAppointDetailActivity. Nothing starts when both title and message are blank or when
        // no case matches.
        if (!TextUtils.isBlank(title) || !TextUtils.isBlank(message)){
            if (uid != null){
                intent = new Intent(this,ChatActivity.class);
                UserInfo userInfo = new UserInfo();
                userInfo.fullName=userName;
                userInfo.userImage="";
                userInfo.uid=uid;
                userInfo.deviceToken=fcm_token;
                intent.putExtra("userInfo",userInfo);
            }
            else if (session.getUserType().equals("1")){
                if (notificationType.equals("1")){
                    intent = new Intent(this, ArtistMainActivity.class);
                } else if (notificationType.equals("2")){
                    intent = new Intent(this, BookingDetailActivity.class);
                }
            }else if (session.getUserType().equals("2")){
                intent = new Intent(this, UserAppointDetailActivity.class);
            }
            // Every destination gets the same extras and is marked with isNotification set to
            // true.
            if (intent != null){
                intent.putExtra("isNotification", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("message", message);
                intent.putExtra("appointId", appointId);
                intent.putExtra("title", title);
                intent.putExtra("notificationType", notificationType);

                startActivity(intent);


            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: "+ intent.getExtras() );

    }

    /**
     * The listener is attached only to the bottom half's animation, so navigation happens when
     * that animation ends. finish() then removes the splash, so pressing back does not return to
     * it.
     */
    private void flyOut()
    {
        if(click_status) {
            click_status = false;
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.holder_top_back);
            top_holder.startAnimation(topAnimation);

            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.holder_bottom_back);
            bottom_holder.startAnimation(bottomAnimation);
            bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent;
                    // A logged-in type "1" user goes to the artist home, any other logged-in user
                    // goes to the user home, and a visitor who is not logged in goes to the public
                    // ServiceListActivity.
                    if (session.isLoggedIn()) {
                        if (session.getUserType().equals("1")) {
                            intent = new Intent(SplashActivity.this, ArtistMainActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, UserMainActivity.class);
                        }
                    } else intent = new Intent(SplashActivity.this, ServiceListActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    private void getArtistInformation(){
        if(ConnectionDetector.isConnected()){

            progress_bar.setVisibility(View.VISIBLE);
            // Reset before the requests go out, so a Retry starts counting from zero again.
            no_of_apiCalled = 0;
            ArtistHttpBasicApi httpBasicApi = new ArtistHttpBasicApi(SplashActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String key) {
                    no_of_apiCalled++;
                    // Continues once all five requests have answered.
                    if(no_of_apiCalled == 5) {
                        progress_bar.setVisibility(View.GONE);
                        flyOut();
                    }
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    // A failed request has answered too, so the splash still moves on.
                    onResponse(null);
                }
            });
            httpBasicApi.getArtistProfile();
            // getAllPortfolio receives the session's artist package even when it is null, while
            // getMyPackages is sent only when the package is non-null.
            httpBasicApi.getAllPortfolio(session.getArtistPackage());
            httpBasicApi.getArtistAddresses();
            if(session.getArtistPackage() != null)
            httpBasicApi.getMyPackages();
            httpBasicApi.getArtistServices(null);

        }else{
            // With no connection, Cancel closes the splash and Retry runs getArtistInformation
            // again, which shows a new dialog if the device is still offline.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle("Alert");
            builder.setMessage("There is no network connection right now");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    getArtistInformation();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


}
