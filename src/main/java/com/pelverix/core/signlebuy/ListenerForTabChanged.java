/*
 * Single callback passing the chapter the purchase pager switched to.
 */
package com.pelverix.core.signlebuy;

import com.pelverix.model.OnLineChapterInfo;

/**
 * 单章购买页翻到另一个章节
 */
public interface ListenerForTabChanged {

    void onChapterClick(OnLineChapterInfo chapter);
}
