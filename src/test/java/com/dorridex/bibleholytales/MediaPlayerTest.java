/*
 * Checks MediaPlayerActivity and supplies helpers that CastTest reuses. openPlayer goes through
 * the home screen: it taps a cell, takes the intent MainActivity started, builds the player from
 * that intent and waits for its control strip. Each control's tag is an Object_VideoInfoContent,
 * whose title click() matches. listener uses reflection to reach the MediaController's private
 * next and previous listeners. The tests fire the VideoView's prepared, completion and error
 * listeners themselves, and advance the main looper clock to drive the controls' timeout.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;

public class MediaPlayerTest extends WithServer {

	/** Opens the player as a tap on the first row's video at this position does. */
	static MediaPlayerActivity openPlayer(int row, int position) throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		// Row 1 is waited for as well, so both rows are filled before the tap, whichever row is
		// asked for.
		HomeScreenTest.cells(main, 1);
		HomeScreenTest.cells(main, row).getChildAt(position).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		// Waits for more than three controls; the full strip checked in the first test has six.
		waitFor(() -> controls(player).getChildCount() > 3);
		return player;
	}

	static LinearLayout controls(MediaPlayerActivity player) {
		return (LinearLayout) player.findViewById(R.id.rightinfosec);
	}

	static ShadowVideoView video(MediaPlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoView));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the video at this id to be loaded and its info shown. */
	static void showsVideo(final MediaPlayerActivity player, final String id, final String title) throws Exception {
		// Path, title and control visibility are polled together so that a half-updated screen
		// can't pass.
		waitFor(() -> video(player).getVideoPath().endsWith("/" + id + ".mp4") && text(player.getWindow().getDecorView(), R.id.videoTitle).equals(title)
				&& player.findViewById(R.id.rightinfosec).getVisibility() == View.VISIBLE);
	}

	/** As a user opens it: once the controls have hidden, a tap shows them, then the playlist icon. */
	static LinearLayout openPlaylist(MediaPlayerActivity player) {
		// Starting playback lets the 3000 ms hide timer run, and idleFor then moves the main
		// looper clock past it.
		video(player).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// A touch at (10, 10) on the root brings the controls back, so the Playlist control can be
		// clicked.
		player.findViewById(R.id.mediaPlayerRoot).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		click(player, "Playlist");
		assertTrue(player.findViewById(R.id.playlist).isShown());
		return (LinearLayout) player.findViewById(R.id.playlistContent);
	}

	static void click(MediaPlayerActivity player, String controlTitle) {
		LinearLayout controls = controls(player);
		// Every control whose title matches gets clicked; an unknown title clicks nothing and
		// raises no error.
		for (int i = 0; i < controls.getChildCount(); i++)
			if (((com.dorridex.datamanager.Object_VideoInfoContent) controls.getChildAt(i).getTag()).title.equals(controlTitle))
				controls.getChildAt(i).performClick();
	}

	@Test
	public void openShowsInfoAndControlsThenLogsAndPlays() throws Exception {
		final MediaPlayerActivity player = openPlayer(0, 0);
		showsVideo(player, "101", "Let There Be Light");
		// Six controls: index 2 is Share and 5 is Cast, while the favourite control is found by
		// its own id.
		assertEquals(6, controls(player).getChildCount());
		assertEquals(R.drawable.share, shadowOf(controls(player).getChildAt(2).findViewById(R.id.player_icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.add_fav, shadowOf(player.findViewById(R.id.playerFavIconId).findViewById(R.id.player_icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.cast, shadowOf(controls(player).getChildAt(5).findViewById(R.id.player_icon).getBackground()).getCreatedFromResId());
		video(player).getOnPreparedListener().onPrepared(null);
		assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());
		// After playback starts, the server counts exactly one view under the key n101.
		waitFor(() -> server.views("n101") == 1);
	}

	@Test
	public void infoIconTogglesItsPanelAndClearClosesIt() throws Exception {
		MediaPlayerActivity player = openPlayer(0, 0);
		View panel = player.findViewById(R.id.contentView);
		// Control 1 toggles the panel: the first click shows its text and the second hides it.
		// Control 0 fills the panel with different text, and clearButton hides it.
		controls(player).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Read It", text(player.getWindow().getDecorView(), R.id.contentHeading));
		assertEquals("Genesis 1:1-5", text(player.getWindow().getDecorView(), R.id.contentDetail));
		controls(player).getChildAt(1).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		controls(player).getChildAt(0).performClick();
		assertEquals("The First Day", text(player.getWindow().getDecorView(), R.id.contentHeading));
		player.findViewById(R.id.clearButton).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void nextPreviousCompletionAndErrorMoveAndWrap() throws Exception {
		MediaPlayerActivity player = openPlayer(1, 0);
		View.OnClickListener next = listener(player, "mNextListener"), prev = listener(player, "mPrevListener");
		// From the first video, previous wraps to the last one, 204, and next from 204 wraps back
		// to 201.
		prev.onClick(null);
		showsVideo(player, "204", "Joseph and His Brothers");
		next.onClick(null);
		showsVideo(player, "201", "Abraham Is Called");
		next.onClick(null);
		showsVideo(player, "202", "Isaac Is Born");
		// Completion moves on like next, 202 to 203; an error also skips ahead with a toast, 203
		// to 204.
		video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
		showsVideo(player, "203", "Jacob and Esau");
		video(player).getOnErrorListener().onError(null, 1, 0);
		showsVideo(player, "204", "Joseph and His Brothers");
		assertEquals("Skipping to Next Video", ShadowToast.getTextOfLatestToast());
		// With no active network, an error shows the unreachable message and stays on 204 instead
		// of skipping.
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		video(player).getOnErrorListener().onError(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach the server"));
		assertTrue(video(player).getVideoPath().endsWith("/204.mp4"));
	}

	/** The next or previous listener that the player gave its media controller. */
	static View.OnClickListener listener(MediaPlayerActivity player, String name) throws Exception {
		// mediaCtrlInst is the player's private MediaController, and the named fields are
		// MediaController's own private listeners, so renaming either breaks this lookup.
		Field controller = MediaPlayerActivity.class.getDeclaredField("mediaCtrlInst");
		controller.setAccessible(true);
		Field field = MediaController.class.getDeclaredField(name);
		field.setAccessible(true);
		return (View.OnClickListener) field.get(controller.get(player));
	}

	@Test
	public void playlistShowsEveryVideoAndPlaysATappedOne() throws Exception {
		// Opening at position 1 gives playlist entry 1 the highlight colour and not entry 3;
		// tapping entry 3 plays 104 and moves the highlight there.
		MediaPlayerActivity player = openPlayer(0, 1);
		LinearLayout cells = openPlaylist(player);
		assertEquals(10, cells.getChildCount());
		assertEquals("Sky and Waters", text(cells.getChildAt(1), R.id.playlistTitle));
		assertEquals(0xFFFFCA28, ((ColorDrawable) cells.getChildAt(1).getBackground()).getColor());
		// Written so that entry 3 also passes when its background is not a ColorDrawable at all.
		assertFalse(cells.getChildAt(3).getBackground() instanceof ColorDrawable && ((ColorDrawable) cells.getChildAt(3).getBackground()).getColor() == 0xFFFFCA28);
		cells.getChildAt(3).performClick();
		showsVideo(player, "104", "Sun, Moon and Stars");
		assertEquals(0xFFFFCA28, ((ColorDrawable) cells.getChildAt(3).getBackground()).getColor());
	}

	@Test
	public void nearTheEndTheNextPageIsFetchedOnce() throws Exception {
		// Position 8 of the 10 loaded videos; one next reaches index 9, the last of the page.
		final MediaPlayerActivity player = openPlayer(0, 8);
		listener(player, "mNextListener").onClick(null);
		showsVideo(player, "110", "Naming the Animals");
		// The sleep and the idle give a duplicate page fetch time to show up; the count must still
		// be 3 while the playlist has grown to 20.
		waitFor(() -> server.requests("/recipes.php") == 3);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, openPlaylist(player).getChildCount());
		assertEquals(3, server.requests("/recipes.php"));
	}

	@Test
	public void dueAdIsAbsentSoTheVideoComesBackAndAdCountMoves() throws Exception {
		// With an interval of 2, opening leaves AdCount at 1, and one next keeps it at 1.
		GlobalObject.showAds = true;
		GlobalObject.AdInterval = 2;
		MediaPlayerActivity player = openPlayer(0, 0);
		showsVideo(player, "101", "Let There Be Light");
		assertEquals(View.VISIBLE, player.findViewById(R.id.mediaPlayerSec).getVisibility());
		assertEquals(1, GlobalObject.AdCount);
		listener(player, "mNextListener").onClick(null);
		showsVideo(player, "102", "Sky and Waters");
		assertEquals(1, GlobalObject.AdCount);
		// With the count at 0 and an interval of 1, next hides the VideoView at once; with no ad
		// shown, video 103 comes back visible and AdCount ends at 0.
		GlobalObject.AdCount = 0;
		GlobalObject.AdInterval = 1;
		listener(player, "mNextListener").onClick(null);
		assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
		showsVideo(player, "103", "Land and Plants");
		assertEquals(View.VISIBLE, player.findViewById(R.id.videoView).getVisibility());
		assertEquals(0, GlobalObject.AdCount);
	}

	@Test
	public void sharingStartsShareIntentsAndFacebookResumesPlayback() throws Exception {
		MediaPlayerActivity player = openPlayer(0, 0);
		video(player).getOnPreparedListener().onPrepared(null);
		VideoView view = (VideoView) player.findViewById(R.id.videoView);
		// The position set here must survive sharing, as the check after the first share button
		// shows.
		view.seekTo(5000);
		click(player, "Share");
		assertTrue(player.findViewById(R.id.shareButtons).isShown());
		player.findViewById(R.id.buttonFacebook).performClick();
		// The share control opens a chooser, so the text is read from the intent held in the
		// chooser's EXTRA_INTENT.
		String shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.contains("Let There Be Light") && shared.contains("http://www.videoservice.example/watch/101")
				&& shared.contains("by streamhub.example") && shared.contains("/images/101.png"));
		assertTrue(view.isPlaying());
		assertEquals(5000, view.getCurrentPosition());
		player.findViewById(R.id.buttonTwitter).performClick();
		shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
		// The second button shares exactly the title, the video file url and the credit line,
		// joined by newlines.
		assertEquals("Let There Be Light\nhttp://api.videoservice.example/videos/101.mp4\nby streamhub.example", shared);
	}

	@Test
	public void controlsHideAfterTheTimeoutWhilePlayingAndComeBackOnATap() throws Exception {
		MediaPlayerActivity player = openPlayer(0, 0);
		video(player).getOnPreparedListener().onPrepared(null);
		View info = player.findViewById(R.id.infoSec);
		assertEquals(View.VISIBLE, info.getVisibility());
		// 3000 ms of playback hides infoSec, and one touch on the root shows it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, info.getVisibility());
		player.findViewById(R.id.mediaPlayerRoot).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, info.getVisibility());
	}
}
