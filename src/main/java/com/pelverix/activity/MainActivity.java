/*
 * Hosts the app's five-tab main screen. onCreate adds one fragment per tab and starts background
 * work: a self-check, an update-channel lookup, cloud info, reader style and config loads. It also
 * schedules delayed messages that executeMessage turns into an auto-login attempt and a
 * coin-activity dialog. Each tab switch clears the daily red point, refreshes the WiFi upload
 * service, reports analytics, notifies the static fragment listeners and retries auto-login. Login
 * and navigation requests from other screens arrive as BaseEvents in executeEvent, and static
 * helpers build intents, send those events and start downloads whose watcher installs an APK or
 * opens a book.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.Task.Progress;
import com.core.sdk.task.Task.Status;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.fragment.BookHotFragmentTab;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.Book;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.CoinAct;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckSelfValidTask;
import com.pelverix.task.CheckUpdateChannelTask;
import com.pelverix.task.CheckUpdateTask;
import com.pelverix.task.CloundInfoLoadTask;
import com.pelverix.task.ReadStyleLoadTask;
import com.pelverix.task.UmengAllConfigLoadTask;
import com.pelverix.task.UmengCoinActConfigLoadTask;
import com.pelverix.task.UmengHotLayoutConfigLoadTask;
import com.pelverix.task.UpdateProgressTask;
import com.pelverix.task.UserAddGoldTask;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.BfdUtil;
import com.pelverix.util.PDFReaderUtilNew;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.WindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class MainActivity extends TabAcitivty {


    public static Intent createIntent(Context context){
        return new Intent(context,MainActivity.class);
    }

    /**
     * onCreate reads the tab_index extra unless saved state overrides it, and onNewIntent reads it
     * directly. Values follow the order in which onCreate adds the tabs.
     */
    public static Intent createIntentForTab(Context context,int tabIndex){
        Intent intent=new Intent(context,MainActivity.class);
        intent.putExtra("tab_index",tabIndex);
        return intent;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity. The fixed
     * tab_index of 1 selects the second tab added in onCreate, the hot tab, once the intent is
     * read.
     */
    public static Intent createClearTopIntent(Context context){
        Intent intent=new Intent(context,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index",1);
        return intent;
    }

    /**
     * Time in milliseconds of the first back press in the two-press exit rule; 0 means no press is
     * pending.
     */
    private long lastBackPressTime=0L;

    /**
     * Shared by all instances. getFeedbackAgent creates it lazily, and onCreate replaces it with
     * one built from getBaseApplication().
     */
    private static FeedbackAgent feedbackAgent=null;

    /**
     * Set by initPush or lazily by getPushAgent. updatePushState dereferences it, so initPush must
     * run before that method.
     */
    private static PushAgent pushAgent=null;

    /**
     * Injected. executeEvent falls back to AccountManager.get(this) when injection left it null.
     */
    @Inject volatile  AccountManager accountManager;

    /**
     * Static, so it outlives a single activity instance. For that reason onCreate and onDestroy
     * both clear it, and setFragmentChangedListener keeps at most one entry.
     */
    private static List<OnFragmentChangedListener> fragmentChangedListeners=new ArrayList<OnFragmentChangedListener>();

    public interface OnFragmentChangedListener{

        public void onFragmentChanged(int tabIndex);
    }

    /**
     * Builds an agent from the given context only when none exists yet. Until onCreate replaces
     * it, the context of the first caller is the one kept.
     */
    public static FeedbackAgent getFeedbackAgent(Context context){
        if(feedbackAgent==null){
            feedbackAgent=new FeedbackAgent(context);
        }
        return feedbackAgent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started first. If the task reports false, BaseActivity.exit() ends the app.
        checkSelfValid();
        SupperApplication.applyActivitySettings(this);
        // Drops listeners left behind by an earlier instance, since the list is static.
        clearFragmentListeners();
        initPush();
        // Tab indexes follow this order: 0 shelf, 1 hot, 2 library, 3 search, 4 user center. All
        // tab_index values and the tab query parameter refer to it.
        addTab("书架", R.drawable.sl_tab_nav_item_bookshelf_res, R.color.tab_nav_item_bg_bottom, BookShelfFragment.class);
        addTab("热门", R.drawable.sl_tab_nav_item_hot_res, R.color.tab_nav_item_bg_bottom, BookHotFragmentTab.class);
        addTab("书库", R.drawable.sl_tab_nav_item_recommand_res, R.color.tab_nav_item_bg_bottom, BookLibraryFragment.class);
        addTab("发现", R.drawable.sl_tab_nav_item_znz_res, R.color.tab_nav_item_bg_bottom, BookSearchFragment.class);
        addTab("我的", R.drawable.sl_tab_nav_item_usercenter_res, R.color.tab_nav_item_bg_bottom, UserCenterFragment.class);
        feedbackAgent=new FeedbackAgent(getBaseApplication());
        feedbackAgent.sync();

        checkUpdateChannel();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        loadCloudInfo();

        // The intent extra picks the first tab, defaulting to 0 (the shelf). When the activity is
        // recreated, a tabIndex value in saved state takes precedence.
        int tabIndex = getIntent().getIntExtra("tab_index", 0);

        if(savedInstanceState!=null)
            tabIndex=savedInstanceState.getInt("tabIndex",0);

        setTabIndex(tabIndex);
        updatePushState();

        // Loads the reader style asynchronously and stores it statically on BookReadingActivityNew
        // for later reading screens.
        new ReadStyleLoadTask(this){

            @Override
            protected void onSuccess(ReaderStyle style) throws Exception {
                BookReadingActivityNew.setReaderStyle(style);
            }
        }.execute();

        // The coin-activity load fires after 1500 ms and the login check after 1000 ms, so the
        // login check normally runs first. executeMessage handles both.
        sendEmptyMessageDelayed(SettingService.MSG_LOAD_COIN_ACT,1500L);

        //加载热门页面配置
        new UmengHotLayoutConfigLoadTask(this){

        }.execute();

        sendEmptyMessageDelayed(SettingService.MSG_CHECK_LOGIN,1000L);

        new UmengAllConfigLoadTask(this){

        }.execute();
    }

    /**
     * Keyed by tab id, which buildShowRedPointMap sets to the fragment's simple class name; the
     * value is unused and left empty.
     */
    private static Map<String,String> redPointMap=new HashMap<String,String>();


    /**
     * When the newly selected tab has a pending red point, today's date is saved for it and the
     * point is hidden. buildShowRedPointMap then skips that tab until the yyyyMMdd date string
     * changes.
     */
    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        if(redPointMap!=null&&redPointMap.size()>0){
            if(redPointMap.containsKey(tabId)){
                ShareRefrenceUtil.saveRedPointDate(tabId);
                redPointMap.remove(tabId);
                hideCurrentRedPoint();
            }
        }
        // Any failure while refreshing the WiFi upload service is swallowed, so a tab switch never
        // aborts on it.
        try {
            WifiUploadService.refresh(this);
        }catch (Exception e){

        }
        reportTabChange();
        // Every tab switch retries the anonymous login. The loggingIn flag keeps switches from
        // stacking login tasks.
        autoLoginIfNeeded();
    }


    /**
     * Counts one event per tab switch, tagged with channel id and version code. Analytics errors
     * are ignored.
     */
    private void reportTabChange(){
        Map statPointMap=new HashMap();
        statPointMap.put("channel_id", SupperApplication.getChannelId());
        statPointMap.put("version_code","" + SettingService.getAppVersionCode());
        try {
            MobclickAgent.onEventValue(SupperApplication.getInstance(), "STAT_MAIN_TAB_CHANGE_COUNT",statPointMap,1);
        }catch (Exception e1){
        }
    }


    /**
     * Passes the new index to each registered listener and skips null entries.
     */
    @Override
    protected void onTabChanged(int tabIndex) {
        super.onTabChanged(tabIndex);
        for(OnFragmentChangedListener onFragmentChangedListener:fragmentChangedListeners){
            if(onFragmentChangedListener!=null){
                onFragmentChangedListener.onFragmentChanged(tabIndex);
            }
        }
    }

    public int getCurrentTabIndex(){
        return mTabHost.getCurrentTab();
    }

    /**
     * Chosen when the update channel id is 2. Clears the library's app key and channel before
     * asking it to check for updates.
     */
    private void checkUmengUpdate(){
        UmengUpdateAgent.setAppkey(null);
        UmengUpdateAgent.setChannel(null);
        UmengUpdateAgent.update(this);
    }

    /**
     * Chosen when the update channel id is 1. The dialog appears only when both CurrentVerDesc and
     * CurrentVerURL are present. A null or empty response does nothing.
     */
    private void checkSoftwareUpdate(){
        new CheckUpdateTask(this){

            @Override
            protected void onSuccess(final HashMap<String, String> dataBody) throws Exception {
                if(dataBody==null||dataBody.size()==0){
                    return;
                }
                String updateContent=dataBody.get("CurrentVerDesc");
                String url=dataBody.get("CurrentVerURL");
                if(updateContent!=null&&url!=null){
                    showUpdateDialog(MainActivity.this,updateContent,url);
                }
            }

            @Override
            protected boolean isShowProgress() {
                return false;
            }
        }.execute();
    }

    /**
     * Channel 2 uses the library update check, channel 1 uses the app's own CheckUpdateTask, and
     * any other id does nothing.
     */
    private void checkUpdateChannel(){
        new CheckUpdateChannelTask(this){
            @Override
            protected void onSuccess(Integer updateChannelId) throws Exception {
                if(updateChannelId==2){
                    checkUmengUpdate();
                }
                else if(updateChannelId==1){
                    checkSoftwareUpdate();
                }
            }

            @Override
            protected boolean isShowProgress() {
                return false;
            }
        }.execute();
    }

    /**
     * Enables push, logs the registration id and marks the app start. setNoDisturbMode(22,0,8,0)
     * sets quiet hours from 22:00 to 08:00.
     */
    private void initPush(){
        pushAgent= PushAgent.getInstance(this);
        pushAgent.enable();
        String deviceToken=UmengRegistrar.getRegistrationId(this);
        LogUtil.d(tag, "device_token=" + deviceToken);
        pushAgent.onAppStart();
        pushAgent.setNoDisturbMode(22,0,8,0);
    }


    public static PushAgent getPushAgent(Context context){
        if(pushAgent==null){
            pushAgent= PushAgent.getInstance(context);
        }
        return pushAgent;
    }

    /**
     * The user's saved push preference overrides the unconditional enable() in initPush.
     */
    private void updatePushState(){
        if(ShareRefrenceUtil.isPushEnabled())
            pushAgent.enable();
        else pushAgent.disable();
    }

    @Override
    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.none;
    }

    /**
     * Runs UpdateProgressTask silently, without a progress view, and only logs once it succeeds.
     */
    private void syncUpdateProgress(){
        new UpdateProgressTask(this){
            @Override
            protected boolean isShowProgress() {
                return false;
            }

            @Override
            protected void onSuccess(List<UpdateProgressParam> result) throws Exception {
                LogUtil.d(tag, "自动同步任务已完成");
            }
        }.execute();
    }

    @Override
    protected boolean getNeedDestoryOnTabChanged() {
        return false;
    }

    @Override
    protected ColorStateList getTextColorStateList() {
        return getResources().getColorStateList(R.color.sl_tab_nav_item_all_text_color);
    }

    public void selectTab(int tabIndex){
        setTabIndex(tabIndex);
    }

    /**
     * Both version strings are parsed as floats and only logged; for example "2.1" becomes 2.1. No
     * decision is made on them here.
     */
    private void loadCloudInfo(){
        new CloundInfoLoadTask(this){
            @Override
            protected void onSuccess(CloundInfo result) throws Exception {
                if(result!=null){
                    float bestNewVersion=Float.parseFloat(result.getCurrentVer());
                    float currentVersion=Float.parseFloat(SettingService.getVersionName(getContext()));
                    LogUtil.d(tag, "currentVersion=" + currentVersion + " bestNewVersion=" + bestNewVersion);
                }
            }
        }.execute();
    }

    /**
     * Shows a dialog with a single confirm button that only dismisses it.
     */
    public static void showAlertDialog(String title,String message, Context context){
        AlertDialog alertDialog= LightAlertDialog.create(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The URL travels to the callback through the Bundle. Confirming downloads to reader_new.apk,
     * and cancelling does nothing.
     */
    public void showUpdateDialog(Context context,String updateContent,String url){
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        SupperActivity.showConfirmDialog(context, "软件更新", updateContent, bundle, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                String url=data.getString("url");
                downloadApk(url,"reader_new.apk");
            }
            @Override
            public void onCancel(Bundle data) {

            }
        }, "退出", "更新");
    }

    /**
     * The name is appended to getConfDir() with no separator, so that directory string must
     * already end with one.
     */
    public static void downloadApk(String url,String apkName){
        String apkSaverPath= PathUtil.getConfDir()+apkName;
        Bundle actionCompletedBundle=new Bundle();
        actionCompletedBundle.putString("url",url);
        actionCompletedBundle.putString("file_name",apkName);
        actionCompletedBundle.putString("save_path",apkSaverPath);
        downloadFile(url, new File(apkSaverPath), actionCompletedBundle);
    }

    /**
     * Returns silently when the target or its parent is null, and creates missing parent
     * directories. If no default message sender is available, nothing is downloaded. The url,
     * file_name and save_path entries are rewritten to match this download. Other entries are kept
     * for the watcher, such as a Book stored under ACTION_DOWNLOAD_COMPLETED.
     */
    public static void downloadFile(String url,File saveTarget,Bundle actionCompletedBundle){
        if(saveTarget==null){
            return;
        }
        File parentDir=saveTarget.getParentFile();
        if(parentDir==null){
            return;
        }
        if(!parentDir.exists()){
            parentDir.mkdirs();
        }
        String savePath=saveTarget.getAbsolutePath();
        DefaultMessageSenderListenerImpl defaultMessageSenderListener=BaseApplication.getDefaultMessageSender();
        if(defaultMessageSenderListener!=null){
            if(actionCompletedBundle==null){
                actionCompletedBundle=new Bundle();
            }
            else{
                // Stale values passed in by the caller are replaced by ones derived from
                // saveTarget.
                actionCompletedBundle.remove("url");
                actionCompletedBundle.remove("file_name");
                actionCompletedBundle.remove("save_path");
            }
            actionCompletedBundle.putString("url", url);
            actionCompletedBundle.putString("file_name", saveTarget.getName());
            actionCompletedBundle.putString("save_path", savePath);
            DownloadFileTask.createTask(defaultMessageSenderListener,new DownloadFileWatcher(actionCompletedBundle),url,savePath);
        }

    }

    /**
     * Receives the download task's callbacks. onCreated posts a queued toast, onSuccess opens a
     * book or installs an APK, and onError posts a failure toast naming the file.
     */
    private static class DownloadFileWatcher implements IWatcherCallback{

        private final Bundle bundle;

        private final String tag=DownloadFileWatcher.class.getSimpleName();

        /**
         * A null bundle becomes an empty one, so later lookups never run against null.
         */
        public DownloadFileWatcher(Bundle bundle){
            if(bundle==null)
                bundle=new Bundle();
            this.bundle=bundle;
        }

        /**
         * Ignores an empty path or a missing or zero-length file. If the bundle carries a Book,
         * the file is opened with it through the plugin host's system bundle context. Otherwise
         * the file is installed only when its suffix matches ".apk" ignoring case:
         * "reader_new.APK" is installed, while a ".pdf" with no Book is left alone.
         */
        public void handleDownloadResult(String taskid,String filePath){
            if(StringUtil.isEmpty(filePath)){
                return;
            }
            File saveTarget=new File(filePath);
            if(!saveTarget.exists()){
                return;
            }
            if(saveTarget.length()<=0){
                return;
            }
            Serializable readbook=bundle.getSerializable("ACTION_DOWNLOAD_COMPLETED");
            if(readbook!=null&&readbook instanceof Book){
                //此处理下载完成操作
                try {
                    BundleContext bundleContext=SupperApplication.getPluginHost().getSystemBundleContext();
                    Book book= (Book) readbook;
                    PDFReaderUtilNew.openBook(SupperApplication.getInstance(), bundleContext, filePath, book);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else{
                String suffix= IOUtil.getFileSuffix(saveTarget);
                if(suffix!=null&&suffix.equalsIgnoreCase(".apk")){
                    APKUtil.installApk(saveTarget,SupperApplication.getInstance());
                }
            }

        }

        @Override
        public void onSuccess(String taskId, Object data) {
            // The success data is taken to be the saved file's path string.
            String path = (String) data;
            handleDownloadResult(taskId, path);
        }

        @Override
        public void onError(String taskId, Throwable err) {
            // Posted through postRunOnUi so the toast is shown on the UI thread. The file name
            // comes from the bundle that downloadFile filled in.
            SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance(),bundle){
                @Override
                public void run() {
                    String fileName = DownloadFileWatcher.this.bundle.getString("file_name");
                    ToastUtil.show(getContext(), fileName + "下载失败", Toast.LENGTH_LONG);
                }
            });
        }

        @Override
        public void onProgressUpdate(String taskId, Progress progress) {

        }

        @Override
        public void onCanceled(String taskId) {

        }

        @Override
        public void onCreated(Task task) {
            if(task!=null){
                LogUtil.i(tag,"task id="+task.getId()+"created");
                Bundle extra=new Bundle();
                extra.putString("task_name", task.getName());
                // The task name is copied into a fresh Bundle and read back inside the UITask when
                // the toast is built.
                SupperApplication.getInstance().postRunOnUi(new UITask(null,extra){
                    @Override
                    public void run() {
                        String taskName = getExtra().getString("task_name");
                        ToastUtil.show(SupperApplication.getInstance(), taskName + "已加入到下载列表", Toast.LENGTH_LONG);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String taskId, Task task, Status lastStatus, Status currentStatus) {

        }



        @Override
        public int getType() {
            return 1;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }
    }

    /**
     * Forces portrait and reapplies the activity settings only when the requested orientation
     * differs. Analytics resume runs every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SupperApplication.applyActivitySettings(this);
        }
        MobclickAgent.onResume(this);
        BfdUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        BfdUtil.onPause(this);
    }



    /**
     * A back press with repeat count 0 first goes to the listeners in insertion order, and the
     * first one returning true consumes it. Otherwise the two-press rule applies. For example, a
     * press at t shows the toast and records t; another at t+2000 exits, but one at t+4000 (over
     * 3500 ms) shows the toast again. Other keys, and repeated back events, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            if(backPressListeners.size()>0){
                for(OnBackPressListener listener:backPressListeners.values()){
                    if(listener.onBackPressed(keyCode,event)){
                        return true;
                    }
                }
            }

            if(lastBackPressTime==0||(System.currentTimeMillis()-lastBackPressTime)>3500){
                ToastUtil.show(this, "再按一次退出程序");
                lastBackPressTime=System.currentTimeMillis();
                result=true;
            }
            else{
                // Sends the broadcast and resets the timer before sending the exit event.
                sendBroadcast(new Intent("com.pelverix.HOBBYTAGIDCHANGED"));
                lastBackPressTime=0;
                this.sendExitEvent();
                result=true;
            }
        }
        else{
            result= super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Read records are cleared before super.onDestroy(). The database backup runs on its own
     * thread. Used time is reported only when positive, and any error there is only printed.
     */
    @Override
    protected void onDestroy() {
        SettingService.sendClearReadRecords(this);
        super.onDestroy();
        clearBackPressListeners();
        clearFragmentListeners();
        backupDatabase();

        try {
            WindowUtils.stopTiming();
            long used=WindowUtils.getUsedTime();
            if(used>0){
                Map usedTimeMap=new HashMap();
                usedTimeMap.put("version_code", "" + SettingService.getAppVersionCode());
                usedTimeMap.put("time",used + "");
                MobclickAgent.onEventValue(SupperApplication.getInstance(), "EYE_COUNT_BY_USED_TIME", usedTimeMap, 1);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Keyed by tag, so adding under an existing tag replaces that listener while keeping its
     * original position; LinkedHashMap fixes the order in which onKeyDown asks them.
     */
    private final LinkedHashMap<String,OnBackPressListener> backPressListeners=new LinkedHashMap<String, OnBackPressListener>();

    public void addBackPressListener(String tag,OnBackPressListener onBackPressListener){
        backPressListeners.put(tag,onBackPressListener);
    }

    public void removeBackPressListener(String tag){
        backPressListeners.remove(tag);
    }

    private void clearBackPressListeners(){
        backPressListeners.clear();
    }

    public interface OnBackPressListener{
        boolean onBackPressed(int keyCode, KeyEvent event);
    }


    private void backupDatabase(){
        new Thread(new BackupDatabaseThread(getApplicationContext())).start();
    }

    /**
     * Copies ireader.db to PathUtil.dbPath only when the source exists and is non-empty, then logs
     * the result (false when skipped). copyFile receives the backup path first and the live
     * database path second.
     */
    private class BackupDatabaseThread implements Runnable{

        private Context context=null;

        public BackupDatabaseThread(Context context){
            this.context=context;
        }

        @Override
        public void run() {
            String dbPath=context.getDatabasePath("ireader.db").getAbsolutePath();
            File inFile=new File(dbPath);
            File outFile=new File(PathUtil.dbPath);
            boolean result=false;
            if(inFile.exists()&&inFile.length()>0){
                result=IOUtil.copyFile(outFile.getAbsolutePath(),dbPath);
            }
            LogUtil.d(tag,"database backup="+result);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Targets MainActivity's own location. executeEvent answers by logging in with the first
     * system account.
     */
    public static void sendAutoLoginEvent(MessageSendListener sendListener,Location sourceLocation){
        BaseEvent event=new BaseEvent(sourceLocation,findLocation(MainActivity.class));
        event.setWhat(SettingService.EVENT_AUTO_LOGIN);
        sendListener.sendEvent(event);
    }

    /**
     * Carries the credentials as uid and pwd extras to an explicit target. In this class,
     * executeEvent handles it exactly like EVENT_LOGIN.
     */
    public static void sendLoginEventWithLocations(MessageSendListener sendListener,Location sourceLocation,Location targetLocation,String account,String password){
        BaseEvent event=new BaseEvent(sourceLocation,targetLocation);
        event.setWhat(SettingService.EVENT_LOGIN_TO_TARGET);
        Map map=new HashMap();
        map.put("uid", account);
        map.put("pwd", password);
        event.setExtra(map);
        sendListener.sendEvent(event);
    }

    public static void sendLoginEvent(MessageSendListener sendListener,Location sourceLocation,String account,String password){
        BaseEvent event=new BaseEvent(sourceLocation,findLocation(MainActivity.class));
        event.setWhat(SettingService.EVENT_LOGIN);
        Map map=new HashMap();
        map.put("uid", account);
        map.put("pwd", password);
        event.setExtra(map);
        sendListener.sendEvent(event);
    }

    /**
     * Carries no extras. This class's executeEvent has no branch for it beyond super.
     */
    public static void sendSimpleEvent(MessageSendListener sendListener,Location sourceLocation,Location targetLocation){
        BaseEvent event=new BaseEvent(sourceLocation,targetLocation);
        event.setWhat(SettingService.EVENT_NOTIFY_TARGET);
        sendListener.sendEvent(event);
    }

    /**
     * Auto-login takes the first account from AccountUtils. If its password is blank, the pwd
     * user-data value is used instead, and login runs only when both name and password are
     * non-blank after trimming. The two login events read uid and pwd from the extras and apply
     * the same check. EVENT_OPEN_MAIN parses its data as a tab index, so "3" opens the search tab
     * through a new intent posted to the UI thread. Each branch catches and prints its own
     * exceptions.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if(event.getWhat()==SettingService.EVENT_AUTO_LOGIN){
            try {
                if(accountManager==null)
                    accountManager= AccountManager.get(this);
                Account[] accounts= AccountUtils.getAccounts(accountManager);
                Account account_system=null;
                if(accounts!=null&&accounts.length>0)
                    account_system=accounts[0];
                if(account_system!=null){
                    String un=account_system.name;
                    String pwd=accountManager.getPassword(account_system);
                    if(pwd==null||pwd.trim().length()==0){
                        String pwd_another=accountManager.getUserData(account_system,"pwd");
                        if(pwd_another!=null&&pwd_another.trim().length()>0){
                            pwd=pwd_another;
                        }
                    }
                    if(un!=null&&un.trim().length()>0&&pwd!=null&&pwd.trim().length()>0){
                        loginWithCredentials(un, pwd);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if(event.getWhat()==SettingService.EVENT_LOGIN_TO_TARGET){
            try {
                String un= (String) event.getExtra().get("uid");
                String pwd= (String) event.getExtra().get("pwd");
                if(un!=null&&un.trim().length()>0&&pwd!=null&&pwd.trim().length()>0){
                    loginWithCredentials(un, pwd);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(event.getWhat()==SettingService.EVENT_LOGIN){
            try {
                String un= (String) event.getExtra().get("uid");
                String pwd= (String) event.getExtra().get("pwd");
                if(un!=null&&un.trim().length()>0&&pwd!=null&&pwd.trim().length()>0){
                    loginWithCredentials(un, pwd);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(event.getWhat()==SettingService.EVENT_OPEN_MAIN){
            try {
                int tab= Integer.parseInt(event.getData().toString());
                Bundle extra=new Bundle();
                extra.putInt("tab",tab);
                postRunOnUi(new UITask(this,extra){
                    @Override
                    public void run() {
                        MainActivity.this.startActivity(createIntentForTab(getContext(), getExtra().getInt("tab")));
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent. tab_index is applied first (0 when
     * absent). For VIEW intents, a non-empty tab query parameter then overrides it, so data with
     * ?tab=2 ends on the library tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int tabIndex = intent.getIntExtra("tab_index", 0);
        setTabIndex(tabIndex);
        if(Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction())){
            try {
                String tabIndexStr = getIntent().getData().getQueryParameter("tab");
                if(!StringUtil.isEmpty(tabIndexStr)){
                    setTabIndex(Integer.valueOf(tabIndexStr));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * MSG_CHECK_LOGIN triggers the anonymous auto-login. MSG_LOAD_COIN_ACT loads the coin-activity
     * config and shows its dialog only when a result comes back.
     */
    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if(msg.what== SettingService.MSG_CHECK_LOGIN){
            autoLoginIfNeeded();
        }
        else if(msg.what==SettingService.MSG_LOAD_COIN_ACT){
            new UmengCoinActConfigLoadTask(this){
                @Override
                protected void onSuccess(CoinAct result) throws Exception {
                    if(result!=null){
                        SupperActivity.showCallbackDialog(getContext(),result.getTitle(),result.getMsg(),null,new MyCoinActCallback(result,getPreferenceKey()));
                    }
                }
            }.execute();
        }
    }

    /**
     * True while an autoLoginIfNeeded task is running; the task's onFinally resets it.
     */
    private boolean loggingIn=false;

    /**
     * Runs the login without a progress view. Callers check that both values are non-blank first.
     */
    private void loginWithCredentials(String un,String pwd){
        new UserLoginTask(this,un,pwd){
            @Override
            protected boolean isShowProgress() {
                return false;
            }
        }.execute();
    }

    /**
     * A null listener is ignored. Otherwise the list is cleared first, so only the newest listener
     * receives tab changes.
     */
    public static void setFragmentChangedListener(OnFragmentChangedListener listener){
        if(listener!=null){
            fragmentChangedListeners.clear();
            fragmentChangedListeners.add(listener);
        }
    }

    public static void removeFragmentChangedListener(OnFragmentChangedListener listener){
        if(listener!=null){
            fragmentChangedListeners.remove(listener);
        }
    }

    public static void clearFragmentListeners(){
        fragmentChangedListeners.clear();
    }

    /**
     * Confirming asks UserAddGoldTask for the activity's coins. On a true result the key is marked
     * handled and any positive amount is toasted. A repeat-claim exception also marks it handled
     * and shows its message, and any other exception goes to the default handling. Cancelling
     * marks the key handled without adding coins.
     */
    private class MyCoinActCallback implements ProxyOnClickListener.DialogCallBack{

        private final CoinAct coinAct;

        private final String preferenceKey;

        public MyCoinActCallback(CoinAct coinAct,String preferenceKey) {
            this.coinAct = coinAct;
            this.preferenceKey=preferenceKey;
        }

        @Override
        public void onOK(Bundle data) {
            new UserAddGoldTask(MainActivity.this,coinAct.getCoin(),UserAddGoldTask.ProductId.ca){
                @Override
                protected void onSuccess(Boolean result) throws Exception {
                    super.onSuccess(result);
                    if(result){
                        ShareRefrenceUtil.saveCoinActHandled(preferenceKey);
                        if(getGoldNum()>0){
                            ToastUtil.show(getContext(),"恭喜你，获得"+getGoldNum()+"个金币",1);
                        }
                    }
                }

                @Override
                protected void onException(Exception ex) throws RuntimeException {
                    if(ex instanceof UserRepeatGetBindTelGoldException){
                        ShareRefrenceUtil.saveCoinActHandled(preferenceKey);
                        ToastUtil.show(getContext(),ex.getMessage());
                    }
                    else
                        super.onException(ex);
                }

                // Runs whatever the outcome of adding coins. The web page opens only when an
                // activity URL exists and now lies inside the inclusive window; with start 1000
                // and end 2000, now 2000 opens it but 2001 does not.
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    long now=System.currentTimeMillis();
                    if(coinAct.getActUrl()!=null&&now>=coinAct.getActStartTime()&&now<=coinAct.getActEndTime()){
                        MainActivity.this.startActivity(WebViewActivity.createIntent(getContext(),"赢取大礼包",coinAct.getActUrl(),true));
                    }
                }
            }.execute();
        }

        @Override
        public void onCancel(Bundle data) {
            ShareRefrenceUtil.saveCoinActHandled(preferenceKey);
        }
    }

    /**
     * Starts a login with empty strings for both credentials only when no login user is stored and
     * no such task is already running.
     */
    private void autoLoginIfNeeded(){
        if(ShareRefrenceUtil.getLoginUser()==null&&!loggingIn){
            loggingIn=true;
            new UserLoginTask(MainActivity.this,"","") {
                @Override
                protected boolean isShowProgress() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    loggingIn = false;
                }
            }.execute();
        }
    }

    private void checkSelfValid(){
        new CheckSelfValidTask(this){
            @Override
            protected void onSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                if(!result){
                    BaseActivity.exit();
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the static map in place and returns that same map, so removals made in onTabChanged
     * reach whatever holds it. Only the hot tab can get a point, when its saved date differs from
     * today's yyyyMMdd string.
     */
    @Override
    protected Map<String, String> buildShowRedPointMap() {
        redPointMap.clear();
        String hotTabId=BookHotFragmentTab.class.getSimpleName();
        String today=DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if(!today.equals(ShareRefrenceUtil.getRedPointDate(hotTabId))){
            redPointMap.put(hotTabId,"");
        }
        return redPointMap;
    }

    /**
     * Page names are the fragment's simple class name, matching the end call in onFragmentHide so
     * each start pairs with an end.
     */
    @Override
    protected void onFragmentShow(Fragment fragment) {
        String pageName = fragment.getClass().getSimpleName();
        MobclickAgent.onPageStart(pageName);
        BfdUtil.onPageStart(this, pageName);
    }

    @Override
    protected void onFragmentHide(Fragment fragment) {
        String pageName = fragment.getClass().getSimpleName();
        MobclickAgent.onPageEnd(pageName);
        BfdUtil.onPageEnd(this, pageName);
    }
}
