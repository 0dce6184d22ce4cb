/*
 * Turns Label items into rows with the comment text, the creation date and an appeal marker shown
 * only when isAppeal is true. Rows are reused through a ViewHolder in the tag, so getView sets the
 * marker's visibility explicitly in both cases.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Label;

import java.util.List;

/**
 * 标签列表：内容、时间，已申诉的标签显示"已申诉"。
 * LabelActivity申诉成功后直接调用getView刷新单行，传入的convertView就是该行，所以在原View上更新。
 */
public class LabelAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself; if the caller flips an item's appeal state, it shows the next time
	 * that row is bound.
	 */
	private List<Label> list;

	public LabelAdapter(Context context, List<Label> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.label_list_item, null);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_label_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_label_time);
			viewHolder.tv_appeal = (TextView) convertView.findViewById(R.id.tv_label_appeal);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Label l = list.get(position);
		viewHolder.tv_content.setText(l.getComment());
		viewHolder.tv_time.setText(l.getCreatedDate());
		// Both branches are needed because a recycled row may still carry the marker from an
		// earlier item. INVISIBLE, unlike GONE, keeps the marker's space, so the row layout does
		// not shift.
		if (l.isAppeal()) {
			viewHolder.tv_appeal.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_appeal.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_appeal;
	}
}
