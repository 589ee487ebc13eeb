package com.dorridex.bibleholytales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.List;

import castdevice.CastDevice;

/**
 * Casts the player's videos to a device on the network. The listener gets 17 when casting starts,
 * 19 with each position the device reports, and 18 when casting ends.
 */
public class ChromeCastHandler {

	private Activity activity;
	private CastDevice device = null;
	private AsyncTaskListner listener = null;
	private AlertDialog menu = null;

	public ChromeCastHandler(Activity activity) {
		this.activity = activity;
	}

	public void initializeChromecastHandler(Activity activity) {
		this.activity = activity;
	}

	/** A dialog listing the devices found (and, while casting, a way to stop); false when none. */
	public boolean showMenu(final ArrayList<Object_Vods> vods, final int pos, final AsyncTaskListner listener) {
		final List<CastDevice> devices = CastDevice.discover();
		if (devices.isEmpty() && !isCasting()) {
			Utilities.showMsg("No cast device was found on your network", activity);
			return false;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (CastDevice d : devices)
			names.add(d.getName());
		if (isCasting())
			names.add("Stop casting");
		hide();
		menu = new AlertDialog.Builder(activity).setTitle("Cast to")
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == devices.size())
							stopCasting();
						else
							startCasting(devices.get(which), vods, pos, listener);
					}
				}).show();
		return true;
	}

	private void startCasting(CastDevice picked, ArrayList<Object_Vods> vods, int pos, AsyncTaskListner listener) {
		if (device != null && device != picked)
			device.stop();
		device = picked;
		device.connect(new CastDevice.Listener() {
			@Override
			public void onPlaying(final int position) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						report(19, position);
					}
				});
			}
		});
		this.listener = listener;
		report(17, null);
		playSelectedVideo(vods, pos, listener);
	}

	public void playSelectedVideo(ArrayList<Object_Vods> vods, int pos, AsyncTaskListner listener) {
		this.listener = listener;
		if (device == null)
			return;
		ArrayList<String> urls = new ArrayList<String>();
		for (Object_Vods vod : vods)
			urls.add(vod.url);
		device.load(urls, pos);
	}

	public void playNextVideo() {
		if (device != null)
			device.next();
	}

	public boolean isCasting() {
		return device != null;
	}

	public void hide() {
		if (menu != null && menu.isShowing())
			menu.dismiss();
		menu = null;
	}

	private void stopCasting() {
		if (device == null)
			return;
		device.stop();
		device = null;
		report(18, null);
	}

	private void report(int type, Object data) {
		if (listener != null)
			listener.onTaskCompleted(type, data, null, null, null);
	}

	public void onActivityPaused() {
		hide();
	}

	public void onActivityResumed() {
		Utilities.logDebug("ChromeCastHandler: onActivityResumed(): casting " + isCasting());
	}

	public void onActivityStop() {
		hide();
	}

	/** The player is gone: casting goes on, but no one is told of it until a player binds again. */
	public void onActivityDestroyed() {
		hide();
		listener = null;
	}

	/** Ends the cast on exit; the player is not told, so it does not resume. */
	public void deinit() {
		hide();
		listener = null;
		stopCasting();
	}
}
