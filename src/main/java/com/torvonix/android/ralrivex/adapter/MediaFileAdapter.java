/*
 * Draws list rows for media files and folders, with a Holder kept in each row's tag. Folder rows
 * (type 2) get a folder icon, no choose button and the unselected background. File rows compare
 * their built path with mSelectedPath, which marks the row for the incoming selection as selected
 * while it is drawn. They then go through updateView for the background and the normal or playing
 * look. The playing row shows the choose button, a size for type 0 entries, and the duration.
 */
package com.torvonix.android.ralrivex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.ui.ringtone.BaseRingtoneActivity;
import com.torvonix.android.ralrivex.ui.ringtone.RecordActivity;
import com.torvonix.android.ralrivex.util.TimeUtils;
import com.torvonix.android.ralrivex.util.Utils;
import com.torvonix.wheelctrl.R;

import java.util.List;

public class MediaFileAdapter extends BasicMediaAdapter {
	public MediaFileAdapter(BaseRingtoneActivity activity,
			List<MediaFile> list, String selectedPath) {
		super(activity, list, selectedPath);
	}

	public MediaFileAdapter(RecordActivity recordActivity,
			List<MediaFile> mediaFileList, String mCurrPath) {
		super(recordActivity, mediaFileList, mCurrPath);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		// A recycled row and its Holder tag are reused; new rows are inflated and their four views
		// cached in the tag, which onGetNormalView and onGetPlayingView read back through getTag.
		if (convertView == null) {
			view = getLayoutInflater().inflate(R.layout.media_file_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.chooseit = view.findViewById(R.id.chooseit);
			holder.fileSize = (TextView) view.findViewById(R.id.file_size);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		MediaFile mf = getItem(position);
		holder.name.setText(mf.getName());

		// type 2 is a folder
		if (mf.getType() == 2) {
			holder.fileSize.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.folder);
			holder.chooseit.setVisibility(View.GONE);
		} else {
			// File rows start with the choose button shown; the unselected branch below hides it
			// again.
			holder.fileSize.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.button01);
			holder.chooseit.setVisibility(View.VISIBLE);
		}

		bindSelectMusicAction(holder.chooseit, position);

		if (mf.getType() == 2) {
			setUnSelectedView(view, position);
		} else {
			// The path is built the same way setSelectedPosition builds mSelectedPath, so the row
			// matching the selected path passed to the constructor becomes the selected position
			// the first time it is drawn.
			String path = Utils.makeSureFilePath(mf.getPath()).concat(
					mf.getName());
			if (path.equals(mSelectedPath)) {
				setSelectedPosition(position);
			}

			if (isSelectedPosition(position)) {
				setSelectedView(view, position);
			} else {
				// Unselected file rows hide both size and choose button, so only the selected or
				// playing row offers the choose action.
				setUnSelectedView(view, position);
				holder.fileSize.setVisibility(View.GONE);
				holder.chooseit.setVisibility(View.GONE);
			}
			// Runs after the branch above; it sets the background again and then applies the
			// playing or normal icon.
			updateView(view, position);
		}
		return view;
	}

	@Override
	protected void onGetNormalView(View convertView, int position) {
		Holder holder = (Holder) convertView.getTag();
		holder.fileSize.setVisibility(View.GONE);
		holder.icon.setImageResource(R.drawable.button01);
	}

	@Override
	protected void onGetPlayingView(View convertView, int position) {
		Holder holder = (Holder) convertView.getTag();
		holder.chooseit.setVisibility(View.VISIBLE);
		MediaFile mf = getItem(position);
		holder.fileSize.setVisibility(View.VISIBLE);
		StringBuilder fileInfo = new StringBuilder();
		// Only type 0 entries get a size, for example the size string, a space, then the duration;
		// the others show the duration alone. The duration comes from the play logic, not from the
		// entry.
		if (mf.getType() == 0) {
			fileInfo.append(Utils.getFileSizeString(mf.getSize()));
			fileInfo.append(" ");
		}
		fileInfo.append(TimeUtils.getTimeDescription(getContext(),
				mAlarmPlayLogic.getFileDuration()));
		holder.fileSize.setText(fileInfo);
		holder.icon.setImageResource(R.drawable.play_ring);

		// The playing row is painted with the selected colour even when it is not
		// mSelectedPosition.
		setSelectedView(convertView, position);
	}
}
