/*
 * Runs Robolectric tests of the account flows against the test server: login, logout,
 * registration, and the favourite star on the home grid, in the player and in the favourites list.
 * Before each test a user account is created from another device id, with video 101 marked as a
 * favourite there, so the app learns of it only from the server. Helpers fill the latest
 * AlertDialog's fields in order and press its positive button. Conditions that depend on
 * DataManager replies go through waitFor rather than being asserted at once.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dorridex.datamanager.Object_Vods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;

public class AccountTest extends WithServer {

	/** Ann has an account, made on another device, with video 101 among her favourites. */
	@Before
	public void annHasAnAccount() throws Exception {
		// The device id "other" goes where the URL constants expect one, so this account and its
		// favourite do not belong to the app's own device.
		new URL(GlobalObject.REGISTER_URL + "other&username=ann&password=pw").openStream().close();
		new URL(GlobalObject.MARK_FAV_URL + "101&deviceId=other").openStream().close();
	}

	/** Fills the latest dialog's fields and presses its positive button; returns its title. */
	static String answerDialog(String... values) {
		// Values fill the form's fields by index in the order form() added them: name, password,
		// and then email for registration.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++)
			((EditText) form.getChildAt(i)).setText(values[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The title is read after the click, so the caller can check which dialog it answered.
		return shadowOf(dialog).getTitle().toString();
	}

	static void menuTitles(final MainActivity main, final String login, final String status) throws Exception {
		// Waits for both the login action title and the greeting, since the menu changes only
		// after the login or logout reply.
		waitFor(() -> {
			Menu menu = HomeScreenTest.menu(main);
			return login.equals(menu.findItem(R.id.action_login).getTitle().toString())
					&& status.equals(menu.findItem(R.id.login_status).getTitle().toString());
		});
	}

	static void select(MainActivity main, int item) {
		main.onOptionsItemSelected(HomeScreenTest.menu(main).findItem(item));
	}

	/**
	 * Returns a home screen already logged in as the test user, for tests that start from that
	 * state.
	 */
	static MainActivity loggedIn() throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		select(main, R.id.action_login);
		assertEquals("Login", answerDialog("ann", "pw"));
		menuTitles(main, "Logout", "Hi ann");
		return main;
	}

	@Test
	public void loginFromTheMenuGreetsTheUserAndReloads() throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		select(main, R.id.action_login);
		// A wrong password gets the server's message as a toast, through loginMsg, and uid stays
		// 0.
		answerDialog("ann", "wrong");
		waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, GlobalObject.uid);
		select(main, R.id.action_login);
		answerDialog("ann", "pw");
		menuTitles(main, "Logout", "Hi ann");
		// Two home requests: one at start and one for the reload after login.
		waitFor(() -> server.requests("/index.php") == 2);
	}

	@Test
	public void logoutFromTheMenuBringsBackTheGuest() throws Exception {
		MainActivity main = loggedIn();
		select(main, R.id.action_login);
		assertEquals("Logout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The logout dialog has no fields, so no values are filled and only Logout is pressed.
		answerDialog();
		menuTitles(main, "Login", "Hi Guest");
	}

	@Test
	public void registerShowsTheServersMessageOrErrorWhileLoggedIn() throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		select(main, R.id.action_register);
		assertEquals("Register", answerDialog("ann", "x", "ann@example.org"));
		// A taken name shows the server's message, because type 14 returns it even on refusal.
		waitFor(() -> "This user name is already taken".equals(ShadowToast.getTextOfLatestToast()));
		select(main, R.id.action_register);
		answerDialog("bob", "pw", "bob@example.org");
		waitFor(() -> "Your account has been created".equals(ShadowToast.getTextOfLatestToast()));
		menuTitles(main, "Logout", "Hi bob");
		select(main, R.id.action_register);
		// Checked at once without waitFor, because while logged in the error appears instead of a
		// dialog and no request is sent.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are already logged in"));
	}

	static int icon(View cell, int id) {
		return shadowOf(cell.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeStarAsksForLoginThenAddsAndRemoves() throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		// Tapping the star while logged out asks for a login before anything is changed.
		HomeScreenTest.cells(main, 1).getChildAt(0).findViewById(R.id.favInd).performClick();
		assertEquals("Login", answerDialog("ann", "pw"));
		menuTitles(main, "Logout", "Hi ann");
		final View cell = HomeScreenTest.cells(main, 1).getChildAt(0);
		// The first home video is not among the favourites, so the star offers to add it.
		assertEquals(R.drawable.add, icon(cell, R.id.favInd));
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> icon(cell, R.id.favInd) == R.drawable.remove);
		assertEquals("This video has been added to your favorites", ShadowToast.getTextOfLatestToast());
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> icon(cell, R.id.favInd) == R.drawable.add);
		assertEquals("This video has been removed from your favorites list", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerFavoriteLogsInFirstAndKeepsAnExistingFavorite() throws Exception {
		final MediaPlayerActivity player = MediaPlayerTest.openPlayer(0, 0);
		MediaPlayerTest.click(player, "Favorite");
		assertEquals("Login", answerDialog("ann", "pw"));
		// The video shown is already a favourite from the setup, so logging in does not toggle it
		// and the icon offers removal.
		waitFor(() -> GlobalObject.uid != 0 && icon(player.findViewById(R.id.playerFavIconId), R.id.player_icon) == R.drawable.rmv_favorite);
		MediaPlayerTest.click(player, "Favorite");
		waitFor(() -> icon(player.findViewById(R.id.playerFavIconId), R.id.player_icon) == R.drawable.add_fav);
		MediaPlayerTest.click(player, "Favorite");
		waitFor(() -> icon(player.findViewById(R.id.playerFavIconId), R.id.player_icon) == R.drawable.rmv_favorite);
		assertEquals("This video has been added to your favorites", ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void favoritesMenuOpensTheListThatPlaysAndRemoves() throws Exception {
		final MainActivity main = HomeScreenTest.startMain();
		select(main, R.id.action_fav);
		answerDialog("ann", "pw");
		// The first selection needs a login, after which the list opens; the second selection
		// opens it straight away.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent favs = shadowOf(main).getNextStartedActivity();
		assertEquals("Favorites", favs.getStringExtra("title"));
		select(main, R.id.action_fav);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		SearchResultsActivity list = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.resultsGrid);
		// Only the favourite marked in the setup is listed.
		assertEquals(1, grid.getChildCount());
		final View cell = grid.getChildAt(0);
		assertEquals("Let There Be Light", HomeScreenTest.title(cell));
		cell.performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		// Tapping a cell starts the player at that cell's position with the whole list.
		assertEquals(0, play.getIntExtra("position", -1));
		assertEquals("101", ((ArrayList<Object_Vods>) play.getSerializableExtra("vodList")).get(0).id);
		// A cell in the favourites list offers removal, and pressing it removes the favourite from
		// the server.
		assertEquals(R.drawable.remove, icon(cell, R.id.favInd));
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> icon(cell, R.id.favInd) == R.drawable.add);
		assertEquals("This video has been removed from your favorites list", ShadowToast.getTextOfLatestToast());
	}
}
