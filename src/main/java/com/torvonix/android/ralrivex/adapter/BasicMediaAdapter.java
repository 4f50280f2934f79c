/*
 * Adds ringtone preview playback and a selection highlight to the list adapter. It tracks the row
 * being previewed in mPlayingPos (-1 when none), the highlighted row in mSelectedPosition, and
 * that row's full path in mSelectedPath. previewSound stops any current preview, selects the row,
 * builds the file name and plays it once through the play logic. stopPreviewSound stops playback,
 * moves the selection onto the row that was playing and clears the playing mark. Subclasses draw
 * rows through updateView, which calls onGetNormalView or onGetPlayingView.
 */
package com.torvonix.android.ralrivex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.ui.ringtone.BaseRingtoneActivity;
import com.torvonix.android.ralrivex.util.Utils;
import com.torvonix.wheelctrl.R;

import java.io.File;
import java.util.List;

public abstract class BasicMediaAdapter extends BasicAdapter<MediaFile> {
	private int mPlayingPos = -1;

	private int mSelectedPosition = -1;

	private BaseRingtoneActivity mParent;

	protected IAlarmPlayLogic mAlarmPlayLogic;

	protected String mSelectedPath;

	static class Holder {
		TextView name;
		TextView fileSize;
		ImageView icon;
		View chooseit;
	}

	public BasicMediaAdapter(final BaseRingtoneActivity parent,
			List<MediaFile> list, String selectedPath) {
		super(parent, list);
		this.mParent = parent;
		this.mSelectedPath = selectedPath;
		// The listener is set on the play logic returned for this context; when the player reports
		// onPlayerStop(), the playing row is reset through stopPreviewSound so the list stops
		// showing it as playing.
		mAlarmPlayLogic = AlarmPlayLogicImpl.getInstance(getContext());
		mAlarmPlayLogic
				.setPlayerListener(new AlarmPlayLogicImpl.PlayerListener() {

					@Override
					public void onPlayerStop(int state) {
					}

					@Override
					public void onPlayerStop() {
						stopPreviewSound();
					}

					@Override
					public void onDurationOverMaxMillis(long maxDurationMillis) {
					}

					@Override
					public void onPlayerStart(long duration) {
					}

					@Override
					public void onBeforeStop() {
					}

				});
	}

	public void stopPreviewSound() {
		mAlarmPlayLogic.stop();
		// The selection moves onto the row that was playing before that row is cleared; when
		// nothing was playing, mPlayingPos is -1, setSelectedPosition ignores it, and the old
		// selection stays.
		int selectedPos = mPlayingPos;
		setSelectedPosition(selectedPos);
		mPlayingPos = -1;
		notifyDataSetChanged();
	}

	protected void updateView(View convertView, int position) {
		if (isSelectedPosition(position)) {
			setSelectedView(convertView, position);
		} else {
			setUnSelectedView(convertView, position);
		}

		if (!isPlaying(position)) {
			onGetNormalView(convertView, position);
		} else {
			onGetPlayingView(convertView, position);
		}
	}

	public void previewSound(int position, View convertView) {
		// Stopping first means mPlayingPos holds one row at most, so starting a new preview clears
		// the previous row's playing look.
		stopPreviewSound();
		setSelectedPosition(position);
		MediaFile mf = getItem(position);
		String filename = null;
		// Type 1 entries hold the whole file name in their path; for other types the name is
		// appended to the folder path after makeSureFilePath.
		if (mf.getType() == 1) {
			filename = mf.getPath();
		} else {
			filename = Utils.makeSureFilePath(mf.getPath()) + mf.getName();
		}
		mAlarmPlayLogic.playOnceByDefaultVolume(filename);
		mPlayingPos = position;
		notifyDataSetChanged();
	}

	public void togglePreviewSound(int position, View convertView) {
		if (isPlaying(position)) {
			stopPreviewSound();
		} else {
			previewSound(position, convertView);
		}
	}

	protected void bindSelectMusicAction(View targetView, final int position) {
		if (targetView != null) {
			targetView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row's choose view passes its MediaFile to the activity's
					// selectMusic, which returns it as the result and finishes.
					MediaFile mf = getItem(position);
					mParent.selectMusic(mf);
				}
			});
		}
	}

	protected void setSelectedView(View convertView, int position) {
		if (convertView != null) {
			int color = getContext().getResources().getColor(
					R.color.color_list_selected);
			convertView.setBackgroundColor(color);
		}
	}

	protected void setUnSelectedView(View convertView, int position) {
		if (convertView != null) {
			// The background is left alone for the row at mSelectedPosition, so callers that reach
			// here for that row, such as the folder branch in getView, do not clear its highlight.
			if (position != mSelectedPosition) {
				int color = getContext().getResources().getColor(
						R.color.color_list_unselected);
				convertView.setBackgroundColor(color);
			}
		}
	}

	protected boolean isSelectedPosition(int position) {
		return mSelectedPosition == position;
	}

	protected void setSelectedPosition(int position) {
		// Negative positions are ignored, leaving both the selected row and mSelectedPath
		// unchanged.
		if (position >= 0) {
			mSelectedPosition = position;
			MediaFile mf = getItem(position);
			// The file's full path, as getView builds it to match the selected row.
			mSelectedPath = Utils.makeSureFilePath(mf.getPath()) + mf.getName();
		}
	}

	/**
	 * This overrides the generic delete(T) for MediaFile: it removes the file from disk and
	 * redraws only if File.delete succeeds, and it leaves the entry in the list.
	 */
	public void delete(MediaFile t) {
		if (t != null) {
			// Type 1's path is the full file name; getFullPath joins the others' folder and name.
			File f = new File(t.getFullPath());
			if (f.delete()) {
				notifyDataSetChanged();
			}
		}
	}

	public boolean isPlaying(int pos) {
		return mPlayingPos == pos;
	}

	/**
	 * The int overload checks the row recorded by previewSound, while this one asks the play logic
	 * itself.
	 */
	public boolean isPlaying() {
		return mAlarmPlayLogic.isPlaying();
	}

	protected abstract void onGetNormalView(View convertView, int position);

	protected abstract void onGetPlayingView(View convertView, int position);
}
