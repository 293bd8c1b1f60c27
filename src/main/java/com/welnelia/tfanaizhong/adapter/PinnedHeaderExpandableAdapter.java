/*
 * Adapter for a two-level list of groups and their children, each row showing a ListItem name. It
 * also tells PinnedHeaderExpandableListView how to draw the header pinned at the top. childrenData
 * needs one inner list per groupData entry, in the same order, because both are indexed by the
 * same groupPosition. getHeaderState picks the header mode from the row at the top, and
 * configureHeader writes that group's name into the header.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.ListItem;
import com.welnelia.tfanaizhong.view.PinnedHeaderExpandableListView;

import java.util.List;

/**
 * 年级-班级两级列表的适配器：组为年级，子项为班级（都显示 name），并提供吸顶组头的状态和内容
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpandableListView.HeaderAdapter {

	private List<List<ListItem>> childrenData;
	private List<ListItem> groupData;
	private PinnedHeaderExpandableListView listView;
	private LayoutInflater inflater;

	public PinnedHeaderExpandableAdapter(List<List<ListItem>> childrenData,
			List<ListItem> groupData, Context context, PinnedHeaderExpandableListView listView) {
		this.childrenData = childrenData;
		this.groupData = groupData;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
		// tells the list not to rely on them.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching; the parent only supplies layout parameters. A recycled
			// view is reused and fully rebound below.
			convertView = inflater.inflate(R.layout.item_expand_group, parent, false);
		}
		TextView groupTv = (TextView) convertView.findViewById(R.id.groupto);
		groupTv.setText(groupData.get(groupPosition).name);
		// 展开和收起用不同的箭头
		ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
		groupIcon.setImageResource(isExpanded ? R.drawable.icon_expand_browser2
				: R.drawable.icon_expand_browser);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expand_child, parent, false);
		}
		TextView childTv = (TextView) convertView.findViewById(R.id.childto);
		childTv.setText(childrenData.get(groupPosition).get(childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 组的最后一项在顶部时头视图被顶起；组行在顶部且未展开时不显示；其余显示
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// This check runs first, so it wins. For a group with 3 children, childPosition 2 gives
		// PUSHED_UP. For a group with no children the right side is -1, so the group's own row
		// (childPosition -1) is reported as PUSHED_UP even when collapsed.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	/**
	 * The header view must contain a TextView with id groupto, the same id the group row layout
	 * uses.
	 */
	@Override
	public void configureHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.groupto)).setText(groupData.get(groupPosition).name);
	}
}
