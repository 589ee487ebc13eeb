/*
 * One video from a "vods" array; Serializable so video lists can travel in intent extras.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_Vods implements Serializable {
	public String id = "";
	public String title = "";
	public String url = "";
	public String imageUrl = "";
	public String webUrl = "";
	public String nodeId = "";
	public String type = "";
}
