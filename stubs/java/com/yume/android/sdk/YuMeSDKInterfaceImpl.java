/* Stand-in for the YuMe ad SDK (not served; an ad service is not rebuilt): only the members YumeInterface uses. It has no ad to show. */
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
	private YuMeAppInterface app;

	public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException {
		app = appInterface;
	}

	public void YuMeSDK_DeInit() throws YuMeException {
		initialised();
		app = null;
	}

	public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException {
		initialised();
	}

	/** There is never an ad to show: the app is told AD_ABSENT on the main thread. */
	public void YuMeSDK_ShowAd(final YuMeAdBlockType adBlockType) throws YuMeException {
		final YuMeAppInterface target = initialised();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.YuMeApp_EventListener(adBlockType, YuMeAdEvent.AD_ABSENT, "");
			}
		});
	}

	public void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException {
		initialised();
	}

	public void YuMeSDK_BackKeyPressed() throws YuMeException {
		initialised();
	}

	public void YuMeSDK_StopAd() throws YuMeException {
		initialised();
	}

	private YuMeAppInterface initialised() throws YuMeException {
		if (app == null)
			throw new YuMeException("YuMe SDK not initialised");
		return app;
	}
}
