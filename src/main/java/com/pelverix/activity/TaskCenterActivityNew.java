/*
 * Builds a reward task list in which reward amounts are fetched first, then section headers and
 * task rows are added to one adapter, with install-app rows appended later when a remote config
 * flag equals 1. Item clicks are routed by the row's data type: headers are ignored, install-app
 * rows are reported to the server before the APK download starts, and task rows dispatch on their
 * type to sign-in, share info, phone binding or invitation. The goldNums map is shared state
 * filled by the first task and read by later clicks. Whether a user has received the bind-phone
 * gold is recorded through ShareRefrenceUtil, keyed by user id.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.TaskCenterListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelAddGoldTask;
import com.pelverix.task.CheckAccountIsFormalUserTask;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.LoadInstallAppInfoTask;
import com.pelverix.task.SendUserDownloadAppForServerTask;
import com.pelverix.task.TaskCenterGoldNumTask;
import com.pelverix.task.UmengAllConfigLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class TaskCenterActivityNew extends SupperActivity implements AdapterView.OnItemClickListener{

    //签到
    private static final String SIGN_IN_KEY="sign_in";

    //分享
    private static final String SHARE_KEY="share";

    //绑手机
    private static final String BIND_CEL_KEY="bind_cel";

    @InjectView(R.id.act_tc_new_list)
    ListView taskListView;

    private TaskCenterListAdapter taskAdapter;

    /**
     * Stays null until TaskCenterGoldNumTask succeeds; task rows are only added after it is set,
     * so click handlers that read it can only be reached once it holds a value.
     */
    private Map<String,Integer> goldNums=null;



    public static Intent newIntent(Context context){
        return new Intent(context,TaskCenterActivityNew.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_task_center_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("任务中心");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskAdapter=new TaskCenterListAdapter(this);
        taskListView.setOnItemClickListener(this);
        taskListView.setAdapter(taskAdapter);
        // Called last because populateItems, run from the task's callback, needs the adapter
        // already created and attached to the list.
        loadGoldNums();
    }

    private void loadGoldNums()
    {
        new TaskCenterGoldNumTask(this){
            @Override
            protected void onSuccess(Object result) throws Exception {
                onGoldNumsLoaded((Map<String,Integer>)result);
            }

            // Calls super.onSuccess before storing the map, then builds every row from it in one
            // pass.
            protected void onGoldNumsLoaded(Map<String,Integer> map) throws Exception{
                super.onSuccess(map);
                goldNums=map;
                populateItems();
            }
        }.execute();
    }

    /**
     * The order of addItem calls is the display order: header, sign-in, share, header, bind phone,
     * header, invitation. Install-app rows are appended after all of these, because their loader
     * is only started here.
     */
    private void populateItems(){
        taskAdapter.addItem(new StringItem("每日任务"),null);
        taskAdapter.addItem(new TaskCenterItem(R.drawable.icon_tc_sign,"每日签到", "+"+ String.valueOf(goldNums.get(SIGN_IN_KEY))+"金币", TaskCenterItem.TCItem_Type.sign),null);
        taskAdapter.addItem(new TaskCenterItem(R.drawable.icon_tc_sign,"每日分享", "+"+ String.valueOf(goldNums.get(SHARE_KEY))+"金币/次，每日最多三次", TaskCenterItem.TCItem_Type.share),null);

        taskAdapter.addItem(new StringItem("安全任务"),null);
        taskAdapter.addItem(new TaskCenterItem(R.drawable.icon_tc_save,"绑定手机", "+"+ String.valueOf(goldNums.get(BIND_CEL_KEY))+"金币", TaskCenterItem.TCItem_Type.bind),null);

        taskAdapter.addItem(new StringItem("分享任务"),null);
        taskAdapter.addItem(new TaskCenterItem(R.drawable.icon_tc_invite,"邀请好友", "邀请成功，即送金币", TaskCenterItem.TCItem_Type.invitation),null);


        // Only the exact value 1 enables the install-app section; any other value leaves it out.
        if(UmengAllConfigLoadTask.getConfig().getShowInstallTask()==1){
            loadInstallApps(this);
        }
        // Without this call the ListView would not show the rows just added.
        taskAdapter.notifyDataSetChanged();

    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only phone-bind events trigger a redraw, so the bind row reflects the new phone state
        // once the event arrives.
        if (event.getWhat()== SettingService.EVENT_BIND_TEL){
            final String bindTel=(String)event.getExtra().get("bindTel");
            postRunOnUi(new UITask(this,bindTel) {
                @Override
                public void run() {
                    if (taskAdapter!=null)taskAdapter.notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by the type of their data object, so the checks below decide the action
        // from what the adapter holds at that position.
        if(taskAdapter==null) return;
        if(taskAdapter.getItem(position).getData() instanceof StringItem) return;
        if(taskAdapter.getItem(position).getData() instanceof InstallAppItem){
            InstallAppItem appItem=(InstallAppItem)taskAdapter.getItem(position).getData();
            if(appItem==null){
                ToastUtil.show(this,"数据错误");
                return;
            }
            downloadInstallApp(this,appItem);

        }
        if(taskAdapter.getItem(position).getData() instanceof TaskCenterItem){
            handleTaskItemClick((TaskCenterItem)taskAdapter.getItem(position).getData());
        }
    }

    private void handleTaskItemClick(TaskCenterItem taskItem){
        User user= ShareRefrenceUtil.getUser();
        // A null item is treated the same as a missing user and shows the login prompt.
        if(user==null||taskItem==null){
            ToastUtil.show(this,"请先登录!");
            return;
        }
        TaskCenterItem.TCItem_Type itemType=taskItem.getItemType();
        if(itemType==TaskCenterItem.TCItem_Type.sign){
            startActivity(TaskCenterSignActivity.newIntent(this,goldNums.get(SIGN_IN_KEY)));
        }else if(itemType== TaskCenterItem.TCItem_Type.share){
            // Remaining shares are the maximum minus today's count; for example, a maximum of 3
            // with 1 share today shows 2.
            int shareCount=getShareCountToday();
            SupperActivity.showMessageDialog(this,"分享提示","在应用中分享到任意平台即可领取金币,剩余次数:"+ (ShareInfo.getMaxShareCount()-shareCount), "确定", null, null);
        }else if(itemType== TaskCenterItem.TCItem_Type.bind){
            // Without a phone the bind dialog is opened; with a phone the gold is requested,
            // unless the stored flag already marks it as received.
            if(StringUtil.isEmpty(user.getTel())){
              showBindTelDialog(user);
            }else{
                if(hasReceivedBindGold(user)){
                    ToastUtil.show(this,"你已经领取过了");
                }else{
                    String tel=user.getTel();
                    receiveBindTelGold(goldNums.get(BIND_CEL_KEY),tel);
                }
            }
        }
        else if (itemType== TaskCenterItem.TCItem_Type.invitation){
            startInvitationShare(this);
        }
    }

    private void startInvitationShare(Context context){
        // The string returned by the account check becomes the invitation activity's shareContent,
        // which that screen encodes into its QR code.
        new CheckAccountIsFormalUserTask(context){
            @Override
            protected void onSuccess(String accountTip) throws Exception {
                onInvitationAccountChecked(accountTip);
            }

            protected void onInvitationAccountChecked(String accountTip) throws Exception{
                super.onSuccess(accountTip);
                TaskCenterActivityNew.this.startActivity(TaskCenterInvitationShareActivity.newIntent(this.getContext(), accountTip));
            }
        }.execute();

    }

    /**
     * The flag is stored per user id, so another account on the same device has its own state.
     */
    private boolean hasReceivedBindGold(User user){
        return  ShareRefrenceUtil.isBindTelGoldReceived(user.getUserID());
    }

    private void receiveBindTelGold(int goldNum,String phone){
        new BindTelAddGoldTask(this,phone,goldNum){
            @Override
            protected void onSuccess(Object result) throws Exception {
                onGoldGranted((Boolean)result);
            }


            // A repeat-claim error marks the gold as received, so the next click shows the
            // "already received" toast instead of calling the server. Any other error clears the
            // flag so the user can try again.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if(e instanceof UserRepeatGetBindTelGoldException){
                    ShareRefrenceUtil.setBindTelGoldReceived(getUserId(),true);
                }else {
                    ToastUtil.show(getContext(),"领取金币失败");
                    ShareRefrenceUtil.setBindTelGoldReceived(getUserId(),false);
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                TaskCenterActivityNew.this.showProgressDialog("正在处理...");
            }

            // On success the flag is set and a simple event is sent through MainActivity, so other
            // screens can react to the new gold total.
            protected void onGoldGranted(Boolean result) throws Exception{
                super.onSuccess(result);
                ToastUtil.show(getContext(),"领取成功,金币+"+ String.valueOf(goldNums.get(BIND_CEL_KEY)));
                ShareRefrenceUtil.setBindTelGoldReceived(getUserId(),true);
                MainActivity.sendSimpleEvent(TaskCenterActivityNew.this,TaskCenterActivityNew.this.getLocation(), Location.any);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                TaskCenterActivityNew.this.closeProgressDialog();
                if(taskAdapter!=null) taskAdapter.notifyDataSetChanged();
            }
        }.execute();

    }

    private void showBindTelDialog(final User user){
        new CheckLoginTask(this,false){
            @Override
            protected void onSuccess(Void result) throws Exception {
                handleLoginChecked(result);
            }

            // The bind dialog opens only if the captured user still has no phone when the login
            // check returns.
            protected void handleLoginChecked(Void result) throws Exception{
                if(user!=null&&StringUtil.isEmpty(user.getTel())){
                    TaskCenterActivityNew.this.startActivityForAnimation(BindTelDialogThemeActivity.createIntent(SupperApplication.getInstance(), null), R.anim.slide_bottom_to_top_enter_2, 0);
                }
            }

        }.execute();
    }

    private int getShareCountToday(){
        ShareInfo shareInfo= ShareRefrenceUtil.getShareInfo();
        // With no stored share info, zero shares are counted for today.
        return shareInfo==null?0:shareInfo.getShareCountForToday();
    }

    private void loadInstallApps(Context context){
        new LoadInstallAppInfoTask(context){
            @Override
            protected void onSuccess(Object result) throws Exception {
                handleInstallApps((List<InstallAppItem>)result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleInstallApps(List<InstallAppItem> appItems) throws Exception{
                super.onSuccess(appItems);
                // An empty or null list adds nothing, not even the section header; the list is
                // still redrawn in onFinally.
                if(taskAdapter==null||appItems==null||appItems.size()==0) return;
                taskAdapter.addItem(new StringItem("活动任务"),null);
                for(InstallAppItem appItem:appItems){
                    taskAdapter.addItem(appItem,null);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(taskAdapter!=null) taskAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void downloadInstallApp(Context context,InstallAppItem item){
        sendDownloadRecord(context, item);
    }

    private void sendDownloadRecord(Context context,InstallAppItem item){
        new SendUserDownloadAppForServerTask(context,item){
            @Override
            protected void onSuccess(Object result) throws Exception {
                handleDownloadResult((String)result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                TaskCenterActivityNew.this.showProgressDialog("正在处理...");
            }

            // "-2" means the quota is used up and "1" means proceed to the download. Any other
            // status is shown raw and nothing is downloaded.
            protected void handleDownloadResult(String resultStatus) throws Exception{
                super.onSuccess(resultStatus);
                if(resultStatus.equals("-2")){
                    ToastUtil.show(getContext(),"投放份数已用完!");
                    return;
                }
                if(!resultStatus.equals("1")){
                    ToastUtil.show(getContext(), "error,status:" + resultStatus);
                    return;
                }
                installApp(getContext(),getInstallAppItem());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                TaskCenterActivityNew.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * An empty download URL stops here with a toast, before any file path is built.
     */
    private void installApp(Context context,InstallAppItem item){
        String url=item.getApp_href();
        if(StringUtil.isEmpty(url)){
            ToastUtil.show(context,"获取下载路径失败!");
            return;
        }
        // The file is named after the app id, so the same app always maps to the same local file.
        String cachePath= PathUtil.getInstallApkPath(item.getApp_id());
        File target=new File(cachePath);
        // The file lands at a path derived from the app id, so downloading the same app again
        // targets the same file.
        MainActivity.downloadFile(url,target,null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the adapter when the activity ends.
        if(taskAdapter!=null) taskAdapter.destory();
    }
}
