/* Stand-in for the YuMe ad SDK (not served; an ad service is not rebuilt): only the members YumeInterface uses. It has no ad to show. */
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {
	void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) throws YuMeException;

	void YuMeSDK_SetParentView(FrameLayout parentView) throws YuMeException;

	void YuMeSDK_BackKeyPressed() throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;
}
