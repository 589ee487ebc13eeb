/* Stand-in for the YuMe ad SDK (not served; an ad service is not rebuilt): only the members YumeInterface uses. It has no ad to show. */
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
	void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String strInfo);

	Context YuMeApp_GetActivityContext();

	Context YuMeApp_GetApplicationContext();

	YuMeParentViewInfo YuMeApp_GetParentViewInfo();
}
