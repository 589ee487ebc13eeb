package com.dorridex.bibleholytales;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorridex.datamanager.DataManager;
import com.dorridex.stubserver.VideoServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the stand-in server and gives every test the app's first-start state. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
	protected VideoServer server;

	@Before
	public void startServer() {
		server = VideoServer.start();
		GlobalObject.appCtx = null;
		GlobalObject.imageLoader = null;
		GlobalObject.uid = 0;
		GlobalObject.uname = "Guest";
		GlobalObject.loginMsg = "";
		GlobalObject.showAds = false;
		GlobalObject.AdInterval = 0;
		GlobalObject.enableNotification = true;
		GlobalObject.dataManagerObj = new DataManager();
		MainActivity.reloadCategory = false;
		MainActivity.reloadViews = false;
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	/**
	 * Replies still on their way reach this test's activities here, not the next test's setup
	 * (where a toast has no application yet).
	 */
	@After
	public void stopServer() throws Exception {
		waitForReplies();
		server.stop();
	}

	/** Waits until no request is running and the main looper has handled every reply. */
	public static void waitForReplies() throws Exception {
		Field field = DataManager.class.getDeclaredField("executor");
		field.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
		waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds (replies come from background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
