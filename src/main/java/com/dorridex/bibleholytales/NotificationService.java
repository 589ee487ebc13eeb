/*
 * Posts notifications from server data on a repeating alarm. onCreate, which runs once per service
 * instance, either schedules an alarm that restarts this service or cancels it and stops,
 * depending on GlobalObject.enableNotification. Each start goes through onStartCommand to
 * handleIntent, which checks the network, takes the wake lock and sends the request. The reply
 * arrives in onTaskCompleted, which may load an icon before pushNotification builds and posts the
 * notification. The mWakeLock field is shared by these steps; it is released after posting, when
 * the reply is null, or in onDestroy.
 */
package com.dorridex.bibleholytales;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Notification;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Calendar;
import java.util.Map;

/**
 * Started by its own alarm. While notifications are on, each start fetches notification data
 * (request type 16) under a partial wake lock and posts a notification.
 */
public class NotificationService extends Service implements AsyncTaskListner {

	private AlarmManager alarmManager;
	/**
	 * Holds this service as its Context, used by the image loader and the notification builder,
	 * including from the image callbacks.
	 */
	private Context parentClass;
	private PowerManager.WakeLock mWakeLock;
	@Override
	public void onCreate() {
		super.onCreate();
		Utilities.logDebug("NotificationService: onCreate(): called");
		parentClass = this;
		
		// Retrieve the AlarmManager reference
		alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (GlobalObject.enableNotification)
			scheduleNextNotification();
		else{
			cancelAlarm();
			stopSelf();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId){
		if (GlobalObject.enableNotification)
			handleIntent(intent);
		// With START_NOT_STICKY, the system does not recreate the service after killing it; the
		// next alarm starts it again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Utilities.logDebug("NotificationService: onDestroy called");
		// The catch also covers a null mWakeLock when no request was ever made.
		try{
			if (mWakeLock.isHeld()){
				mWakeLock.release();
			}
		}catch (Throwable th) {
	        // ignore
	    }
	}
	
	private void handleIntent(Intent intent){
		Utilities.logDebug("NotificationService: handleIntent: called");
		ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so both the null and the
        // not-connected cases skip the fetch.
        if (cm.getActiveNetworkInfo() != null){
	        if (!cm.getActiveNetworkInfo().isConnected()){
	        	Utilities.logDebug("NotificationService: handleIntent: network not conencted so exiting");
	        } else {
	        	Utilities.logDebug("NotificationService: handleIntent: 1");
	        	PowerManager mgr = (PowerManager)NotificationService.this.getSystemService(Context.POWER_SERVICE);
	    	    // One lock serves every start. It is held until the reply is handled.
	    	    if (mWakeLock == null)
	    	    	mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Notification Sevice");
	        	Utilities.logDebug("NotificationService: handleIntent: 2");
		    	if (mWakeLock != null){
			        // If the lock is already held, a request is still pending, so this start sends
			        // no second request.
			        if (mWakeLock.isHeld() == false){
			        	mWakeLock.acquire();
		        		GlobalObject.dataManagerObj.getData(GlobalObject.NOTIFICATION_URL,16,this);
			        }
			    }
        	}
        } else {
        	Utilities.logDebug("NotificationService: handleIntent: no active network so exiting");
        }
	}

	
	private void scheduleNextNotification() {
		Utilities.logDebug("NotificationService:: scheduleNextNotification called");
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The first alarm fires notificationInterval hours from now, rolling into the next day if
		// needed. For example, an interval of 2 set at 22:00 fires around midnight. After that it
		// repeats about once a day, since inexact alarms may be batched.
		calendar.add(Calendar.HOUR_OF_DAY,GlobalObject.notificationInterval);
		int requestCode = (int)System.currentTimeMillis();
		Intent intent =
		        new Intent(this, NotificationService.class);
		
		// Create an PendingIntent that holds the NotificationSenderIntent, and give it an ID
		// that you'll use to reference it later
		PendingIntent notificationSenderIntent =
		        PendingIntent.getService(
		                this.getApplicationContext(),
		                0,
		                intent,
		                PendingIntent.FLAG_UPDATE_CURRENT
		        );
		
		// Schedule the alarm!
		this.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
		        calendar.getTimeInMillis(),
		        AlarmManager.INTERVAL_DAY,
		        notificationSenderIntent);

	}
	
	private void cancelAlarm() {
    	Intent intent = new Intent(this, NotificationService.class);
	    // Builds a PendingIntent equal to the scheduled one, because AlarmManager.cancel removes
	    // alarms whose PendingIntent matches.
	    PendingIntent pIntent = PendingIntent.getService(
	            this.getApplicationContext(),
	            0,
	            intent,
	            PendingIntent.FLAG_UPDATE_CURRENT
	    );
	    alarmManager.cancel(pIntent);
    }

	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj,
			ViewGroup parent, Map args) {
		Utilities.logDebug("TimeAlarm: Task completed called");
		// A null reply ends the cycle, so the lock is released here because pushNotification will
		// not run.
		if (data == null){
			try{
				if (mWakeLock.isHeld()){
					mWakeLock.release();
				}
			} catch (Throwable th) {
		        // ignore
		    }
		}
		else {
			Utilities.logDebug("TimeAlarm: Response recived");
			switch (rspType){
			case 16:
				final Object_Notification obj = (Object_Notification)data;
				// When there is no icon URL, the notification is posted at once without a large
				// icon. Otherwise it is posted once the icon has loaded, or without it if it fails.
				if (!"".equals(obj.iconUrl)){
					if (GlobalObject.imageLoader == null)
		        		GlobalObject.imageLoader = Utilities.initImageLoader(parentClass);
					GlobalObject.imageLoader.loadImage(obj.iconUrl, new SimpleImageLoadingListener() {
				        @Override
				        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				        	Utilities.logDebug("TimeAlarm: image recieved");
				        	pushNotification(bmp,obj.msg);
				        }

				        @Override
				        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				        	pushNotification(null,obj.msg);
				        }
					});
				} else {
					pushNotification(null,obj.msg);
				}
				break;
			}	
		}
	}
	
	/**
	 * Called once per type-16 reply, either directly or from an image callback on load success or
	 * failure.
	 */
	void pushNotification(Bitmap icon,String msg){
		Utilities.logDebug("TimeAlarm: push notification calld with msg: "+msg);
	
		Context ctx = this.parentClass;
		
		NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.icon)
	    .setContentTitle(GlobalObject.appTitle)
	    .setContentText(msg);
		
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(msg);
		bigText.setBigContentTitle(GlobalObject.appTitle);
		
		mBuilder.setStyle(bigText);
		
		// A null icon, from an empty URL or a failed load, gives a notification with only the
		// small icon.
		if (icon != null)
			mBuilder.setLargeIcon(icon);
		
		Intent resultIntent = new Intent(ctx, MainActivity.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainActivity.class);
		
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new notification replace the previous one.
		mNotificationManager.notify(0, mBuilder.build());
		
		try{
			// Releasing here ends the wake lock taken in handleIntent, once the notification has
			// been posted.
			if (mWakeLock.isHeld()){
				mWakeLock.release();
			}
		} catch (Throwable th) {
	        // ignore
	    }
	}
}
