/*
 * Turns Exercise items into rows showing a cover image, a name and a date range. A row is inflated
 * and its three views cached in a ViewHolder tag only when no view is passed in. Every field is
 * then rebound from the item at the given position.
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
import cn.zenredex.panocooker.entity.Exercise;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

/**
 * 活动列表：封面、名称和起止日期。
 * ExerciseActivity直接调用getView刷新单行，传入的convertView就是该行，所以在原View上更新。
 */
public class ExerciseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; changes the owner makes to it appear after the adapter is notified.
	 */
	private List<Exercise> list;

	public ExerciseAdapter(Context context, List<Exercise> list) {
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
		// Positions double as ids, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.exercise_list_item, null);
			viewHolder.img_cover = (ImageView) convertView.findViewById(R.id.img_exercise_cover);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_exercise_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_exercise_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Exercise e = list.get(position);
		ImageLoaderUtil.disPlayBig(e.getCover(), viewHolder.img_cover);
		viewHolder.tv_name.setText(e.getName());
		// Start and end are joined with " 至 ": if the getters return A and B, the label reads "A 至
		// B". Because this is string concatenation, a null value shows as the text "null".
		viewHolder.tv_time.setText(e.getStartTime() + " 至 " + e.getEndTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView img_cover;
		TextView tv_name;
		TextView tv_time;
	}
}
