/*
 * One info panel; DataManager fills the strings from the reply, and both ints start at 0.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_VideoInfoContent implements Serializable {
	public String title = "";
	public String content = "";
	public String type = "";
	public String iconUrl = "";
	public int iconId = 0;
	public int iconSelId = 0;
}
