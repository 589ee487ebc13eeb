/*
 * Forwards only the selection of an action-bar tab, as the tag given at construction, to a
 * TabListenerInterface; unselecting and reselecting are ignored, so tapping the current tab again
 * reports nothing.
 */
package com.dorridex.bibleholytales;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/** Hands the tag of a selected action-bar tab to its TabListenerInterface. */
@SuppressWarnings("deprecation")
public class TabListener implements ActionBar.TabListener {
	private final Object tag;
	private final TabListenerInterface listener;

	public TabListener(Object tag, TabListenerInterface listener) {
		this.tag = tag;
		this.listener = listener;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		listener.onTabSelected(tag);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
