package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.datamanager.Object_Vods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Titles laid out with real text measures on a 360dp-wide screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TitleLayoutTest extends WithServer {

	@Test
	public void playerTitleEndsWhereTheControlsBegin() throws Exception {
		MediaPlayerActivity player = MediaPlayerTest.openPlayer(0, 0);
		MediaPlayerTest.showsVideo(player, "101", "Let There Be Light");
		final View title = player.findViewById(R.id.videoTitle), bar = player.findViewById(R.id.rightinfosec);
		waitFor(() -> bar.getWidth() > 0);
		assertTrue(title.getRight() <= bar.getLeft());
	}

	@Test
	public void videoCellHoldsBothTitleLines() throws Exception {
		LinearLayout cells = HomeScreenTest.cells(HomeScreenTest.startMain(), 0);
		final View cell = cells.getChildAt(7);
		final TextView title = (TextView) cell.findViewById(R.id.vodTitle);
		assertEquals("The Seventh Day of Rest", title.getText().toString());
		waitFor(() -> title.getLineCount() > 0);
		assertEquals(2, title.getLineCount());
		assertTrue(title.getLayout().getHeight() <= title.getHeight() && title.getBottom() <= cell.getHeight());
	}

	@Test
	public void resultsGridRowsDoNotCoverTwoLineTitles() throws Exception {
		HomeScreenTest.startMain();
		ArrayList<Object_Vods> vods = new ArrayList<>();
		for (String name : new String[] { "The Seventh Day of Rest", "The Serpent", "Adam and Eve" }) {
			Object_Vods vod = new Object_Vods();
			vod.title = name;
			vods.add(vod);
		}
		Intent favs = new Intent().putExtra("title", "Favorites").putExtra("dataObj", vods).putExtra("url", "");
		final GridView grid = (GridView) Robolectric.buildActivity(SearchResultsActivity.class, favs).setup().get()
				.findViewById(R.id.resultsGrid);
		waitFor(() -> grid.getChildCount() == 3 && ((TextView) grid.getChildAt(0).findViewById(R.id.vodTitle)).getLineCount() > 0);
		View first = grid.getChildAt(0);
		TextView title = (TextView) first.findViewById(R.id.vodTitle);
		assertEquals(2, title.getLineCount());
		assertEquals(first.getTop(), grid.getChildAt(1).getTop());
		assertTrue(title.getLayout().getHeight() <= title.getHeight() && first.getBottom() <= grid.getChildAt(2).getTop());
	}
}
