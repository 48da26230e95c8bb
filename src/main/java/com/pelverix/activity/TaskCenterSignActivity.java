/*
 * Daily sign-in screen. The gold amount comes from the "goldNum" extra (0 when absent); it is
 * shown and sent with UserAddGoldTask under ProductId.sign. On success it saves a recharge record
 * through the injected dao, starts SyncUserGoldNumTask for the account and disables the button. A
 * UserRepeatGetBindTelGoldException also disables the button, since the server has refused a
 * repeat sign-in.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.UserAddGoldTask;

import roboguice.inject.InjectView;

/**
 * 每日签到: 每天可领一次签到金币 (服务器拒绝同一天的第二次签到)
 */
public class TaskCenterSignActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_tc_sign_gold)
    TextView goldView;

    @InjectView(R.id.act_tc_sign_btn)
    TextView signButton;

    @Inject
    RechargeRecordDao rechargeRecordDao;

    /**
     * The same value is shown in the text, sent in the request, shown in the toast and saved in
     * the record.
     */
    private int goldNum;

    public static Intent newIntent(Context context, int goldNum) {
        Intent intent = new Intent(context, TaskCenterSignActivity.class);
        intent.putExtra("goldNum", goldNum);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tc_sign;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("每日签到");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goldNum = getIntent().getIntExtra("goldNum", 0);
        goldView.setText("每天签到可领取" + goldNum + "金币");
        signButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new UserAddGoldTask(this, goldNum, UserAddGoldTask.ProductId.sign) {
            @Override
            protected void onSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                ToastUtil.show(getContext(), "签到成功,金币+" + goldNum);
                // Saved only after the server accepts the sign-in, with the same amount and
                // account name as the request.
                UserAddGoldTask.saveRechargeRecord(UserAddGoldTask.ProductId.sign, goldNum, getAccountName(), rechargeRecordDao);
                // The balance sync runs on its own and is not awaited; the button is disabled
                // right after it starts.
                new SyncUserGoldNumTask(getContext(), getAccountName()).execute();
                showSigned();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Any other exception leaves the button enabled so the user can try again;
                // super.onException handles those as well.
                if (e instanceof UserRepeatGetBindTelGoldException) {
                    showSigned();
                }
            }
        }.execute();
    }

    /**
     * The disabled state lives only in this view; a new instance of the screen starts enabled
     * until the server answers again.
     */
    private void showSigned() {
        signButton.setText("今日已签到");
        signButton.setEnabled(false);
    }
}
