/*
 * Binds a grid of icon-and-name cells from a list of maps. Cells are reused through a ViewHolder,
 * and each cell's icon resource and label are read from its map by string keys.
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

import java.util.List;
import java.util.Map;

/**
 * 首页功能宫格：每格一个图标和名称。
 * 列表中的Map实际以"image"为键存图标资源id（Integer），以"name"为键存名称（String）。
 */
public class Main_manager_Adapter extends BaseAdapter {
	private List<Map<Integer, String>> list;
	private Context context;

	public Main_manager_Adapter(List<Map<Integer, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One cell per map in the list.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.main_manager_item, null);
			viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_manager_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_manager_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 键是字符串，值的类型各不相同，所以按原始Map取值
		Map map = list.get(position);
		// Every map must hold an Integer under "image" and a String under "name". A missing
		// "image" entry unboxes null and throws, and a value of the wrong type fails the cast.
		viewHolder.img_icon.setImageResource((Integer) map.get("image"));
		viewHolder.tv_name.setText((String) map.get("name"));
		return convertView;
	}

	static class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
	}
}
