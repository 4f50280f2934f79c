/*
 * Ringtone picker that browses folders. It starts in the folder of the previously chosen file when
 * that exists on disk, and otherwise in the last folder stored through ConfigManager. Opening a
 * folder sets mCurrPath, shows it, and calls loadList, whose background fetch reads mCurrPath
 * through onGetDataList. The previous-folder button goes up one level with getPrePath, and
 * choosing music stores that entry's path for the next visit.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvonix.android.ralrivex.global.ConfigManager;
import com.torvonix.android.ralrivex.logic.IMediaLogic;
import com.torvonix.android.ralrivex.logic.impl.MediaLogicImpl;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.util.Utils;
import com.torvonix.wheelctrl.R;

import java.io.File;
import java.util.List;

public class CustomActivity extends BaseRingtoneActivity implements
		View.OnClickListener {
	private IMediaLogic mMediaLogic;
	
	private String mCurrPath;

	private static final String ROOT = "/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_custom);
		mMediaLogic = MediaLogicImpl.getInstance(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_prev_folder).setOnClickListener(this);
		init();
	}

	private void init() {
		boolean flag = true;
		if (getSelectedPath() != null && getSelectedPath().length() > 0) {
			// Opens the location Utils.getFilePath gives for the selected file when it exists;
			// otherwise it falls back to the last folder saved by selectMusic.
			File file = new File(Utils.getFilePath(getSelectedPath()));
			if (file != null && file.exists()) {
				openFolder(file.getPath());
				flag = false;
			}
		}
		if (flag) {
			openFolder(ConfigManager.getInstance(this).getLastMediaFilePath());
		}
	}

	private void openFolder(String path) {
		updateCurrPathView(path);

		loadList(R.id.list, R.id.empty_view);
	}

	@Override
	protected List<MediaFile> onGetDataList() {
		return mMediaLogic.getMediaFile(mCurrPath);
	}

	private void updateCurrPathView(String filePath) {
		// Must be set before loadList runs, since the background fetch reads mCurrPath.
		mCurrPath = filePath;
		TextView tv = (TextView) findViewById(R.id.path);
		tv.setText(mCurrPath);
	}

	@Override
	protected void onMeetFolder(String folderPath) {
		openFolder(folderPath);
	}

	@Override
	public void selectMusic(MediaFile mf) {
		super.selectMusic(mf);
		// The entry's path, without its name, is saved so the next visit can open it as the
		// starting folder.
		ConfigManager.getInstance(this).setLastMediaFilePath(mf.getPath());
	}

	/**
	 * Worked cases: "/sdcard/music/" loses its trailing slash, becoming "/sdcard/music"; its last
	 * slash is at index 7, giving "/sdcard/". "/sdcard" gives "/", and a path without any slash
	 * also gives "/". Null, empty or "/" give null, so the button does nothing at the root.
	 */
	private String getPrePath(String path) {
		if (path == null || ROOT.equals(path) || path.length() == 0) {
			return null;
		}

		if (path.endsWith(ROOT)) {
			path = path.substring(0, path.length() - 1);
		}
		int index = path.lastIndexOf(ROOT);
		String s = ROOT;
		if (index > -1) {
			s = path.substring(0, index + 1);
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel finishes without calling setResult.
			finish();
			break;
		case R.id.btn_prev_folder:
			String prePath = getPrePath(mCurrPath);
			if (prePath != null) {
				openFolder(prePath);
			}
			break;
		}
	}
}
