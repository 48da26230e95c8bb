/*
 * Credits gold to the signed-in account for one reward action through UserService, and offers
 * static helpers that store the reward as a zero-price recharge record and add the amount to a
 * locally stored user. AccountAuthenticatedTask hands the account to doWithAccount. addGold then
 * records the account name, builds the product id and makes the server call inside a class-wide
 * lock. saveRechargeRecord and addGoldToUser are separate static calls that the task itself never
 * makes.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.http.UserService;
import com.pelverix.model.RechargeRecord;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.User;
import com.pelverix.pay.PayForAlipayTask;
import com.pelverix.util.ShareRefrenceUtil;

public class UserAddGoldTask extends AccountAuthenticatedTask<Boolean> {

    /**
     * Amount to credit; zero or a negative value makes addGold return true without contacting the
     * server.
     */
    public int goldNum;

    private ProductId productId;

    /**
     * Set only inside addGold, so getAccountName returns null until the task has run.
     */
    public String accountName;

    @Inject
    UserService userService;

    @Inject
    UserDao userDao3;

    /**
     * Static, so every instance shares it and the check-then-credit sequence for a share reward
     * cannot interleave between two tasks.
     */
    private static Object lock=new Object();

    /**
     * The constant's name is sent as the product id; ca also gets a channel suffix, and
     * saveRechargeRecord maps each constant to its own pay channel.
     */
    public enum ProductId {
        sign, share, bind, ca, pick, download_install
    }

    @Override
    protected Boolean doWithAccount(Account paramAccount) throws Exception {
        return addGold(paramAccount);
    }

    public UserAddGoldTask(Context context,int goldNum,ProductId productId) {
        super(context);
        this.goldNum=goldNum;
        this.productId=productId;
    }

    protected Boolean addGold(Account paramAccount) throws Exception
    {
        this.accountName = paramAccount.name;
        // A non-positive amount counts as success with no request, so callers see true although
        // nothing was credited.
        if(this.goldNum<=0) return true;
        String productIdName=this.productId.name();
        if(this.productId==ProductId.ca)
        {
            // For example, ca on channel c is sent as ca_c.
            productIdName+="_"+SupperApplication.getChannelName();
        }
        synchronized (lock){
            // Refuses a second share reward once the stored share info says today's task is done,
            // by throwing before any server call.
            if(productId==ProductId.share) {
                ShareInfo shareInfo=ShareRefrenceUtil.getShareInfo();
                if(shareInfo!=null&&shareInfo.isFinishedByTask()){
                    throw new Exception("今日分享任务已完成");
                }
            }
            // The timestamp argument is seconds since the epoch as a string.
            boolean isAdd=userService.addUserGold(paramAccount.name, productIdName, (System.currentTimeMillis()/1000)+"",
                    String.valueOf(this.goldNum), "");
            if(isAdd){
                // A failure to mark the share task finished is only printed, so a credit that
                // succeeded on the server still returns true.
                try {
                    if(productId==ProductId.share){
                        ShareRefrenceUtil.setShareTaskFinished();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return isAdd;
        }
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    public String getAccountName() {
        return this.accountName;
    }

    public int getGoldNum() {
        return goldNum;
    }

    /**
     * Chooses the pay channel by product: sign 5, share 6, bind 7, ca 8, download_install 9, pick
     * 10. A null p leaves -1, so no record is written. The record has price 0, notice status 1 and
     * a newly created order id. Exceptions from the DAO are printed and swallowed.
     */
    public static void saveRechargeRecord(final UserAddGoldTask.ProductId p, final int num, final String userId, RechargeRecordDao dao){
        int payChannel=-1;
        int noticeStatus=1;
        if(p==ProductId.sign){
            payChannel=5;
        }
        if(p==ProductId.share){
            payChannel=6;
        }
        if(p==ProductId.bind){
            payChannel=7;
        }
        if(p==ProductId.ca){
            payChannel=8;
            noticeStatus=1;
        }
        if(p==ProductId.download_install){
            payChannel=9;
        }

        if(p==ProductId.pick){
            payChannel=10;
        }

        if(payChannel!=-1) {
            try {
                RechargeRecord rechargeRecord=new RechargeRecord();
                rechargeRecord.setCreateTime(System.currentTimeMillis());
                rechargeRecord.setGoldNum(num);
                rechargeRecord.setNoticeStatus(noticeStatus);
                rechargeRecord.setOrderId(PayForAlipayTask.createOrderId());
                rechargeRecord.setPrice(0F);
                rechargeRecord.setUserId(userId);
                rechargeRecord.setPayChannel(payChannel);
                dao.saveRecord(rechargeRecord);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }




    /**
     * Clamps a negative stored balance to zero before adding, so a balance of -3 plus 5 becomes 5,
     * not 2. Any exception, including the NullPointerException thrown if getUser yields null, is
     * printed and nothing is saved.
     */
    public static void addGoldToUser(UserDao dao,String userId,int goldNum){
        try {
            User user = dao.getUser(userId);
            float currentGold=user.getAndroidGoldNum();
            if(currentGold<0f){
                currentGold=0f;
            }
            user.setAndroidGoldNum(currentGold+goldNum);
            dao.saveUser(user);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
