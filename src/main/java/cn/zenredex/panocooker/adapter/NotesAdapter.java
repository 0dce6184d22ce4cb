/*
 * Lists notes showing a name, phone and demand text, where the demand text starts clipped to one
 * line and a toggle button expands or collapses it. After binding, a posted task reads the
 * laid-out line count and shows the toggle only when the text needs more than one line. Each click
 * flips an expanded flag held by that row's click listener, rotates the toggle by 180 degrees and
 * animates the text view's height between one line and all its lines over 350 ms.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Note;

import java.util.List;

public class NotesAdapter extends BaseAdapter {
	private Context context;
	private List<Note> list;

	public NotesAdapter(Context context, List<Note> list) {
		this.context = context;
		this.list = list;
	}

	/* 一定要重写这四个方法，否则BaseAdapter没有数目 */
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
			convertView = LayoutInflater.from(context).inflate(R.layout.note_list_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_right);// 名字
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone_right);// 电话
			viewHolder.tv_demand = (TextView) convertView.findViewById(R.id.tv_demand_right);// 需求
			viewHolder.show_more = (RelativeLayout) convertView.findViewById(R.id.show_more);// 展开/收缩按钮
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Note n = list.get(position);
		viewHolder.tv_name.setText(n.getName());
		viewHolder.tv_phone.setText(n.getPhone());
		viewHolder.tv_demand.setText(n.getDemand());
		// Forcing one line of height on every bind makes a recycled row start collapsed.
		viewHolder.tv_demand.setHeight(1 * viewHolder.tv_demand.getLineHeight());
		// The line count is only known after layout, so the check is posted to run once the view
		// has been measured.
		viewHolder.tv_demand.post(new Runnable() {
			@Override
			public void run() {
				// 判断一下行数，确认是否显示"展开/收缩"按钮
				int lineCount = viewHolder.tv_demand.getLineCount();

				if (lineCount > 1) {
					viewHolder.show_more.setVisibility(View.VISIBLE);
				} else {
					viewHolder.show_more.setVisibility(View.GONE);
				}
			}
		});
		viewHolder.show_more.setOnClickListener(new View.OnClickListener() {
			// A fresh listener is made on each bind, so the flag starts false and matches the
			// one-line height set above.
			boolean isExpand;

			@Override
			public void onClick(View v) {
				isExpand = !isExpand;
				// Clearing a running height animation first makes startValue the height at this
				// moment.
				viewHolder.tv_demand.clearAnimation();

				// 开始高度，高度变化量
				final int startValue = viewHolder.tv_demand.getHeight();
				// Expanding with line height 40, 3 lines and start 40 gives delta 40*3-40 = 80;
				// collapsing from 120 gives 40*1-120 = -80.
				int delta;
				RotateAnimation ra;
				if (isExpand) {
					// 折叠-->展开
					delta = viewHolder.tv_demand.getLineHeight() * viewHolder.tv_demand.getLineCount() - startValue;
					// 旋转动画
					// 参1：开始角度
					// 参2：结束角度
					// 参3：旋转轴的类型，参照物
					// 参4：x轴的值：旋转轴的x坐标
					// 参5：y轴的值：旋转轴的y坐标
					ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				} else {
					// 展开-->折叠
					delta = viewHolder.tv_demand.getLineHeight() * 1 - startValue;

					// 旋转动画
					// 参1：开始角度
					// 参2：结束角度
					// 参3：旋转轴的类型，参照物
					// 参4：x轴的值：旋转轴的x坐标
					// 参5：y轴的值：旋转轴的y坐标
					ra = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				final int duration = 350;
				ra.setDuration(duration);
				ra.setFillAfter(true);// 保持动画的结果
				viewHolder.show_more.startAnimation(ra);

				// 为TextView自身添加动画
				Animation animation = new Animation() {
					// Called each frame with interpolatedTime from 0 to 1; with start 40 and delta
					// 80, time 0.5 sets the height to 80.
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						// interpolatedTime 从0到1之间的值
						viewHolder.tv_demand.setHeight((int) (startValue + delta * interpolatedTime));
					}
				};
				animation.setDuration(duration);
				viewHolder.tv_demand.startAnimation(animation);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_demand;
		RelativeLayout show_more;
	}
}
