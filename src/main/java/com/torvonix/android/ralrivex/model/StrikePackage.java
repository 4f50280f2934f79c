package com.torvonix.android.ralrivex.model;

import java.io.Serializable;

/**
 * The voice of the hourly strike: type 0 the app's own sound, type 1 a package installed as
 * another app.
 */
public class StrikePackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * Read only for type 1, where a raw resource named ralrivex_strike is looked up in it.
	 */
	private String packageName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
