package com.dorridex.bibleholytales;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.stubserver.VideoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: the stand-in video server, then MainActivity under Robolectric (the host)
 * through the real manifest. Prints the tabs, rows and video titles shown and writes
 * target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		VideoServer server = VideoServer.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) main.findViewById(R.id.VerticallistView);
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end && !loaded(list)) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			ActionBar bar = main.getSupportActionBar();
			StringBuilder out = new StringBuilder("Tabs:");
			for (int i = 0; i < bar.getTabCount(); i++)
				out.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
						.append(i == bar.getSelectedNavigationIndex() ? "]" : "");
			for (int r = 0; r < list.getChildCount(); r++) {
				View row = list.getChildAt(r);
				out.append("\nRow: ").append(((TextView) row.findViewById(R.id.rowTitle)).getText());
				LinearLayout cells = (LinearLayout) row.findViewById(R.id.cell);
				for (int c = 0; c < cells.getChildCount(); c++) {
					TextView title = (TextView) cells.getChildAt(c).findViewById(R.id.vodTitle);
					TextView action = (TextView) cells.getChildAt(c).findViewById(R.id.actionTitle);
					out.append("\n  ").append(title != null ? title.getText() : "[" + action.getText() + "]");
				}
			}
			View screen = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream png = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println(out.append("\nScreen: target/screen.png"));
		} finally {
			server.stop();
		}
	}

	private static boolean loaded(ListView list) {
		for (int r = 0; r < list.getChildCount(); r++)
			if (((LinearLayout) list.getChildAt(r).findViewById(R.id.cell)).getChildCount() == 0)
				return false;
		return list.getChildCount() > 0;
	}
}
