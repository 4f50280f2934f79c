/*
 * Records microphone audio into AMR files in one directory on external storage, lists the
 * recordings, and offers play, delete, use and rename on each through a long-press context menu.
 * The record button toggles between startRecord and endRecord, depending on isStopRecord. While
 * recording, a daemon Timer advances mMin and mSec once a second on its own thread and posts COUNT
 * to mHandler, which copies mShowTime into the counter view on the UI thread. endRecord and onStop
 * both stop and release the recorder and cancel the timer. onPause stops any preview playing
 * through the list adapter.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.android.ralrivex.adapter.MediaFileAdapter;
import com.torvonix.android.ralrivex.logic.IMediaLogic;
import com.torvonix.android.ralrivex.logic.impl.MediaLogicImpl;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.util.CommonUtils;
import com.torvonix.android.ralrivex.util.SDCardUtils;
import com.torvonix.android.ralrivex.util.Utils;
import com.torvonix.wheelctrl.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseRingtoneActivity implements View.OnClickListener {
	/**
	 * Item ids given to menu.add in onCreateContextMenu and matched again in
	 * onContextItemSelected.
	 */
	final static int OPEN = 0;
	final static int DELETE = 1;
	final static int USEIT = 2;
	final static int RENAME = 3;

	private IMediaLogic mMediaLogic;
	/**
	 * Resolved once when the class loads; the list, the path label and every new recording all use
	 * this directory.
	 */
	private static String FILE_DIR = SDCardUtils.getPath("RalriVex/record");
	/**
	 * The file of the current or last recording; stopRecorder deletes it when stop() fails.
	 */
	private File myRecAudioFile;
	private MediaRecorder mMediaRecorder;
	private TextView mTextViewShow, mTextViewCount;
	private Button mBtnFunc;
	/**
	 * True while idle, so onClick starts a recording; false while recording, so it ends one.
	 */
	private boolean isStopRecord = true;
	private static Timer mTimer;
	private String mShowTime; // 显示的时间，mm:ss
	/**
	 * Elapsed recording time; MyTask advances these on the timer thread and endRecord reads them
	 * for the final display.
	 */
	static int mMin = 0;
	static int mSec = 0;
	/**
	 * The message what value posted by MyTask and the only one mHandler acts on.
	 */
	static int COUNT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_rec);

		mMediaLogic = MediaLogicImpl.getInstance(this);

		ListView lv = (ListView) findViewById(R.id.list);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		init();
	}

	@Override
	protected List<MediaFile> onGetDataList() {
		return mMediaLogic.getMediaFile(FILE_DIR);
	}

	private void init() {
		try {
			// If the directory cannot be made or there is no SD card, init returns here, so the
			// buttons get no listeners and the list is never loaded.
			SDCardUtils.makeSureDirExist(FILE_DIR);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (SDCardUtils.SDCardNotFoundExcetpion excetpion) {
			Toast.makeText(this, R.string.str_record_no_sdcard, Toast.LENGTH_LONG).show();
			return;
		}

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_start_record).setOnClickListener(this);

		mBtnFunc = (Button) findViewById(R.id.btn_start_record);
		mTextViewShow = (TextView) findViewById(R.id.recordfunc_view);
		mTextViewCount = (TextView) findViewById(R.id.record_count);

		setCurrPathView();
		refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.str_record_fileop);
		menu.add(0, OPEN, 0, R.string.str_record_toplay);
		menu.add(0, DELETE, 1, R.string.str_record_todel);
		menu.add(0, USEIT, 2, R.string.str_record_touse);
		menu.add(0, RENAME, 3, R.string.str_record_rename);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// getListItem returning null makes the menu report the item as not handled.
		MediaFile mf = getListItem(menuInfo.position);
		if (mf == null) {
			return false;
		}

		switch (item.getItemId()) {
		case OPEN:
			ListView lv = (ListView) findViewById(R.id.list);
			MediaFileAdapter adapter = (MediaFileAdapter) lv.getAdapter();
			adapter.previewSound(menuInfo.position, lv.getSelectedView());
			break;
		case DELETE:
			// A file that is already gone is skipped, and the list is refreshed only after an
			// actual delete.
			File fs = new File(mf.getFullPath());
			if (fs.exists()) {
				fs.delete();
				refreshList();
			}
			break;
		case USEIT:
			selectMusic(mf);
			break;
		case RENAME:
			showRenameDialog(mf);
			break;

		}

		return super.onContextItemSelected(item);
	}

	private void showRenameDialog(final MediaFile mf) {
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		((EditText) textEntryView.findViewById(R.id.username_edit))
				.setText(CommonUtils.getFileName(mf.getName()));

		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.str_record_rename)
				.setView(textEntryView).setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newName = ((EditText) textEntryView.findViewById(R.id.username_edit)).getText().toString();
						changeName(mf.getFullPath(), newName);
						refreshList();
	        			// The keyboard is hidden on both save and cancel, so it does not stay up
	        			// after the dialog closes.
	        			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			inputMethodManager.hideSoftInputFromWindow(textEntryView.findViewById(R.id.username_edit).getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	        			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        			inputMethodManager.hideSoftInputFromWindow(textEntryView.findViewById(R.id.username_edit).getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}).create().show();
	}

	protected void changeName(String oldFile, String newName) {
		File fe = new File(oldFile);
		// The new path is the parent as returned by Utils.makeSureFilePath, then the typed name,
		// then ".amr". Typing "Rec_a" gives "Rec_a.amr" in the same directory.
		String newPath = Utils.makeSureFilePath(fe.getParent()).concat(newName).concat(".amr");
		File ft = new File(newPath);
		// A name that another recording already has is not taken, and the result of renameTo is
		// ignored, so a refused or failed rename only shows up as an unchanged name after refreshList.
		if (!ft.exists()) {
			fe.renameTo(ft);
		}
	}

	private void setCurrPathView() {
		TextView tv = (TextView) findViewById(R.id.path);
		tv.setText(FILE_DIR);
	}

	private void refreshList() {
		loadList(R.id.list, R.id.empty_view);
	}

	/**
	 * The handler is created during construction on the UI thread, so handleMessage runs there and
	 * can touch views that the timer thread cannot.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COUNT) {
				mTextViewCount.setText(mShowTime);
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_start_record:
			if (isStopRecord) {
				startRecord();
			} else {
				endRecord();
			}
			break;
		default:
			break;
		}
	}

	private void endRecord() {
		// All three checks must hold, so a second call, or a call after a failed start, does
		// nothing.
		if (myRecAudioFile != null && null != mMediaRecorder && !isStopRecord) {
			stopRecorder();
			mMediaRecorder.release();
			mMediaRecorder = null;

			mBtnFunc.setText(R.string.str_record_start);
			mTextViewShow.setText(R.string.str_record_end);
			// The count is rebuilt from the final mMin and mSec, so the label shows the last value
			// even if the last COUNT message has not been handled yet.
			mShowTime = convertToShow(mMin, mSec);
			mTextViewCount.setText(mShowTime);
			isStopRecord = true;
			if (mTimer != null)
				mTimer.cancel();

			// Refreshing after the stop makes the new file appear in the list.
			refreshList();
		}
	}

	private void startRecord() {
		try {
			// 最终录音文件名
			Date d = new Date();
			// File names have one-second resolution, in the form Rec_yyyyMMdd_HHmmss.amr.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String fn = "Rec_" + s.format(d) + ".amr";
			myRecAudioFile = new File(FILE_DIR, fn);
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then format, then encoder, then output file,
			// then prepare, then start.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The stream is AMR narrowband in a 3GPP container, although the file name ends in
			// .amr.
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());

			mMediaRecorder.prepare();
			mMediaRecorder.start();

			// 开始录制
			mShowTime = "00:00";
			mBtnFunc.setText(R.string.str_record_end);
			mTextViewShow.setText(R.string.str_record_ing);
			mTextViewCount.setText(mShowTime);
			isStopRecord = false;
			// The counters are zeroed before the task is scheduled. With delay 0 the first run
			// comes at once, so the counter reads 00:01 right after start.
			mMin = 0;
			mSec = 0;
			// A daemon thread does not keep the process alive on its own.
			mTimer = new Timer(true); // 设为守护线程
			// The task runs every 1000 ms, so each run adds one second.
			mTimer.schedule(new MyTask(), 0, 1000);

		} catch (IOException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * stop() throws when no audio was captured yet (stop tapped right after start); the empty file
	 * is then removed.
	 */
	private void stopRecorder() {
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			myRecAudioFile.delete();
		}
	}

	@Override
	protected void onStop() {
		// Recording is stopped when the activity leaves the screen, and the button is ready to
		// start a new one when it comes back.
		if (null != mMediaRecorder && !isStopRecord) {
			stopRecorder();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// The timer is cancelled here as well, so no more COUNT messages arrive while the
			// activity is stopped.
			if (mTimer != null)
				mTimer.cancel();
			isStopRecord = true;
			mBtnFunc.setText(R.string.str_record_start);
		}

		super.onStop();
	}

	/**
	 * 每1秒调用1次handler更新ui。
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			// Seconds roll over at 60: the tick after 00:59 gives 01:00.
			mSec++;
			if (mSec == 60) {
				mSec = 0;
				mMin++;
			}
			mShowTime = convertToShow(mMin, mSec);
			mHandler.sendEmptyMessage(COUNT);
		}

	}

	private String convertToShow(int m, int s) {
		return convert(m).concat(":").concat(convert(s));
	}

	private String convert(int number) {
		// Single digits get a leading zero: 5 becomes "05", 12 stays "12", and 100 stays "100".
		return number < 10 ? "0" + number : "" + number;
	}

	@Override
	protected void onPause() {
		ListView lv = (ListView) findViewById(R.id.list);
		// The adapter can be null if init returned before loadList ran.
		MediaFileAdapter adapter = (MediaFileAdapter) lv.getAdapter();
		if (adapter != null) {
			adapter.stopPreviewSound();
		}
		super.onPause();
	}

}
