/*
 * Expandable-list adapter for grouped help topics. Group titles come from a list, and each title
 * is also the key into a map holding that group's child strings. Child counts and lookups all go
 * through group.get(position) and then child.get(title), so every title needs a map entry.
 */
package cn.zenredex.panocooker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.zenredex.panocooker.R;

import java.util.List;
import java.util.Map;

/**
 * 帮助中心的分组列表：group为分组标题，child以分组标题为键保存该组的条目。
 */
public class MyAdapter extends BaseExpandableListAdapter {
	private List<String> group;
	/**
	 * A title with no entry makes getChildrenCount and getChild throw a NullPointerException;
	 * duplicate titles share one child list.
	 */
	private Map<String, List<String>> child;
	private Context context;

	public MyAdapter(List<String> group, Map<String, List<String>> child, Context context) {
		this.group = group;
		this.child = child;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(group.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(group.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, so they are declared unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// No view holder here: the text view is looked up on every call, for new and reused views
		// alike.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.help_group_item, null);
		}
		TextView tv_group = (TextView) convertView.findViewById(R.id.tv_help_group);
		tv_group.setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.help_child_item, null);
		}
		TextView tv_child = (TextView) convertView.findViewById(R.id.tv_help_child);
		tv_child.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	// 子项可点击，点击后打开对应的帮助页面
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
