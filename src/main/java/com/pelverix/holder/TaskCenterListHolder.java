/*
 * Binds one task-center row, which holds a section heading, an app-install task or any other task,
 * and that last kind is cast to TaskCenterItem. A heading shows only its title, while both task
 * kinds show an icon, a title, a description and a button label. Visibility is reset on every
 * bind, because a recycled row may switch between heading and task. buttonText picks a regular
 * task's label from its type, and for the bind type it reads the stored user.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 任务中心的一行: 分组标题 (StringItem), 任务 (TaskCenterItem) 或安装应用任务 (InstallAppItem)
 */
public class TaskCenterListHolder extends BaseViewHolder<AdapterEntity, Void> {

    private final ImageView iconView;
    private final TextView titleView, descView, buttonView;

    public TaskCenterListHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_tc_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_tc_list_title);
        descView = (TextView) convertView.findViewById(R.id.item_tc_list_desc);
        buttonView = (TextView) convertView.findViewById(R.id.item_tc_list_btn);
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, Void> item, int position) {
        AdapterEntity data = item.getData();
        boolean section = data instanceof StringItem;
        // All three extra views have their visibility set on every call, in both directions, so a
        // row reused from a heading shows them again and one reused from a task hides them.
        iconView.setVisibility(section ? View.GONE : View.VISIBLE);
        descView.setVisibility(section ? View.GONE : View.VISIBLE);
        buttonView.setVisibility(section ? View.GONE : View.VISIBLE);
        if (section) {
            titleView.setText(((StringItem) data).getStr());
        } else if (data instanceof InstallAppItem) {
            InstallAppItem app = (InstallAppItem) data;
            ImageLoaderUtil.displayInstallAppIcon(app, iconView);
            titleView.setText(app.getApp_name());
            descView.setText(app.getApp_desc());
            buttonView.setText("+" + app.getApp_gold() + "金币");
        } else {
            // Any entity that is neither a StringItem nor an InstallAppItem is cast here. Only
            // these three kinds may reach this holder; any other kind throws ClassCastException.
            TaskCenterItem task = (TaskCenterItem) data;
            iconView.setImageResource(task.getIconRes());
            titleView.setText(task.getTitle());
            descView.setText(task.getDesc());
            buttonView.setText(buttonText(task.getItemType()));
        }
    }

    private static String buttonText(TaskCenterItem.TCItem_Type type) {
        if (type == TaskCenterItem.TCItem_Type.sign) {
            return "签到";
        }
        if (type == TaskCenterItem.TCItem_Type.share) {
            return "去分享";
        }
        if (type == TaskCenterItem.TCItem_Type.bind) {
            User user = ShareRefrenceUtil.getUser();
            if (user == null || StringUtil.isEmpty(user.getTel())) {
                return "去绑定";
            }
            // With a bound phone number, the label depends on whether the binding gold was already
            // received for this user id.
            return ShareRefrenceUtil.isBindTelGoldReceived(user.getUserID()) ? "已领取" : "领取";
        }
        return "去邀请";
    }
}
