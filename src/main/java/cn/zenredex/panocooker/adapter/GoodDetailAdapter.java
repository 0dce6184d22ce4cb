/*
 * Shows a list of product specs (Norms), each row with an editable name and price, and writes
 * every edit back into the Norms object at that row. Both edit boxes carry their row index as a
 * tag, reset on each bind, which the watchers read when text changes. Long-pressing any row except
 * the first offers a single delete choice that removes the spec from the list and redraws. addItem
 * appends without redrawing, so the caller refreshes the view.
 */
package cn.zenredex.panocooker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.entity.Norms;

import java.util.List;

public class GoodDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Norms> list;

	public GoodDetailAdapter(Context context, List<Norms> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.good_detial, null);
			viewHolder.edt_good_spec = (EditText) convertView.findViewById(R.id.edt_good_spec);
			viewHolder.edt_good_price = (EditText) convertView.findViewById(R.id.edt_good_price);
			viewHolder.rel_normals = (LinearLayout) convertView.findViewById(R.id.rel_normals);
			convertView.setTag(viewHolder);
			// Both edit boxes get the index in either branch, so a recycled row's watchers write
			// into the spec it now shows.
			viewHolder.edt_good_spec.setTag(position);
			viewHolder.edt_good_price.setTag(position);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.edt_good_spec.setTag(position);
			viewHolder.edt_good_price.setTag(position);
		}
		// Price is set as text, so getNormsPrice is passed straight to setText.
		Norms n = list.get(position);
		viewHolder.edt_good_spec.setText(n.getNormsName());
		viewHolder.edt_good_price.setText(n.getNormsPrice());

		viewHolder.edt_good_spec.addTextChangedListener(new MyTextWatcher(viewHolder) {
			public void afterTextChanged(Editable s, ViewHolder holder) {
				int position = (Integer) holder.edt_good_spec.getTag();
				Norms n = list.get(position);
				n.setNormsName(s.toString());
				list.set(position, n);
				// An emptied field is stored as null rather than as a blank string, e.g. deleting
				// the last letter of a name leaves length 0 and the name becomes null.
				if (s.length() == 0) {
					n.setNormsName(null);
				}
			}
		});
		viewHolder.edt_good_price.addTextChangedListener(new MyTextWatcher(viewHolder) {
			public void afterTextChanged(Editable s, ViewHolder holder) {
				int position = (Integer) holder.edt_good_price.getTag();
				Norms n = list.get(position);
				n.setNormsPrice(s.toString());
				list.set(position, n);
				// Same rule as the name: a cleared price becomes null after the text was first
				// stored.
				if (s.length() == 0) {
					n.setNormsPrice(null);
				}
			}
		});
		viewHolder.rel_normals.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Index 0 is never offered for deletion; the long press returns true either way,
				// so the event counts as handled.
				if (position != 0) {
					AlertDialog.Builder ab = new AlertDialog.Builder(context);
					ab.setItems(new String[] { "删除该规格" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the position captured when this row was bound, then redraws so
							// the rows below shift up.
							list.remove(position);
							notifyDataSetChanged();
						}
					});
					ab.show();
				}
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		EditText edt_good_spec;
		EditText edt_good_price;
		LinearLayout rel_normals;
	}

	public void addItem(Norms b) {
		this.list.add(b);
	}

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
