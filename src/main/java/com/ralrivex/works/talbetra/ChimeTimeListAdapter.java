/*
 * Lists the 24 whole hours of a day as rows with a check box, built once in the constructor from
 * the hasCheck flags. Each TimeInfo holds the hour text, an AM or PM label when the device uses
 * 12-hour time, and its checked state. getTimeInfos returns that same list object.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChimeTimeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private boolean[] hasCheck;
	/**
	 * 全天24个整点
	 */
	public ChimeTimeListAdapter(Context context, boolean[] hasCheck) {
		this.mInflater = LayoutInflater.from(context);
		// context must be set before init, which reads it for the 24-hour check.
		this.context = context;
		this.hasCheck = hasCheck;
		init();
	}

	private void init() {
		timeInfos = new ArrayList<TimeInfo>();
		for (int i = 0; i < 24; i++) {
			TimeInfo info = new TimeInfo();
			if (DateFormat.is24HourFormat(context)) {
				info.setTimeItem(getStrikeTimeString24H(i));
			}
			else{
				// In 24-hour mode timeSpan stays null, and getView puts that null into the label,
				// which shows as empty.
				if (i<12) {
					info.setTimeSpan("AM");
				}else {
					info.setTimeSpan("PM");
				}
				info.setTimeItem(getStrikeTimeString12H(i));
			}
			info.setChecked(this.hasCheck[i]);
			timeInfos.add(info);
		}
	}
	
	public List<TimeInfo> getTimeInfos(){
		return timeInfos;
	}

	private String getStrikeTimeString24H(int hourOfDay) {
		String timetext;
		timetext = "" + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":00";
		return timetext;
	}
	
	/**
	 * 0 gives 12:00, 12 gives 12:00, 13 gives 01:00 and 9 gives 09:00. The AM or PM part comes
	 * from timeSpan.
	 */
	private String getStrikeTimeString12H(int hourOfDay) {
		String timetext;
		if (hourOfDay==0) {
			timetext = "12:00 ";
		}
		else if (hourOfDay == 12) {
			timetext = "" + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":00 ";
		} else if (hourOfDay > 12) {
			int h = hourOfDay - 12;
			timetext = "" + (h < 10 ? "0" + h : h) + ":00";
		} else {
			timetext = "" + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":00";
		}
		return timetext;
	}

	@Override
	public int getCount() {
		return timeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and does not use convertView, so no recycled row carries
		// old state.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.listview_select_dialog_layout, null);

		holder.ap = (TextView) convertView.findViewById(R.id.aMpM);
		holder.ap.setVisibility(View.VISIBLE);
		holder.ap.setText(timeInfos.get(position).getTimeSpan());
		holder.itemTimeText = (TextView) convertView.findViewById(R.id.itemTime);
		holder.Box = (CheckBox) convertView.findViewById(R.id.checkBox);
		holder.itemTimeText.setText(timeInfos.get(position).getTimeItem());
		// Reads the field directly; the check box only shows the stored flag.
		holder.Box.setChecked(timeInfos.get(position).isChecked);
		return convertView;
	}

	private Context context;

	private List<TimeInfo> timeInfos;

	public final class ViewHolder {
		public TextView ap;
		public TextView itemTimeText;
		public CheckBox Box;
	}

	public static class TimeInfo {

		private boolean isChecked;
		/**
		 * 上午 or 下午
		 */
		private String timeSpan;
		/**
		 * 显示的整点时间文本
		*/
		private String timeItem;

		public String getTimeSpan() {
			return timeSpan;
		}

		public void setTimeSpan(String timeSpan) {
			this.timeSpan = timeSpan;
		}

		public String getTimeItem() {
			return timeItem;
		}

		public void setTimeItem(String timeItem) {
			this.timeItem = timeItem;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}
}
