package com.torvonix.android.ralrivex.model;

import java.io.Serializable;

/**
 * One entry of a ringtone list. Type 0 an audio file, 1 a system ringtone (path is its content
 * URI), 2 a folder. For types 0 and 2 the path is the containing folder ending in a separator.
 */
public class MediaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private int type;
	private long size;

	public MediaFile(String name, String path, int type, long size) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	/**
	 * For type 1 the path is the whole content URI. Otherwise it is folder plus name, so
	 * "/sdcard/Music/" and "a.mp3" give "/sdcard/Music/a.mp3".
	 */
	public String getFullPath() {
		if (type == 1) {
			return path;
		}
		return path + name;
	}
}
