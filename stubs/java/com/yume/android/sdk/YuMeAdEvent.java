/* Stand-in for the YuMe ad SDK (not served; an ad service is not rebuilt): only the members YumeInterface uses. It has no ad to show. */
package com.yume.android.sdk;

public enum YuMeAdEvent {
	AD_READY, AD_AND_ASSETS_READY, AD_NOT_READY, AD_PRESENT, AD_PLAYING, AD_ABSENT, AD_COMPLETED, AD_ERROR, AD_EXPIRED
}
