/*
 * Shows saved call entries in a list, one row per ListEntry that ListStore returns when the
 * adapter is built. Each row shows the entry's name and part of its savedAt text. Its button
 * carries the entry as a tag, so one shared click listener can act on the row that was tapped. A
 * tap on a pending entry marks it selected in ListStore, asks the host to refresh and stops
 * CallService. A tap on a selected entry removes it from ListStore and refreshes.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 通话列表适配器 */
public final class CallListAdapter extends BaseAdapter {
	/**
	 * The tag holds the row's ListEntry. A selected item is removed from ListStore, and a pending
	 * one is marked selected and CallService is stopped.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set in getView, so it is the entry of the row whose button was tapped.
			ListEntry item = (ListEntry) v.getTag();
			if (item.selected) {
				ListStore.removeItem(item.key);
				host.refreshCallList();
			} else {
				ListStore.markSelected(item.key);
				host.refreshCallList();
				/* 停止服务 */
				Intent i = new Intent(host, CallService.class);
				host.stopService(i);
			}
		}
	};
	/**
	 * Read once in the constructor and never reassigned, so getView always indexes this snapshot
	 * by position.
	 */
	private ListEntry[] entries;

	private FakeCallSetupActivity host;

	/**
	 * The host is the context for inflating rows and for the stop intent, and it supplies
	 * refreshCallList.
	 */
	public CallListAdapter(FakeCallSetupActivity context) {
		host = context;
		entries = ListStore.getAllItems();
	}

	@Override
	public int getCount() {
		int count = 0;
		// Counts the keys PP1 through PP9 for which ListStore returns a non-null item, so the
		// count is between 0 and 9.
		for (int i = 1; i <= 9; i++) {
			if (ListStore.getItem("PP" + i) != null) 
				count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		while (true) {
		}
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(host);
		LinearLayout calllistItem = null;
		if (convertView == null) {
			calllistItem = (LinearLayout) inflater.inflate(
					R.layout.cell_calllist, null);
		} else {
			calllistItem = (LinearLayout) convertView;
		}
		// Both the row and its button carry the entry, and the click listener reads the button's
		// tag. The time text drops the first five characters of savedAt.
		calllistItem.setTag(entries[pos]);
		((TextView) calllistItem.findViewById(R.id.tvName)).setText(entries[pos].name);
		((TextView) calllistItem.findViewById(R.id.tvTime)).setText(
				entries[pos].savedAt.substring(5));
		ImageButton listButton = (ImageButton) calllistItem.findViewById(R.id.ibtnHandle);
		listButton.setOnClickListener(clickListener);
		listButton.setTag(entries[pos]);
		// Selected entries get the remove icon on a plain background; pending entries get the stop
		// icon on the highlighted background.
		if (entries[pos].selected) {
			listButton.setImageResource(R.drawable.list_remove);
			calllistItem.setBackgroundResource(0);
		} else {
			listButton.setImageResource(R.drawable.list_stop);
			calllistItem.setBackgroundResource(R.drawable.mix_goodsq);
		}
		return calllistItem;
	}
}
