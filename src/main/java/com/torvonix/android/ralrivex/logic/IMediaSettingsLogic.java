package com.torvonix.android.ralrivex.logic;

import com.torvonix.android.ralrivex.model.MediaSettings;

public interface IMediaSettingsLogic {

	/**
	 * The stored settings of that template, else the defaults.
	 */
	public MediaSettings getNotNullMediaSettingsByTid(int tid);

	/**
	 * Stores the settings under their template type; false when nothing was stored.
	 */
	public boolean updateByTemplateType(MediaSettings settings);
}
