/*
 * A serializable holder of one alarm's settings that has only getters and setters; nothing is
 * checked or derived here, so every rule on the values lies with its callers.
 */
package com.torvonix.android.ralrivex.model;

import java.io.Serializable;
import java.util.List;

/**
 * An alarm. alarmTime carries the hour and minute it rings at; loopType 2 weekly on the
 * Calendar.DAY_OF_WEEK values in loopGapValueList, 3 daily, 5 once. nextAlarmTime and delayCount
 * are kept by ClockLogicImpl.
 */
public class Clock implements Serializable {

	private static final long serialVersionUID = 1L;

	private int templateType;
	/**
	 * Defaults to the moment the object is created, so a new Clock rings at the current hour and
	 * minute until a time is set.
	 */
	private long alarmTime = System.currentTimeMillis();
	private boolean enabled;
	private int loopType;
	/**
	 * Null until set; for weekly loops it holds Calendar.DAY_OF_WEEK numbers, 1 for Sunday through
	 * 7 for Saturday.
	 */
	private List<Long> loopGapValueList;
	private long delayTime;
	/**
	 * Null until set, and no defaults are filled in here.
	 */
	private MediaSettings mediaSettings;
	/**
	 * Starts at 0, meaning no next time has been computed yet.
	 */
	private long nextAlarmTime;
	private int delayCount;

	public int getTemplateType() {
		return templateType;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getLoopType() {
		return loopType;
	}

	public void setLoopType(int loopType) {
		this.loopType = loopType;
	}

	public List<Long> getLoopGapValueList() {
		return loopGapValueList;
	}

	public void setLoopGapValueList(List<Long> loopGapValueList) {
		this.loopGapValueList = loopGapValueList;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public MediaSettings getMediaSettings() {
		return mediaSettings;
	}

	public void setMediaSettings(MediaSettings mediaSettings) {
		this.mediaSettings = mediaSettings;
	}

	public long getNextAlarmTime() {
		return nextAlarmTime;
	}

	public void setNextAlarmTime(long nextAlarmTime) {
		this.nextAlarmTime = nextAlarmTime;
	}

	public int getDelayCount() {
		return delayCount;
	}

	public void setDelayCount(int delayCount) {
		this.delayCount = delayCount;
	}
}
