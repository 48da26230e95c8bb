/*
 * Shows the user's own tab: a header with the logged-in user's avatar, nickname and coin count (or
 * a login prompt), followed by fixed rows that open user pages. onViewCreated builds the header
 * and rows once. onResume, and onHiddenChanged when the fragment is shown, call showUser, which
 * refreshes the header and adds or removes a trailing logout row depending on whether a non-guest
 * user is logged in. onItemClick sends header taps to login or profile editing, and sends row taps
 * by item id to an activity or to the logout task, whose success calls showUser again.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.AboutActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSyncListActivity;
import com.pelverix.activity.BuyRecordListActivity;
import com.pelverix.activity.ChoiceDevInfoActivity;
import com.pelverix.activity.LoginActivity;
import com.pelverix.activity.TaskCenterActivityNew;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.activity.UserEditPersonalDataActivity;
import com.pelverix.activity.UserNotesListActivity;
import com.pelverix.activity.UserWaitUploadListActivity;
import com.pelverix.activity.VipOpenActivity;
import com.pelverix.adapter.UserCenterItemAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.task.UserLogoutTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;

import roboguice.inject.InjectView;

/**
 * 我的: 登录的用户 (游客或未登录时点头部去登录), 通往用户各页面的行, 登录的用户 (非游客) 可退出登录
 */
public class UserCenterFragment extends SuperFragment implements AdapterView.OnItemClickListener {

    /**
     * List holding the header view and every row, taken from the layout that getContentView names.
     */
    @InjectView(R.id.fg_user_center_list_view)
    ListView listView;

    /**
     * Inflated once; showUser fills it, and onItemClick compares the tapped view against it to
     * detect header taps.
     */
    private View headerView;

    /**
     * Rows in display order; when the logout row exists it is always the last one, which
     * showLogoutItem relies on.
     */
    private UserCenterItemAdapter adapter;

