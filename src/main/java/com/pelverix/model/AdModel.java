/*
 * Wraps one native ad object so a list adapter can place it among book rows.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * 书籍列表中的一条原生广告
 */
public class AdModel implements AdapterEntity
{
    private final NativeADDataRef adDataRef;

    /**
     * The reference is stored as given, with no null check.
     */
    public AdModel(NativeADDataRef adDataRef)
    {
        this.adDataRef = adDataRef;
    }

    public NativeADDataRef getAdDataRef() { return adDataRef; }
}
