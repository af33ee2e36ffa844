package com.SolreZo;

/**
 * The text of the push notifications not yet seen; opening a screen clears it.
 */
public class NotifyApp {

	private static String pendingNotificationsText = "";

	public static synchronized String getPendingNotificationsText() {
		return pendingNotificationsText;
	}

	public static synchronized void setPendingNotificationsText(String text) {
		pendingNotificationsText = text;
	}
}
