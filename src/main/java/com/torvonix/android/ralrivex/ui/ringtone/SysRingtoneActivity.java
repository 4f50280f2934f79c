/*
 * Lists the system ringtones for the user to pick one. Its base class supplies the shared
 * mMediaFileList, the selected path and item-click handling. onCreate builds an empty list and
 * adapter, then loadList shows a loading text and runs an AsyncTask. In the background, the media
 * logic is asked for system ringtones and given mHandler. Each message it sends carries files
 * under "data", which the handler appends to the list and shows. The cancel button finishes the
 * screen.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonix.android.ralrivex.adapter.BasicMediaAdapter;
import com.torvonix.android.ralrivex.adapter.MediaFileAdapter;
import com.torvonix.android.ralrivex.logic.IMediaLogic;
import com.torvonix.android.ralrivex.logic.impl.MediaLogicImpl;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.wheelctrl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择系统铃声页面
 */
public class SysRingtoneActivity extends BaseRingtoneActivity implements View.OnClickListener {
	private IMediaLogic mMediaLogic;
	private MediaFileAdapter mAdapter;
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs where the
	 * list and adapter may be changed. Files are appended as they arrive, with no duplicate check.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ArrayList<MediaFile> m =
			(ArrayList<MediaFile>) msg.getData().getSerializable("data");
			mMediaFileList.addAll(m);
			updateList();
		}

	};
	
	protected void updateList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			// The empty text changes from loading to no music only when a message arrives. If none
			// arrives, the loading text stays.
			if (mAdapter.getCount() == 0) {
				((TextView)findViewById(R.id.empty_view)).setText(R.string.str_no_music_file);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMediaLogic = MediaLogicImpl.getInstance(this);
		setContentView(R.layout.ring_sys);
		mMediaFileList = new ArrayList<MediaFile>();
		mAdapter = new MediaFileAdapter(this, mMediaFileList, getSelectedPath());
		loadList(R.id.list, R.id.empty_view);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	
	@Override
	protected void loadList(int listResId, int emptyViewId) {
        mListResId = listResId;
        ListView lv = (ListView) findViewById(mListResId);
        lv.setAdapter(mAdapter);
        
        // Any preview sound the adapter is playing is stopped before the list is loaded.
        BasicMediaAdapter adapter = (BasicMediaAdapter) lv.getAdapter();
        if(null != adapter){
        	adapter.stopPreviewSound();
        }
        
        if (lv != null) {
			TextView emptyView = (TextView) findViewById(emptyViewId);
			emptyView.setText(R.string.str_loading);
			lv.setEmptyView(emptyView); // set empty View
			lv.setOnItemClickListener(this);
		}
        
        new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				// The list reaches the adapter only through mHandler, which appends it to the list
				// the adapter holds; the returned list is not kept.
				onGetDataList();
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute((Void) null);
	}

	@Override
	protected List<MediaFile> onGetDataList() {
		// mHandler is passed so the logic can send the files it finds back to the UI thread.
		return mMediaLogic.getSysRingtoneList(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		// The only button registered is cancel, so every click closes the screen.
		finish();
	}
}
