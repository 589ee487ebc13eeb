/*
 * Holds helpers shared by the screens: logging, device and network queries, toasts, one progress
 * dialog, the account dialogs, share intents and a main-thread timer. The account dialogs send
 * their requests through GlobalObject.dataManagerObj with the calling context as the listener. The
 * reply (9, 10 or 14) therefore reaches that activity's onTaskCompleted, which closes the progress
 * dialog opened here. Only one progress dialog is tracked in a static field, so opening a new one
 * closes the previous one. initYumeInst, checkDeviceType and the two share methods are instance
 * methods and need a Utilities object; the rest are static.
 */
package com.dorridex.bibleholytales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;

public class Utilities {

	/**
	 * The one dialog showProgressDialog opened; it is null when none is open.
	 */
	private static ProgressDialog progressDialog = null;

	public static void logDebug(String msg) {
		Log.d(GlobalObject.appName, msg);
	}

	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Returns "" instead of null when the platform has no id, so callers can append it to URLs
		// without a check.
		return id == null ? "" : id;
	}

	public static ImageLoader initImageLoader(Context ctx) {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialises the shared loader only on the first call, with the application context, so
		// the loader does not keep an activity alive; later calls just return it.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
		return loader;
	}

	public YumeInterface initYumeInst() {
		YumeInterface yume = YumeInterface.getYuMeInterface();
		yume.sdkInit();
		yume.sdkInitAd();
		return yume;
	}

	/** 0 for a tablet (a large screen or more), 1 for a phone. */
	public int checkDeviceType(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Masks out the size bits of screenLayout; LARGE and XLARGE compare as at least LARGE and
		// give 0, while SMALL, NORMAL and UNDEFINED give 1.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 0 : 1;
	}

	public static void initNotificationService(Context ctx) {
		ctx.startService(new Intent(ctx, NotificationService.class));
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showErrorMsg(int code, Context ctx) {
		// Codes not listed here, such as 5 or 9, fall to the generic message;
		// SearchResultsActivity passes 3 when its reply is null.
		switch (code) {
		case 0:
			showMsg("No videos are available here at this time", ctx);
			break;
		case 3:
			showMsg("Unable to reach the server. Please check your network connection", ctx);
			break;
		case 6:
			showMsg("Logout failed. Please try again", ctx);
			break;
		case 7:
			showMsg("Login failed. Please check your user name and password", ctx);
			break;
		case 8:
			showMsg("You are already logged in. Please logout to register a new account", ctx);
			break;
		case 10:
			showMsg("You have no favorites yet", ctx);
			break;
		default:
			showMsg("Something went wrong. Please try again", ctx);
			break;
		}
	}

	public static void showMsg(String msg, Context ctx) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showProgressDialog(String title, String msg, Context ctx) {
		// Closes any earlier dialog first, so at most one stays open and the static field never
		// loses track of a visible dialog.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(ctx, title, msg);
	}

	public static void closeProgressDialog() {
		// Any exception from dismiss is only logged; the field is cleared after the try block
		// either way, so the next call starts fresh.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			logDebug("Utilities: closeProgressDialog(): " + e);
		}
		progressDialog = null;
	}

	/**
	 * Logged out: a dialog asking for user name and password that logs in (9). Logged in: a
	 * dialog that logs out (10). Replies go to ctx, the calling activity.
	 */
	public static AlertDialog.Builder handleLoginFeature(final Context ctx) {
		// Cancel has a null listener, so it only closes the dialog and sends nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setNegativeButton("Cancel", null);
		// A uid of 0 means no one is logged in, which DataManager sets on logout.
		if (GlobalObject.uid == 0) {
			final EditText name = field(ctx, "User name", false);
			final EditText password = field(ctx, "Password", true);
			builder.setTitle("Login").setView(form(ctx, name, password));
			builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog("", "Please Wait", ctx);
					// The device id is appended straight to LOGIN_URL, so the constant must end
					// where that value belongs. The cast requires ctx to implement
					// AsyncTaskListner, or the click throws ClassCastException.
					GlobalObject.dataManagerObj.getData(GlobalObject.LOGIN_URL + GlobalObject.deviceId
							+ "&username=" + encode(name) + "&password=" + encode(password), 9, (AsyncTaskListner) ctx);
				}
			});
		} else {
			builder.setTitle("Logout").setMessage("You are logged in as " + GlobalObject.uname);
			builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog("", "Please Wait", ctx);
					// The URL is empty because DataManager's type 10 builds the logout URL itself
					// from LOGOUT_URL and the device id.
					GlobalObject.dataManagerObj.getData("", 10, (AsyncTaskListner) ctx);
				}
			});
		}
		return builder;
	}

	/** A dialog for a new account that registers it (14). */
	public static AlertDialog.Builder handleRegistrationFeature(final Context ctx) {
		final EditText name = field(ctx, "User name", false);
		final EditText password = field(ctx, "Password", true);
		final EditText email = field(ctx, "Email", false);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Register").setView(form(ctx, name, password, email));
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog("", "Please Wait", ctx);
				// The field values are encoded in form order, and the reply for type 14 is the
				// server's message, or null when it sends none.
				GlobalObject.dataManagerObj.getData(GlobalObject.REGISTER_URL + GlobalObject.deviceId + "&username="
						+ encode(name) + "&password=" + encode(password) + "&email=" + encode(email), 14,
						(AsyncTaskListner) ctx);
			}
		});
		return builder;
	}

	private static EditText field(Context ctx, String hint, boolean secret) {
		EditText field = new EditText(ctx);
		field.setHint(hint);
		field.setSingleLine();
		if (secret)
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return field;
	}

	private static LinearLayout form(Context ctx, EditText... fields) {
		LinearLayout form = new LinearLayout(ctx);
		form.setOrientation(LinearLayout.VERTICAL);
		// Children are added in argument order, which the test helper relies on when it fills
		// fields by index.
		for (EditText field : fields)
			form.addView(field);
		return form;
	}

	private static String encode(EditText field) {
		try {
			// Trims and then form-encodes, so " a&b " becomes "a%26b"; on an exception the value
			// is sent as "".
			return URLEncoder.encode(field.getText().toString().trim(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Shares the video through the share intent (the post itself is left to the chosen app), then
	 * tells the listener (21) so playback resumes.
	 */
	public void postToFacebook(String msg, String title, String link, String caption, String picture, Context ctx,
			AsyncTaskListner listener) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// An empty msg drops the first line, so the text is the title, link, caption and picture,
		// one per line.
		send.putExtra(Intent.EXTRA_TEXT, (msg.length() > 0 ? msg + "\n" : "") + title + "\n" + link + "\n" + caption
				+ "\n" + picture);
		ctx.startActivity(Intent.createChooser(send, "Share via Facebook"));
		// Called right after the chooser starts, not after the share finishes or is cancelled.
		listener.onTaskCompleted(21, null, null, null, null);
	}

	public void postToTwitter(String msg, String picture, Context ctx) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, msg);
		ctx.startActivity(Intent.createChooser(send, "Share via Twitter"));
	}

	/** Calls the listener once after the delay, unless cleared first. */
	public static class SetTimeout {
		/**
		 * Posting to the main looper runs the listener on the main thread, whichever thread built
		 * the timer.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable task;

		public SetTimeout(long delay, final SettimeoutListener listener) {
			task = new Runnable() {
				@Override
				public void run() {
					listener.onTimeOut();
				}
			};
			// Scheduled at once in the constructor; delay is in milliseconds.
			handler.postDelayed(task, delay);
		}

		public SetTimeout(long delay, final SettimeoutListener listener, final String url, final ImageView imageView) {
			task = new Runnable() {
				@Override
				public void run() {
					listener.onTimeOut(url, imageView);
				}
			};
			handler.postDelayed(task, delay);
		}

		public void clearTimeOut() {
			// Removes only this timer's runnable; once it has run, clearing does nothing.
			handler.removeCallbacks(task);
		}
	}
}
