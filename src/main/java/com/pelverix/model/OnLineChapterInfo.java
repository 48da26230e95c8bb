/*
 * One entry in an online book's table of contents, with price and kind as received and a position
 * index filled in locally.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 在线书的一个章节; coin 0 为免费, type 1 为卷名等非章节行
 */
public class OnLineChapterInfo implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int coin;
    private int type;
    /** 在目录中的序号, 加载目录时填入 */
    private int tmpChapterIndex;

    public String getId() { return id; }

    public String getName() { return name; }

    public int getCoin() { return coin; }

    public int getType() { return type; }

    /**
     * Returns 0 until setTmpChapterIndex is called. 0 is also the first entry's index, so 0 alone
     * does not show the index was set.
     */
    public int getTmpChapterIndex() { return tmpChapterIndex; }

    public void setTmpChapterIndex(int tmpChapterIndex) { this.tmpChapterIndex = tmpChapterIndex; }
}
