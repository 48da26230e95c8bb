/*
 * Fills the about screen with the app title and version, the installed app icon and a device ID.
 * Each of the three steps in onCreate has its own try block, so a failure in one still lets the
 * others show.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;

import roboguice.inject.InjectView;

/**
 * 关于界面
 */

public class AboutActivity extends SupperActivity {

    @InjectView(R.id.act_about_app_version_name_and_code)
    TextView versionText;

    @InjectView(R.id.act_about_icon_iv)
    ImageView iconView;

    @InjectView(R.id.act_about_local_machine_id)
    TextView machineIdText;

    /**
     * The intent carries no extras, because the screen reads everything it shows at creation.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }


    @Override
    protected int getContentView() {
        return R.layout.act_about;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String version=SettingService.getVersionName(this);
            // The title is the act_name string, a space, then the version name; for example a name
            // "Reader" and version "5.02" give "Reader 5.02".
            String title=getResources().getString(R.string.act_name)+" "+version;
            versionText.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The icon is loaded from the application info through the package manager, so it
            // matches the installed app's launcher icon.
            Drawable drawable=this.getApplicationInfo().loadIcon(this.getPackageManager());
            iconView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // The device ID is shown after the fixed "本机ID:" prefix.
            machineIdText.setText("本机ID:"+SettingService.getAppDeviceId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
