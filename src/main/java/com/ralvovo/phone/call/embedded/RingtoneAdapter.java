/*
 * Backs a single-choice ringtone list. Row 0 is the R.string.follow_system label, and each later
 * row is a ringtone title from RingtoneManager's ringtone cursor in cursor order, so list row p
 * matches cursor row p - 1. Selection lives in selectedItems keyed by row position, and the
 * defaultSelection row starts checked. The manager and its cursor stay in public fields so callers
 * can act on the listed ringtones.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RingtoneAdapter extends BaseAdapter {
	
	Context context;
	
	public Map selectedItems = new HashMap();
	
	public RingtoneAdapter(Context context, int defaultSelection) {
		this.context = context;
		this.defaultSelection = defaultSelection;
		// Field initializers run before the constructor body, so initialSelection is already true
		// here and defaultSelection is always marked.
		if (initialSelection) {
			selectedItems.put(defaultSelection, true);
			initialSelection = false;
		}
		// Must run after context is set, because loading reads a string and builds the
		// RingtoneManager from it.
		loadRingtones();
	}
	
	public boolean initialSelection = true;
	
	public int defaultSelection;
	
	private void loadRingtones() {
		ringtoneTitles = new ArrayList();
		ringtoneTitles.add(context.getString(R.string.follow_system));
		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		cursor = ringtoneManager.getCursor();
		// An empty cursor leaves only the row 0 label; otherwise the do-while reads every row's
		// title once.
		if (cursor.moveToFirst()) {
			do {
				ringtoneTitles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}
	}
	
	public List ringtoneTitles;
	
	public RingtoneManager ringtoneManager;
	
	/**
	 * Left open after loading; its rows line up with list positions shifted by one.
	 */
	public Cursor cursor;
	
	public ViewHolder holder;

	@Override
	public int getCount() {
		return ringtoneTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return ringtoneTitles.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row keeps its ViewHolder in its tag, so views are looked up once per inflated
		// row.
		if (view==null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_ringtone, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

		// 设置文字
        holder.label.setText((CharSequence) ringtoneTitles.get(pos));

		// 如果选中，则设置正确的背景图
		if (selectedItems.get(Integer.valueOf(pos)) == null) {
			// A row is drawn checked when its position maps to any non-null value in
			// selectedItems.
			holder.check.setBackgroundResource(R.drawable.mix_dialog_unchecked);
		} else {
			holder.check.setBackgroundResource(R.drawable.mix_dialog_checked);
		}

		return view;
	}
	
    public static final class ViewHolder {
        public TextView label;
        public ImageView check;
        public ViewHolder(View base) {
            label = (TextView) base.findViewById(R.id.tvSelector);
            check = (ImageView) base.findViewById(R.id.ivSelector);
        }
    }
	
}
