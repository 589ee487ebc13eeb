package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
}
