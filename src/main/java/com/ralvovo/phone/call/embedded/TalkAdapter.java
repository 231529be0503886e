/*
 * Backs a single-choice list of seven talk options, with labels read from string resources in a
 * fixed order. Selection lives in selectedItems, keyed by row position. A row is drawn checked
 * when its key maps to any non-null value, so callers select by putting and removing position keys
 * and then refreshing the list. Row 0 starts selected.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;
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

public final class TalkAdapter extends BaseAdapter {
	
	Context context;
	
	/**
	 * Keys are boxed Integer positions, matching the Integer.valueOf(pos) lookup in getView.
	 */
	public Map selectedItems = new HashMap();
	
	public TalkAdapter(Context context) {
		this.context = context;
		// Field initializers run before the constructor body, so initialSelection is true here and
		// row 0 is preselected.
		if (initialSelection) {
			selectedItems.put(0, true);
			initialSelection = false;
		}
		talkNames = new ArrayList();
		talkNames.add(this.context.getString(R.string.talk_0));
		talkNames.add(this.context.getString(R.string.talk_girl_1));
		talkNames.add(this.context.getString(R.string.talk_girl_3));
		talkNames.add(this.context.getString(R.string.talk_shedon));
		talkNames.add(this.context.getString(R.string.talk_girl_6));
		talkNames.add(this.context.getString(R.string.talk_panda));
		talkNames.add(this.context.getString(R.string.talk_girl_8));
	}
	
	public boolean initialSelection = true;
	
	public List talkNames;
	
	/**
	 * Overwritten on every getView call, so it refers to the holder of the row bound most
	 * recently.
	 */
	public ViewHolder holder;

	@Override
	public int getCount() {
		return talkNames.size();
	}

	@Override
	public Object getItem(int position) {
		return talkNames.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once per
		// inflated row.
		if (view==null) {
            view = LayoutInflater.from(context).inflate(R.layout.cell_talk, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

		// 设置文字
        holder.label.setText((CharSequence) talkNames.get(pos));

		// 如果选中，则设置正确的背景图
		if (selectedItems.get(Integer.valueOf(pos)) == null) {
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
