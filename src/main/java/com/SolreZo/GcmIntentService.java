/*
 * Turns incoming Google Cloud Messaging intents into either an in-app popup or a tray
 * notification. onHandleIntent reads the message, connection id and "generic" code from the
 * extras, checks the message type and hands everything to sendNotification, then releases the wake
 * lock held for it. sendNotification shows PopupActivity when this app's task is on top; otherwise
 * it picks the screen the notification opens and its sound from the "generic" and "iscomplete"
 * codes and the saved login, and prepends the message to the text kept in NotifyApp so one
 * notification lists every pending message.
 */
package com.SolreZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {

	/**
	 * Notification id used only below Jelly Bean; newer devices post with id 1. Posting again with
	 * the same id replaces the notification already shown.
	 */
	public static int NOTIFICATION_ID = 0;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	SharedPreferences sharedpreferences;
	Context context;
	public static int numMessages = 0;
	public static String messg =""	;
	/**
	 * Copy of the text last put in the tray notification, newest message first.
	 */
	public static String msgText = "";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String msg=intent.getStringExtra("message");
		
		String connid=intent.getStringExtra("connection_id");		
		String generic=intent.getStringExtra("generic");
		
		String distance = "";
		String isCompleted ="";
		
		// "distance" is read only for generic "1" and "iscomplete" only for "0"; otherwise, and for
		// messages without "generic" (deleted messages, send errors), both stay "".
		if ("1".equalsIgnoreCase(generic)) {
			distance=intent.getStringExtra("distance");
		}
		
		if("0".equalsIgnoreCase(generic)){
			isCompleted =intent.getStringExtra("iscomplete");
		}
				
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		Log.i("connid received********","" + connid);
		// An intent with no extras posts nothing but still reaches the wake lock release below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Since we're not using two way messaging, this is all we really
			// to check for
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Send errors and deleted-message reports go through the same routing as normal
				// messages, with the extras dumped as text.
				sendNotification("Send error: " + extras.toString(),generic,connid,distance,isCompleted);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(),generic,connid,distance,isCompleted);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				// Post notification of received message.				
				sendNotification(msg,generic,connid,distance,isCompleted);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendNotification(String msg,String gen,String connId,String distance,String iscompleted) {
		Log.i("Got data", "Generic=" + gen + "    Completed=" + iscompleted);
		Uri soundUri=null;
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//current activity name
		PendingIntent contentIntent;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is read. The popup is chosen only when its package is this app's; the
		// list is empty when no task of this app's can be seen.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		Log.i("current task :", "CURRENT Activity ::"
				+ (taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClass().getSimpleName()));

		String runningPackage = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getPackageName();
		
		boolean showPopup = false;

		// Comparing packages means any screen of this app counts, not one particular activity;
		// with an empty task list runningPackage is "" and the tray path is taken.
		if (runningPackage.equalsIgnoreCase(getPackageName())) {			
			showPopup = true;
		}
		
		// show popup on current activity
		if (showPopup) {	
			Intent myintent;
			// FLAG_ACTIVITY_NEW_TASK is needed because the popup is started from a service, not
			// from an activity.
			myintent = new Intent(this, PopupActivity.class);
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myintent.putExtra("msg", msg);
			startActivity(myintent);
		} else
		// show tray notification
		{

			
			final SharedPreferences prefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
			
			Intent myintent;

			// Both saved keys must be present for the per-code routing below; otherwise every
			// message opens ProfileActivity with the default sound.
			if (prefs.contains("nameKey") && prefs.contains("passwordKey")) {
				// Generic "1" plays the app's own tone and leaves soundUri null, so the
				// notification itself stays silent; any failure to create or start the player is
				// only printed and the notification still goes out.
				if ("1".equalsIgnoreCase(gen)) {
					Log.e("custom tone..:", "ok........");
					soundUri = null;
					try{   			
						MediaPlayer	mMediaPlayer = MediaPlayer.create(this,R.raw.customer_custom);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mMediaPlayer.start();
					}  catch (Exception e) { 
						e.printStackTrace();
					}
					myintent=new Intent(this, ViewProfileActivity.class);
					myintent.putExtra("notified", "true");
					myintent.putExtra("distance", distance);
					myintent.putExtra("driverid", connId);
					
				}
				else {
					//show notifications
					if (iscompleted.equalsIgnoreCase("2")) {
						soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						myintent=new Intent(this, ProfileActivity.class);	
						myintent.putExtra("notify", "true");
						myintent.putExtra("completed", "true");
						// A static field on ProfileActivity is set here, at posting time, before
						// the notification is tapped.
						ProfileActivity.iscomplited = true;
					}else if (iscompleted.equalsIgnoreCase("4")) {
						// Code "4" opens the driver map for this connection with no sound, since
						// soundUri stays null.
						myintent=new Intent(this,DriverLocationActivity.class);
						myintent.putExtra("connid", connId);
					}else{
						soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						myintent=new Intent(this, ProfileActivity.class);							

						myintent.putExtra("notify", "true");
					}					
				}						
			} else {
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				myintent=new Intent(this, ProfileActivity.class);	
				
				myintent.putExtra("notify", "true");
			}
			
			myintent.putExtra("message", msg);			
			
			// Request code 0 with FLAG_UPDATE_CURRENT means a later notification aimed at the same
			// activity replaces the extras of the earlier PendingIntent rather than creating a
			// second one.
			contentIntent = PendingIntent.getActivity(this, 0,myintent, PendingIntent.FLAG_UPDATE_CURRENT);			

			Bitmap largeIcon =BitmapFactory.decodeResource(getResources(),R.drawable.streettreaticon);
			RemoteViews bigView = new RemoteViews(getApplicationContext().getPackageName(),R.layout.custom_notification);

			String txt;
			// Newest message goes first: with pending text "A" and msg "B", txt becomes "B\nA";
			// with nothing pending it is just msg.
			if (NotifyApp.getPendingNotificationsText().equalsIgnoreCase("")) {
				 txt = NotifyApp.getPendingNotificationsText() + msg;
			}else{
				 txt = msg  + "\n" + NotifyApp.getPendingNotificationsText();
			}
						
			Log.i("txt", txt);
			Log.i("global",NotifyApp.getPendingNotificationsText());			
			NotifyApp.setPendingNotificationsText(txt);	
			msgText = txt;
			
			bigView.setTextViewText(R.id.title, "Customer Icecream Truck");
			bigView.setTextViewText(R.id.text,msgText);		
			
			Log.i("msgText=====>", msgText);	
						    
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder mNotifyBuilder;				 
				Notification foregroundNote;
				mNotifyBuilder = new Notification.Builder(this);
				foregroundNote = mNotifyBuilder
					.setContent(bigView)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.streettreaticon)
					.setLargeIcon(largeIcon)
					.setAutoCancel(true)				
					.setSound(soundUri).build();
				
				// The same custom layout serves as both the collapsed and the expanded view, so
				// the accumulated text can be read when the notification is expanded.
				foregroundNote.bigContentView = bigView;			
				mNotifyBuilder.setContent(bigView);
				mNotifyBuilder.setContentIntent(contentIntent);
				NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyManager.notify(1,foregroundNote);
					
			}else{
				NotificationCompat.Builder mNotifyBuilder;				 
				Notification foregroundNote;
					mNotifyBuilder = new NotificationCompat.Builder(this);
					foregroundNote = mNotifyBuilder
						.setContent(bigView)
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.streettreaticon)
						.setLargeIcon(largeIcon)
						.setAutoCancel(true)				
						.setSound(soundUri).build();
					
					// Below Jelly Bean there is no expanded view, so the layout is set only as the
					// content view.
					foregroundNote.contentView = bigView;			
					mNotifyBuilder.setContent(bigView);
					mNotifyBuilder.setContentIntent(contentIntent);
					NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyManager.notify(NOTIFICATION_ID,foregroundNote);					
			}
				
				
		}
	}
}
