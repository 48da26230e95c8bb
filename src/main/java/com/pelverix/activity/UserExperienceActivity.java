/*
 * Shows the user's avatar and nickname above a grid of reading statistics. onCreate attaches an
 * empty adapter, then starts UserExperienceTask and the avatar display from the cached user. On
 * success four ExperienceItems are appended in a fixed order. onFinally closes the progress dialog
 * and refreshes the grid whether the load succeeded or failed. A cancelled load closes the screen,
 * and the adapter is released in onDestroy.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.UserExperienceAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.HttpService;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceItem;
import com.pelverix.model.User;
import com.pelverix.task.UserExperienceTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;

import roboguice.inject.InjectView;

/**
 * 用户中心中阅历界面
 */
public class UserExperienceActivity extends SupperActivity implements View.OnClickListener{

    @InjectView(R.id.act_experience_grid)
    GridView experienceGrid;

    @InjectView(R.id.act_experience_back)
    ImageView backButton;

    @InjectView(R.id.act_experience_user_icon)
    CircleImageView userIcon;

    @InjectView(R.id.act_experience_user_describe)
    TextView userDescribe;



    public static Intent createIntent(Context context){
        return new Intent(context,UserExperienceActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_experience_layout;
    }


    /**
     * Created in onCreate before the task starts, so the task callbacks always find it set.
     */
    UserExperienceAdapter experienceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        // The adapter must be attached before loadExperienceInfo, whose callbacks add items to it
        // and refresh it.
        experienceAdapter=new UserExperienceAdapter(this);
        experienceGrid.setAdapter(experienceAdapter);

        loadExperienceInfo();
        loadUserIcon();
    }

    private void loadUserIcon(){
        User user=ShareRefrenceUtil.getUser();
        if(user!=null){
            String userIconURL=user.getUserIconURL();
            // A null or blank URL is passed on unchanged; any other value is expanded through
            // HttpService.getImageUrl before display.
            String userIconURLFull=(userIconURL==null||userIconURL.trim().length()<=0)?userIconURL:HttpService.getImageUrl(userIconURL);
            ImageLoaderUtil.displayUserAvatar(userIconURLFull,user,userIcon);
            // Without a cached user, both the avatar and the caption keep their layout defaults.
            userDescribe.setText(user.getNickName());
        }
    }

    @Override
    public void onClick(View v) {
        if(v==backButton){
            finish();
        }
    }

    private void loadExperienceInfo(){
        new UserExperienceTask(this){
            @Override
            protected void onSuccess(Object result) throws Exception {
                onInfoLoaded((ExperienceInfo)result);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserExperienceActivity.this.showProgressDialog("正在加载用户阅历...");
            }

            // Runs the base onSuccess, then appends book count, completed count, read time and
            // days in that order. A null result adds nothing, leaving the grid empty.
            protected void onInfoLoaded(ExperienceInfo expInfo) throws Exception{
                super.onSuccess(expInfo);
                if(expInfo!=null){
                    UserExperienceActivity.this.experienceAdapter.addItem(new ExperienceItem("读过书籍",expInfo.getBookCount(),
                            R.drawable.icon_ex_read, ExperienceItem.ExperienceItem_Type.read),null);
                    UserExperienceActivity.this.experienceAdapter.addItem(new ExperienceItem("读完书籍",expInfo.getCompleteCount(),
                            R.drawable.icon_ex_read_complete, ExperienceItem.ExperienceItem_Type.read_complete),null);
                    UserExperienceActivity.this.experienceAdapter.addItem(new ExperienceItem("阅读时长",expInfo.getReadTime(),
                            R.drawable.icon_ex_read_time, ExperienceItem.ExperienceItem_Type.read_time),null);
                    UserExperienceActivity.this.experienceAdapter.addItem(new ExperienceItem("使用天数",expInfo.getDays(),
                            R.drawable.icon_ex_read_day, ExperienceItem.ExperienceItem_Type.use_day),null);
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // A cancelled operation closes the screen; every other failure goes to the task's
                // default handling.
                if(ex instanceof OperationCanceledException){
                    UserExperienceActivity.this.finish();
                }else {
                    super.onException(ex);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after both success and failure, so the dialog always closes and the grid
                // redraws with whatever was added.
                super.onFinally();
                UserExperienceActivity.this.closeProgressDialog();
                if(UserExperienceActivity.this.experienceAdapter!=null){
                    UserExperienceActivity.this.experienceAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called only when the adapter exists, using the adapter's own method name.
        if(experienceAdapter!=null){
            experienceAdapter.destory();
        }
    }


}
