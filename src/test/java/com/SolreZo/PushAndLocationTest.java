/*
 * Covers push messages and the periodic location upload. push stands in for the push service: it
 * broadcasts a RECEIVE intent in the app's category, checks that the app passed it to
 * GcmIntentService, and runs onHandleIntent on that service directly. notificationTap reads the
 * intent stored in notification 1. inFront sets the device's task list so the app can tell which
 * screen is in front; logIn puts the launcher there, so messages become notifications unless a
 * test brings the app to the front.
 */
package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushAndLocationTest extends AppTestBase {

	@Before
	public void logIn() {
		storeLogin();
		inFront("com.android.launcher", "com.android.launcher.Launcher");
	}

	/** The device's part: which app's screen is in front. */
	private void inFront(String pkg, String activity) {
		// Replaces the whole task list with this one task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, activity);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/** Sends a push message broadcast in the push service's place and lets the app handle it. */
	private void push(String message, String connectionId, String generic, String key, String value) {
		// Each message carries a text, a connection id and a generic flag, plus one extra key that
		// differs between tests.
		push(new Intent().putExtra("message", message).putExtra("connection_id", connectionId)
				.putExtra("generic", generic).putExtra(key, value));
	}

	private void push(Intent message) {
		// The action and category are the ones a push receiver in the app's package listens for.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.SolreZo"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		// onHandleIntent is called directly, so the message is handled on the test thread before
		// the checks.
		Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
	}

	private Intent notificationTap() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every test reads notification id 1; after two messages it holds both texts.
		Notification notification = shadowOf(manager).getNotification(1);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void alarmServicePostsTheDevicesLocationForTheStoredCustomer() throws Exception {
		// Starting the profile screen schedules the location alarm.
		Robolectric.setupActivity(ProfileActivity.class);
		setLocation(app, 32.8001, -117.1002);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm repeats every 60000 ms, that is, once a minute.
		assertEquals(60000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		// Firing the alarm's PendingIntent only asks for the service; it is then created and
		// started by hand.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1);
		// The customer's coordinates reach the stub as strings equal to the device location that
		// was set.
		waitFor(() -> stored("customers", "CustomerID", "1", "Latitude").equals("32.8001"));
		assertEquals("-117.1002", stored("customers", "CustomerID", "1", "Longitude"));
	}

	@Test
	public void driverMessageNotificationOpensThatDriversProfile() {
		// A message with generic "1" and a distance extra leads to the driver profile for
		// connection 12.
		push("Polar Pete is near you", "12", "1", "distance", "7.10");
		Intent tap = notificationTap();
		assertEquals(ViewProfileActivity.class.getName(), tap.getComponent().getClassName());
		ViewProfileActivity driver = Robolectric.buildActivity(ViewProfileActivity.class, tap).setup().get();
		TextView name = (TextView) driver.findViewById(R.id.txtDriverName_viewprofile);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Polar Pete", name.getText().toString());
	}

	@Test
	public void driverOnTheWayNotificationOpensDriverLocation() {
		// With generic "0" and iscomplete "4", tapping the notification opens
		// DriverLocationActivity with the connection id as "connid".
		push("Your truck is coming", "102", "0", "iscomplete", "4");
		Intent tap = notificationTap();
		assertEquals(DriverLocationActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("102", tap.getStringExtra("connid"));
	}

	@Test
	public void deletedMessagesNoticeWithoutGenericOrVisibleTaskIsPosted() {
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty task list means that no screen is in front.
		shadowOf(manager).setTasks(Collections.emptyList());
		// A deleted-messages notice has no generic or connection extras.
		push(new Intent().putExtra("message_type", "deleted_messages"));
		assertTrue(NotifyApp.getPendingNotificationsText().startsWith("Deleted messages on server: "));
		assertEquals(ProfileActivity.class.getName(), notificationTap().getComponent().getClassName());
	}

	@Test
	public void twoMessagesAreShownNewestFirst() {
		push("First", "101", "0", "iscomplete", "3");
		push("Second", "102", "0", "iscomplete", "2");
		// Later messages go first, one per line.
		assertEquals("Second\nFirst", NotifyApp.getPendingNotificationsText());
		Intent tap = notificationTap();
		assertEquals(ProfileActivity.class.getName(), tap.getComponent().getClassName());
		// With several messages pending, the tap opens ProfileActivity with a "completed" extra.
		assertTrue(tap.hasExtra("completed"));
	}

	@Test
	public void withTheAppInFrontThePopupShowsTheMessage() {
		// With the app's own screen in front, a PopupActivity is started in place of a
		// notification.
		inFront("com.SolreZo", ProfileActivity.class.getName());
		push("Your request was accepted", "102", "0", "iscomplete", "3");
		Intent popup = shadowOf(app).getNextStartedActivity();
		PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		assertEquals("Your request was accepted",
				((TextView) shown.findViewById(R.id.dialogMessage)).getText().toString());
		shown.findViewById(R.id.OkButton).performClick();
		// The OK button closes the popup.
		assertTrue(shown.isFinishing());
	}
}
