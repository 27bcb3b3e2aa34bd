/*
 * Shared test setup. server() starts one PlatformServer per JVM and, on every call, points
 * Constants.NEWS_URL and PAY_URL at it, so it must run before app code reads those fields.
 * settings() opens the app's preferences with the bound phone set. waitFor() keeps running
 * main-looper tasks until a condition holds or 10 s pass.
 */
package com.vallanor.impay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import com.vallanor.impay.base.Constants;
import com.vallanor.stubs.PlatformServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The tests' one helper: the loopback server replacement, the app's settings, waiting on the main looper. */
public final class TestSupport {
	/**
	 * The same number as Store.PHONE, so the bound phone matches the server's seeded data.
	 */
	public static final String PHONE = "13800000000";
	private static PlatformServer server;

	private TestSupport() {
	}

	/** Starts the server replacement once and points the app's settings at it. */
	public static synchronized PlatformServer server() {
		if (server == null) {
			try {
				// A failed start leaves server null, so the next call tries again.
				server = PlatformServer.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		Constants.NEWS_URL = server.newsUrl();
		Constants.PAY_URL = server.payUrl();
		return server;
	}

	/** The app's "SETTINGINFOS", bound to the seeded phone. */
	public static SharedPreferences settings() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences settings = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the app sees the phone at once.
		settings.edit().putString("BINDPHONENUM", PHONE).commit();
		return settings;
	}

	/** Lets background work post back to the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks that background threads have posted, then checks; a condition met on
			// the last idle still passes before the timeout check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
