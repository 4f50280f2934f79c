package com.torvonix.android.ralrivex.model;

import java.io.Serializable;

/**
 * How a clock sounds: ringtone, volume 0-100, vibrate, rising volume, sound on, and duration in
 * ms (60000 one minute, -1 loop until stopped, 0 the sound's own length, else a custom length).
 */
public class MediaSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key under which MediaSettingsLogicImpl stores and reads these settings.
	 */
	private int templateType;
	private String ringtoneName;
	private String ringtonePath;
	private int volumeValue;
	private boolean vibrate;
	private boolean cresc;
	/**
	 * StrikeLogicImpl always sets this true; MediaSettingsLogicImpl defaults it to true.
	 */
	private boolean silentRing;
	/**
	 * -1 and 0 have special meanings, so a custom length has to be positive.
	 */
	private long duration;

	public int getTemplateType() {
		return templateType;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public String getRingtoneName() {
		return ringtoneName;
	}

	public void setRingtoneName(String ringtoneName) {
		this.ringtoneName = ringtoneName;
	}

	public String getRingtonePath() {
		return ringtonePath;
	}

	public void setRingtonePath(String ringtonePath) {
		this.ringtonePath = ringtonePath;
	}

	public int getVolumeValue() {
		return volumeValue;
	}

	public void setVolumeValue(int volumeValue) {
		this.volumeValue = volumeValue;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isCresc() {
		return cresc;
	}

	public void setCresc(boolean cresc) {
		this.cresc = cresc;
	}

	/**
	 * True when the ring sound plays.
	 */
	public boolean isSilentRing() {
		return silentRing;
	}

	public void setSilentRing(boolean silentRing) {
		this.silentRing = silentRing;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
