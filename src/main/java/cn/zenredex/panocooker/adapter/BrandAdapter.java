/*
 * Backs a list of brand entries where each row shows either an editable text box or an image,
 * chosen by whether the entry's image string is empty. Text typed into a row is written back into
 * the Brand object at that row's index, so the shared list holds the current text. The edit box
 * carries its row index as a tag, which is reset on every bind and read by the text watcher when
 * an edit happens. addItem appends to both the shown list and the second Brand list passed in,
 * while updateListView swaps the list and redraws.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Brand;
import cn.zenredex.panocooker.entity.UpBrand;
import cn.zenredex.panocooker.util.ImageLoaderUtil;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private Context context;
	private List<Brand> list;
	private List<UpBrand> upList;
	private List<Brand> temp;

	public BrandAdapter(Context context, List<Brand> list, List<UpBrand> upList, List<Brand> temp) {
		this.context = context;
		this.list = list;
		this.upList = upList;
		this.temp = temp;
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

	/**
	 * Replaces the list reference itself, not its contents, then has the ListView redraw from the
	 * new list.
	 */
	public void updateListView(List<Brand> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) { // 如果没有有滑出屏幕的Cell，则新建，否则重用
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.brand_list_item, null);
			viewHolder.edt_content = (EditText) convertView.findViewById(R.id.edt_content);
			viewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);// 图片
			viewHolder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);// 删除
			viewHolder.edt_content.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row can now stand for a different index, so the tag is rewritten before
			// any watcher reads it.
			viewHolder.edt_content.setTag(position);
		}

		final Brand b = list.get(position);
		if (b.getImage().equals("")) {
			viewHolder.edt_content.setText(b.getContent());
			viewHolder.edt_content.setVisibility(View.VISIBLE);
			viewHolder.img_pic.setVisibility(View.GONE);
		} else {
			// The image view's tag remembers the last URL loaded into it, so a recycled row
			// already showing this image skips a second load.
			if (!b.getImage().equals(viewHolder.img_pic.getTag())) {
				ImageLoaderUtil.disPlayBig(b.getImage(), viewHolder.img_pic);
				viewHolder.img_pic.setTag(b.getImage());
			}
			viewHolder.img_pic.setVisibility(View.VISIBLE);
			viewHolder.edt_content.setVisibility(View.GONE);
		}
		// The watcher gets its index from the edit box's tag when the edit happens, not from the
		// position in force when it was attached.
		viewHolder.edt_content.addTextChangedListener(new MyTextWatcher(viewHolder) {
			public void afterTextChanged(Editable s, ViewHolder holder) {
				int position = (Integer) holder.edt_content.getTag();
				Brand b = list.get(position);
				b.setContent(s.toString());
				list.set(position, b);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		EditText edt_content;
		ImageView img_pic;
		ImageView img_delete;
	}

	/**
	 * Adds to both lists but does not notify, so the caller must refresh the view to see the new
	 * row.
	 */
	public void addItem(Brand b) {
		this.list.add(b);
		this.temp.add(b);
	}

	/**
	 * Keeps the holder it was built with and hands it to the two-argument afterTextChanged,
	 * leaving the other two callbacks empty.
	 */
	private abstract class MyTextWatcher implements TextWatcher {

		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}
}
