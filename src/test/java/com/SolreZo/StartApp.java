/*
 * Runs the app's start once and prints what two screens show, asserting nothing. It starts a
 * WebServiceStub on a port the system picks (0) and points Webservices.MAINURL at it. It sets a
 * location through AppTestBase and sets up SplashActivity. Then it lets 1100 ms of main-looper
 * time pass so the splash screen's start fires, builds the activity that Intent names (handing it
 * the same Intent) and prints it.
 */
package com.SolreZo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolreZo.Global.Webservices;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

/**
 * The app's start in Robolectric, its host here: the web service stand-in on 127.0.0.1, a
 * location fix, the splash screen, then the screen it opens. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServiceStub stub = new WebServiceStub(0, "stubs/webservice/data.json");
		Webservices.MAINURL = stub.mainUrl();
		AppTestBase.setLocation(RuntimeEnvironment.getApplication(), 32.7157, -117.1611);
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get());
		stub.stop();
	}

	private static void print(Activity activity) {
		System.out.println("Showing: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in brackets, so an empty field with no hint prints
			// "[null]".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
