/*
 * Account as the login history table stores it, and as lists and Serializable payloads carry it.
 * Every field has a getter; only the gold balance also has a setter, so it is the one value that
 * can change on a loaded user. The nickname fallback and the temp-user check are derived from the
 * stored fields.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelverix.enums.UserType;

import java.io.Serializable;

/**
 * 用户账号, 登录历史保存在表 _user
 */
@DatabaseTable(tableName = "_user")
public class User implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private String userID;
    @DatabaseField
    private String nickName;
    /** 登录令牌 */
    @DatabaseField
    private String lgaxy;
    @DatabaseField
    private String userIconURL;
    @DatabaseField
    private String userRoleID;
    /**
     * The column name is set explicitly, so the stored column is AndroidGoldNum with a capital A
     * although the field starts lower case.
     */
    @DatabaseField(columnName = "AndroidGoldNum")
    private float androidGoldNum;
    @DatabaseField
    private String tel;
    /** "1" 男, "2" 女 */
    @DatabaseField
    private String gender;
    @DatabaseField
    private String userIntro;
    /** UserType 的名称 */
    @DatabaseField
    private String userType;

    public String getUserID() { return userID; }

    public String getNickName() { return nickName; }

    /** 编辑资料时显示的昵称, 没有昵称时用"书友"加用户ID */
    public String getTempNickNameBy()
    {
        // A blank name counts as missing: userID 1024 with nickName "  " gives 书友1024. A null
        // userID gives 书友null.
        return nickName == null || nickName.trim().length() == 0 ? "书友" + userID : nickName;
    }

    public String getLgaxy() { return lgaxy; }

    public String getUserIconURL() { return userIconURL; }

    public String getUserRoleID() { return userRoleID; }

    public float getAndroidGoldNum() { return androidGoldNum; }

    public void setAndroidGoldNum(float androidGoldNum) { this.androidGoldNum = androidGoldNum; }

    public String getTel() { return tel; }

    public String getGender() { return gender; }

    public String getUserIntro() { return userIntro; }

    /**
     * Compares the stored name with UserType.temp; a null userType gives false, so a user saved
     * without a type counts as not temporary.
     */
    public boolean isTempUser() { return UserType.temp.name().equals(userType); }
}
