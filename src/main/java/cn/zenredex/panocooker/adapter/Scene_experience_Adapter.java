/*
 * Lists experience scenes with a cover image and name, and each row's button opens a preview
 * screen for that scene. Before launching, the button stores the scene's share URL and share title
 * on the application-wide shop object and passes the Experience itself as the "experience" extra.
 * A progress dialog with a loading message is built once in the constructor.
 */
package cn.zenredex.panocooker.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.activity.Scene_preview_Activity;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.entity.Experience;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

public class Scene_experience_Adapter extends BaseAdapter {
	private List<Experience> list;
	private Context context;
	private ProgressDialog pd;

	public Scene_experience_Adapter(List<Experience> list, Context context) {
		this.list = list;
		this.context = context;
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载...");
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.scene_experience_item, null);
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.scene_experience_item_cover);
			viewHolder.name = (TextView) convertView.findViewById(R.id.scene_experience_item_name);

			viewHolder.btn_experience = (Button) convertView.findViewById(R.id.scene_experience_item_btn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Experience experience = list.get(position);

		// The cover is requested on every bind, with no check of what the image view already
		// shows.
		ImageLoaderUtil.disPlayBig(experience.getCover(), viewHolder.cover);
		viewHolder.name.setText(experience.getName());

		viewHolder.btn_experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop object is updated before the activity starts, so at launch its preview
				// and title hold this scene's values.
				MyApplication.getShop().setPreview(experience.getShareUrl());
				MyApplication.getShop().setTitle(experience.getShareTitle());
				Intent intent = new Intent(context, Scene_preview_Activity.class);
				intent.setFlags(2);
				// Putting the object into the intent requires Experience to be Serializable or
				// Parcelable.
				intent.putExtra("experience", experience);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		Button btn_experience;
	}
}
