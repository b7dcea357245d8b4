/*
 * A manual runner that opens any screen of the app in Robolectric against a server named by a
 * system property. It saves a profile, starts the screen with string extras, waits for the network
 * with FakeServer.settle and prints every visible text in view order, reaching list rows through
 * their adapters, followed by the latest toast.
 */
package com.torsarex.futoubang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torsarex.futoubang.commen.ConstantValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app under Robolectric, left out of the test run:
 * mvn -B test -Dtest=Launch [-Dactivity=TeacherDetailActivity] [-Dextras=uid=2,tid=1]
 * [-Duid=1 -Dtoken=... -Dusertype=1 -Daddress=...] [-Dserver=http://localhost:8080/]
 * It saves the given user profile as a login would, starts the activity with the given string
 * extras, waits until its requests are answered and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Without a server property, the app's usual base URL is used.
		ConstantValue.BASE_IP = System.getProperty("server", "http://localhost:8080/");
		// Defaults describe a logged-in student with usertype "1".
		FakeServer.login(System.getProperty("uid", "1"), System.getProperty("token", "tk-student-1"),
				System.getProperty("usertype", "1"), System.getProperty("address", "北京路1号"));
		// The name is resolved inside the activity package; a class that is not an Activity fails
		// at asSubclass.
		Class<? extends Activity> screen = Class.forName("com.torsarex.futoubang.activity."
				+ System.getProperty("activity", "WTY_MyOrderActivity")).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras are separated by commas and split at the first equals sign, so "uid=2,tid=1"
		// gives two string extras, and entries without an equals sign are skipped.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		// setup takes the screen through create, start and resume, so its first requests are
		// already sent.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		FakeServer.settle();
		print(activity.getWindow().getDecorView());
		// Only the most recent toast is printed.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void print(View view) {
		// Hidden views are skipped together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// List views are printed through their adapters, one row at a time with "--" before each
		// row, because the rows are not laid out as children here.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println("--");
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
