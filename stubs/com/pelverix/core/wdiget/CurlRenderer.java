// Stand-in for the OpenGL page-curl renderer (GL drawing is not available on the host): it keeps the view and
// page rects as the GL renderer does (GL coordinates, top > bottom), runs the observer's frames on the main
// thread while its meshes change, and shows the top page's bitmap as the view background instead of drawing GL.
package com.pelverix.core.wdiget;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelverix.core.PageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 翻页的画面: 页的位置 (左页1, 右页2), 屏幕坐标与画面坐标的换算, 要显示的几页纸
 */
public class CurlRenderer implements GLSurfaceView.Renderer
{
    public interface Observer
    {
        void onDrawFrame();

        void onPageSizeChanged(int width, int height);

        void onSurfaceCreated();

        void onDrawFrameEnd(long costTime);
    }

    private final Observer observer;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CurlMesh> meshes = new CopyOnWriteArrayList<CurlMesh>();
    private final RectF viewRect = new RectF();
    private final RectF margins = new RectF();
    private final RectF pageRectLeft = new RectF();
    private final RectF pageRectRight = new RectF();
    private int viewMode = CurlView.SHOW_ONE_PAGE;
    private int viewportWidth, viewportHeight;
    private int backgroundColor = 0xFFF5F5F5;
    private volatile boolean framePending;
    private Bitmap shown;

    private final Runnable frame = new Runnable()
    {
        @Override
        public void run()
        {
            framePending = false;
            long start = System.currentTimeMillis();
            observer.onDrawFrame();
            showTopPage();
            observer.onDrawFrameEnd(System.currentTimeMillis() - start);
        }
    };

    public CurlRenderer(Observer observer)
    {
        this.observer = observer;
        this.view = (View) observer;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
            {
                setViewport(r - l, b - t);
            }
        });
    }

    private void setViewport(int width, int height)
    {
        if (width <= 0 || height <= 0 || (width == viewportWidth && height == viewportHeight))
        {
            return;
        }
        // The observer's surface and size callbacks come from layout on the main thread, and
        // onSurfaceCreated fires only for the first usable size; a GLSurfaceView renderer gets its
        // surface events on the GL thread, once for each new surface.
        if (viewportWidth == 0)
        {
            observer.onSurfaceCreated();
        }
        viewportWidth = width;
        viewportHeight = height;
        float ratio = (float) width / height;
        viewRect.set(-ratio, 1f, ratio, -1f);
        updatePageRects();
    }

    private void updatePageRects()
    {
        if (viewportWidth == 0)
        {
            return;
        }
        pageRectRight.set(viewRect);
        pageRectRight.left += viewRect.width() * margins.left;
        pageRectRight.right -= viewRect.width() * margins.right;
        pageRectRight.top += viewRect.height() * margins.top;
        pageRectRight.bottom -= viewRect.height() * margins.bottom;
        pageRectLeft.set(pageRectRight);
        if (viewMode == CurlView.SHOW_TWO_PAGES)
        {
            pageRectLeft.right = (pageRectLeft.right + pageRectLeft.left) / 2;
            pageRectRight.left = pageRectLeft.right;
        }
        else
        {
            pageRectLeft.offset(-pageRectRight.width(), 0);
        }
        int w = (int) (pageRectRight.width() * viewportWidth / viewRect.width());
        int h = (int) (pageRectRight.height() * viewportHeight / viewRect.height());
        observer.onPageSizeChanged(w, h);
    }

    /** 1 左页, 2 右页 */
    public RectF getPageRect(int page)
    {
        return page == 1 ? pageRectLeft : pageRectRight;
    }

    /** 屏幕坐标换成画面坐标 */
    public void translate(PointF pt)
    {
        pt.x = viewRect.left + viewRect.width() * pt.x / viewportWidth;
        pt.y = viewRect.top + viewRect.height() * pt.y / viewportHeight;
    }

    public void setViewMode(int viewMode)
    {
        this.viewMode = viewMode;
        updatePageRects();
    }

    public void setMargins(float left, float top, float right, float bottom)
    {
        margins.set(left, top, right, bottom);
        updatePageRects();
    }

    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
        shown = null;
        requestFrame();
    }

    public void addCurlMesh(CurlMesh mesh)
    {
        if (!meshes.contains(mesh))
        {
            meshes.add(mesh);
        }
        mesh.renderer = this;
        requestFrame();
    }

    public void removeCurlMesh(CurlMesh mesh)
    {
        meshes.remove(mesh);
        requestFrame();
    }

    /** 有变化: 下一帧在主线程运行 */
    void requestFrame()
    {
        if (!framePending)
        {
            framePending = true;
            handler.post(frame);
        }
    }

    /** 右侧最上面一张有页的纸 */
    private void showTopPage()
    {
        Bitmap top = null;
        for (CurlMesh m : meshes)
        {
            PageInfo p = m.getPageInfo();
            if (!m.isPageOnLeft() && p != null && p.getPageBitmap() != null && !p.getPageBitmap().isRecycled())
            {
                top = p.getPageBitmap();
            }
        }
        if (top != shown || top == null)
        {
            shown = top;
            view.setBackground(top == null ? new ColorDrawable(backgroundColor) : new BitmapDrawable(view.getResources(), top));
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        gl.glViewport(0, 0, width, height);
    }

    /**
     * Only clears to the background colour; no mesh is drawn through GL, so a curl in progress is
     * never shown.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        gl.glClearColor(((backgroundColor >> 16) & 0xff) / 255f, ((backgroundColor >> 8) & 0xff) / 255f, (backgroundColor & 0xff) / 255f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
