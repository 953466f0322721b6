/*
 * A button row bound to one group. fill copies the group's id, name and photo_100 URL into the row
 * and keeps the id for callers through getGroupId.
 */
package com.sytatro.VKGroupContent.views;

import android.content.Context;

import com.sytatro.VKGroupContent.entity.GroupInfo;

public class GroupItemView extends ButtonItemView {
	protected int groupId;


	public GroupItemView(Context context) {
		super(context);
	}


	public void fill(GroupInfo groupInfo) {
		setGroupId(groupInfo.id);
		setTitle(groupInfo.name);
		setImageUrl(groupInfo.photo_100);
	}

	public void setGroupId(int value) {
		groupId = value;
	}
	public int getGroupId() {
		return groupId;
	}

}
