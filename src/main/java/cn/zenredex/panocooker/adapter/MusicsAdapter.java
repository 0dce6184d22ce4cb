/*
 * Turns Music items into rows with a name and a check mark that shows only when the item's isCheck
 * is true. The adapter never changes which item is checked: whoever updates the Music objects
 * decides that, and the list must then be redrawn.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Music;

import java.util.List;

/**
 * 背景音乐列表：名称，选中的一项显示对勾。
 */
public class MusicsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so check-state changes made on these objects elsewhere show up on the
	 * next bind.
	 */
	private List<Music> list;

	public MusicsAdapter(Context context, List<Music> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_music_name);
			viewHolder.tv_check = (TextView) convertView.findViewById(R.id.tv_music_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Music m = list.get(position);
		viewHolder.tv_name.setText(m.getName());
		// Visibility is set in both branches because a reused row keeps the previous item's state.
		// Nothing here limits the marks to one, so every checked item shows its own mark.
		if (m.isCheck()) {
			viewHolder.tv_check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_check;
	}
}
