/*
 * Drives the side menu of ProfileActivity: editing the profile with a gallery picture, the camera
 * choice when no folder can be made, an answer that arrives after the screen is rebuilt, password
 * checks, logout, the sliding panel, and going back. logIn stores a login, starts the activity and
 * waits for the truck list before each test. prefs reads the "MyPrefs" file, where the app keeps
 * the login values (nameKey, phoneKey, passwordKey, imageKey), and the stub's customer 1 record
 * holds the server-side copy. openProfile must run before field is used for profile form ids,
 * because those views only exist once the profile screen is shown.
 */
package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileMenuTest extends AppTestBase {

	private ProfileActivity profile;

	@Before
	public void logIn() {
		// Clears the dialog record so that the picture-choice dialog taken later is the one this
		// test opened.
		ShadowAlertDialog.reset();
		storeLogin();
		profile = Robolectric.setupActivity(ProfileActivity.class);
		waitForTrucks(profile);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Casts to EditText, so only ids of edit fields may be passed.
	 */
	private EditText field(int id) {
		return (EditText) profile.findViewById(id);
	}

	private String header() {
		return ((TextView) profile.findViewById(R.id.txtMainHeader)).getText().toString();
	}

	private void openProfile() {
		profile.findViewById(R.id.txtmenuitem_MyProfile).performClick();
		// Runs the pending main-looper work so that the screen switch is done before the header is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PROFILE", header());
	}

	@Test
	public void profileUpdateWithGalleryPictureReachesServerAndPrefs() throws Exception {
		// The password stored before the change, compared with the stored value after the update.
		String storedPassword = prefs().getString("passwordKey", "");
		openProfile();
		// "Anna Smith" is the name of the stored login.
		assertEquals("Anna Smith", field(R.id.edtname_profile).getText().toString());
		profile.findViewById(R.id.imgDriverPic_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the picture choice is the gallery; item 0, used in the camera test, is the
		// camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		// Request code 2 is the one the screen uses for a gallery pick.
		assertEquals(2, pick.requestCode);
		// A real 8×8 PNG is written so that the picked file can be decoded into a bitmap.
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file's URI back as the gallery's result, which fills the static
		// FETCHED_BITMAP.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertNotNull(ProfileFragment.FETCHED_BITMAP);
		field(R.id.edtname_profile).setText("Anna B. Smith");
		field(R.id.edtphone_profile).setText("5550199");
		field(R.id.edtpwd_profile).setText("newsecret1");
		field(R.id.edtconfirmpwd_profile).setText("newsecret1");
		profile.findViewById(R.id.btnSubmit_profile).performClick();
		// The test waits on the stored name because it is the last step of a successful update;
		// the other checks follow from it.
		waitFor(() -> prefs().getString("nameKey", "").equals("Anna B. Smith"));
		assertEquals("Anna B. Smith", stub.find("customers", "CustomerID", "1").getString("Name"));
		assertEquals("newsecret1", stub.find("customers", "CustomerID", "1").getString("Password"));
		// A non-empty ImageByte shows that the picked picture was sent with the update.
		assertFalse(stub.find("customers", "CustomerID", "1").getString("ImageByte").isEmpty());
		assertEquals("5550199", prefs().getString("phoneKey", ""));
		// The stored password changed, but it is not kept as the plain new text.
		assertNotEquals(storedPassword, prefs().getString("passwordKey", ""));
		assertFalse(prefs().getString("passwordKey", "").contains("newsecret1"));
		assertTrue(prefs().contains("imageKey"));
	}

	@Test
	public void takePhotoWithNoPlaceForThePhotoSaysSo() throws Exception {
		// a link to nowhere where the app's pictures folder goes: the folder can't be made
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CustomerIcecreamTruckImages");
		// The link's target lies beneath the link itself, so the path can never resolve and the
		// folder cannot be made.
		Files.createSymbolicLink(folder.toPath(), new File(folder, "nowhere").toPath());
		openProfile();
		profile.findViewById(R.id.imgDriverPic_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Sorry! unable to make a place for the photo", ShadowToast.getTextOfLatestToast());
		// No camera screen is started when there is no place for the photo.
		assertEquals(null, shadowOf(profile).getNextStartedActivityForResult());
	}

	@Test
	public void profileUpdateAnsweredAfterTheScreenTurnedIsKept() {
		// Built with a controller here, because this test needs recreate.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		profile = controller.get();
		waitForTrucks(profile);
		openProfile();
		field(R.id.edtname_profile).setText("Anna B. Smith");
		// The click and the recreate both run inside a block locked on the stub, so the server's
		// answer is handled only after the screen has been rebuilt.
		synchronized (stub) {
			profile.findViewById(R.id.btnSubmit_profile).performClick();
			controller.recreate();
		}
		// Lets the waiting requests finish, so the answer reaches the new screen and the name is
		// written to prefs.
		finishRequests();
		assertEquals("Anna B. Smith", prefs().getString("nameKey", ""));
	}

	@Test
	public void shortPasswordIsMarkedAndNothingIsSent() throws Exception {
		String storedPassword = prefs().getString("passwordKey", "");
		openProfile();
		field(R.id.edtpwd_profile).setText("short");
		field(R.id.edtconfirmpwd_profile).setText("short");
		profile.findViewById(R.id.btnSubmit_profile).performClick();
		// The error is shown on the password field itself.
		assertEquals("Minimum 8 characters", field(R.id.edtpwd_profile).getError().toString());
		// The sleep and the idle give any background send time to reach the stub before the check
		// that nothing changed.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// "icecream1" is the stub's password for customer 1.
		assertEquals("icecream1", stub.find("customers", "CustomerID", "1").getString("Password"));
		assertEquals(storedPassword, prefs().getString("passwordKey", ""));
	}

	@Test
	public void logoutClearsLoginCancelsAlarmAndOpensLogin() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Logging in scheduled a repeating alarm, which logout must cancel.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		profile.findViewById(R.id.txtmenuitemLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
		// Logout ends by starting another screen; follow then opens it as HomeScreenActivity.
		waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		follow(profile, HomeScreenActivity.class);
		assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
		// Logout empties the whole prefs file, not only the login keys.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
	}

	/**
	 * Idles for a second so that the panel's slide finishes; a left margin of 0 means closed.
	 */
	private int panelMargin() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((ViewGroup.MarginLayoutParams) profile.findViewById(R.id.slidingPanel).getLayoutParams()).leftMargin;
	}

	/**
	 * A right or left drag at y 400: down at fromX, a move halfway, and up at toX, 20 ms apart.
	 */
	private void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		profile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		profile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		profile.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void menuButtonMenuKeyAndSwipesOpenAndCloseThePanel() {
		// The open panel sits at 75% of the screen width; on a 480-pixel screen, 480 × 0.75 gives
		// a margin of 360.
		int open = (int) (profile.getResources().getDisplayMetrics().widthPixels * 0.75);
		assertEquals(0, panelMargin());
		profile.findViewById(R.id.menuViewButton).performClick();
		assertEquals(open, panelMargin());
		profile.findViewById(R.id.menuViewButton).performClick();
		assertEquals(0, panelMargin());
		// A drag to the right from x 20 to x 400 opens the panel; the reverse drag closes it.
		swipe(20, 400);
		assertEquals(open, panelMargin());
		swipe(400, 20);
		assertEquals(0, panelMargin());
		// The menu key opens the panel as well.
		profile.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(open, panelMargin());
	}

	@Test
	public void backFromMyRequestsShowsSearchTruck() {
		openList(profile, R.id.txtmenuitemMyRequests);
		assertEquals("MY REQUESTS", header());
		// Back from My Requests goes to the search screen, not out of the activity.
		profile.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SEARCH TRUCK", header());
		assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchTruckFragment);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.txtSearchTruckMap).getVisibility());
	}
}
