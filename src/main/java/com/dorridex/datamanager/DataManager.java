/*
 * Each getData variant queues a request on a shared thread pool. The worker runs fetch, which
 * chooses the URL and the JSON parse by request type; any exception becomes a null result, and the
 * result is posted to the listener on the main thread with the caller's view, parent and args.
 * fetch also keeps two caches that callers read: the video pages loaded per list URL (replaced by
 * types 2 and 4, extended by 20) and the ids of the user's favourites (refreshed on login and by 8
 * and 11, edited by 12 and 13, emptied on logout). Pool threads and callers both touch the caches,
 * so every access holds that collection's lock.
 */
package com.dorridex.datamanager;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorridex.bibleholytales.GlobalObject;
import com.dorridex.bibleholytales.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches server data off the main thread and hands each reply to its listener on the main
 * thread, keyed by the request type. A failed or empty reply comes back as null.
 */
public class DataManager {

	/**
	 * A cached pool starts threads as needed, so requests run in parallel and replies can arrive
	 * in a different order from the requests.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** Every page of videos loaded so far, per list URL, in order. */
	private final Map<String, ArrayList<Object_Vods>> loadedVods = new HashMap<String, ArrayList<Object_Vods>>();
	/** Ids of the logged-in user's favourites, as last known. */
	private final Set<String> favoriteIds = new HashSet<String>();

	public void getData(String url, int type, AsyncTaskListner listener) {
		request(url, null, type, listener, null, null, null);
	}

	public void getData(String url, int type, AsyncTaskListner listener, Map args) {
		request(url, null, type, listener, null, null, args);
	}

	/**
	 * Keyed by a video instead of a URL; types 8, 12 and 13 read vod.id.
	 */
	public void getData(Object_Vods vod, int type, AsyncTaskListner listener) {
		request(null, vod, type, listener, null, null, null);
	}

	/**
	 * The view and parent are handed back unchanged with the reply.
	 */
	public void getDataForView(String url, int type, AsyncTaskListner listener, Object view, ViewGroup parent) {
		request(url, null, type, listener, view, parent, null);
	}

	/** Every page loaded so far for this URL, in order. */
	public ArrayList<Object_Vods> fetchCompleteVodList(String url) {
		synchronized (loadedVods) {
			ArrayList<Object_Vods> vods = loadedVods.get(url);
			// Returns a copy, so the caller cannot change the cache and a later page does not
			// change the caller's list; an unknown URL gives an empty list, not null.
			return vods == null ? new ArrayList<Object_Vods>() : new ArrayList<Object_Vods>(vods);
		}
	}

	public String isUserFavorite(Object_Vods vod) {
		synchronized (favoriteIds) {
			// Gives "false" whenever uid is 0, even if ids are still stored; the string form
			// matches the replies of types 8 and 12.
			return (GlobalObject.uid != 0 && favoriteIds.contains(vod.id)) ? "true" : "false";
		}
	}

