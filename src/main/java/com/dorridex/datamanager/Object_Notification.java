/*
 * A notification's text and icon URL; DataManager drops ones with empty text.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_Notification implements Serializable {
	public String iconUrl = "";
	public String msg = "";
}
