/*
 * Turns Praise items into rows with an avatar image, a nickname and a time. The row layout is
 * inflated only when no recycled view is given, and its three child views are cached in a
 * ViewHolder tag. Each getView call rebinds all three from the item at that position.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Praise;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

/**
 * 点赞列表：头像、昵称和点赞时间。
 */
public class PraiseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Taken by reference from the constructor argument, not copied.
	 */
	private List<Praise> list;

	public PraiseAdapter(Context context, List<Praise> list) {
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
		// Ids are plain positions and move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.praise_list_item, null);
			viewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.img_praise_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_praise_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_praise_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Praise p = list.get(position);
		// The avatar load is requested on each bind so a reused row shows this item's image; it
		// uses the same ImageLoaderUtil helper as the other list adapters.
		ImageLoaderUtil.disPlayBig(p.getAvatar(), viewHolder.img_avatar);
		viewHolder.tv_name.setText(p.getNickName());
		viewHolder.tv_time.setText(p.getCreatedDate());
		return convertView;
	}

	static class ViewHolder {
		ImageView img_avatar;
		TextView tv_name;
		TextView tv_time;
	}
}
