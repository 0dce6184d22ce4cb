/*
 * Turns a list of Business items into rows with a thumbnail, title, summary and publish date. It
 * uses the view-holder pattern so recycled rows skip the findViewById lookups. The caller's list
 * is kept by reference, so later changes to it appear once the adapter is told to refresh.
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
import cn.zenredex.panocooker.entity.Business;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

/**
 * 商业资讯列表：缩略图、标题、摘要和发布日期。
 */
public class BusinessAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Not copied: getCount, getItem and getView all read this same list, and a position past its
	 * end throws from list.get.
	 */
	private List<Business> list;

	public BusinessAdapter(Context context, List<Business> list) {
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
		// Row ids are just positions, so an id does not stay with its item when items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.business_list_item, null);
			viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.img_business_thumb);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_business_title);
			viewHolder.tv_summary = (TextView) convertView.findViewById(R.id.tv_business_summary);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_business_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Business b = list.get(position);
		// Runs on every bind, recycled rows included, so a reused row is pointed at the new item's
		// thumbnail instead of keeping the earlier one.
		ImageLoaderUtil.disPlayBig(b.getThumb(), viewHolder.img_thumb);
		viewHolder.tv_title.setText(b.getTitle());
		viewHolder.tv_summary.setText(b.getSummary());
		viewHolder.tv_date.setText(b.getPushDate());
		return convertView;
	}

	static class ViewHolder {
		ImageView img_thumb;
		TextView tv_title;
		TextView tv_summary;
		TextView tv_date;
	}
}
