/*
 * Checks the data manager's paging and its failure result through an AsyncTaskListner callback.
 * ask clears the reply, calls getData with a request type, then waits until the callback reports
 * that same type and returns the list it delivered. Both tests share one reply array, so requests
 * must run one after another.
 */
package com.dorridex.bibleholytales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class DataManagerTest extends WithServer {
	/**
	 * Slot 0 holds the type the callback received and slot 1 its data.
	 */
	private final Object[] reply = new Object[2];
	private final AsyncTaskListner listener = (type, data, view, parent, args) -> {
		reply[0] = type;
		reply[1] = data;
	};

	@SuppressWarnings("unchecked")
	private ArrayList<Object_Vods> ask(String url, int type) throws Exception {
		// Cleared so that a reply left by an earlier call of the same type can't end the wait at
		// once.
		reply[0] = null;
		GlobalObject.dataManagerObj.getData(url, type, listener);
		waitFor(() -> Integer.valueOf(type).equals(reply[0]));
		return (ArrayList<Object_Vods>) reply[1];
	}

	@Test
	public void nextPageStartsAfterAllThatIsLoadedAndAnEmptyPageIsNull() throws Exception {
		// The page size drops from 50 to 3, so the four "jesus" matches come as 3, then 1, then
		// nothing.
		String url = GlobalObject.SEARCH_URL.replace("max-results=50", "max-results=3") + "jesus";
		assertEquals(3, ask(url, 4).size());
		// Type 20 asks for the page after everything already loaded for this url, so it starts at
		// the fourth match.
		ArrayList<Object_Vods> next = ask(url, 20);
		assertEquals(1, next.size());
		assertEquals("Jesus Walks on Water", next.get(0).title);
		// A request past the last match gives null rather than an empty list.
		assertNull(ask(url, 20));
		// The complete fetch ignores the paging state above and returns all four matches, first to
		// last.
		ArrayList<Object_Vods> all = GlobalObject.dataManagerObj.fetchCompleteVodList(url);
		assertEquals(4, all.size());
		assertEquals("The Birth of Jesus", all.get(0).title);
		assertEquals("Jesus Walks on Water", all.get(3).title);
	}

	@Test
	public void anUnreachableServerGivesNullAndTheHomeScreenSaysSo() throws Exception {
		// Using port 1 as the HTTP proxy makes connections fail, which produces the
		// unreachable-server case.
		System.setProperty("http.proxyPort", "1");
		// On failure the callback still fires with the requested type, but its data is null.
		assertNull(ask("", 1));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable to reach the server"));
	}
}
