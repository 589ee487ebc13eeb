package com.dorridex.datamanager;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Receives a DataManager reply on the main thread, keyed by the request type it was asked with.
 * A failed or empty reply comes back as null.
 */
public interface AsyncTaskListner {
	void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args);
}
