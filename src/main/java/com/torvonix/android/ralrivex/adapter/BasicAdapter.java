/*
 * Base list adapter over a caller-supplied List that reports count, items and position-based ids,
 * and offers removal and reload helpers that change or replace the list and then call
 * notifyDataSetChanged so attached views redraw.
 */
package com.torvonix.android.ralrivex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mList;
	
	/**
	 * The list reference is kept as given, so delete and deleteAll also change the caller's list;
	 * a null list is allowed and counts as empty.
	 */
	public BasicAdapter(Context cxt, List<T> list) {
		mContext = cxt;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// A null or empty list gives null here; on a non-empty list, an out-of-range position
		// reaches List.get, which throws.
		return (mList == null || mList.isEmpty()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected Context getContext() {
		return mContext;
	}

	protected List<T> getList() {
		return mList;
	}

	protected void setList(List<T> list) {
		this.mList = list;
	}

	public void delete(int position) {
		if (mList != null && mList.size() > position) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	public void delete(T t) {
		if (mList != null) {
			mList.remove(t);
			notifyDataSetChanged();
		}
	}

	public void deleteAll() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in the new list reference and redraws; passing null makes the adapter report zero
	 * rows.
	 */
	public void reload(List<T> list) {
		setList(list);
		notifyDataSetChanged();
	}
	
	public void update(T t) {}
	
	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}
}
