/*
 * Turns Good items into rows with a thumbnail, a name and a price. Rows are reused through a
 * ViewHolder stored in the row's tag, and all three fields are rebound on each getView call.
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
import cn.zenredex.panocooker.entity.Good;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

/**
 * 商品列表：缩略图、名称和价格。
 * GoodsManagerActivity直接调用getView刷新单行，传入的convertView就是该行，所以在原View上更新。
 */
public class GoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read directly by every adapter method; nothing here copies or filters it.
	 */
	private List<Good> list;

	public GoodsAdapter(Context context, List<Good> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);
			viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.img_goods_thumb);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Good g = list.get(position);
		// Requested on each bind, so a recycled row gets this item's thumbnail.
		ImageLoaderUtil.disPlayBig(g.getThumb(), viewHolder.img_thumb);
		viewHolder.tv_name.setText(g.getName());
		// Whatever getPrice returns is appended as text after the yuan sign, so a price of 12.5
		// shows as ¥12.5.
		viewHolder.tv_price.setText("¥" + g.getPrice());
		return convertView;
	}

	static class ViewHolder {
		ImageView img_thumb;
		TextView tv_name;
		TextView tv_price;
	}
}
