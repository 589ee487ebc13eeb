/*
 * Checks the home screen: tabs built from root categories, rows of video cells, paging through the
 * "More videos" cell, and the intent that opens the player. The player and search tests reuse
 * startMain and cells. startMain waits until the action bar has tabs, and cells waits until the
 * row exists and its cell strip has children, because content arrives from the test server
 * asynchronously. menu reads the toolbar menu that holds the login items.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class HomeScreenTest extends WithServer {

	static MainActivity startMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tabs exist only after the root categories load, so lookups made earlier would find none.
		waitFor(() -> main.getSupportActionBar().getTabCount() > 0);
		return main;
	}

	/** The list's row views, once each has its videos and its "More videos" cell. */
	static LinearLayout cells(final MainActivity main, final int row) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.VerticallistView);
		// The row count is checked first so that getChildAt(row) is not null when its cell strip
		// is read.
		waitFor(() -> list.getChildCount() > row
				&& ((LinearLayout) list.getChildAt(row).findViewById(R.id.cell)).getChildCount() > 0);
		return (LinearLayout) list.getChildAt(row).findViewById(R.id.cell);
	}

	static String title(View cell) {
		return ((TextView) cell.findViewById(R.id.vodTitle)).getText().toString();
	}

	static Menu menu(MainActivity main) {
		// Looks the toolbar up by appcompat's action_bar id, since that toolbar hosts the support
		// action bar and its menu.
		return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	@Test
	public void startShowsRootCategoriesAsTabsAndGuestMenu() throws Exception {
		MainActivity main = startMain();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Old Testament", bar.getTabAt(0).getText());
		assertEquals("New Testament", bar.getTabAt(1).getText());
		Menu menu = menu(main);
		assertEquals("Login", menu.findItem(R.id.action_login).getTitle());
		assertEquals("Hi Guest", menu.findItem(R.id.login_status).getTitle());
	}

	@Test
	public void selectedTabFillsRowsWithVideoCells() throws Exception {
		MainActivity main = startMain();
		// Waits until the first tab has filled before switching, so its late results can't pass
		// for the second tab's.
		cells(main, 1);
		main.getSupportActionBar().getTabAt(1).select();
		final ListView list = (ListView) main.findViewById(R.id.VerticallistView);
		// Both conditions are needed because, just after select, the list can still show the old
		// tab's rows.
		waitFor(() -> list.getAdapter().getCount() == 2 && "Life of Jesus".equals(((TextView) list.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString()));
		LinearLayout cells = cells(main, 1);
		assertEquals("Life of Jesus", ((TextView) list.getChildAt(0).findViewById(R.id.rowTitle)).getText());
		assertEquals("Parables", ((TextView) list.getChildAt(1).findViewById(R.id.rowTitle)).getText());
		// Three videos plus the trailing "More videos" cell make four children.
		assertEquals(4, cells.getChildCount());
		assertEquals("The Good Samaritan", title(cells.getChildAt(0)));
		// For a guest, the first video's favourite indicator shows the add icon.
		assertEquals(R.drawable.add, shadowOf(cells.getChildAt(0).findViewById(R.id.favInd).getBackground()).getCreatedFromResId());
		assertEquals("More videos", ((TextView) cells.getChildAt(3).findViewById(R.id.actionTitle)).getText());
		final ImageView image = (ImageView) cells.getChildAt(2).findViewById(R.id.vodImg);
		// Thumbnails load after the cells, so the image gets its own wait.
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void moreVideosAddsPagesUntilNoneAreLeft() throws Exception {
		MainActivity main = startMain();
		final LinearLayout cells = cells(main, 0);
		// The row opens with 10 videos and the More cell at index 10. Each tap adds a page: 21
		// children with More at 20, then five more for 26. The third tap finds nothing, so the
		// More cell is removed, leaving 25 and a toast.
		assertEquals(11, cells.getChildCount());
		cells.getChildAt(10).performClick();
		waitFor(() -> cells.getChildCount() == 21);
		// The first video of the new page takes index 10, where the More cell used to be.
		assertEquals("Adam and Eve", title(cells.getChildAt(10)));
		cells.getChildAt(20).performClick();
		waitFor(() -> cells.getChildCount() == 26);
		cells.getChildAt(25).performClick();
		waitFor(() -> cells.getChildCount() == 25);
		assertEquals("Sorry, No more videos available at this time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rootDataExtraBuildsTabsWithoutTheServer() throws Exception {
		ArrayList<Object_Categories> roots = new ArrayList<Object_Categories>();
		Object_Categories cat = new Object_Categories();
		cat.title = "Given";
		cat.url = "http://api.videoservice.example/category.php?catId=2";
		roots.add(cat);
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("rootData", roots);
		// When rootData is in the launching intent, tabs are built from it and no request to
		// /index.php is made.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(1, main.getSupportActionBar().getTabCount());
		assertEquals("Given", main.getSupportActionBar().getTabAt(0).getText());
		assertEquals(0, server.requests("/index.php"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tappingAVideoOpensThePlayerWithTheWholeRow() throws Exception {
		MainActivity main = startMain();
		final LinearLayout cells = cells(main, 0);
		// One page is added first so that the intent must carry all 20 loaded videos, not only the
		// first 10.
		cells.getChildAt(10).performClick();
		waitFor(() -> cells.getChildCount() == 21);
		cells.getChildAt(12).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(12, started.getIntExtra("position", -1));
		ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) started.getSerializableExtra("vodList");
		assertEquals(20, vods.size());
		assertEquals(title(cells.getChildAt(12)), vods.get(12).title);
		assertNotNull(started.getStringExtra("url"));
		assertTrue(started.getStringExtra("url").contains("catId=11"));
	}
}
