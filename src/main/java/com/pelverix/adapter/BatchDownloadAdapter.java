/*
 * Expandable list adapter for chapter groups. Only the groups are stored here; each group's
 * children come from its own BatchDownloadGroup through getChildCount and getChild. A group row
 * shows its first and last chapter titles and an arrow for its expanded state. It also shows
 * either a downloaded marker or a checkbox, whose clicks write into the group's state and notify
 * its listener with the group position. Child rows reuse a BatchDownloadChildHolder kept in the
 * view's tag.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.pelverix.R;
import com.pelverix.holder.BatchDownloadChildHolder;
import com.pelverix.holder.BatchDownloadChildStatus;
import com.pelverix.holder.BatchDownloadGroupStatus;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.OnLineChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量下载的自选页签: 每组20章, 组行可勾选整组 (通知组的监听, 参数为组位置), 子行为章节
 */
public class BatchDownloadAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Owns the group items only; destory() empties this list, and children go with their groups.
     */
    private final List<AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus>> groups = new ArrayList<AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus>>();

    public BatchDownloadAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds no notification; the caller must call notifyDataSetChanged after adding groups.
     */
    public void addItemGroup(BatchDownloadGroup group, BatchDownloadGroupStatus status,
                             OnAdapterItemStateChangeListener<BatchDownloadGroup, BatchDownloadGroupStatus> listener) {
        groups.add(new AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus>(group, status, listener));
    }

    public void destory() {
        groups.clear();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getData().getChildCount();
    }

    @Override
    public AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id repeats across groups; hasStableIds returning
        // false tells the list not to rely on them across data changes.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only inflates when no recycled view is given; group rows keep no holder, so findViewById
        // runs on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_down_group, parent, false);
        }
        final AdapterItem<BatchDownloadGroup, BatchDownloadGroupStatus> item = getGroup(groupPosition);
        BatchDownloadGroup group = item.getData();
        ((ImageView) convertView.findViewById(R.id.item_batch_down_group_iv)).setImageResource(
                isExpanded ? R.drawable.arrow_down_bottom_grey : R.drawable.arrow_down_right_grey);
        ((TextView) convertView.findViewById(R.id.item_batch_down_group_title_tv)).setText(group.getStartTitle() + "-" + group.getEndTitle());
        // Exactly one of the marker and the checkbox is visible: a fully downloaded group can no
        // longer be ticked.
        convertView.findViewById(R.id.item_batch_down_group_status_download_tv).setVisibility(group.isAllDownloaded() ? View.VISIBLE : View.GONE);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_batch_down_group_status_select_cb);
        checkBox.setVisibility(group.isAllDownloaded() ? View.GONE : View.VISIBLE);
        // Set from the item on every bind, because a recycled view may still show the tick of
        // another group.
        checkBox.setChecked(item.getState().isChecked());
        // A new listener replaces the one left on a recycled view, so clicks always act on this
        // bind's item and groupPosition.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked() is the new value; the
                // state is saved first so the listener reads it.
                item.getState().setChecked(checkBox.isChecked());
                // The group position goes in the listener's int params, which lets the listener
                // tell which group changed.
                item.notifyStateChanged(checkBox, groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BatchDownloadChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_down_child, parent, false);
            // The holder is stored under R.id.sdk_view_holder so a recycled child view can be
            // rebound without looking up its views again.
            holder = new BatchDownloadChildHolder(convertView, context);
            convertView.setTag(R.id.sdk_view_holder, holder);
        } else {
            holder = (BatchDownloadChildHolder) convertView.getTag(R.id.sdk_view_holder);
        }
        holder.bindData(getChild(groupPosition, childPosition), childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the ExpandableListView's child click handling.
        return true;
    }
}
