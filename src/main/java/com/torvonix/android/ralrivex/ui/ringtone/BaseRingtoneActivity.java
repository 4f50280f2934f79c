/*
 * Base screen for picking a ringtone from a list. onCreate reads the current choice from the
 * "SelectedFilePath" intent extra. Subclasses call loadList, which stops any preview, shows a
 * loading message, and fetches entries through onGetDataList on a background thread. A handler
 * then sets the no-files message and attaches a new MediaFileAdapter. Tapping a folder goes to
 * onMeetFolder and tapping a file toggles its preview. selectMusic returns the path and name as
 * the result and finishes. The back key and onPause stop a playing preview.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.ralrivex.adapter.BasicMediaAdapter;
import com.torvonix.android.ralrivex.adapter.MediaFileAdapter;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.wheelctrl.R;

import java.util.List;

public abstract class BaseRingtoneActivity extends Activity implements
		AdapterView.OnItemClickListener {

	protected int mListResId;

	protected List<MediaFile> mMediaFileList;

	private MediaSettings mPreviewSettings;

	private String mSelectedPath;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * views; the message contents are not read.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ListView lv = (ListView) findViewById(mListResId);
			((TextView) lv.getEmptyView()).setText(R.string.str_no_music_file);
			// Each load attaches a fresh adapter over the new list and the intent's selected path,
			// so the playing and selected rows of an earlier adapter are not carried over.
			lv.setAdapter(new MediaFileAdapter(BaseRingtoneActivity.this,
					mMediaFileList, BaseRingtoneActivity.this.getSelectedPath()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPath = getIntent().getStringExtra("SelectedFilePath");
	}

	protected abstract List<MediaFile> onGetDataList();

	public MediaSettings getPreviewMediaSettings() {
		return mPreviewSettings;
	}

	protected MediaFile getListItem(int position) {
		// Returns null for positions past the end of the list or when no list has loaded yet.
		return (mMediaFileList != null && mMediaFileList.size() > position) ? mMediaFileList
				.get(position) : null;
	}

	public void selectMusic(MediaFile mf) {
		Intent intent = new Intent();
		// FilePath carries getFullPath, and FileName carries only the bare name.
		intent.putExtra("FilePath", mf.getFullPath());
		intent.putExtra("FileName", mf.getName());
		Toast.makeText(
				this,
				this.getString(R.string.str_already_selected_some_music,
						mf.getName()), Toast.LENGTH_LONG).show();
		// When the activity has a parent activity, the result is set on the parent instead of on
		// this one.
		if (this.getParent() == null) {
			this.setResult(Activity.RESULT_OK, intent);
		} else {
			this.getParent().setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Folder entries pass their path and name joined with no separator added.
		MediaFile mf = (MediaFile) adapterView.getItemAtPosition(position);
		// type 2 is a folder
		if (mf.getType() == 2) {
			onMeetFolder(mf.getPath() + mf.getName());
		} else {
			((BasicMediaAdapter) adapterView.getAdapter()).togglePreviewSound(
					position, view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while a preview plays only stops it and is consumed; the next press, with
		// nothing playing, goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ListView lv = (ListView) findViewById(mListResId);
			if (lv != null) {
				BasicMediaAdapter adapter = (BasicMediaAdapter) lv.getAdapter();
				if (adapter != null && adapter.isPlaying()) {
					adapter.stopPreviewSound();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void loadList(int listResId, int emptyViewId) {
		this.mListResId = listResId;
		ListView lv = (ListView) findViewById(mListResId);
		// An adapter left from an earlier load has its preview stopped before the list is
		// refilled; on the first load there is none.
		BasicMediaAdapter adapter = (BasicMediaAdapter) lv.getAdapter();
		if (adapter != null) {
			adapter.stopPreviewSound();
		}
		if (lv != null) {
			TextView emptyView = (TextView) findViewById(emptyViewId);
			emptyView.setText(R.string.str_loading);
			lv.setEmptyView(emptyView);
			lv.setOnItemClickListener(this);
		}

		// onGetDataList runs off the main thread, so subclass overrides must not touch views; the
		// empty message hands the result to mHandler.
		new Thread() {
			public void run() {
				mMediaFileList = onGetDataList();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Does nothing here, so folders are ignored unless a subclass overrides this.
	 */
	protected void onMeetFolder(String folderPath){
		
	}

	@Override
	protected void onPause() {
		ListView lv = (ListView) findViewById(mListResId);
		if (lv != null && lv.getAdapter() != null) {
			((MediaFileAdapter) lv.getAdapter()).stopPreviewSound();
		}
		super.onPause();
	}

	protected String getSelectedPath() {
		return mSelectedPath;
	}

}
