/*
 * Parses each incoming FCM data map into instance fields, picks a target screen from those fields
 * and the stored user type, and posts one notification that opens it. Parsing must finish before
 * either showNotification overload runs, because both read title, message and notificationId from
 * fields, not parameters. Both overloads post under notificationId, so a later message with the
 * same appointment id replaces the earlier one in the tray. Messages that arrive while logged out
 * are dropped. Any exception during parsing or posting is printed and that message is lost.
 */
package com.cyvirix.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvirix.R;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.BookingDetailActivity;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.user.UserAppointDetailActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Handles FCM data messages for logged-in users and routes each one to a chat, artist or user
 * screen. The fields are cleared before each message is parsed, so a missing key leaves its field
 * empty rather than keeping the previous message's value.
 */
public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

	private static final String TAG = "MyAndroidFCMService";
	/**
	 * Per-message state written by onMessageReceived and read by the showNotification overloads.
	 * Inside onMessageReceived the RemoteMessage parameter hides the field message, so the field
	 * is reached as this.message.
	 */
	private String title, message, appointId, notificationType ;
	/**
	 * Serves as both the PendingIntent request code and the notification id; it stays 0 when no
	 * appointId key arrives.
	 */
	private int notificationId;
	private String fcm_token;
	private String userName,uid;
	private  Session session;
	@Override
	public void onMessageReceived(RemoteMessage message) {

		// The map is turned into text only for this log line; the typed map is read again below.
		String data = String.valueOf(message.getData());
		Log.e(TAG, "From: " + data);
		// The Session is created once per service instance and reused for later messages.
		if (session == null) session = new Session(getApplicationContext());

		if (session.isLoggedIn()) {
			try {
				title = this.message = appointId = notificationType = fcm_token = userName = uid = null;
				notificationId = 0;
				Map<String,String> params = message.getData();
				for (Map.Entry entry : params.entrySet()) {
					System.out.println(entry.getKey() + " = " + entry.getValue());
					// The message and text keys both fill this.message; if both arrive, whichever
					// key the map iterates last wins.
					if (entry.getKey().equals("message")) this.message = entry.getValue().toString();
					else if (entry.getKey().equals("appointId")){
						appointId = entry.getValue().toString();
						// An empty appointId becomes 0 so parseInt succeeds; for example appointId
						// 57 gives notificationId 57. A non-numeric value throws, and the catch
						// drops the message without a notification.
						if (appointId.compareToIgnoreCase("") == 0) appointId = "0";
					 	notificationId = Integer.parseInt(appointId);
					}
					else if (entry.getKey().equals("sound")) Log.d("Sound", entry.getValue().toString());
					else if (entry.getKey().equals("title")) title = entry.getValue().toString();
					else if (entry.getKey().equals("notificationType")) notificationType = entry.getValue().toString();

					else if (entry.getKey().equals("fcm_token")) fcm_token = entry.getValue().toString();
					else if (entry.getKey().equals("username")) userName = entry.getValue().toString();
					else if (entry.getKey().equals("opponentChatId")) uid  = entry.getValue().toString();
					else if (entry.getKey().equals("text")) this.message  = entry.getValue().toString();
				}
				Intent intent=null;
				/* For chat  */
				if (uid != null) {
					intent = new Intent(this, ChatActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.fullName = userName;
					userInfo.userImage = "";
					userInfo.uid = uid;
					userInfo.deviceToken = fcm_token;
					intent.putExtra("userInfo", userInfo);
				}
				else if(session.getUserType().equals("1")){
					if (notificationType.equals("1")) intent = new Intent(this, ArtistMainActivity.class);
					else if (notificationType.equals("2")) intent = new Intent(this, BookingDetailActivity.class);
				}else if(session.getUserType().equals("2")){
					// User type 2 always opens UserAppointDetailActivity, whatever
					// notificationType holds; other user types get no intent.
					intent = new Intent(this, UserAppointDetailActivity.class);
				}

				// With no target screen, the overload without a content intent is used, so that
				// notification opens no screen when tapped.
				if (intent != null) {
					// These extras go with every target, including ChatActivity, where they sit
					// alongside userInfo.
					intent.putExtra("isNotification", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("message", this.message);
					intent.putExtra("appointId", appointId);
					intent.putExtra("title", title);
					intent.putExtra("notificationType", notificationType);
					// The notification id as request code gives each notification its own PendingIntent;
					// FLAG_UPDATE_CURRENT puts this message's extras into it where this notification
					// replaces one of the same id. FLAG_ONE_SHOT lets it be sent only once.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
					showNotification(pendingIntent);
				}
				else showNotification();


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the tappable notification from the title, message and notificationId left by the
	 * current parse.
	 */
	private void showNotification(PendingIntent pendingIntent) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.luncher_icon);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String notifiChannelID = "1001";
		createNotificationChannel(notificationManager,notifiChannelID);
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.noti)
				.setLargeIcon(largeIcon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setChannelId(notifiChannelID)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(soundUri)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis()).build();

		// Auto-cancel and default sound are ORed into the built notification as well as being set
		// through the builder.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Same notification as the other overload but with no content intent. It is posted under the
	 * same notificationId, so it also replaces any earlier one with that id.
	 */
	private void showNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.luncher_icon);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String notifiChannelID = "1001";
		createNotificationChannel(notificationManager,notifiChannelID);
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.noti)
				.setLargeIcon(largeIcon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setChannelId(notifiChannelID)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(soundUri)
				.build();

		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Runs only on API 26 and above, where channels exist, and is called before every post.
	 * Registering an existing channel id again is accepted by the system, and that channel keeps
	 * the importance, lights and vibration it was first created with.
	 */
	private void createNotificationChannel(NotificationManager notificationManager, String notificationChannelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "NOTIFICATION_CHANNEL_NAME", importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}
}
