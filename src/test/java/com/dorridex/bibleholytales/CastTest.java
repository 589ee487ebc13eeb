/*
 * Checks casting from the media player to a simulated CastDevice named "Living Room", driven
 * through Robolectric shadows. The casting helper does several things in turn: it makes the device
 * visible, opens the player on row 1 and picks the device from the "Cast Video" dialog. It then
 * confirms that the device plays 201.mp4 while the local VideoView stays paused, and each test
 * carries on from that state. The @After method removes the device again, so every test starts
 * with none, which the no-device test depends on. Shared flags such as GlobalObject.castObj and
 * the ad counters are read or set between steps.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import castdevice.CastDevice;

public class CastTest extends WithServer {
	/**
	 * One instance is both shown to and hidden from the app, and its getPlayingUrl and getPosition
	 * reveal what the app sent to it.
	 */
	private final CastDevice device = new CastDevice("Living Room");

	@After
	public void deviceLeaves() {
		// Runs after every test, failed ones included, so a device left visible can't be found by
		// a later test.
		CastDevice.disappear(device);
	}

	/** Opens the player on the Patriarchs row and casts its first video to the device. */
	MediaPlayerActivity casting() throws Exception {
		CastDevice.appear(device);
		// Row 1, position 0 is the first video of the second row, whose videos run from 201 to 204
		// in the assertions below.
		MediaPlayerActivity player = MediaPlayerTest.openPlayer(1, 0);
		MediaPlayerTest.click(player, "Cast Video");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The device name is item 0 of the list dialog, so clicking item 0 picks it.
		assertEquals("Living Room", shadowOf(menu).getItems()[0]);
		shadowOf(menu).clickOnItem(0);
		MediaPlayerTest.showsVideo(player, "201", "Abraham Is Called");
		assertTrue(device.getPlayingUrl().endsWith("/201.mp4"));
		// While casting, local playback must stay stopped; otherwise the video would play in both
		// places.
		assertFalse(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
		return player;
	}

	@Test
	public void castingPlaysOnTheDeviceAndNextPreviousAndPlaylistMoveIt() throws Exception {
		final MediaPlayerActivity player = casting();
		// Calls the media controller's next listener, fetched by reflection, just as its next
		// button would.
		MediaPlayerTest.listener(player, "mNextListener").onClick(null);
		MediaPlayerTest.showsVideo(player, "202", "Isaac Is Born");
		assertTrue(device.getPlayingUrl().endsWith("/202.mp4"));
		MediaPlayerTest.listener(player, "mPrevListener").onClick(null);
		MediaPlayerTest.showsVideo(player, "201", "Abraham Is Called");
		assertTrue(device.getPlayingUrl().endsWith("/201.mp4"));
		// Child 3 is the fourth playlist entry, video 204; the device already reports the
		// zero-based index 3 before the title catches up asynchronously.
		MediaPlayerTest.openPlaylist(player).getChildAt(3).performClick();
		assertEquals(3, device.getPosition());
		waitFor(() -> "Joseph and His Brothers".equals(MediaPlayerTest.text(player.getWindow().getDecorView(), R.id.videoTitle)));
		assertFalse(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
	}

	@Test
	public void stoppingTheCastResumesLocalPlayback() throws Exception {
		MediaPlayerActivity player = casting();
		// Waits until the latest dialog lists two items, the device and "Stop casting", before
		// item 1 is read and clicked.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 2);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("Stop casting", shadowOf(menu).getItems()[1]);
		shadowOf(menu).clickOnItem(1);
		assertFalse(GlobalObject.castObj.isCasting());
		assertNull(device.getPlayingUrl());
		MediaPlayerTest.showsVideo(player, "201", "Abraham Is Called");
		// The test fires the prepared listener itself, as the platform would once the file loads;
		// local playback is expected to resume only from that point.
		MediaPlayerTest.video(player).getOnPreparedListener().onPrepared(null);
		assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
	}

	@Test
	public void withNoDeviceAMessageShowsAndTheNextTapTriesAgain() throws Exception {
		MediaPlayerActivity player = MediaPlayerTest.openPlayer(1, 0);
		MediaPlayerTest.click(player, "Cast Video");
		// With no device visible, the tap gives only a toast and leaves casting off.
		assertEquals("No cast device was found on your network", ShadowToast.getTextOfLatestToast());
		assertFalse(GlobalObject.castObj.isCasting());
		CastDevice.appear(device);
		// A second tap after the device appears opens the picker, so an earlier failed search does
		// not stick.
		MediaPlayerTest.click(player, "Cast Video");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitEndsTheCastWithoutResumingThePlayer() throws Exception {
		MediaPlayerActivity player = casting();
		// Sets the ad counters the way the ad test in MediaPlayerTest does when an ad is due; the
		// player section must still be visible after deinit.
		GlobalObject.showAds = true;
		GlobalObject.AdInterval = 1;
		GlobalObject.AdCount = 0;
		GlobalObject.castObj.deinit();
		assertFalse(GlobalObject.castObj.isCasting());
		assertNull(device.getPlayingUrl());
		assertEquals(View.VISIBLE, player.findViewById(R.id.mediaPlayerSec).getVisibility());
	}
}
