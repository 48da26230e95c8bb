/*
 * Collects a title and description for a new book list, checks their trimmed lengths, and passes
 * them to SpecialBookIssueActivity, which is started for a result. When that step returns
 * RESULT_OK, this screen forwards the same result code and data to its own caller and closes. Both
 * the back key and the go-back action open a discard confirmation dialog instead of leaving at
 * once. Destroying this screen also clears SpecialBookIssueActivity's class-level state, so that
 * state lasts only as long as this creation flow.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 创建自定义书单页
 */
public class SpecialBookCreateActivity extends SupperActivity {

    @InjectView(R.id.act_special_create_name)
    EditText nameEdit;

    @InjectView(R.id.act_special_create_desc)
    EditText descEdit;

    /**
     * Refers to the discard dialog while it is showing; both button handlers dismiss it through
     * this reference and then set it to null, so each later showDiscardDialog call builds a new
     * dialog.
     */
    AlertDialog confirmDialog=null;

    public static Intent newIntent(Context context) {
        return new Intent(context, SpecialBookCreateActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_create;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu.ItemView itemView=new ActionBarMenu.ItemView(createActionBarTextView("下一步", 16));
        itemView.setClickable(true);
        List<ActionBarMenu.ItemView> itemViewList=new ArrayList<>();
        itemViewList.add(itemView);
        ActionBarMenu actionBarMenu=new ActionBarMenu("创建书单");
        actionBarMenu.setItems(itemViewList);
        return actionBarMenu;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the issue step's shared state even if the user never reached that step.
        SpecialBookIssueActivity.clearState();
    }

    @Override
    protected void onGoBack() {
        showDiscardDialog();
    }

    @Override
    public void onActionBarClick(View view) {
        String specialName=nameEdit.getEditableText().toString().trim();
        String specialDesc=descEdit.getEditableText().toString().trim();
        // Both values are trimmed first, so surrounding spaces do not count: a title of "  abcd  "
        // becomes 4 characters and gets the too-short message, while a blank title gets the
        // please-fill-in message.
        if(StringUtil.isEmpty(specialName)||specialName.length()<5){
            String toastMsg= StringUtil.isEmpty(specialName)?"请填写书单标题":"标题不能少于5个字符";
            ToastUtil.show(this, toastMsg);
            return;
        }
        // The description follows the same rule with a minimum of 10 characters; it is checked
        // only after the title passes.
        if(StringUtil.isEmpty(specialDesc)||specialDesc.length()<10){
            String toastMsg= StringUtil.isEmpty(specialDesc)?"请填写书单简介":"简介不能少于10个字符";
            ToastUtil.show(this, toastMsg);
            return;
        }
        // Records an analytics event with value 1 when both fields pass validation and the user
        // moves on to the next step.
        MobclickAgent.onEventValue(this, "SPECIAL_BOOK_CREATE_STEP_MIDDLE", new HashMap<>(), 1);
        // onActivityResult does not check request code 3261, so any RESULT_OK that arrives here
        // closes the screen.
        startActivityForResult(SpecialBookIssueActivity.newIntent(this, specialName, specialDesc), 3261);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the user on this screen with the entered text still in
        // place.
        if(resultCode==Activity.RESULT_OK){
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        // Only the first back-key event opens the dialog, and returning true stops the default
        // finish. Held-key repeats and all other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            showDiscardDialog();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return  handled;
    }

    private void showDiscardDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要放弃发布该书单吗？")
                .setNegativeButton("放弃",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The screen closes only while the dialog reference is still set.
                                if(confirmDialog!=null){
                                    confirmDialog.dismiss();
                                    confirmDialog=null;
                                    finish();
                                }
                            }
                        }).setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(confirmDialog!=null){
                            confirmDialog.dismiss();
                            confirmDialog=null;
                        }
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }


}
