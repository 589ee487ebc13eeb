/*
 * Checks search from typing to results. Typing fills a suggestion list, and a search or a picked
 * suggestion starts SearchResultsActivity with title and dataObj extras. Results open the player
 * and, after a login, toggle favourites. The helpers chain together: openSearch goes through the
 * home screen's Search item, and resultsFor types a word and sends IME_ACTION_SEARCH. It then
 * builds the results screen from the intent that results() waits for. AccountTest's helpers select
 * menu items, answer the login dialog and read icons.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorridex.datamanager.Object_Vods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;

public class SearchTest extends WithServer {

	/** The search screen as the home screen's Search item opens it. */
	static SearchActivity openSearch() throws Exception {
		MainActivity main = HomeScreenTest.startMain();
		AccountTest.select(main, R.id.action_search);
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static Intent results(final SearchActivity search) throws Exception {
		// Peeking means the wait does not consume the intent that the next line takes.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		return shadowOf(search).getNextStartedActivity();
	}

	/** Searches for the word and opens the results screen that the search starts. */
	static SearchResultsActivity resultsFor(SearchActivity search, String word) throws Exception {
		EditText field = (EditText) search.findViewById(R.id.searchField);
		field.setText(word);
		// Calls onEditorAction directly, as the keyboard's search key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Robolectric.buildActivity(SearchResultsActivity.class, results(search)).setup().get();
	}

	@Test
	public void typingShowsSuggestionsAndPickingOneShowsItsResults() throws Exception {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.searchField)).setText("water");
		final ListView list = (ListView) search.findViewById(R.id.suggestionList);
		// "water" also matches "Sky and Waters", so suggestions ignore case and match parts of
		// words.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Sky and Waters", list.getAdapter().getItem(0));
		assertEquals("Jesus Walks on Water", list.getAdapter().getItem(1));
		// Picking item 1 yields results holding only that one video.
		list.performItemClick(null, 1, 0);
		Intent results = results(search);
		assertEquals("Results for \"Jesus Walks on Water\"", results.getStringExtra("title"));
		assertEquals(1, ((ArrayList<?>) results.getSerializableExtra("dataObj")).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchResultsPlayAndTheirStarTogglesTheFavorite() throws Exception {
		// Registers ann on the test server by a direct request, so the later login succeeds.
		new URL(GlobalObject.REGISTER_URL + "other&username=ann&password=pw").openStream().close();
		SearchResultsActivity list = resultsFor(openSearch(), "jesus");
		GridView grid = (GridView) list.findViewById(R.id.resultsGrid);
		assertEquals(4, grid.getChildCount());
		grid.getChildAt(2).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(2, play.getIntExtra("position", -1));
		assertEquals("The Baptism of Jesus", ((ArrayList<Object_Vods>) play.getSerializableExtra("vodList")).get(2).title);
		assertEquals(list.getIntent().getStringExtra("url"), play.getStringExtra("url"));
		final View cell = grid.getChildAt(2);
		// As a guest, tapping the star asks for a login whose button is "Login"; once the replies
		// arrive, uid is nonzero and later taps switch the star between remove and add.
		cell.findViewById(R.id.favInd).performClick();
		assertEquals("Login", AccountTest.answerDialog("ann", "pw"));
		waitForReplies();
		assertNotEquals(0, GlobalObject.uid);
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> AccountTest.icon(cell, R.id.favInd) == R.drawable.remove);
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> AccountTest.icon(cell, R.id.favInd) == R.drawable.add);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anEarlierResultsScreenPlaysAndStarsItsOwnVideos() throws Exception {
		new URL(GlobalObject.REGISTER_URL + "other&username=ann&password=pw").openStream().close();
		SearchActivity search = openSearch();
		SearchResultsActivity first = resultsFor(search, "jesus");
		// A second search opens a newer screen, yet the first must still play and star its own
		// list, where index 3 is "Jesus Walks on Water".
		resultsFor(search, "water");
		GridView grid = (GridView) first.findViewById(R.id.resultsGrid);
		grid.getChildAt(3).performClick();
		Intent play = shadowOf(first).getNextStartedActivity();
		assertEquals("Jesus Walks on Water", ((ArrayList<Object_Vods>) play.getSerializableExtra("vodList")).get(3).title);
		final View cell = grid.getChildAt(3);
		cell.findViewById(R.id.favInd).performClick();
		AccountTest.answerDialog("ann", "pw");
		waitForReplies();
		assertNotEquals(0, GlobalObject.uid);
		cell.findViewById(R.id.favInd).performClick();
		waitFor(() -> AccountTest.icon(cell, R.id.favInd) == R.drawable.remove);
	}

	@Test
	public void noMatchShowsAMessageAndAnEmptyFieldAsksForAWord() throws Exception {
		final SearchActivity search = openSearch();
		EditText field = (EditText) search.findViewById(R.id.searchField);
		// An empty field shows a toast and runs no search; "dragon" gives the no-match toast and
		// starts no screen.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter a word to search for", ShadowToast.getTextOfLatestToast());
		field.setText("dragon");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "No videos matched \"dragon\"".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