	private void request(final String url, final Object_Vods vod, final int type, final AsyncTaskListner listener,
			final Object view, final ViewGroup parent, final Map args) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = fetch(url, vod, type);
				} catch (Exception e) {
					Utilities.logDebug("DataManager: request " + type + " failed: " + e);
				}
				// Without a listener the fetch still runs for its effects on the caches and
				// GlobalObject, but nothing is posted.
				if (listener == null)
					return;
				final Object reply = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskCompleted(type, reply, view, parent, args);
					}
				});
			}
		});
	}

	private Object fetch(String url, Object_Vods vod, int type) throws Exception {
		String deviceId = GlobalObject.deviceId;
		switch (type) {
		case 0:
			// Type 0 reads categories from the given URL; type 1 ignores url and uses MAIN_URL
			// plus the device id.
			return categories(get(url));
		case 1:
			return categories(get(GlobalObject.MAIN_URL + deviceId));
		case 2:
		case 4:
			// A first page replaces any pages stored for this URL, so paging starts again; a null
			// (empty) page stores an empty list.
			ArrayList<Object_Vods> first = vods(get(url));
			synchronized (loadedVods) {
				loadedVods.put(url, first == null ? new ArrayList<Object_Vods>() : new ArrayList<Object_Vods>(first));
			}
			return first;
		case 20:
			// The start index is the number of videos already stored, e.g. 20 stored asks for
			// start-index=20. A null page, meaning none left or a failure, leaves the store alone
			// and is the reply.
			ArrayList<Object_Vods> page = vods(get(pageUrl(url, fetchCompleteVodList(url).size())));
			if (page != null) {
				synchronized (loadedVods) {
					ArrayList<Object_Vods> all = loadedVods.get(url);
					if (all == null)
						loadedVods.put(url, all = new ArrayList<Object_Vods>());
					all.addAll(page);
				}
			}
			return page;
		case 3:
			JSONArray titles = get(url).optJSONArray("suggestions");
			ArrayList<String> suggestions = new ArrayList<String>();
			// A missing "suggestions" array leaves the list empty, and an empty list is returned
			// as null.
			for (int i = 0; titles != null && i < titles.length(); i++)
				suggestions.add(titles.getString(i));
			return suggestions.isEmpty() ? null : suggestions;
		case 5:
			JSONArray panels = get(url).optJSONArray("infoContent");
			Object_VideoInfo info = new Object_VideoInfo();
			for (int i = 0; panels != null && i < panels.length(); i++) {
				JSONObject p = panels.getJSONObject(i);
				Object_VideoInfoContent c = new Object_VideoInfoContent();
				// optString gives "" for missing panel fields, so only a missing or empty array
				// yields null.
				c.title = p.optString("title");
				c.content = p.optString("content");
				c.type = p.optString("type");
				c.iconUrl = p.optString("iconUrl");
				info.infoContent.add(c);
			}
			return info.infoContent.isEmpty() ? null : info;
		case 6:
			get(url);
			return null;
		case 9:
			JSONObject login = get(url);
			// A missing "status" counts as false; the server's message goes into
			// GlobalObject.loginMsg for the listener to show on "false".
			if (!login.optBoolean("status")) {
				GlobalObject.loginMsg = login.optString("message");
				return "false";
			}
			// User fields and favourites are loaded before "true" is returned, so the listener
			// sees the favourite cache already filled.
			loggedIn(login);
			return "true";
		case 10:
			// The url argument is ignored; a refused logout returns "false" and leaves the user
			// fields and favourites as they were.
			if (!get(GlobalObject.LOGOUT_URL + deviceId).optBoolean("status"))
				return "false";
			GlobalObject.uid = 0;
			GlobalObject.uname = "Guest";
			GlobalObject.sessionId = "";
			synchronized (favoriteIds) {
				favoriteIds.clear();
			}
			return "true";
		case 11:
			return favorites();
		case 14:
			JSONObject reg = get(url);
			if (reg.optBoolean("status"))
				loggedIn(reg);
			// Returns the server's message on success and on refusal, or null if there is none; on
			// success the user is logged in first.
			return reg.optString("message", null);
		case 8:
			// Refreshes from the server before answering, so a favourite made on another device is
			// reported.
			favorites();
			return isUserFavorite(vod);
		case 12:
		case 13:
			// For type 12 and video id 101 this requests MARK_FAV_URL + "101&deviceId=" + device
			// id. A refusal returns the server's message instead of "true" and leaves the cache
			// unchanged.
			JSONObject fav = get((type == 12 ? GlobalObject.MARK_FAV_URL : GlobalObject.RMV_FAV_URL) + vod.id
					+ "&deviceId=" + deviceId);
			if (!fav.optBoolean("status"))
				return fav.optString("message");
			synchronized (favoriteIds) {
				if (type == 12)
					favoriteIds.add(vod.id);
				else
					favoriteIds.remove(vod.id);
			}
			return "true";
		case 16:
			JSONObject n = get(url);
			Object_Notification note = new Object_Notification();
			note.msg = n.optString("msg");
			note.iconUrl = n.optString("iconUrl");
			// An empty message gives null, so no notification is delivered.
			return note.msg.length() == 0 ? null : note;
		default:
			return null;
		}
	}

	private void loggedIn(JSONObject user) throws Exception {
		// getInt throws if "uid" is missing, so the request fails with a null reply before any
		// user field is set.
		GlobalObject.uid = user.getInt("uid");
		GlobalObject.uname = user.optString("username");
		GlobalObject.sessionId = user.optString("sessionId");
		favorites();
	}

	/** Fetches the user's favourites and keeps their ids as the last known ones. */
	private ArrayList<Object_Vods> favorites() throws Exception {
		// If the download throws, the cache is left untouched; otherwise it is cleared and
		// refilled, so ids removed elsewhere drop out, and a null list leaves it empty.
		ArrayList<Object_Vods> favs = vods(get(GlobalObject.FAVORITE_LIST_URL + GlobalObject.deviceId));
		synchronized (favoriteIds) {
			favoriteIds.clear();
			for (int i = 0; favs != null && i < favs.size(); i++)
				favoriteIds.add(favs.get(i).id);
		}
		return favs;
	}

	/** The list URL moved on to the given start index. */
	private static String pageUrl(String url, int start) {
		// "list?start-index=0&cat=5" with start 10 becomes "list?start-index=10&cat=5", while
		// "list?cat=5" becomes "list?cat=5&start-index=10".
		if (url.contains("start-index="))
			return url.replaceFirst("start-index=[0-9]*", "start-index=" + start);
		return url + (url.contains("?") ? "&" : "?") + "start-index=" + start;
	}

	private static ArrayList<Object_Categories> categories(JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray("categories");
		ArrayList<Object_Categories> cats = new ArrayList<Object_Categories>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Object_Categories cat = new Object_Categories();
			cat.title = array.getJSONObject(i).optString("title");
			cat.url = array.getJSONObject(i).optString("url");
			cats.add(cat);
		}
		// Empty becomes null, so listeners treat "no categories" like a failed request.
		return cats.isEmpty() ? null : cats;
	}

	private static ArrayList<Object_Vods> vods(JSONObject json) throws Exception {
		JSONArray array = json.optJSONArray("vods");
		ArrayList<Object_Vods> vods = new ArrayList<Object_Vods>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject v = array.getJSONObject(i);
			Object_Vods vod = new Object_Vods();
			vod.id = v.optString("id");
			vod.title = v.optString("title");
			vod.url = v.optString("url");
			vod.imageUrl = v.optString("imageUrl");
			vod.webUrl = v.optString("webUrl");
			vod.nodeId = v.optString("nodeId");
			vod.type = v.optString("type");
			vods.add(vod);
		}
		// Empty becomes null in the same way; types 2, 4 and 20 depend on this to tell "no page"
		// from a page.
		return vods.isEmpty() ? null : vods;
	}

	private static JSONObject get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 15 seconds; when one expires an exception is thrown and the reply is
		// null.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// HttpURLConnection throws here for error status codes, and a body that is not one
			// JSON object makes the parse throw, so both reach the caller as exceptions.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			// Disconnects in finally, so the connection is released on success and on any
			// exception.
			conn.disconnect();
		}
	}
}
