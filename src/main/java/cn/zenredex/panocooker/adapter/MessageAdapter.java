/*
 * Turns Message1 items into two-text rows, content and creation date. Views are inflated and
 * cached only when no reusable row is given, and both texts are rebound on every call.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Message1;

import java.util.List;

/**
 * 消息列表：内容和时间。
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The same list object the caller passed in, with no copy or filtering, so getCount is simply
	 * its size.
	 */
	private List<Message1> list;

	public MessageAdapter(Context context, List<Message1> list) {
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
		// Positions double as ids, so an id does not follow its item after the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Message1 m = list.get(position);
		viewHolder.tv_content.setText(m.getContent());
		// The date text is shown exactly as returned; nothing here formats it.
		viewHolder.tv_time.setText(m.getCreatedDate());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}
}
