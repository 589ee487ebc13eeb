/* Stand-in for the YuMe ad SDK (not served; an ad service is not rebuilt): only the members YumeInterface uses. It has no ad to show. */
package com.yume.android.sdk;

public class YuMeAdParams {
	public String adServerUrl;
	public String domainId;
	public float storageSize;
	public YuMeStorageMode eStorageMode;
	public boolean bRequireVastAds;
}
