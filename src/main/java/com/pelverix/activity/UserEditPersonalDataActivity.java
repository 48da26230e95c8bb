/*
 * Lets the user edit nickname, gender, signature and avatar, and uploads the result. onCreate
 * wires the click listeners and fills the fields from the cached user via loadProfile, which also
 * starts an async avatar load into iconBitmap. An avatar change runs through onActivityResult: a
 * camera shot or a gallery pick is cropped into photoPath, then decoded into pickedBitmap. The
 * save action calls submitProfile, which sends the fields, plus the cropped file when pickedBitmap
 * is set, and finishes the screen on success. Phone-bound events update the phone row, and
 * onDestroy recycles both bitmaps.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.UpdateUserDataTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户中心中编辑个人资料界面
 */
public class UserEditPersonalDataActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_edit_personal_user_icon)
    CircleImageView userIcon;

    @InjectView(R.id.act_edit_personal_nickname)
    EditText nickname;

    @InjectView(R.id.act_edit_personal_signature)
    EditText signature;

    @InjectView(R.id.act_tv_personal_sex)
    TextView sex;

    @InjectView(R.id.act_tv_personal_tel)
    TextView tel;

    @InjectView(R.id.act_tc_personal_bind_tel)
    TextView bindTel;


    public static Intent createIntent(Context context) {
        return new Intent(context, UserEditPersonalDataActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_edit_personal_data;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The single "保存" item added here becomes child index 0, which onActionBarClick compares
        // against.
        ActionBarMenu menu = new ActionBarMenu("编辑个人资料");
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView("保存", 16));
        itemView.setClickable(true);
        itemViews.add(itemView);
        menu.setItems(itemViews);
        return menu;
    }

    @Override
    public void onActionBarClick(View menuView) {
        super.onActionBarClick(menuView);
        // The clicked view is matched by identity against item 0, so inserting another item before
        // the save item would change which one submits.
        if (menuView == getActionBarMenu().getChildItemView(0)) {
            submitProfile();
        }
    }

    private void submitProfile(){
        String nicknameText = nickname.getText().toString();
        // With an empty nickname, only a toast is shown and no task is started.
        if(StringUtil.isEmpty(nicknameText)){
            ToastUtil.show(this,"请输入昵称!");
            return;
        }
        File avatarFile=null;
        // The avatar is uploaded only when a crop result was decoded during this session;
        // photoPath then holds that cropped image.
        if(pickedBitmap!=null) {
            avatarFile=new File(photoPath);
        }
        String sexValue=sex.getText().toString();
        // The label maps to a code: "女" becomes "2" and anything else becomes "1". loadProfile
        // shows "女" for an empty or "2" gender, so a user with no gender stored submits "2" unless
        // they change it.
        sexValue=sexValue.equals("女")?"2":"1";
        String signText = signature.getText().toString();

        new UpdateUserDataTask(this,nicknameText,sexValue,signText,avatarFile) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                onProfileUpdated((Boolean)result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserEditPersonalDataActivity.this.showProgressDialog("正在修改...");
            }

            // Runs the task's default onSuccess, then closes the dialog and finishes the screen,
            // whatever the Boolean value.
            protected void onProfileUpdated(Boolean result) throws Exception{
                super.onSuccess(result);
                UserEditPersonalDataActivity.this.closeProgressDialog();
                UserEditPersonalDataActivity.this.finish();
            }
            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // On failure the dialog closes but the screen stays open with the edits intact, so
                // saving can be tried again.
                super.onException(ex);
                UserEditPersonalDataActivity.this.closeProgressDialog();
            }
        }.execute();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three views route to this activity's onClick, which tells them apart by identity.
        userIcon.setOnClickListener(this);
        sex.setOnClickListener(this);
        bindTel.setOnClickListener(this);
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is cleared before the bitmaps are recycled, so it never draws a recycled
        // bitmap.
        userIcon.setImageBitmap(null);
        if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
            pickedBitmap.recycle();
        }
        recycleIconBitmap();
    }

    private void loadProfile(){
        // When no user is cached, every field keeps its layout default.
        User user= ShareRefrenceUtil.getUser();
        if(user!=null){
            this.nickname.setText(user.getTempNickNameBy());
            String userGender=user.getGender();
            // An empty or "2" gender shows "女"; any other value shows "男".
            if(StringUtil.isEmpty(userGender)||"2".equals(userGender)){
                this.sex.setText("女");
            }else {
                this.sex.setText("男");
            }
            String intro=user.getUserIntro();
            // An empty intro only sets a hint, so the field text stays empty and an empty
            // signature is submitted unless the user types one.
            if(StringUtil.isEmpty(intro)){
                this.signature.setHint("暂未设置");
            }else{
                this.signature.setText(intro);
            }
            String userTel=user.getTel();
            // Exactly one of the two phone views is visible: the bind link when no number is
            // stored, the number otherwise.
            if(StringUtil.isEmpty(userTel)){
                this.bindTel.setVisibility(View.VISIBLE);
                this.tel.setVisibility(View.GONE);
            }else{
                this.bindTel.setVisibility(View.GONE);
                this.tel.setVisibility(View.VISIBLE);
                this.tel.setText(userTel);
            }
            String userIconURL=user.getUserIconURL();
            // A null or blank URL is passed through unchanged (for example "  " stays "  "); any
            // other value is expanded by HttpService.getImageUrl.
            String userIconURLFull=(userIconURL==null||userIconURL.trim().length()<=0)?userIconURL:HttpService.getImageUrl(userIconURL);
            loadUserIcon(user,userIconURLFull);

        }
    }




    /**
     * These codes tell onActivityResult which step of the camera, gallery and crop chain returned.
     */
    private static final int REQUEST_CAMERA = 1111;
    private static final int REQUEST_GALLERY = 1112;
    private static final int REQUEST_CROP = 1113;
    /**
     * The same file is the camera output, the crop source for camera shots and the crop output, so
     * each crop overwrites it in place.
     */
    private String photoPath = Environment.getExternalStorageDirectory() + "/outputUri.jpg";
    /**
     * Set only after a successful crop; a non-null value tells submitProfile to attach photoPath.
     */
    Bitmap pickedBitmap = null;

    @Override
    public void onClick(View v) {
        if (v == userIcon) {
            KeyBoardManager.getInstance(this).hideSoftInputFromWindow(signature.getWindowToken()); //点击头像时隐藏软键盘
            showIconPopup();
        } else if (v.getId() == R.id.popup_user_icon_photo) {           //拍照
            Intent intent = IntentUtil.createPhotoTakeIntent(photoPath);
            // The camera writes to photoPath; its RESULT_OK then starts the crop step.
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (v.getId() == R.id.popup_user_icon_local) {           //本地图库获取
            Intent intent = IntentUtil.createPhotoPickerIntent();
            startActivityForResult(intent, REQUEST_GALLERY);
        }else if(v==sex){
           KeyBoardManager.getInstance(this).hideSoftInputFromWindow(signature.getWindowToken());
           showGenderDialog(this);
        }else if(v==bindTel){
            User user=ShareRefrenceUtil.getUser();
            // Without a cached user the tap does nothing.
            if(user==null) return;
            checkBindTel(user);
        }
    }

    /**
     * Runs CheckLoginTask with false. Only when it succeeds and the user still has no phone number
     * does it open the bind dialog; the bound number comes back later through executeEvent.
     */
    private void checkBindTel(final User user){
        new CheckLoginTask(this,false){
            @Override
            protected void onSuccess(Void result) throws Exception {
                onCheckPassed(result);
            }

            protected void onCheckPassed(Void result) throws Exception{
                if(user!=null&&StringUtil.isEmpty(user.getTel())){
                    Intent intent=BindTelDialogThemeActivity.createIntent(SupperApplication.getAppContext(),null);
                    UserEditPersonalDataActivity.this.startActivityForAnimation(intent,R.anim.slide_bottom_to_top_enter_2,0);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed steps are ignored and leave pickedBitmap unchanged.
        if (resultCode != RESULT_OK) return;
        // The crop step is always last in the chain: it dismisses the avatar popup and decodes
        // photoPath into the bitmap that submitProfile uploads.
        if (requestCode == REQUEST_CROP) {
            dismissPopupWindow();
            pickedBitmap = BitmapFactory.decodeFile(photoPath);
            userIcon.setImageBitmap(pickedBitmap);
        } else if (requestCode == REQUEST_CAMERA) {
            // The crop reads and writes photoPath, asking for a 65dp square converted to pixels.
            Intent i = IntentUtil.createPhotoCropIntent(photoPath, photoPath, ScreenUtil.dip2px(this, 65), ScreenUtil.dip2px(this, 65));
            startActivityForResult(i, REQUEST_CROP);
        } else if (requestCode == REQUEST_GALLERY) {
            cropPickedImage(data);
        }
    }

    /**
     * 收到绑定手机号事件后更新手机号显示
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only EVENT_TEL_BOUND is handled here. The number is read on the calling thread, and the
        // view changes are posted through postRunOnUi.
        if(event.getWhat()== SettingService.EVENT_TEL_BOUND){
            String tel=event.getData().toString();
           postRunOnUi(new UITask(this,tel) {
               @Override
               public void run() {
                   String tel= getData().toString();
                   // An empty number brings back the bind link; otherwise a reward toast is shown
                   // and the number replaces the link.
                   if(StringUtil.isEmpty(tel)){
                       bindTel.setVisibility(View.VISIBLE);
                       UserEditPersonalDataActivity.this.tel.setVisibility(View.GONE);
                   }else {
                       ToastUtil.show(getContext(), "请到任务中心领取绑定奖励!");
                       bindTel.setVisibility(View.GONE);
                       UserEditPersonalDataActivity.this.tel.setVisibility(View.VISIBLE);
                       UserEditPersonalDataActivity.this.tel.setText(tel);
                   }
               }
           });
        }
    }

    private void cropPickedImage(Intent data) {
        // Without a content Uri, a toast is shown and no crop starts.
        if (data.getData() == null) {
            ToastUtil.show(this, "获取资源图片路径失败!");
            return;
        }
        // The crop reads the picked image's local path and writes to photoPath, so the
        // REQUEST_CROP branch decodes the same file for both sources.
        Intent i = IntentUtil.createPhotoCropIntent(ImageUtil.getLocalPathFromUri(data.getData(), this), photoPath, ScreenUtil.dip2px(this, 65), ScreenUtil.dip2px(this, 65));
        startActivityForResult(i, REQUEST_CROP);
    }

    private void showIconPopup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_edit_user_icon, null);
        layout.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
        layout.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);
        // Any earlier popup is dismissed first, so only one is shown at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // A full-screen, focusable window, so the back key reaches the popup.
        popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // PopupWindow needs a non-null background drawable before outside touches and back can
        // dismiss it; an empty BitmapDrawable meets that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Taps anywhere on the layout other than the two buttons close the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    private void showGenderDialog(Context context){
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_user_update_gender, null);
        final AlertDialog dialog=new AlertDialog.Builder(context).create();
        // A second inflation of the same layout goes to setView. The copy set as window content
        // after show() is the one displayed, and the listeners below attach to it.
        dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.dialog_user_update_gender,null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layout);
        layout.findViewById(R.id.dialog_user_update_gender_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label changes; submitProfile converts it to a code on save.
                sex.setText("男");
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_user_update_gender_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex.setText("女");
                dialog.dismiss();
            }
        });
    }

    /**
     * Stops a second load from starting while one is running: set in onPreExecute and cleared in
     * onFinally, whether the load succeeds or fails.
     */
    private boolean isLoadingIcon=false;
    /**
     * Holds the loaded avatar so it can be recycled when a newer one replaces it or the screen is
     * destroyed.
     */
    private volatile Bitmap iconBitmap;

    private void loadUserIcon(User user, String iconUrl){
        if(isLoadingIcon) return;
        final String iconPath= PathUtil.getUserAvatarPath(user);
        new ImageLoadTask(this,iconUrl,iconPath){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                isLoadingIcon=true;
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                // The new bitmap is shown before the old one is recycled, so the view never holds
                // a recycled bitmap.
                userIcon.setImageBitmap(bitmap);
                recycleIconBitmap();
                iconBitmap=bitmap;
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // On failure the default icon is shown and any previous bitmap is released.
                userIcon.setImageBitmap(null);
                userIcon.setImageResource(R.drawable.ic_user_default);
                recycleIconBitmap();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                isLoadingIcon=false;
            }
        }.execute();
    }

    /**
     * Repeat calls do nothing after the first, because of the null and isRecycled checks.
     */
    private void recycleIconBitmap(){
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        iconBitmap=null;
    }

}
