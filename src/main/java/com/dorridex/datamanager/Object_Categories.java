/*
 * A category's title and URL from the categories reply; both default to empty.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_Categories implements Serializable {
	public String title = "";
	public String url = "";
}
