/*
 * Runs the sign-in screen. A user can sign in in four ways: account and password, phone number
 * with an SMS verification code, or one of three social platforms. Platform sign-in first gets
 * OAuth authorization, then loads the user's profile, then registers or logs in on the server
 * under an id that carries a platform suffix. Every successful login passes through
 * onLoginSuccess. It returns the result to the AccountManager caller and closes the screen, and it
 * opens MainActivity first when the screen was launched for a returning user. Results from the
 * verification-code SDK come back as app-level messages tagged with this activity's Location, and
 * executeMessage decodes them.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseMessage;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageHandListener;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Key;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeTask;
import com.pelverix.task.UserLoginTask;
import com.pelverix.task.UserOtherPlatformLoginTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.BfdUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.PopupWindowHelper;
import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.util.RoboContext;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener, MessageHandListener, MessageSendListener, RoboContext {

    /**
     * Opens the country-code popup when clicked. initCountrySelector sets its text to "+code"
     * whenever a country is picked.
     */
    private TextView chooseCountryView;
    private PopupWindowHelper countryPopup;
    /**
     * Height of the visible window frame, set in onWindowFocusChanged. It stays 0 until the window
     * first gains or loses focus, and it sets how far the account panel slides in.
     */
    private int windowHeight;

    /**
     * Listener for the SMS SDK. It remembers which phone number and country code it was registered
     * for, so the reply can be matched to that request.
     */
    public class SendCallbackListener extends EventHandler {
        private String phoneNumber;
        private String countryCode;

        public SendCallbackListener(String phoneNumber, String countryCode) {
            this.phoneNumber = phoneNumber;
            this.countryCode = countryCode;
        }

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Turns the SDK callback into an app message. The SDK event and result go in arg1 and
            // arg2, and the number and code go in obj as "phone#code". For example, 13812345678
            // with code 86 gives "13812345678#86", which executeMessage splits on '#'.
            Message msg = new Message();
            msg.what = MSG_VERIFICATION_CODE_RESULT;
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = phoneNumber + "#" + countryCode;
            LoginActivity.this.sendMessage(msg);
        }
    }


    // Intent parameter names.
    public static final String USER_NAME_EXTRA = "user_name";
    /**
     * Compared in finishWithAccount with the account type, which is the package name. The auth
     * token is returned only when the two match.
     */
    public static final String AUTH_TOKEN_TYPE_EXTRA = "authtokenType";

    /**
     * Launch action for a direct platform login. The "plat" extra names the platform.
     */
    private static final String ACTION_PLATFORM_LOGIN_KEY="ACTION_LOGIN_BY_PLATFORM";
    /**
     * Launch action for a returning user. The "old_user" extra holds that user, and this action
     * makes back and success navigate to MainActivity.
     */
    private static final String ACTION_HISTORY_LOGIN_KEY="ACTION_LOGIN_BY_HISTORY";


    private static final String CONFIRM_CREDENTIALS_EXTRA = "confirmCredentials";
    /**
     * Request code that onActivityResult treats as a returned uid and password to log in with.
     */
    private static final int REQUEST_CODE_AUTHORIZE=2;

    protected static final String TAG = LoginActivity.class.getSimpleName();

    // 验证码回调消息
    private final int MSG_VERIFICATION_CODE_RESULT = 1;

    /**
     * When true, a successful login stores the password on the existing Account and returns
     * "booleanResult" instead of a new account name.
     */
    private boolean confirmCredentials = false; // 是否为确认凭据模式

    // 目标登录的用户名和密码
    private String userName = null;
    /**
     * Holds the user id and the user's getLgaxy value once login succeeds. finishWithAccount and
     * finishWithResult both read these.
     */
    private String password = null;

    private String authTokenType = null;

    EditText accountInput;

    private AccountManager accountManager = null;

    /**
     * Tags every outgoing message with this class's runtime name so replies can be routed back
     * here.
     */
    private final Location location = new Location(getClass().getName()); // 用于消息服务

    View wechatButton;
    View qqButton;
    View sinaButton;
    View readerButton;
    View nextStepButton;

    /**
     * Social SDK service. It is used for OAuth, for the SSO handler callbacks in onActivityResult,
     * and for loading platform profiles.
     */
    UMSocialService socialService = null;

    /**
     * The one progress dialog currently shown, or null. showProgress and dismissProgress keep at
     * most one open.
     */
    private AlertDialog progressDialog = null;

    EditText popupUserNameInput;

    EditText popupPasswordInput;

    Button popupOkButton;

    /**
     * Slide-in panel with the user-name and password fields. While it is visible, readerButton
     * stays disabled, and back slides the panel out instead of leaving.
     */
    View readerLoginLayout;

    View forgotPasswordView;

    ImageView backIcon;

    /**
     * Backing map required by RoboContext and returned by getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();
    /**
     * Set in onCreate and used by the send methods and onDestroy. It must not be used before
     * onCreate has run.
     */
    private volatile BaseApplication app = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * A null user gives a plain intent with no action, so the screen opens normally and back
     * simply finishes.
     */
    public static Intent createHistoryIntent(Context context,User user){
        Intent i = new Intent(context, LoginActivity.class);
        if(user!=null){
            i.setAction(ACTION_HISTORY_LOGIN_KEY);
            Bundle bundle=new Bundle();
            bundle.putSerializable("old_user",user);
            i.putExtras(bundle);
        }
        return i;
    }

    /**
     * The plat value is read by loginWithPlatformName: "weixin", "sina" or "qq". Any other value
     * opens the account panel.
     */
    public static Intent createPlatformIntent(Context context,String plat){
        Intent i = new Intent(context, LoginActivity.class);
        i.setAction(ACTION_PLATFORM_LOGIN_KEY);
        i.putExtra("plat",plat);
        return i;
    }

    /**
     * Registers with the application so app messages and events reach this activity, then reads
     * the launch extras and binds every view. All views and the country selector must exist before
     * handleLaunchAction runs, because it may fill in text fields or click readerButton at once.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.act_login);

        app = (BaseApplication) this.getApplication();
        app.registerTtListener(this);
        SupperApplication.attachContext(this);

        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();
        userName = intent.getStringExtra(USER_NAME_EXTRA);
        authTokenType = intent.getStringExtra(AUTH_TOKEN_TYPE_EXTRA);

        confirmCredentials = intent.getBooleanExtra(CONFIRM_CREDENTIALS_EXTRA, false);

        accountInput= (EditText) findViewById(R.id.act_login_account);

        backIcon=(ImageView)findViewById(R.id.act_login_action_bar_icon_left);
        backIcon.setOnClickListener(this);

        wechatButton= findViewById(R.id.act_login_platform_wx);
        qqButton= findViewById(R.id.act_login_platform_qq);
        sinaButton= findViewById(R.id.act_login_platform_sina);
        readerButton= findViewById(R.id.act_login_platform_reader);
        nextStepButton= findViewById(R.id.act_login_btn_next_step);

        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        readerButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        //初始化社会化分享服务
        socialService = ShareUtil.getSocialService(this);

        // 账号密码登录界面
        popupUserNameInput= (EditText) findViewById(R.id.popup_act_login_user_name);
        popupPasswordInput= (EditText) findViewById(R.id.popup_act_login_password);
        popupOkButton= (Button) findViewById(R.id.popup_act_login_btn_ok);
        popupOkButton.setOnClickListener(this);

        readerLoginLayout=findViewById(R.id.act_login_reader_login_layout);
        forgotPasswordView=findViewById(R.id.act_login_forgot_password);
        forgotPasswordView.setOnClickListener(this);

        //初始化国家区号选择
        initCountrySelector();

        // 当前应用启动的方式，如果是直接打开应用，则action为空
        handleLaunchAction();

        // The WeChat button is shown only for the shuxiang app type and hidden otherwise.
        if (PathUtil.getAppType() == PathUtil.AppType.shuxiang) {
            wechatButton.setVisibility(View.VISIBLE);
        } else {
            wechatButton.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a platform name to an OAuth flow. Null or unknown names fall back to opening the
     * account and password panel.
     */
    private void loginWithPlatformName(String plat){
        if("weixin".equals(plat)){
            authorizeWithPlatform(SHARE_MEDIA.WEIXIN);
        }else if("sina".equals(plat)){
            authorizeWithPlatform(SHARE_MEDIA.SINA);
        }else if("qq".equals(plat)){
            authorizeWithPlatform(SHARE_MEDIA.QQ);
        }else {
            readerButton.performClick();
        }
    }

    /**
     * Handles an automatic start when the activity is launched with one of the two actions.
     * Without an action, nothing happens and the user picks a method by hand.
     */
    private void handleLaunchAction(){
        String act=getIntent().getAction();

        if(ACTION_PLATFORM_LOGIN_KEY.equals(act)){ // 打开LoginActivity的方式是设定action为ACTION_PLATFORM_LOGIN_KEY+选择哪个平台登陆
            loginWithPlatformName(getIntent().getStringExtra("plat"));
        }else if(ACTION_HISTORY_LOGIN_KEY.equals(act)){ // 当前过老用户登录
            // createHistoryIntent sets this action only together with the extras bundle, so
            // getExtras() is present on this path.
            User oldUser= (User) getIntent().getExtras().getSerializable("old_user");
            if(oldUser!=null&& !StringUtil.isEmpty(oldUser.getUserID())){
                String userId= oldUser.getUserID().trim();
                // The platform is recovered from the suffix that buildPlatformUserId added,
                // compared in lower case. For example, "12345QQ" becomes "12345qq", which ends
                // with "qq" and so starts QQ authorization.
                if(StringUtil.toLowerCase(userId).endsWith("qq")){
                    authorizeWithPlatform(SHARE_MEDIA.QQ);
                }else if(StringUtil.toLowerCase(userId).endsWith("sina")){
                    authorizeWithPlatform(SHARE_MEDIA.SINA);
                }else if(StringUtil.toLowerCase(userId).endsWith("weixin")){
                    authorizeWithPlatform(SHARE_MEDIA.WEIXIN);
                }else{ // 当前是手机账号登录
                    // A returning phone-account user gets the number prefilled for the SMS step.
                    // Without a number, the id goes into the panel's user-name field and the panel
                    // opens.
                    if(StringUtil.isNotEmpty(oldUser.getTel())){
                        accountInput.setText(oldUser.getTel());
                    }else{
                        popupUserNameInput.setText(userId);
                        readerButton.performClick();
                    }
                }
            }
        }

    }

    /**
     * Hands the result to the SSO handler registered for this request code, which lets native
     * platform authorization finish. Then it checks for the separate account result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据requestCode获取相应的SsoHandler
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if(RESULT_OK==resultCode&& REQUEST_CODE_AUTHORIZE==requestCode){
            // The returned uid is also shown in the phone-number field before the password login
            // starts.
            String uid=data.getStringExtra("uid");
            String pwd=data.getStringExtra("pwd");
            accountInput.setText(uid);
            loginWithAccount(uid,pwd);
        }
    }

    /**
     * Password login started from the panel. It stops with a toast if the name or password is
     * empty; otherwise it runs UserLoginTask with a progress dialog. A PasswordInvalidException
     * gets a bad-credentials message, and any other failure gets a network message.
     */
    private void loginWithAccount(String name,String pwd){
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }

        new UserLoginTask(this, name, pwd) {

            @Override
            protected void onSuccess(User user) throws Exception {
                onLoginResult(user);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("登录中...");
            }

            @Override
            protected void onLoginResult(User user) throws Exception {
                // The super call comes first so the task's own handling of the user finishes
                // before onLoginSuccess closes the screen.
                super.onLoginResult(user);
                onLoginSuccess(user);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof PasswordInvalidException) {
                    showErrorMessage("用户或密码错误");
                } else {
                    showErrorMessage("登录失败,请检查网络是否畅通或稍后再试！");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs on success and on failure alike, so the progress dialog never outlives the
                // task.
                dismissProgress();
            }
        }.execute();
    }

    /**
     * Used for credentials delivered by an event. It has no empty checks, since executeEvent
     * already rejects blank values. Only a JsonSyntaxException gets a custom message; other errors
     * go to the task's default handling.
     */
    private void loginWithSavedAccount(String name,String pwd){
        new UserLoginTask(this, name, pwd) {

            @Override
            protected void onSuccess(User user) throws Exception {
                onLoginResult(user);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("登录中...");
            }

            @Override
            protected void onLoginResult(User user) throws Exception {
                super.onLoginResult(user);
                onLoginSuccess(user);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof JsonSyntaxException) {
                    showErrorMessage("用户名或密码出错");
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                dismissProgress();
            }
        }.execute();
    }

    /**
     * 验证手机号码是否合理
     *
     * @param num
     * @return
     */
    public static boolean isMobileNumber(String num) {
        // Accepts exactly 11 digits: '1', then 3, 5 or 8, then any digit, then eight digits. For
        // example, 13812345678 matches but 17012345678 does not.
        String telRegex = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
        return Pattern.compile(telRegex, Pattern.CASE_INSENSITIVE).matcher(num).matches();
    }

    /**
     * Routes every click on this screen. Back closes the account panel if it is open, then leaves.
     * The panel button logs in, forgot-password and the country selector open their screens,
     * next-step sends an SMS code, and the three platform buttons start authorization.
     */
    @Override
    public void onClick(View v) {
        if(v==backIcon){
            if(readerLoginLayout.getVisibility()==View.VISIBLE){
                readerButton.setEnabled(true);
                // The panel becomes GONE only when the slide-out ends, through
                // hideAnimationListener.
                AnimationUtil.slideOut(readerLoginLayout,readerLoginLayout.getHeight(),hideAnimationListener);
            }else{
                if(ACTION_HISTORY_LOGIN_KEY.equals(getIntent().getAction())){
                    startActivity(MainActivity.createIntent(this));
                    finish();
                }else{
                    finish();
                }
            }
        }else if(v==readerButton){
            // Disabled so a second tap cannot restart the slide-in while the panel is up. Both
            // back paths turn it on again.
            readerButton.setEnabled(false);
            readerLoginLayout.setVisibility(View.VISIBLE);
            // Slides the panel in over the visible window height less 50dp, converted to pixels.
            AnimationUtil.slideIn(readerLoginLayout,windowHeight- ScreenUtil.dip2px(this,50.0F),null);
        }else if(v==popupOkButton){
            loginWithAccount(popupUserNameInput.getText().toString(),popupPasswordInput.getText().toString());
        }else if(v==forgotPasswordView){
            //打开手机号码输入画面
            startActivity(InputPhoneNumberAcitivity.createIntent(this, 2));
        }else if (v == this.chooseCountryView) {
            countryPopup.show();
        } else if(v==nextStepButton){
            // The phone number is checked only for country code 86: it must be present and exactly
            // 11 characters. Other codes pass any value, and an empty country code sends nothing.
            String tel = accountInput.getText().toString().trim();
            if(!StringUtil.isEmpty(countryCode)){
                //对中国地区添加额外的手机号码校验
                if ("86".equals(countryCode)) {
                    if (TextUtils.isEmpty(tel)) {
                        ToastUtil.show(this, "请输入手机号");
                        return;
                    }
                    if (tel.length() != 11) {
                        ToastUtil.show(this, "请输入正确的手机号");
                        return;
                    }
                }
                //发送验证码
                checkAndSendCode(tel, countryCode);
            }
        }else{
           // Any click not handled above lands here. Views that are not a platform button leave
           // platform null and do nothing.
           SHARE_MEDIA platform=null;
           if(v==qqButton){
               platform=SHARE_MEDIA.QQ;
           }else if(v==wechatButton){
               platform=SHARE_MEDIA.WEIXIN;
           }else if(v==sinaButton){
               platform=SHARE_MEDIA.SINA;
           }
            if(platform!=null){
                authorizeWithPlatform(platform);
            }
        }
    }

    /**
     * Decides whether cached authorization can be reused. Sina and WeChat use the token-expiry
     * check; QQ compares its stored expires-in value. Only Sina with a cached uid takes the
     * shortcut straight to loading the profile. In every other case the code falls through to a
     * new OAuth flow, and any exception from starting it is printed and ignored.
     */
    private void authorizeWithPlatform(SHARE_MEDIA platform){

        boolean needReAuthorize = true;
        //检查授权结果
        if(OauthHelper.isAuthenticated(this,platform)){
            if(platform==SHARE_MEDIA.SINA||platform==SHARE_MEDIA.WEIXIN){ // 微信和新浪与QQ的过期检查方式不同
                if(OauthHelper.isAuthenticatedAndTokenNotExpired(this,platform)){
                    needReAuthorize = false;
                }
            }else{
                needReAuthorize = OauthHelper.isQQAuthExpired(OauthHelper.getTokenExpiresIn(this,platform)+"");
            }

            if(!needReAuthorize){
                String uid=OauthHelper.getUsid(this,platform);
                LogUtil.i(TAG,"from cache,userId="+uid);
                if(StringUtil.isNotEmpty(uid) && platform==SHARE_MEDIA.SINA){

                    //授权数据还有效切授权用户Id不为空直接登录
                    loadPlatformInfo(this,platform,uid);

                    return; // 注意，这里直接打断,其他的逻辑不需要再做。
                }
            }
        }


        try {
            startOauthVerify(platform);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 授权验证流程
     * @param platform
     * @throws Exception
     */
    private void startOauthVerify(final SHARE_MEDIA platform)throws Exception{

        // Recreates the social service if it is missing. It clears the QZone, QQ and Sina SSO
        // handlers before each authorization, so old callbacks are not reused. A completed
        // authorization passes the returned uid to loadPlatformInfo, and the other callbacks only
        // show toasts.
        if(socialService==null){
            socialService = ShareUtil.getSocialService(this);
        }

        //清理授权回调
        socialService.getConfig().removeSsoHandler(SHARE_MEDIA.QZONE);
        socialService.getConfig().removeSsoHandler(SHARE_MEDIA.QQ);
        socialService.getConfig().removeSsoHandler(SHARE_MEDIA.SINA);


        //授权
        socialService.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                //授权完成后拉取用户信息
                Toast.makeText(getApplicationContext(), "授权完成,uid=" + uid, Toast.LENGTH_SHORT).show();
                loadPlatformInfo(LoginActivity.this, platform, uid);

            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                //授权错误
                Toast.makeText(getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                //授权取消
                Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                //授权开始
                Toast.makeText(getApplicationContext(), "授权开始", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Turns a loaded platform profile into a server login. It works out a user id, adds the
     * platform suffix, and derives the password from the result. Then it picks the display name
     * and avatar and runs UserOtherPlatformLoginTask.
     */
    private class LoadPlatformInfoListener implements SocializeListeners.UMDataListener{

        String userId;
        final SHARE_MEDIA platform;

        public LoadPlatformInfoListener(SHARE_MEDIA platform,String userId){
            this.platform=platform;
            this.userId=userId;
        }
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            // A profile is used only when info is present and status is 200. Anything else goes to
            // the branch at the bottom.
            if (info != null && status == 200) {
                boolean isQQLogin = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE;
                if (StringUtil.isEmpty(userId)) {
                    // With no uid from authorization, QQ takes the id from the avatar URL in
                    // figureurl_qq_2. Other platforms use the "uid" entry, or an empty string when
                    // it is absent.
                    if (isQQLogin) {
                        String figureUrlQQ = null;
                        if (info.get("figureurl_qq_2") != null) {
                            figureUrlQQ = info.get("figureurl_qq_2").toString().trim();
                        }
                        if (figureUrlQQ != null && figureUrlQQ.trim().length() > 0) {
                            userId = extractAvatarId(figureUrlQQ);
                        }
                    } else {
                        userId = info.get("uid") != null ? info.get("uid").toString().trim() : "";
                    }
                }

                // If no id could be found, login stops here with a toast and the dialog is closed.
                if (StringUtil.isEmpty(userId)) {
                    ToastUtil.show(getApplicationContext(), "获取平台信息失败,uid为空");
                    dismissProgress();
                    return;
                }
                //用户Id+平台后缀
                String userName = buildPlatformUserId(platform, userId);
                // The password comes from the suffixed id itself, so the same platform account
                // always yields the same password.
                final String newPwd = normalizeDigits(userName);

                // The display name is taken from "nickname", or from "screen_name" when that is
                // empty.
                String name = (String) info.get("nickname");
                if (StringUtil.isEmpty(name)) {
                    name = (String) info.get("screen_name");
                }

                //头像图片地址
                String iconUrl = (String) info.get("figureurl_qq_2");
                if(StringUtil.isEmpty(iconUrl)){
                    iconUrl = (String) info.get("profile_image_url");
                }
                if (StringUtil.isEmpty(iconUrl)) {
                    iconUrl = (String) info.get("headimgurl");
                }

                new UserOtherPlatformLoginTask(LoginActivity.this, userName, name, iconUrl, newPwd,platform) {
                    @Override
                    protected void onSuccess(User user) throws Exception {
                        onLoginResult(user);

                    }

                    @Override
                    protected void onLoginResult(User user) throws Exception {
                        super.onLoginResult(user);
                        // A null user ends the flow without closing the screen.
                        if (user != null) {
                            setResult(RESULT_OK);
                            onLoginSuccess(user);
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        // A server error shows the submitted name, nickname, register result and
                        // icon URL along with the server's message.
                        if (e instanceof ServerException) {
                            ServerException ex = (ServerException) e;
                            String errMsg = "userName=" + getUserName() +
                                    "\n," +
                                    "nickName=" + getNickName() +
                                    "\n,resisterResult=" + getRegisterResult() +
                                    "\n,iconUrl=" + getIconUrl();
                            errMsg += "\n,errMsg=" + ex.getErrorMessage();
                            showErrorMessage(errMsg);
                        } else {
                            super.onException(e);
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        // Closes the dialog that loadPlatformInfo opened, whether the task
                        // succeeded or failed.
                        dismissProgress();
                    }
                }.execute();
            } else {
                // On status 5014 authorization starts again instead of showing an error.
                if(status==5014){ //授权过期
                    try {
                        startOauthVerify(platform);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.show(getApplicationContext(), "获取平台信息失败,status=" + status);
                }
                dismissProgress();
            }
        }
    }

    /**
     * Shows the login progress dialog, unless the activity is finishing, and requests the profile.
     * The userId may be null here; the listener then resolves it from the profile.
     */
    private void loadPlatformInfo(Context context,final SHARE_MEDIA platform,String userId){
        if (!isFinishing()) {
            showProgress("登录中...");
        }
        socialService.getPlatformInfo(context, platform, new LoadPlatformInfoListener(platform,userId));
    }


    /**
     * Returns the first run of 30 to 33 letters, digits or '|' that sits between two slashes, with
     * the slashes removed. It returns null when there is no such run. For example, a URL
     * containing "/ABCDEF0123456789ABCDEF0123456789/100" gives the 32-character text between the
     * slashes.
     */
    private static String extractAvatarId(String url) {
        String reg = "(/[A-Z|a-z|0-9]{30,33}/)";
        String match = null;
        String iconId = null;
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(url);
        while (matcher.find()) {
            match = matcher.group();
            if (StringUtil.isNotEmpty(match)) {
                break;
            }
        }
        if (match != null) {
            char[] matchChars = match.toCharArray();
            iconId = new String(matchChars, 1, (matchChars.length - 2));
        }

        return iconId;
    }

    /**
     * Adds a platform suffix so ids from different platforms cannot collide. "12345" becomes
     * "12345sina", "12345QQ" for QQ or QZone, "12345weixin", or "12345db". Other platforms leave
     * the id unchanged.
     */
    private String buildPlatformUserId(SHARE_MEDIA platform,String userId){
        String platformUserId = userId;
        if (platform == SHARE_MEDIA.DOUBAN) {
            platformUserId += "db";
        } else if (platform == SHARE_MEDIA.SINA) {
            platformUserId += "sina";
        } else if (platform == SHARE_MEDIA.QQ || SHARE_MEDIA.QZONE == platform) {
            platformUserId += "QQ";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            platformUserId += "weixin";
        }
        return platformUserId;
    }


    /**
     * 通过替换原始字符串里的部分字符生成密码
     * @param source
     * @return
     */
    private String normalizeDigits(String source){
        // Lowercases the input, then maps 9 to 0 and a, b, c and d to 1, 2, 3 and 4. Since the
        // letters are replaced with digits other than 9, the replacements do not feed into each
        // other. For example, "12ab9QQ" becomes "12ab9qq", then "12ab0qq", then "12120qq".
        source = source.toLowerCase(); //先转小写
        //替换部分字符
        source = source.replaceAll("9", "0");
        source = source.replaceAll("a", "1");
        source = source.replaceAll("b", "2");
        source = source.replaceAll("c", "3");
        source = source.replaceAll("d", "4");
        return source;
    }

    private View createProgressView(){
        return LayoutInflater.from(this).
                inflate(R.layout.layout_progress_bar,null);
    }

    /**
     * Closes any current dialog first, so the field always holds the only one. After show(), it
     * replaces the dialog's content with the inflated progress layout and puts msg on its text
     * view.
     */
    private AlertDialog showProgress(String msg) {
        if (progressDialog != null){
            dismissProgress();
        }
        progressDialog = LightProgressDialog.create(this,msg);
        progressDialog.show();
        View progressView=createProgressView();
        TextView tv= (TextView) progressView.findViewById(R.id.layout_progress_bar_tv_loading);
        tv.setText(msg);

        progressDialog.setContentView(progressView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        return progressDialog;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    /**
     * Common end point for every login path. It stores the id and the value from getLgaxy, records
     * a "login_in" analytics event, then returns a new account or confirms credentials, depending
     * on confirmCredentials.
     */
    private void onLoginSuccess(User user) {
        userName = user.getUserID();
        password = user.getLgaxy();
        MobclickAgent.onEvent(this.getApplicationContext(), "login_in");
        if (!confirmCredentials) {
            finishWithAccount(userName, password);
        } else {
            finishWithResult(true);
        }
    }

    /**
     * Returns the account name and type to the AccountManager caller, and adds the password as the
     * auth token only when the requested token type is the account type. A returning user is sent
     * on to MainActivity before the screen closes.
     */
    private void finishWithAccount(String accountName, String accountPassword) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        if (getAccountType().equals(authTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, accountPassword);
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        if(ACTION_HISTORY_LOGIN_KEY.equals(getIntent().getAction())){
            startActivity(MainActivity.createIntent(this));
        }

        //登录成功，关闭登录界面
        finish();
    }

    private void finishWithResult(boolean result) {
        // In confirm mode, the password is written to the existing account of this type before the
        // boolean result is returned.
        Account mAccount = new Account(userName, getAccountType());
        accountManager.setPassword(mAccount, password);
        final Intent intent = new Intent();
        intent.putExtra("booleanResult", result);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        //登录成功，关闭登录界面
        finish();
    }

    //账户类型为应用包名
    public static String getAccountType() {
        // The account type is the application's package name, so any token type checked against it
        // must also be that name.
        return SupperApplication.getAppContext().getPackageName();
    }

    /**
     * Analytics tracking starts in onResume and stops in onPause; both calls are needed to measure
     * time on this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
     * Back first closes an open account panel, and only for the first press, not a repeat. For a
     * returning user, back goes to MainActivity instead of just closing. Other keys behave as
     * usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && readerLoginLayout.getVisibility() == View.VISIBLE) {
            readerButton.setEnabled(true);
            AnimationUtil.slideOut(readerLoginLayout,readerLoginLayout.getHeight(),hideAnimationListener);
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK && ACTION_HISTORY_LOGIN_KEY.equals(getIntent().getAction())){
            startActivity(MainActivity.createIntent(this));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters from the application and closes the country popup. It also removes all SMS SDK
     * handlers so no SendCallbackListener fires after destruction. Any exception during cleanup is
     * swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            app.unRegisterTtListener(this);
            //关闭相关的view
            if(countryPopup!=null){
                countryPopup.dismiss();
            }
            //关闭SDK回调监听服务
            SMSSDK.unregisterAllEventHandler();
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only to EVENT_ACCOUNT_LOGIN. It logs in with the uid and pwd extras only when both
     * are non-blank after trimming.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        if (event.getWhat() == SettingService.EVENT_ACCOUNT_LOGIN) {
            try {
                String uid = (String) event.getExtra().get("uid");
                String pwd = (String) event.getExtra().get("pwd");
                if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                  loginWithSavedAccount(uid,pwd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Events with no sender get this class's Location before going to the application.
     */
    @Override
    public final void sendEvent(BaseEvent event) {
        if (event.getFrom() == null) {
            event.setFrom(getLocation());
        }
        app.sendEvent(event);
    }

    @Override
    public final void sendMessage(Message message) {
        BaseMessage baseMessage = new BaseMessage(location, message);
        app.sendMessage(baseMessage);
    }

    /**
     * Builds a pooled Message with only what set and sends it tagged with this activity's
     * location.
     */
    @Override
    public final void sendEmptyMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        BaseMessage baseMessage = new BaseMessage(location, message);
        app.sendMessage(baseMessage);
    }

    @Override
    public final void sendMessageDelayed(Message message, long delayMillis) {
        BaseMessage baseMessage = new BaseMessage(location, message);
        app.sendMessageDelayed(baseMessage, delayMillis);
    }

    @Override
    public final void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message message = Message.obtain();
        message.what = what;
        BaseMessage baseMessage = new BaseMessage(location, message);
        app.sendMessageDelayed(baseMessage, delayMillis);
    }

    /**
     * Creates a new Location for each call, named after LoginActivity.
     */
    public static Location getLocation() {
        return new Location(LoginActivity.class.getName());
    }

    /**
     * 初始化发送验证码界面的两个控件
     */
    private void initCountrySelector() {
        //获取菜单view
        final View anchorView = findViewById(R.id.act_login_action_bar);
        //初始化国家选择控件
        chooseCountryView = (TextView) this.findViewById(R.id.act_login_choose_country);
        // Clicks open the country popup from onClick. Picking an item updates the countryCode
        // field, which the next-step check and checkAndSendCode read.
        chooseCountryView.setOnClickListener(this);
        //初始化国家选择popupWindow
        countryPopup = PopupWindowHelper.create(this, anchorView);
        countryPopup.setOnItemSelectedCallBack((new PopupWindowHelper.OnItemSelectedCallBack() {
            @Override
            public void onItemSelected(String selectedCountryCode) {
                countryCode = selectedCountryCode;
                chooseCountryView.setText("+" + selectedCountryCode);
            }
        }));
    }


    /**
     * Decodes the "phone#code" payload from SendCallbackListener. The request counts as successful
     * only when the event was a get-verification-code request and the result was complete.
     */
    @Override
    public void executeMessage(Message msg) {
        if (msg.what == MSG_VERIFICATION_CODE_RESULT) {
            String data = (String) msg.obj;
            String phoneNumber = data.split("#")[0];
            String countryCode = data.split("#")[1];
            onVerificationCodeResult(msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE && msg.arg2 == SMSSDK.RESULT_COMPLETE, phoneNumber, countryCode);
        }
    }

    /**
     * Keeps only one SDK handler registered, so replies carry this request's number and code. The
     * next-step button stays disabled until onVerificationCodeResult turns it on again.
     */
    private void sendVerificationCode(String countryCode, String tel) {
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(new SendCallbackListener(tel, countryCode));
        this.showProgress("正在获取验证码");
        nextStepButton.setEnabled(false);
        SMSSDK.getVerificationCode(countryCode, tel);
    }


    /**
     * Asks the server for the code instead of the SMS SDK. The success flag, the task's phone
     * number and the current countryCode field are passed to onVerificationCodeResult. On this
     * path that field is "86", because checkAndSendCode only comes here for code 86.
     */
    private void requestBindVerificationCode(String cellPhone) {
        final String sessionId = SupperActivity.getSessionId(LoginActivity.this);

        new BindTelVerificationCodeTask(this, cellPhone, sessionId) {
            @Override
            protected void onSuccess(Boolean sent) throws Exception {
                handleResult(sent);

            }

            @Override
            protected void onPreExecute() throws Exception {
                LoginActivity.this.showProgress("正在获取验证码");
                nextStepButton.setEnabled(false);
            }

            protected void handleResult(Boolean sent) throws Exception {
                onVerificationCodeResult(sent, getTel(), countryCode);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                LoginActivity.this.dismissProgress();
                nextStepButton.setEnabled(true);
            }
        }.execute();
    }


    /**
     * Uses the SMS SDK for any non-86 code, or when the SDK is enabled in settings. Otherwise a
     * code-86 number goes through the server task.
     */
    private void checkAndSendCode(String tel, String cCode) {
        //启用短信SDK或者是国际用户
        if (ShareRefrenceUtil.isSmsSdkEnabled() || !"86".equals(cCode)) {
            sendVerificationCode(cCode, tel);
            return;
        }
        //否则通过服务器获取验证码
        requestBindVerificationCode(tel);
    }


    /**
     * Shared end of both code paths. It always closes the dialog and re-enables next-step, then
     * shows a failure toast, or opens the code-entry screen in mode 1 when a country code is
     * present.
     */
    private void onVerificationCodeResult(boolean isSuccess, String cellPhone, String countryCode) {
        this.dismissProgress();
        nextStepButton.setEnabled(true);
        if (!isSuccess) {
            ToastUtil.show(this, "获取验证码失败");
            return;
        }
        if (StringUtil.isEmpty(countryCode)) {
            return;
        }
        //打开验证码画面
        startActivity(InputVerificationCodeActivity.createIntent(this, countryCode, cellPhone, 1));
    }

    /**
     * Reads the visible display frame after focus changes, so windowHeight matches the real usable
     * height, for example with the keyboard or system bars showing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        windowHeight = outRect.height();
    }

    /**
     * Defaults to China's code until the user picks another country in the popup.
     */
    private String countryCode = "86";

    /**
     * Used by both slide-out paths. The panel is hidden only after the animation has run.
     */
    Animator.AnimatorListener hideAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(readerLoginLayout.getVisibility()==View.VISIBLE){
                readerLoginLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

}
