/*
 * An install-an-app task in the task center: app id, name, description, coin reward, app link and
 * icon link. All fields are read-only here and stay null or 0 unless filled by reflection.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 任务中心的安装应用任务
 */
public class InstallAppItem implements AdapterEntity
{
    private String app_id;
    private String app_name;
    private String app_desc;
    private int app_gold;
    private String app_href;
    private String app_icon_href;

    public String getApp_id() { return app_id; }

    public String getApp_name() { return app_name; }

    public String getApp_desc() { return app_desc; }

    public int getApp_gold() { return app_gold; }

    public String getApp_href() { return app_href; }

    public String getApp_icon_href() { return app_icon_href; }
}