    /**
     * Item id of the logout row; it must differ from 0 to 11, the ids of the fixed rows, so the
     * last-row check and the click switch stay unambiguous.
     */
    private static final int ITEM_LOGOUT = 12;

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated against the list with attachToRoot false, so it gets list layout params without
        // being attached; addHeaderView attaches it.
        headerView = layoutInflater.inflate(R.layout.home_user_center_header, listView, false);
        // Added before setAdapter below; older Android versions only accept header views before an
        // adapter is set.
        listView.addHeaderView(headerView);
        adapter = new UserCenterItemAdapter(getActivity());
        // The third argument is the item id that onItemClick switches on, so ids 1 to 11 here must
        // match its cases.
        addItem(R.drawable.ic_user_cloud_bf, "我的云书架", 1);
        addItem(R.drawable.icon_ex_read, "阅读进度同步", 2);
        addItem(R.drawable.ic_special_book, "我的笔记", 3);
        addItem(R.drawable.ic_uc_upload, "待上传的书", 4);
        // Id 0 adds a blank separator row with no icon and no arrow; the three separators split
        // the rows into four groups.
        addItem(0, "", 0);
        addItem(R.drawable.ic_book_collect, "我的收藏", 5);
        addItem(R.drawable.ic_uc_upload, "我的上传", 6);
        addItem(R.drawable.icon_tc_save, "购买记录", 7);
        addItem(0, "", 0);
        addItem(R.drawable.icon_tc_sign, "任务中心", 8);
        addItem(R.drawable.ic_row_vip, "开通VIP", 9);
        addItem(0, "", 0);
        addItem(R.drawable.icon_ex_read_day, "书籍下载目录", 10);
        addItem(R.drawable.ic_vip_other_permiss, "关于", 11);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** itemId 0 是空白分隔行 */
    private void addItem(int iconRes, String title, int itemId) {
        // Id 0 gives an empty_line row and any other id gives a normal row.
        UserCenterItem.Item_Type type = itemId == 0 ? UserCenterItem.Item_Type.empty_line : UserCenterItem.Item_Type.normal;
        // Separator rows also get 0 instead of the right-arrow drawable.
        adapter.addItem(new UserCenterItem(type, iconRes, itemId == 0 ? 0 : R.drawable.arrow_right_black, title, itemId), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored login user on every resume, so a login or logout done in another
        // activity shows up here.
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through show/hide gets no onResume, so the header is refreshed
        // here as well.
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        User user = ShareRefrenceUtil.getLoginUser();
        // The logout row is kept only for a real login; no user and a guest user both remove it.
        showLogoutItem(user != null && !user.isTempUser());
        ImageView iconView = (ImageView) headerView.findViewById(R.id.home_user_center_header_icon);
        TextView nameView = (TextView) headerView.findViewById(R.id.home_user_center_header_name);
        TextView infoView = (TextView) headerView.findViewById(R.id.home_user_center_header_info);
        // With no user, the header shows placeholder text and the default icon and returns before
        // anything reads user.
        if (user == null) {
            nameView.setText("未登录");
            infoView.setText("点击登录");
            iconView.setImageResource(R.drawable.ic_user_default);
            return;
        }
        nameView.setText(user.getNickName());
        // Guests get a login prompt; other users see their coins, with the (int) cast dropping any
        // fractional part.
        infoView.setText(user.isTempUser() ? "游客账号，点击登录" : "金币: " + (int) user.getAndroidGoldNum());
        ImageLoaderUtil.displayUserAvatar(user.getUserIconURL(), user, iconView);
    }

    /** The last row, 退出登录, is there only while shown is true. */
    private void showLogoutItem(boolean shown) {
        // Reads the last row's id to see whether the logout row is present; the 14 rows added in
        // onViewCreated keep the adapter non-empty.
        boolean isShown = adapter.getItem(adapter.getCount() - 1).getData().getItemId() == ITEM_LOGOUT;
        // The row is added only when missing and removed only when present, so repeated calls
        // never duplicate it: logged in twice in a row, the first call adds it and the second sees
        // isShown and does nothing.
        if (shown && !isShown) {
            addItem(R.drawable.ic_user_default, "退出登录", ITEM_LOGOUT);
        } else if (!shown && isShown) {
            adapter.delItem(adapter.getCount() - 1);
        }
        // Notifies the list even when nothing changed.
        adapter.notifyDataSetChanged();
    }

    private void logout() {
        // Runs the logout task; once it succeeds, the task's own onSuccess runs first and then
        // showUser re-reads the stored user to update the header and the logout row.
        new UserLogoutTask(getActivity()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                showUser();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header taps are detected by view identity rather than by position.
        if (view == headerView) {
            User user = ShareRefrenceUtil.getLoginUser();
            // No user or a guest opens login; a real user opens personal data editing.
            startActivity(user == null || user.isTempUser() ? LoginActivity.createIntent(getActivity())
                    : UserEditPersonalDataActivity.createIntent(getActivity()));
            return;
        }
        Intent intent = null;
        // List positions count the header rows, so they are subtracted to get the adapter index:
        // with one header, position 1 reads row 0, whose id 1 opens the cloud shelf. Separator
        // rows have id 0, match no case and do nothing.
        switch (adapter.getItem(position - listView.getHeaderViewsCount()).getData().getItemId()) {
            case 1: intent = UserCloudBookShelfActivity.createIntent(getActivity()); break;
            case 2: intent = BookSyncListActivity.newIntent(getActivity()); break;
            case 3: intent = UserNotesListActivity.createIntent(getActivity()); break;
            case 4: intent = UserWaitUploadListActivity.getStartIntent(getActivity()); break;
            case 5: intent = BookListActivity.favoritesIntent(getActivity()); break;
            case 6: intent = BookListActivity.uploadsIntent(getActivity()); break;
            case 7: intent = BuyRecordListActivity.newIntent(getActivity()); break;
            case 8: intent = TaskCenterActivityNew.newIntent(getActivity()); break;
            case 9: intent = VipOpenActivity.createIntent(getActivity()); break;
            case 10: intent = ChoiceDevInfoActivity.newIntent(getActivity()); break;
            case 11: intent = AboutActivity.createIntent(getActivity()); break;
            // Logout starts the task and leaves intent null, so no activity is started.
            case ITEM_LOGOUT: logout(); break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
