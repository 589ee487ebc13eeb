/*
 * Checks NotificationService end to end against the test server. A boot broadcast starts the
 * service; creating it schedules a daily repeating alarm unless GlobalObject.enableNotification is
 * off, in which case it stops itself. A start command fetches a message and posts it as a
 * notification that opens MainActivity. alarms and posted read the application's shadow
 * AlarmManager and NotificationManager.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorridex.stubserver.VideoServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.List;

public class NotificationTest extends WithServer {
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void bootStartsTheServiceWhichSetsARepeatingAlarm() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper must idle before the
		// started service can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// The time is taken just before create, so the first trigger can be checked as
		// notificationInterval hours ahead; an interval of 2 would give 7,200,000 ms, with one
		// minute of slack.
		long now = System.currentTimeMillis();
		Robolectric.buildService(NotificationService.class, started).create();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - GlobalObject.notificationInterval * 3600000L) < 60000);
		GlobalObject.enableNotification = false;
		NotificationService off = Robolectric.buildService(NotificationService.class).create().get();
		// getNextScheduledAlarm above took the first alarm off the list, so null here means the
		// second create set none.
		assertNull(alarms().getNextScheduledAlarm());
		assertTrue(shadowOf(off).isStoppedBySelf());
	}

	@Test
	public void aStartPostsTheServersMessageThatOpensTheApp() throws Exception {
		// Flags 0 and start id 1, as a plain startService call would give.
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		waitFor(() -> posted().size() == 1);
		Notification note = posted().get(0);
		assertEquals(GlobalObject.appTitle, note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New stories have been added this week", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(note.getLargeIcon());
		// The last saved intent is the one that opens MainActivity when the notification is
		// tapped.
		Intent[] opens = shadowOf(note.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
	}

	@Test
	public void anIconThatFailsToLoadStillPostsTheMessage() throws Exception {
		// Reflection points the server's private notifyIcon at an image url that the test expects
		// to fail to load.
		Field icon = VideoServer.class.getDeclaredField("notifyIcon");
		icon.setAccessible(true);
		icon.set(server, "http://api.videoservice.example/images/missing.gif");
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		waitFor(() -> posted().size() == 1);
		assertNull(posted().get(0).getLargeIcon());
		// The wake lock is released even when the icon fails.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void turnedOffOrWithoutANetworkNothingIsFetchedOrPosted() throws Exception {
		GlobalObject.enableNotification = false;
		// The first start runs with notifications off; the second runs with them on but with no
		// active network.
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		GlobalObject.enableNotification = true;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// The sleep and the idle give any background fetch time to reach the server before the
		// counts are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.requests("/notification.php"));
		assertTrue(posted().isEmpty());
	}
}
