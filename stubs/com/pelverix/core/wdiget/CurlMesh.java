// Stand-in for the OpenGL page-curl mesh (GL drawing is not available on the host): it keeps the page and its
// side, and tells its CurlRenderer stand-in when it changes; the rect and curl geometry are not modelled.
package com.pelverix.core.wdiget;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pelverix.core.PageInfo;

/**
 * 一页纸: 所显示的页, 在左在右
 */
public class CurlMesh
{
    private volatile PageInfo pageInfo;
    private boolean pageOnLeft;
    volatile CurlRenderer renderer;

    public CurlMesh(int maxCurlSplits)
    {
    }

    public void initGl()
    {
    }

    public PageInfo getPageInfo()
    {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo)
    {
        this.pageInfo = pageInfo;
        changed();
    }

    public void setRect(RectF r)
    {
        changed();
    }

    public void setPageOnLeft(boolean pageOnLeft)
    {
        this.pageOnLeft = pageOnLeft;
        changed();
    }

    boolean isPageOnLeft()
    {
        return pageOnLeft;
    }

    /** 展平 */
    public void reset()
    {
        changed();
    }

    public void curl(PointF curlPos, PointF curlDir, double radius)
    {
        changed();
    }

    public void recycle()
    {
        pageInfo = null;
    }

    private void changed()
    {
        CurlRenderer r = renderer;
        if (r != null)
        {
            r.requestFrame();
        }
    }
}
