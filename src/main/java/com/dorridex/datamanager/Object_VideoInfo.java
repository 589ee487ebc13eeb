/*
 * A video's info panels in server order, filled by a type 5 reply.
 */
package com.dorridex.datamanager;

import java.io.Serializable;
import java.util.ArrayList;

public class Object_VideoInfo implements Serializable {
	public ArrayList<Object_VideoInfoContent> infoContent = new ArrayList<Object_VideoInfoContent>();
}
