package com.torvonix.android.ralrivex.logic;

import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.model.StrikePackage;

/**
 * The hourly time announcement.
 */
public interface IStrikeLogic {

	public boolean isEnabled();

	/**
	 * Stores the 24 hour flags (index = hour of day), turns the strike on and schedules it.
	 */
	public void enabled(boolean[] hoursOfDay);

	public void disabled();

	public boolean[] getHourOfDayStates();

	public MediaSettings getStrikeMediaSettings();

	/**
	 * Percent, as in IAlarmPlayLogic.previewVolume.
	 */
	public void setVolume(int percent);

	public StrikePackage getStrikePackage();

	public void setStrikePackage(StrikePackage strikePackage);

	public boolean isStrikePackageInstalled(StrikePackage strikePackage);
}
