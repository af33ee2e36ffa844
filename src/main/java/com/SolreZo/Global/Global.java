package com.SolreZo.Global;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Global {

	public static int width = 1;
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String customerId = "CustomerIDKey";
	public static final String uname = "usernameKey";
	public static final String name = "nameKey";
	public static final String email = "emailKey";
	public static final String pass = "passwordKey";
	public static final String phone = "phoneKey";
	public static final String notification = "notificationKey";
	public static final String customerImage = "imageKey";
	public static final String customerImageUrl = "imageUrlKey";

	/**
	 * Displays Android inbuilt message method....
	 * */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Displays custom alert dialog for displaying message....
	 * 
	 * */
	public static void showDialog(Context context, String message, String title) {
		CustomizeDialog customizeDialog = new CustomizeDialog(context);
		customizeDialog.setTitle(title);
		customizeDialog.setMessage(message);
		customizeDialog.show();
	}

	/**
	 * Alert Box For Confirmation.
	 * */
	public static void showConfirmDialog(Context context, String message,
			String title, String from) {
		CustomYesNoDialog customizeDialog = new CustomYesNoDialog(context, from);
		customizeDialog.setTitle(title);
		customizeDialog.setMessage(message);
		customizeDialog.show();
	}

	/**
	 * What is kept of a password under "passwordKey": a salted PBKDF2 hash, never the password.
	 * */
	public static String passwordHash(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * After a reply failed partway through a row: drops that row from the parallel lists it
	 * reached, so they keep the length of the last list, which the row never reached.
	 * */
	@SafeVarargs
	public static void dropUnfinishedRow(ArrayList<String> last, ArrayList<String>... reached) {
		for (ArrayList<String> list : reached)
			if (list.size() > last.size())
				list.remove(last.size());
	}

	/**
	 * For Hiding the Keyboard.
	 * */
	public static void hideKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
