package com.dorridex.bibleholytales;

import android.widget.ImageView;

/** Called by Utilities.SetTimeout once its delay has passed. */
public interface SettimeoutListener {
	void onTimeOut();

	void onTimeOut(String url, ImageView imgHolder);
}
