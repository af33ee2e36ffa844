package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.SolreZo.Global.CustomizeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenActivityTest extends AppTestBase {

	/**
	 * Builds a fresh login screen, fills both fields and taps Login; the request runs on a
	 * background thread, so callers have to wait for its effect.
	 */
	private HomeScreenActivity logIn(String username, String password) {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		((EditText) home.findViewById(R.id.edtUsername)).setText(username);
		((EditText) home.findViewById(R.id.edtPassword)).setText(password);
		home.findViewById(R.id.btnLogin).performClick();
		return home;
	}

	@Test
	public void customerLogsInAndReachesSearchScreen() {
		HomeScreenActivity home = logIn("anna@example.com", "icecream1");
		// Runs the main looper until the task's startActivity has happened.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ProfileActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		assertEquals("1", prefs.getString("CustomerIDKey", null));
		assertEquals("Anna Smith", prefs.getString("nameKey", null));
		assertTrue(prefs.contains("passwordKey"));
		// Only checks that the stored value differs from the typed password, not what the hash is.
		assertFalse(prefs.getString("passwordKey", "").contains("icecream1"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStoresNothing() throws Exception {
		HomeScreenActivity home = logIn("anna@example.com", "wrong");
		// The progress dialog is shown first, so waiting for a CustomizeDialog waits for the
		// reply's own message box.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		assertEquals("Invalid username or password.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
		assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("CustomerIDKey"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsMarkedAndNothingIsSent() {
		HomeScreenActivity home = logIn("anna@example.com", "");
		assertEquals("Empty!!", ((EditText) home.findViewById(R.id.edtPassword)).getError().toString());
		// No dialog at all, not even the progress one, shows that no login task was started.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
