package com.dorridex.bibleholytales;

/** Told the tag of the action-bar tab that was selected. */
public interface TabListenerInterface {
	void onTabSelected(Object tag);
}
