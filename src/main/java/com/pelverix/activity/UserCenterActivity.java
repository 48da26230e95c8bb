/*
 * Shows one user's profile page: a list whose header holds the user's round avatar, followed by
 * five fixed entries that each open another activity. The user comes from the intent's "data"
 * bundle, and the logged-in user is used when the bundle has none. onActionBarCreate is the only
 * place that sets user, and initUserIcon reads it, so no avatar load starts while user is still
 * null. The action bar shows the nickname and an add-friend entry that opens a prompt dialog. The
 * avatar loads asynchronously, and the loading flag and the headBitmap field are shared between
 * loadHeadIcon and its callbacks.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.UserCenterItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import roboguice.inject.InjectView;

public class UserCenterActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_user_center_list_view)
    ListView listView;

    UserCenterItemAdapter adapter=null;

    /**
     * Null until onActionBarCreate runs, and stays null when neither the intent nor the stored
     * login supplies a user.
     */
    User user=null;

    /**
     * 头部view
     */
    View headerView=null;

    /**
     * 头部头像
     */
    CircleImageView headIconView=null;

    /**
     * Set in the load task's onPreExecute and cleared in onFinally, so a call to loadHeadIcon
     * during a running load returns at once.
     */
    private boolean loading=false;

    /**
     * The last avatar bitmap shown after a successful load, kept so it can be recycled when it is
     * replaced or the load fails.
     */
    private volatile Bitmap headBitmap=null;

    /**
     * The user is wrapped in a Bundle under "user" and stored as the extra "data", the same keys
     * onActionBarCreate reads, so User must be Serializable.
     */
    public static Intent createIntent(Context context,User user) {
        Intent intent=new Intent(context, UserCenterActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("user",user);
        intent.putExtra("data",bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // 用户放在"data"对应的Bundle中
        Bundle data=getIntent().getBundleExtra("data");
        // A missing "data" bundle leaves user null, which triggers the login-user fallback below.
        user=data==null?null:(User)data.getSerializable("user");
        if(user==null){
            user= ShareRefrenceUtil.getLoginUser();
        }
        // With no user anywhere, no action bar menu is built. Its item 0 is the add-friend entry.
        return user==null?null:createTextItemMenu(user.getNickName(), "添加好友");
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Matched by view identity against the menu's first child item, the add-friend text item
        // built in onActionBarCreate.
        if(view==getActionBarMenu().getChildItemView(0)){
            // 弹出添加好友提示窗
            showAddFriendPrompt(UserCenterActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView.setOnItemClickListener(this);

        adapter=new UserCenterItemAdapter(this);

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set.
        initHeaderView();

        listView.setAdapter(adapter);

        initUserIcon();

        initItems();

    }

    private void initHeaderView(){
        headerView=LayoutInflater.from(this).inflate(R.layout.layout_user_center_act_header,null);
        headIconView=(CircleImageView) headerView.findViewById(R.id.act_user_center_head_view_icon);
        // Inflating with a null parent usually leaves the layout params null, so fresh ones are
        // made here: full width, and the height wraps content.
        AbsListView.LayoutParams layoutParams=(AbsListView.LayoutParams)headerView.getLayoutParams();
        // With params present, only the height is forced to wrap content and the existing width is
        // kept.
        if(layoutParams==null){
            layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        }else{
            layoutParams.height= AbsListView.LayoutParams.WRAP_CONTENT;
        }
        headerView.setLayoutParams(layoutParams);
        listView.addHeaderView(headerView);
    }

    private void initUserIcon(){
        if(user!=null){
            String iconUrl=user.getUserIconURL();
            // A null or blank URL is passed unchanged to loadHeadIcon, and only non-blank values
            // are expanded by HttpService.getFullImageUrl.
            if(iconUrl!=null&&iconUrl.trim().length()>0){
                iconUrl= HttpService.getFullImageUrl(iconUrl);
            }
            loadHeadIcon(user,iconUrl);
        }
    }

    /**
     * The ids 101 to 105 given here are the values onItemClick dispatches on, so each id must stay
     * in step with its branch there.
     */
    private void initItems(){
        // TA的云书架
        adapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_cloud_bf,
                R.drawable.arrow_right_black, "TA的云书架",101),null);

        // TA的上传
        adapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_uc_upload,
                R.drawable.arrow_right_black, "TA的上传",102),null);

        // TA的书单
        adapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_special_book,
                R.drawable.arrow_right_black, "TA的书单",103),null);

        // TA的笔记
        adapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_special_book,
                R.drawable.arrow_right_black, "TA的笔记",104),null);

        // TA的阅历
        adapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_special_book,
                R.drawable.arrow_right_black, "TA的阅历",105),null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header, so with one header a tap at position 1 maps to index 0, the
        // cloud bookshelf item. The header itself maps to -1 and is ignored.
        int correctPosition=position-listView.getHeaderViewsCount();
        if(correctPosition<0||correctPosition>=adapter.getCount()){
            return;
        }
        UserCenterItem userCenterItem=adapter.getItem(correctPosition).getData();
        // Spacer and placeholder item types carry no target and do nothing when tapped.
        if(userCenterItem.getItemType()==UserCenterItem.Item_Type.empty_line||userCenterItem.getItemType()==UserCenterItem.Item_Type.none){
            return;
        }
        // Each matching id starts its activity and returns, and an id with no branch does nothing.
        int itemId=userCenterItem.getItemId();
        if(itemId==101){//云书架
            startActivity(UserCloudBookShelfActivity.createIntent(this));
            return;
        }
        if(itemId==102){//上传
            startActivity(UserUploadListActivity.createIntent(this));
            return;
        }
        if(itemId==103){//书单
            startActivity(UserOtherBookListActivity.createIntent(this));
            return;
        }
        if(itemId==104){//笔记
            startActivity(UserNotesListActivity.createIntent(this));
            return;
        }
        if(itemId==105){//阅历
            startActivity(UserExperienceActivity.createIntent(this));
            return;
        }
        if(itemId==108){//好友列表
            startActivity(UserFriendListActivity.createIntent(this));
            return;
        }
        if(itemId==110){//好友申请列表
            startActivity(UserFriendApplyListActivity.createIntent(this));
            return;
        }
    }

    /**
     * 显示添加好友提示窗
     */
    private void showAddFriendPrompt(final Context context){
        View addFriendPromptLayout=LayoutInflater.from(context).inflate(R.layout.dialog_add_friend_prompt,null);
        // The dialog is shown before its window content is replaced, since AlertDialog installs
        // its own layout when shown and would override content set earlier.
        final Dialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(addFriendPromptLayout);
        Button okBtn=(Button)addFriendPromptLayout.findViewById(R.id.btn_dialog_add_friend_ok);
        // Both buttons only close the dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button escBtn=(Button)addFriendPromptLayout.findViewById(R.id.btn_dialog_add_friend_esc);
        escBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 加载头像
     */
    private void loadHeadIcon(User user,String headIconUrl){
        if(loading){
            return;
        }
        // The cache path is derived from the user, so each user's avatar is cached in its own
        // location.
        String headIconCachePath= PathUtil.getUserAvatarPath(user);
        ImageLoadTask headIconLoadTask=new ImageLoadTask(this,headIconUrl,headIconCachePath){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading=true;
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                // The new bitmap is set on the view before the old one is recycled, so the view
                // never draws a recycled bitmap.
                headIconView.setImageBitmap(bitmap);
                recycleHeadBitmap();
                headBitmap=bitmap;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure the view falls back to the default avatar, and any earlier bitmap is
                // recycled because the view no longer shows it.
                headIconView.setImageBitmap(null);
                headIconView.setImageResource(R.drawable.ic_user_default);
                recycleHeadBitmap();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading=false;
            }
        };
        headIconLoadTask.execute();
    }

    /**
     * 回收头像
     */
    private void recycleHeadBitmap(){
        // A local copy of the volatile field makes the null check, the recycled check and
        // recycle() all act on the same bitmap.
        Bitmap bitmap=headBitmap;
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        headBitmap=null;
    }

}
