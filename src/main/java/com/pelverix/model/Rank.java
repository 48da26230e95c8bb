/*
 * A ranking entry chosen by type: it either lists books directly or groups further rankings. The
 * id, name and image are settable, so entries can also be built locally.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 排行榜; type "1" 直接是书籍列表, 否则下面还有榜单; imageUrl "-1" 用本地图标
 */
public class Rank implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String ID;
    private String rankName;
    private String imageUrl;
    /**
     * Compared as a string: only "1" means a direct book list, so null or any other value means it
     * holds sub-rankings.
     */
    private String type;
    /** "1" 表示由服务器生成的榜单 */
    private String isServices;

    public String getID() { return ID; }

    public void setID(String ID) { this.ID = ID; }

    public String getRankName() { return rankName; }

    public void setRankName(String rankName) { this.rankName = rankName; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getType() { return type; }

    public void setIsServices(String isServices) { this.isServices = isServices; }
}
