/*
 * Drives an OpenGL page-curl reader view in which touches become curl geometry on three meshes
 * (left, right and curling), a short animation finishes or cancels each flip, and a reader helper
 * supplies the page content. onTouch sorts each gesture into a tap, a move refused at a book
 * boundary, or a flip. startPageFlip and startCurl then swap the meshes and load the incoming
 * page, updateCurlPos and setCurlPos turn the pointer into a curl line, and the observer callback
 * onDrawFrame plays the release animation and, when it ends, commits the new current page. The
 * helper has one moving read position shared by foreground fetches and the two-thread background
 * prefetch, so LAST_ORI, selfCurPpr and selfNewPpr record where it must be put back before each
 * fetch and after each flip.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.wdiget.SimpleReaderView.SLIDE_ORIENTATION;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * CurlView class
 * </p>
 * <p>
 * 翻页view 1、控制、拖动效果
 * </p>
 */
public class CurlView extends GLSurfaceView implements View.OnTouchListener,
        CurlRenderer.Observer {
    /**
     * The tag
     */
    private static final String TAG = "AIReader.CurlView";
    /**
     * The mpage curl.
     */
    private volatile CurlMesh mPageCurl;
    /**
     * The mpage left.
     */
    private CurlMesh mPageLeft;
    /**
     * The mpage right.
     */
    private CurlMesh mPageRight;
    /**
     * The m width.
     */
    private int mWidth;
    /**
     * The m height.
     */
    private int mHeight;
    /**
     * The m renderer.
     */
    private CurlRenderer mRenderer;
    /**
     * The listener.
     */
    private volatile UserActionListener listener;

    /**
     * Receives every exception from page fetches; it is set together with the listener in
     * setmUserActionListener.
     */
    private volatile NotDownloadExceptionHandler exceptionHandler = null;
    /**
     * The m view mode.
     */
    private int mViewMode = SHOW_ONE_PAGE;
    /**
     * The m enable touch pressure.
     */
    private boolean mEnableTouchPressure;

    /**
     * The m animation target event.
     */
    private int mAnimationTargetEvent;

    /** State */
    private Boolean isStartPageFlip = false;
    /**
     * Set when a drag is refused at the first or last page; the rest of that gesture is ignored
     * until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean reachBoundry = false;
    /**
     * 1 while no flip is being dragged and 0 once a drag has started a flip; exposed through
     * getState.
     */
    private int state = 1;

    /**
     * Latest touch point in raw screen pixels, compared against SCREENWIDTH rather than against
     * the renderer's page rectangles.
     */
    private PointF currentPoint;
    /** 翻动起点touch坐标 */
    private PointF startPoint = new PointF();
    /**
     * startTime is reset when the flip actually starts, so the 1000 ms fast-release rule in
     * onTouch counts from the flip start, not from ACTION_DOWN.
     */
    private long startTime, endTime;
    /**
     * True when the drag began on one half of the screen and moved away from the centre; the
     * pointer is then shifted so the curl behaves as if it began at a screen edge.
     */
    private boolean isReversMove = false;

    /** 显示一页. */
    public final static int SHOW_ONE_PAGE = 1;
    /** 显示两页. */
    public final static int SHOW_TWO_PAGES = 2;

    /**
     * With the value 0, the distance test in the fast-release rule always passes, so only the
     * elapsed time decides whether a release auto-flips.
     */
    private static final int MINI_MOVE_SPACE = 0;

    /**
     * CURL_NONE when idle, otherwise the direction of the flip in progress; it stays set through
     * the release animation and is cleared in onDrawFrame.
     */
    private int mCurlState;

    /**
     * The CURL_ values double as page selectors for getPageRect: CURL_LEFT asks for the left page
     * rectangle and CURL_RIGHT for the right one.
     */
    private static final int CURL_NONE = 0;
    private static final int CURL_LEFT = 1;
    private static final int CURL_RIGHT = 2;
    /**
     * Where the curl mesh settles when the animation ends; a flip is completed or cancelled
     * depending on how this pairs with mCurlState.
     */
    private static final int SET_CURL_TO_LEFT = 1;
    private static final int SET_CURL_TO_RIGHT = 2;
    /**
     * When false, the left mesh is still filled and positioned but never added to the renderer.
     */
    private boolean mRenderLeftPage = true;
    /**
     * Anchor the drag is measured from, in renderer coordinates, snapped to a page edge by
     * myInitCurl.
     */
    private PointF mDragStartPos = new PointF();
    private PointerPosition mPointerPos = new PointerPosition();
    /**
     * Scratch vectors reused by updateCurlPos and modified in place by setCurlPos.
     */
    private PointF mCurlPos = new PointF();
    private PointF mCurlDir = new PointF();
    /**
     * Animation state: onDrawFrame interpolates from mAnimationSource to mAnimationTarget over
     * mAnimationDurationTime, starting at mAnimationStartTime, while mAnimate is true.
     */
    private long mAnimationStartTime;
    private boolean mAnimate = false;
    private PointF mAnimationSource = new PointF();
    private PointF mAnimationTarget = new PointF();

    /**
     * Screen size in pixels, taken from the application or, if either value is 0, from the
     * display; it is used for the tap zones and for the reverse-drag shift.
     */
    int SCREENWIDTH = 0;
    int SCREENHEIGHT = 0;

    /**
     * Release animation length in milliseconds.
     */
    private final long mAnimationDurationTime = 200;

    private volatile BaseReaderHelper mBaseReaderHelper = null;

    /**
     * Direction of the helper's last movement by a fetch or prefetch; setPrePageInfo and
     * setNextPageInfo read it to decide whether the helper must first be moved back to the shown
     * page.
     */
    private volatile SLIDE_ORIENTATION LAST_ORI = SLIDE_ORIENTATION.NEXT;

    /**
     * Page reported by getDisplayPageInfo; it follows the current page and is also refreshed from
     * the right mesh in setNextPageInfo.
     */
    volatile PageInfo displayPageInfo = null;


    /**
     * Tracks onSelfPause and onSelfResume; the helper position is put back after foreground
     * fetches only while this is true.
     */
    private volatile boolean isScreenOn=false;

    /**
     * selfNewPpr is the position of the page just loaded into the incoming mesh and is applied to
     * the helper when a flip completes; selfCurPpr is a clone of the current page's position, used
     * to restore the helper before re-layout and direction changes.
     */
    private PageInfoPositionRecord selfNewPpr=null;
    private PageInfoPositionRecord selfCurPpr=null;

    /**
     * Also attaches the selection view that setCurPageInfo refreshes with the current page and the
     * helper's text paint.
     */
    public void setmBaseReaderHelper(BaseReaderHelper mBaseReaderHelper,SelectionView selView) {
        this.mBaseReaderHelper = mBaseReaderHelper;
        this.selView=selView;
    }

    /**
     * Lets the owner record which way the helper was last moved.
     */
    public void setLAST_ORI(SLIDE_ORIENTATION ori) {
        LAST_ORI = ori;
    }

    private SelectionView selView=null;

    /**
     * Touch point in renderer coordinates plus pressure; pressure shrinks the curl radius, and a
     * pressure of 1 or more gives radius 0.
     */
    private class PointerPosition {
        PointF point = new PointF();
        float pressure;
    }

    /**
     * Instantiates a new curl view.
     * @param context the context
     */
    public CurlView(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Instantiates a new curl view.
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public CurlView(final Context context, final AttributeSet attrs,
                    final int defStyle) {

        // Delegates to the two-argument constructor, which runs init; defStyle is not passed on.
        this(context, attrs);
    }

    /**
     * Runs only while mAnimate is set. Each frame before the 200 ms deadline moves the pointer
     * along the animation path, and the frame at or after the deadline commits the result.
     */
    @Override
    public void onDrawFrame() {
        if (mAnimate) {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= mAnimationStartTime + mAnimationDurationTime) {
                // SET_CURL_TO_RIGHT leaves the curled mesh flat on the right. After a CURL_LEFT
                // drag this completes a flip back; after a CURL_RIGHT drag it cancels the flip,
                // and no position or page changes.
                if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                    // Switch curled page to right.
                    CurlMesh right = mPageCurl;
                    CurlMesh curl = mPageRight;

                    right.setRect(mRenderer.getPageRect(CURL_RIGHT));
                    right.setPageOnLeft(false);
                    right.reset();
                    // The former right mesh becomes the spare curl mesh and leaves the renderer,
                    // so it is not drawn until startCurl adds it again.
                    mRenderer.removeCurlMesh(curl);
                    mPageCurl = curl;
                    mPageRight = right;


                    // Only a completed backward flip moves the reading position. The helper goes
                    // to selfNewPpr, the mesh now on the right becomes the current page, and a
                    // background task prefetches the previous page. The listener is told of the
                    // flip even when no position was recorded.
                    if (mCurlState == CURL_LEFT) {

                        if (selfNewPpr != null ) {
                            mBaseReaderHelper.restorePosition(selfNewPpr);

                            setCurPageInfo(this.mPageRight.getPageInfo(), SLIDE_ORIENTATION.PRE);
                            loadPre(SLIDE_ORIENTATION.PRE);
                        }
                        listener.onPrePageFlipped();
                    }

                } else if (mAnimationTargetEvent == SET_CURL_TO_LEFT) {
                    // Switch curled page to left.
                    CurlMesh left = mPageCurl;
                    CurlMesh curl = mPageLeft;

                    // The mesh that was curling lies flat on the left page rectangle; the old left
                    // mesh becomes the spare.
                    left.setRect(mRenderer.getPageRect(CURL_LEFT));
                    left.setPageOnLeft(true);
                    left.reset();
                    mRenderer.removeCurlMesh(curl);
                    // With left-page rendering off, the mesh parked on the left is removed as
                    // well, so only the right page stays drawn.
                    if (!mRenderLeftPage) {
                        mRenderer.removeCurlMesh(left);
                    }
                    mPageCurl = curl;
                    mPageLeft = left;

                    // Only a completed forward flip moves on. The helper goes to the position of
                    // the page setNextPageInfo loaded into mPageRight, that page becomes current,
                    // and a background task prefetches the next one.
                    if (mCurlState == CURL_RIGHT) {
                        if (selfNewPpr != null) {

                            mBaseReaderHelper.restorePosition(selfNewPpr);
                            setCurPageInfo(this.mPageRight.getPageInfo(), SLIDE_ORIENTATION.NEXT);
                            loadNext(SLIDE_ORIENTATION.NEXT);
                        }
                        listener.onNextPageFlipped();
                    }

                }

                // Clearing mAnimate lets onTouch accept events again; the final requestRender
                // draws the settled meshes.
                mCurlState = CURL_NONE;
                mAnimate = false;
                requestRender();
            } else {
                mPointerPos.point.set(mAnimationSource);
                // t = sqrt(elapsed / duration) makes the motion ease out. At 50 ms of 200 ms, t =
                // sqrt(0.25) = 0.5, so the curl is already halfway.
                float t = (float) Math
                        .sqrt((currentTime - mAnimationStartTime)
                                / (double) mAnimationDurationTime);
                mPointerPos.point.x += (mAnimationTarget.x - mAnimationSource.x)
                        * t;
                mPointerPos.point.y += (mAnimationTarget.y - mAnimationSource.y)
                        * t;
                // updateCurlPos ends in setCurlPos, which always calls requestRender; in
                // render-when-dirty mode that request is what produces the next animation frame.
                updateCurlPos(mPointerPos);

            }
        }
    }

    /**
     * <p>
     * setViewMode.
     * </p>
     *
     * @param viewMode a int.
     */
    public void setViewMode(final int viewMode) {
        // Values other than the two SHOW_ constants are ignored and leave both the view and the
        // renderer unchanged.
        switch (viewMode) {
            case SHOW_ONE_PAGE:
                mViewMode = viewMode;
                mRenderer.setViewMode(SHOW_ONE_PAGE);
                break;
            case SHOW_TWO_PAGES:
                mViewMode = viewMode;
                mRenderer.setViewMode(SHOW_TWO_PAGES);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageSizeChanged(final int width, final int height) {
        // Pages are laid out again only when the size really differs. Both fields start at 0, so
        // the first non-zero size always counts as a change.
        boolean changed = false;
        if (mWidth != width || mHeight != height) {
            changed = true;
        }
        mWidth = width;
        mHeight = height;
        if (changed) {
            try {


                // Restores the saved current position and rebuilds the meshes for the new page
                // size; failures go to exceptionHandler, so setmUserActionListener must have been
                // called by then.
                loadCurPageInfo();

            } catch (Exception e) {
                exceptionHandler.handleException(e);
            }


        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Asks for a redraw at the new size; the render mode draws only on request.
        requestRender();
    }

    @Override
    public void onSurfaceCreated() {
        // The three meshes are created in init, so they exist when the GL surface appears and each
        // is initialised for it here.
        mPageLeft.initGl();
        mPageRight.initGl();
        mPageCurl.initGl();

    }


    /**
     * Called after a drag passes the 10 px threshold, and for a tap with the release point; it
     * records direction and start, then positions the meshes for the flip.
     */
    public void startPageFlip(int direction, boolean isReversMove, PointF point) {
        mCurlState = direction;
        this.isReversMove = isReversMove;
        startPoint = point;
        startTime = System.currentTimeMillis();
        myInitCurl(startPoint, direction);
    }

    /**
     * Sets mDragStartPos, the anchor updateCurlPos measures from. A reverse drag is anchored at x
     * 0 for CURL_LEFT and at SCREENWIDTH otherwise, matching the shift onTouch applies to later
     * points. It always returns true.
     */
    private boolean myInitCurl(PointF startPos, int direction) {
        RectF rect = mRenderer.getPageRect(CURL_RIGHT);
        mPointerPos.point.set(startPos.x, startPos.y);
        if (isReversMove) {
            if (mCurlState == CURL_LEFT) {
                mPointerPos.point.set(0, startPos.y);
            } else {
                mPointerPos.point.set(SCREENWIDTH, startPos.y);
            }
        }

        mRenderer.translate(mPointerPos.point);
        mPointerPos.pressure = 0;

        mDragStartPos.set(mPointerPos.point);

        // Clamps the anchor's y into the page's vertical span, with rect.top treated as the upper
        // bound.
        if (mDragStartPos.y > rect.top) {
            mDragStartPos.y = rect.top;
        } else if (mDragStartPos.y < rect.bottom) {
            mDragStartPos.y = rect.bottom;
        }

        float centerX = (rect.right + rect.left) / 2;

        boolean firstPageForSelf = isFirstPageForSelf();
        boolean lastPageForSelf = isLastPageForSelf();

        // The anchor's x snaps to the near page edge: left of centre to rect.left unless on the
        // first page, right of centre to rect.right unless on the last page; otherwise it keeps
        // the pointer's x.
        if (mDragStartPos.x < centerX && firstPageForSelf == false) {
            mDragStartPos.x = rect.left;
        } else if (mBaseReaderHelper != null && mDragStartPos.x >= centerX && lastPageForSelf == false) {
            mDragStartPos.x = rect.right;
        }

        // startCurl swaps meshes and fetches the incoming page, which can move the helper's read
        // position.
        startCurl(direction);

        return true;
    }

    /**
     * 0 while a flip is being dragged, 1 otherwise.
     */
    public int getState() {
        return state;
    }


    /**
     * Consumes nothing while an animation runs, before a helper is attached, or while a background
     * load is in progress, so a second flip cannot start over an unfinished one.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (mAnimate == true) {
            return false;
        }

        if (mBaseReaderHelper == null) {
            return false;
        }

        // A release during a load is counted. When the load task finishes it clears the count and
        // calls onLoadFinished, letting the listener act on the tap.
        if (isLoading()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.addClickCount();
            }
            return false;
        }

        final int action = event.getAction();
        currentPoint = new PointF(event.getX(), event.getY());

        final RectF rightRect = mRenderer.getPageRect(CURL_RIGHT);
        final RectF leftRect = mRenderer.getPageRect(CURL_LEFT);
        mPointerPos.point.set(event.getX(), event.getY());

        // For a reverse drag the point is shifted to act as if the drag began at an edge. With
        // SCREENWIDTH 1080 and a start at 200, a move to 180 is CURL_RIGHT and becomes 180 + 880 =
        // 1060; with a start at 900, a move to 920 is CURL_LEFT and becomes 920 - 900 = 20.
        if (isReversMove) {
            if (mCurlState == CURL_LEFT) {
                mPointerPos.point.set(event.getX() - startPoint.x, event.getY());
            } else {
                mPointerPos.point.set(event.getX() + (SCREENWIDTH - startPoint.x), event.getY());
            }
        }
        // Converts the screen point into the renderer's coordinates, which mDragStartPos and the
        // page rectangles use.
        mRenderer.translate(mPointerPos.point);

        if (mEnableTouchPressure) {
            mPointerPos.pressure = event.getPressure();
        } else {
            mPointerPos.pressure = 0;
        }

        switch (action) {
            // ACTION_DOWN resets the gesture and sets a provisional anchor, then runs the move
            // code with the same point, which does nothing until the pointer moves more than 10
            // px.
            case MotionEvent.ACTION_DOWN:
                isStartPageFlip = false;
                reachBoundry = false;
                startPoint = new PointF(event.getX(), event.getY());
                startTime = System.currentTimeMillis();
                mDragStartPos.set(mPointerPos.point);
                if (mDragStartPos.y > rightRect.top) {
                    mDragStartPos.y = rightRect.top;
                } else if (mDragStartPos.y < rightRect.bottom) {
                    mDragStartPos.y = rightRect.bottom;
                }
                state = 1;
                // Falls through to the move handling.
            case MotionEvent.ACTION_MOVE:

                // A refused gesture stays refused for its remaining moves.
                if (reachBoundry) {
                    return false;
                }
                // A flip starts only after more than 10 px of horizontal travel from the
                // touch-down point.
                if (!isStartPageFlip && Math.abs(currentPoint.x - startPoint.x) > 10) {// 启动翻页效果
                    int direction;
                    boolean isReversMove = false;
                    // A drag moving away from the centre (left on the left half, right on the
                    // right half) is a reverse move; a start exactly at the midpoint is neither.
                    if (startPoint.x < (SCREENWIDTH / 2) && currentPoint.x < startPoint.x) {

                        isReversMove = true;
                    }
                    if (startPoint.x > (SCREENWIDTH / 2) && currentPoint.x > startPoint.x) {

                        isReversMove = true;
                    }
                    boolean isFirstPageSelf = isFirstPageForSelf();
                    boolean lastPageForSelf = isLastPageForSelf();

                    // On the first page, any drag whose direction means going back is refused with
                    // a toast: a reverse drag from the right half, or a normal drag from the left
                    // half.
                    if (isFirstPageSelf) {
                        if ((isReversMove && (startPoint.x > (SCREENWIDTH / 2))) ||
                                (isReversMove == false && (startPoint.x < (SCREENWIDTH / 2)))) {
                            reachBoundry = true;
                            ToastUtil.show(getContext(), "当前已是第一页");
                            return false;
                        }
                    }
                    // On the last page, a forward drag is refused and gotoActivity runs instead: a
                    // reverse drag from the left half, or a normal drag from the right half.
                    if (lastPageForSelf) {

                        if ((isReversMove && (startPoint.x < (SCREENWIDTH / 2))) ||
                                (isReversMove == false && (startPoint.x > (SCREENWIDTH / 2)))) {
                            reachBoundry = true;
                            gotoActivity();
                            return false;
                        }
                    }
                    state = 0;//开始翻页
                    // Moving right goes back (CURL_LEFT) and moving left goes forward
                    // (CURL_RIGHT), whatever half the drag began on.
                    direction = (currentPoint.x > startPoint.x) ? CURL_LEFT : CURL_RIGHT;
                    startPageFlip(direction, isReversMove, currentPoint);
                    isStartPageFlip = true;
                }
                // Once a flip is started, every further move, including the one that started it,
                // updates the curl.
                if (isStartPageFlip && !reachBoundry)
                    updateCurlPos(mPointerPos);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = 1;
                // Releasing a refused gesture only clears the flag; no animation runs.
                if (reachBoundry) {
                    reachBoundry = false;
                    return false;
                }
                // A release before any flip began is a tap. The middle third of the screen goes to
                // onCenterTap; the outer parts flip a page.
                if (!isStartPageFlip) {// 在触发翻页前滑动 响应中间区域点击事件
                    if (currentPoint.x > SCREENWIDTH * 0.33 && currentPoint.x < SCREENWIDTH * 0.66) {
                        if (listener != null)
                            listener.onCenterTap();
                        return false;
                    } else {
                        boolean firstPageForSelf = isFirstPageForSelf();
                        boolean lastPageForSelf = isLastPageForSelf();
                        // The boundary checks for a tap use the touch-down point, while the
                        // direction below uses the release point.
                        if (firstPageForSelf && (startPoint.x < (SCREENWIDTH / 2))) {
                            ToastUtil.show(getContext(), "当前已是第一页");
                            return false;
                        }
                        if (lastPageForSelf && (startPoint.x > (SCREENWIDTH / 2))) {
                            gotoActivity();
                            return false;
                        }
                        // A tap on the right half flips forward and a tap on the left half flips
                        // back; it starts the curl at the tap point so the release animation can
                        // run.
                        int direction = (currentPoint.x > (SCREENWIDTH / 2)) ? CURL_RIGHT : CURL_LEFT;
                        startPageFlip(direction, false, currentPoint);
                        updateCurlPos(mPointerPos);
                    }
                }


                // A flip is in progress, either dragged or started by a tap, so the release sets
                // up the animation that completes or cancels it.
                if ((mCurlState == CURL_RIGHT || mCurlState == CURL_LEFT)) {

                    endTime = System.currentTimeMillis();

                    boolean autoFlip = false;
                    // A release within 1000 ms of the flip start always auto-flips, since
                    // MINI_MOVE_SPACE is 0.
                    if ((endTime - startTime) < 1000 && Math.abs(event.getX() - startPoint.x) >= MINI_MOVE_SPACE) {
                        autoFlip = true;
                    }

                    // Create animation from the current drag position to either
                    // left or right depending on which
                    // half of the screen we're at.
                    mAnimationSource.set(mPointerPos.point);
                    // The animation keeps the anchor's y and changes only the target x.
                    mAnimationStartTime = System.currentTimeMillis();

                    // For a slow release in one-page mode, a pointer right of the right page's
                    // centre returns the curl to the right, and one left of it carries the curl to
                    // the left.
                    if (mViewMode == SHOW_ONE_PAGE
                            && mPointerPos.point.x > (rightRect.left + rightRect.right) / 2) {
                        mAnimationTarget.set(mDragStartPos);
                        // Point the render view straight right, thus the left
                        // page will be visible
                        mAnimationTarget.x = mRenderer.getPageRect(CURL_RIGHT).right;
                        mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                    } else {
                        mAnimationTarget.set(mDragStartPos);
                        // A forward flip, or any flip in two-page mode, ends at the left page's
                        // left edge; a backward flip in one-page mode ends at the right page's
                        // left edge.
                        if (mCurlState == CURL_RIGHT || mViewMode == SHOW_TWO_PAGES) {
                            // Animate curl to left page
                            mAnimationTarget.x = leftRect.left;
                        } else {
                            // Animate curl to right page
                            mAnimationTarget.x = rightRect.left;
                        }
                        mAnimationTargetEvent = SET_CURL_TO_LEFT;
                    }
                    // A fast release ignores the pointer's half and always completes the flip:
                    // backward flips settle right, forward flips settle left.
                    if (autoFlip) {
                        mAnimationSource.set(mPointerPos.point);
                        mAnimationTargetEvent = mCurlState == CURL_LEFT ? SET_CURL_TO_RIGHT
                                : SET_CURL_TO_LEFT;
                        if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                            mAnimationTarget.x = mRenderer.getPageRect(CURL_RIGHT).right;
                        } else {
                            if (mCurlState == CURL_RIGHT || mViewMode == SHOW_TWO_PAGES) {
                                // Animate curl to left page
                                mAnimationTarget.x = leftRect.left;
                            } else {
                                // Animate curl to right page
                                mAnimationTarget.x = rightRect.left;
                            }
                        }
                    }

                    // From here onDrawFrame drives the curl and onTouch ignores input until the
                    // animation ends.
                    mAnimate = true;
                    requestRender();


                }
                break;
        }
        return true;
    }


    /**
     * <p>
     * setBackgroundColor.
     * </p>
     *
     * @param color a int.
     */
    @Override
    public void setBackgroundColor(final int color) {
        // The colour goes to the renderer rather than to the view.
        mRenderer.setBackgroundColor(color);
        requestRender();
    }

    /**
     * <p>
     * setEnableTouchPressure.
     * </p>
     *
     * @param enableTouchPressure a boolean.
     */
    public void setEnableTouchPressure(final boolean enableTouchPressure) {
        // When off, pressure is always 0 and the curl keeps its full radius.
        mEnableTouchPressure = enableTouchPressure;
    }

    /**
     * <p>
     * setMargins.
     * </p>
     *
     * @param left   a float.
     * @param top    a float.
     * @param right  a float.
     * @param bottom a float.
     */
    public void setMargins(final float left, final float top, final float right,
                           final float bottom) {
        // Margins are applied by the renderer, which computes the page rectangles used here.
        mRenderer.setMargins(left, top, right, bottom);
    }

    /**
     * <p>
     * setRenderLeftPage.
     * </p>
     *
     * @param renderLeftPage a boolean.
     */
    public void setRenderLeftPage(final boolean renderLeftPage) {
        // Takes effect the next time meshes are added to the renderer.
        mRenderLeftPage = renderLeftPage;
    }

    /**
     * <p>
     * Constructor for CurlView.
     * </p>
     *
     * @param context a {@link android.content.Context} object.
     * @param attrs   a {@link android.util.AttributeSet} object.
     */
    public CurlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * <p>
     * init.
     * </p>
     *
     * @param context a {@link android.content.Context} object.
     */
    private void init(Context context) {
        // The loading flag is static-locked state, so it is cleared before this view starts any
        // background load.
        setIsLoading(false);
        SCREENWIDTH = SupperApplication.getScreenWidth();
        SCREENHEIGHT = SupperApplication.getScreenHeight();
        // Falls back to the display size when the application has not recorded a screen size.
        if (SCREENWIDTH == 0 || SCREENHEIGHT == 0) {// 获取屏幕宽高
            Display display = ScreenUtil.getDisplay(context);
            SCREENWIDTH = display.getWidth();
            SCREENHEIGHT = display.getHeight();
        }

        mRenderer = new CurlRenderer(this);
        setRenderer(mRenderer);
        // Frames are drawn only on requestRender, so every change of mesh or animation step must
        // request a redraw.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Mesh resolution is screen width / 16, clamped to 10..100: 1080 px gives 67, 2000 px
        // gives 100, and 120 px gives 10.
        int gridWidth = SCREENWIDTH / 16;
        gridWidth = gridWidth < 10 ? 10 : gridWidth;
        gridWidth = gridWidth > 100 ? 100 : gridWidth;
        mPageLeft = new CurlMesh(gridWidth);
        mPageRight = new CurlMesh(gridWidth);
        mPageCurl = new CurlMesh(gridWidth);
        // Only the left and right meshes get a side here; the curl mesh gets its side and
        // rectangle in startCurl.
        mPageLeft.setPageOnLeft(true);
        mPageRight.setPageOnLeft(false);

    }


    // Curls the page to the given position and direction with the given radius.
    private void setCurlPos(PointF curlPos, PointF curlDir, double radius) {

        // First reposition curl so that page doesn't 'rip off' from book.
        if ((mCurlState == CURL_RIGHT) || (mCurlState == CURL_LEFT && mViewMode == SHOW_ONE_PAGE)) {
            RectF pageRect = mRenderer.getPageRect(CURL_RIGHT);
            // Once the curl line reaches the right edge, nothing is folded and the page is drawn
            // flat.
            if (curlPos.x >= pageRect.right) {
                mPageCurl.reset();
                requestRender();
                return;
            }

            if (curlPos.x < pageRect.left) {
                curlPos.x = pageRect.left;
            }

            // fY is the y where the curl line crosses the page's left edge. If it falls above or
            // below the page, the direction is replaced by one perpendicular to the line from
            // curlPos to that corner, so the curl line runs through the corner and the page stays
            // attached.
            if (curlDir.y != 0) {
                float diffX = curlPos.x - pageRect.left;
                float fY = diffX * curlDir.x / curlDir.y + curlPos.y;
                // Either intersection with top or bottom edge.
                if (curlDir.y < 0 && fY < pageRect.top) {
                    curlDir.x = curlPos.y - pageRect.top;
                    curlDir.y = pageRect.left - curlPos.x;
                } else if (curlDir.y > 0 && fY > pageRect.bottom) {
                    curlDir.x = pageRect.bottom - curlPos.y;
                    curlDir.y = curlPos.x - pageRect.left;
                }
            }
        } else if (mCurlState == CURL_LEFT) {
            RectF pageRect = mRenderer.getPageRect(CURL_LEFT);
            // Mirror of the branch above for a left-page curl in two-page mode, keeping the fold
            // attached at the page's right edge.
            if (curlPos.x <= pageRect.left) {
                mPageCurl.reset();
                requestRender();
                return;
            }

            if (curlPos.x > pageRect.right) {
                curlPos.x = pageRect.right;
            }

            if (curlDir.y != 0) {
                float diffX = curlPos.x - pageRect.right;
                float fY = diffX * curlDir.x / curlDir.y + curlPos.y;
                // Either intersection with top or bottom edge.
                if (curlDir.y < 0 && fY < pageRect.top) {
                    curlDir.x = pageRect.top - curlPos.y;
                    curlDir.y = curlPos.x - pageRect.right;
                } else if (curlDir.y > 0 && fY > pageRect.bottom) {
                    curlDir.x = curlPos.y - pageRect.bottom;
                    curlDir.y = pageRect.right - curlPos.x;
                }
            }
        }

        // Normalize direction vector.
        double dist = Math.sqrt(curlDir.x * curlDir.x + curlDir.y * curlDir.y);
        // A zero direction (pointer exactly on the anchor) has no fold line, so the page is drawn
        // flat instead.
        if (dist != 0) {
            curlDir.x /= dist;
            curlDir.y /= dist;
            mPageCurl.curl(curlPos, curlDir, radius);
        } else {
            mPageCurl.reset();
        }
        requestRender();
    }

    // Get turn direction based on side that the page is grabbed.
    private void startCurl(int direction) {
        // Meshes are first taken off the renderer and added back in the order left, right, curl,
        // with the curl mesh added last.
        switch (direction) {
            // Curl to left.
            case CURL_LEFT:
                mRenderer.removeCurlMesh(mPageLeft);
                mRenderer.removeCurlMesh(mPageRight);
                mRenderer.removeCurlMesh(mPageCurl); // Left becomes Current.
                // For a backward flip the left mesh becomes the curling page, and the old curl
                // mesh becomes the left mesh, filled by setPrePageInfo unless already on the first
                // page.
                CurlMesh left = mPageCurl;
                mPageCurl = mPageLeft;
                mPageLeft = left;

                if (!isFirstPageForSelf()) {
                    setPrePageInfo();
                    mPageLeft.setRect(mRenderer.getPageRect(CURL_LEFT));
                    mPageLeft.setPageOnLeft(true);
                    mPageLeft.reset();
                    if (mRenderLeftPage) {
                        mRenderer.addCurlMesh(mPageLeft);
                    }
                }

                boolean lastPageForSelf = isLastPageForSelf();

                // The right mesh keeps the current page and stays visible beneath the curl, except
                // on the last page.
                if (mBaseReaderHelper != null && lastPageForSelf == false) {
                    mPageRight.setRect(mRenderer.getPageRect(CURL_RIGHT));
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                }

                // In one-page mode the backward curl is laid over the right page rectangle; in
                // two-page mode it is laid on the left page.
                if (mViewMode == SHOW_ONE_PAGE) {
                    mPageCurl.setRect(mRenderer.getPageRect(CURL_RIGHT));
                    mPageCurl.setPageOnLeft(false);
                } else {
                    mPageCurl.setRect(mRenderer.getPageRect(CURL_LEFT));
                    mPageCurl.setPageOnLeft(true);
                }
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);
                mCurlState = CURL_LEFT;
                break;
            // Curl to right.
            case CURL_RIGHT:

                mRenderer.removeCurlMesh(mPageLeft);
                mRenderer.removeCurlMesh(mPageRight);
                mRenderer.removeCurlMesh(mPageCurl); // Right becomes Current.
                // For a forward flip the current page's right mesh becomes the curling page, and
                // the old curl mesh becomes the right mesh, filled with the next page by
                // setNextPageInfo.
                CurlMesh right = mPageCurl;
                mPageCurl = mPageRight;
                mPageRight = right;

                if (!isFirstPageForSelf()) {
                    mPageLeft.setRect(mRenderer.getPageRect(CURL_LEFT));
                    mPageLeft.reset();
                    if (mRenderLeftPage) {
                        mRenderer.addCurlMesh(mPageLeft);
                    }
                }

                boolean lastPageForSelf2 = isLastPageForSelf();

                // On the last page no next page is fetched and nothing lies beneath the curl.
                if (mBaseReaderHelper != null && lastPageForSelf2 == false) {
                    setNextPageInfo();
                    mPageRight.setRect(mRenderer.getPageRect(CURL_RIGHT));
                    mPageRight.setPageOnLeft(false);
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                }
                mPageCurl.setRect(mRenderer.getPageRect(CURL_RIGHT));
                mPageCurl.setPageOnLeft(false);
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);
                mCurlState = CURL_RIGHT;
                break;
        }
    }

    /**
     * Loads the previous page into mPageLeft. After a forward move the helper is moved back by
     * handOriChanged and the page is fetched now. Otherwise the prefetched previous page is used.
     */
    public void setPrePageInfo() {
        // After a forward move, handOriChanged first moves the helper back to the shown page, so
        // getPrePageInfo returns the page before it. Otherwise the page prefetched by loadPre is
        // used. In both cases selfNewPpr records the incoming page's position for onDrawFrame.
        LogUtil.d(TAG, "setPrePageInfo(),LAST_ORI=" + LAST_ORI.name());
        if (mBaseReaderHelper != null) {
            if (LAST_ORI == SLIDE_ORIENTATION.NEXT && mPageCurl != null) {
                this.handOriChanged();
                // Taken before getPrePageInfo, so the restore below returns to the position from
                // before the fetch.
                PageInfoPositionRecord ppr = mBaseReaderHelper.getCurrentPositionRecord();

                try {
                    PageInfo prePageInfo = mBaseReaderHelper.getPrePageInfo();
                    mPageLeft.setPageInfo(prePageInfo);
                    setSelfNewPpr(prePageInfo.getPositionRecord());
                } catch (Exception e) {
                    exceptionHandler.handleException(e);
                } finally {
                    // The helper's position is put back only while the view is resumed.
                    if (this.isScreenOn) {
                        if (ppr != null) {
                            mBaseReaderHelper.restorePosition(ppr.clone());
                        }
                    }
                }
            } else {
                try {
                    mPageLeft.setPageInfo(prefetchedPrePageInfo);
                    setSelfNewPpr(prefetchedPrePageInfo.getPositionRecord());
                } catch (Exception e) {
                    exceptionHandler.handleException(e);
                }
            }
        }
    }

    /**
     * Counterpart of setPrePageInfo for the forward direction; it returns the page placed in
     * mPageRight, or whatever mPageRight already holds.
     */
    public PageInfo setNextPageInfo() {
        PageInfo pageInfo = null;
        LogUtil.d(TAG, "setNextPageInfo(),LAST_ORI=" + LAST_ORI.name());
        if (mBaseReaderHelper != null) {
            if (LAST_ORI == SLIDE_ORIENTATION.PRE && mPageCurl != null) {
                this.handOriChanged();
                LogUtil.i(TAG, "--------exec getNextPageInfo()");
                // The position is cloned before the fetch moves the helper, so the restore in
                // finally returns to it.
                PageInfoPositionRecord currentPpr = mBaseReaderHelper.getCurrentPositionRecord();
                PageInfoPositionRecord cloneCurrentPpr = null;
                if (currentPpr != null) {
                    cloneCurrentPpr = currentPpr.clone();
                }
                try {
                    pageInfo = mBaseReaderHelper.getNextPageInfo();
                    mPageRight.setPageInfo(pageInfo);
                    setSelfNewPpr(pageInfo.getPositionRecord());
                } catch (Exception e) {
                    exceptionHandler.handleException(e);
                } finally {
                    if (this.isScreenOn) {
                        if (cloneCurrentPpr != null) {
                            mBaseReaderHelper.restorePosition(cloneCurrentPpr);
                        }
                    }
                }
            } else {
                // A prefetched page is used only if its bitmap still exists, is not recycled, and
                // is not already on the right mesh.
                if (prefetchedNextPageInfo != null && prefetchedNextPageInfo.getPageBitmap() != null
                        && prefetchedNextPageInfo.getPageBitmap().isRecycled() == false && prefetchedNextPageInfo != mPageRight.getPageInfo()) {
                    try {
                        mPageRight.setPageInfo(prefetchedNextPageInfo);
                        setSelfNewPpr(prefetchedNextPageInfo.getPositionRecord());
                    } catch (Exception e) {
                        exceptionHandler.handleException(e);
                    }
                    pageInfo = prefetchedNextPageInfo;
                } else {
                    // Without a usable prefetch, the page already on the right mesh stands. If
                    // there is none, a background load starts and this call returns null.
                    displayPageInfo = mPageRight.getPageInfo();

                    if (displayPageInfo == null) {
                        loadNext(SLIDE_ORIENTATION.NEXT);
                    }
                    pageInfo = mPageRight.getPageInfo();
                }
            }
        }
        return pageInfo;
    }

    public PageInfo getDisplayPageInfo() {
        return displayPageInfo;
    }

    public void onSelfPause() {
        isScreenOn = false;
    }

    public void onSelfResume() {
        isScreenOn = true;
    }

    /**
     * Recycles and detaches the meshes, then drops them, the renderer and the helper; methods that
     * use meshes or the renderer cannot run afterwards, so this is teardown only.
     */
    public void freeMeshBitmap() {
        mPageLeft.recycle();
        mPageRight.recycle();
        mPageCurl.recycle();

        mRenderer.removeCurlMesh(mPageLeft);
        mRenderer.removeCurlMesh(mPageRight);
        mRenderer.removeCurlMesh(mPageCurl);
        mPageLeft = null;
        mPageRight = null;
        mPageCurl = null;

        mBaseReaderHelper = null;
        mRenderer = null;
    }

    private void setSelfNewPpr(PageInfoPositionRecord newPpr) {
        selfNewPpr = newPpr;
    }

    public void setSelfCurPpr(PageInfoPositionRecord curPpr) {
        selfCurPpr = curPpr;
    }

    /**
     * Needs a helper and a non-zero page size. It rebuilds the left and right meshes around the
     * helper's position, makes the right page current and starts prefetching the next page.
     */
    private void updateBitmaps() throws Exception {
        if (mBaseReaderHelper != null && mWidth != 0 && mHeight != 0) {
            mCurlState = CURL_NONE;

            mRenderer.removeCurlMesh(mPageLeft);
            mRenderer.removeCurlMesh(mPageRight);
            mRenderer.removeCurlMesh(mPageCurl);

            PageInfo textPageInfoForPre = null;
            PageInfo textPageInfoForCur = null;
            // Captured before any fetch moves the helper, so a failed load can return to it.
            ReadRecord readRecord = mBaseReaderHelper.getBookRecord().getReadRecord();
            try {
                if (mBaseReaderHelper.isFirstPage() == false) {
                    textPageInfoForPre = mBaseReaderHelper.getPrePageInfo();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception by getPrePageInfo:", e);
            }
            // Stays true unless a current page was loaded; then the read record is restored.
            boolean errorStatus = true;
            try {
                // A successful previous-page fetch moved the helper back one page, so
                // getNextPageInfo returns the page after it, the current one; otherwise the
                // current page is read directly.
                if (textPageInfoForPre != null) {
                    textPageInfoForCur = mBaseReaderHelper.getNextPageInfo();
                } else {
                    textPageInfoForCur = mBaseReaderHelper.getCurPageInfo();
                }
                if (textPageInfoForCur != null) {
                    errorStatus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If no current page came back, the saved read record is restored and the current
                // page is read again, outside the try.
                if (errorStatus) {
                    mBaseReaderHelper.restoreReadRecord(readRecord);
                    textPageInfoForCur = mBaseReaderHelper.getCurPageInfo();
                }
            }
            if (mPageLeft != null && null != textPageInfoForPre) {
                mPageLeft.setPageInfo(textPageInfoForPre);
                mPageLeft.setRect(mRenderer.getPageRect(CURL_LEFT));
                mPageLeft.reset();
                if (mRenderLeftPage) {
                    mRenderer.addCurlMesh(mPageLeft);
                }
            }
            if (mPageRight != null && null != textPageInfoForCur) {
                mPageRight.setPageInfo(textPageInfoForCur);
                mPageRight.setRect(mRenderer.getPageRect(CURL_RIGHT));
                mPageRight.reset();

                // The page becomes current before it is added to the renderer, and the prefetch of
                // the next page runs on the executor.
                setCurPageInfo(textPageInfoForCur, SLIDE_ORIENTATION.NEXT);
                loadNext(SLIDE_ORIENTATION.NEXT);

                mRenderer.addCurlMesh(mPageRight);
            }
            requestRender();
        }
    }

    /**
     * Puts the helper back at the last current page first, so re-layout after a size change keeps
     * the same page.
     */
    public void loadCurPageInfo() throws Exception {
        if (this.selfCurPpr != null && mBaseReaderHelper != null) {
            mBaseReaderHelper.restorePosition(this.selfCurPpr);
        }
        updateBitmaps();
    }

    /**
     * Clears the saved position so later re-layouts and direction changes no longer return to it,
     * then rebuilds from the helper's present position.
     */
    public void loadCurPageInfoByFirst() throws Exception {
        setSelfCurPpr(null);
        updateBitmaps();
    }

    private volatile PageInfo curPageInfo;

    /**
     * Null is ignored. Otherwise it records the page, the direction that produced it, and a clone
     * of its position, then refreshes the selection view.
     */
    private void setCurPageInfo(PageInfo curPageInfo, SLIDE_ORIENTATION ori) {
        if (curPageInfo != null) {
            this.curPageInfo = curPageInfo;
            displayPageInfo = curPageInfo;
            LAST_ORI = ori;
            LogUtil.d(TAG, "setCurPageInfo(),LAST_ORI=" + ori.name());
            setSelfCurPpr(curPageInfo.getPositionRecord().clone());
            updateSelViewView();
        }
    }

    /**
     * Logs the page position and up to 20 characters of its text, and returns that text; a null
     * page gives an empty string.
     */
    public static String logPageInfoText(String logTag, PageInfo pageInfo) {
        String curText = "";
        if (pageInfo != null) {
            curText = pageInfo.getText();
            if (curText != null && curText.length() > 20) {
                curText = curText.substring(0, 20);
            }
            LogUtil.i(logTag, pageInfo.getPositionRecord().toStr());
            LogUtil.i(logTag, "CUR_TEXT=" + curText);
        }
        return curText;
    }


    /**
     * Prefers the page recorded by setCurPageInfo; before any is recorded it falls back to the
     * right, then curl, then left mesh.
     */
    public PageInfo getCurPageInfo() {

        PageInfo pageInfo = null;
        if (this.curPageInfo != null) {
            pageInfo = curPageInfo;
        } else {
            pageInfo = mPageRight.getPageInfo();
            if (pageInfo == null) {
                pageInfo = mPageCurl.getPageInfo();
            }
            if (pageInfo == null) {
                pageInfo = mPageLeft.getPageInfo();
            }
        }
        return pageInfo;
    }


    /**
     * Does nothing until both a selection view and a helper are attached.
     */
    private void updateSelViewView() {
        if (selView != null && mBaseReaderHelper != null) {
            PageInfo curSelViewPageInfo = getCurPageInfo();
            if (curSelViewPageInfo != null) {
                logPageInfoText(TAG, curSelViewPageInfo);
                this.selView.setTextPaint(this.mBaseReaderHelper.getTextPaint());
                this.selView.setPageInfo(curSelViewPageInfo);
            }
        }
    }

    public void destory() {
        // Bitmaps are recycled before freeMeshBitmap because that method nulls the meshes that
        // recycleBitmaps reads.
        recycleBitmaps();
        freeMeshBitmap();
        if (prefetchedNextPageInfo != null && prefetchedNextPageInfo.getPageBitmap() != null
                && prefetchedNextPageInfo.getPageBitmap().isRecycled() == false) {
            prefetchedNextPageInfo.getPageBitmap().recycle();
        }
        if (prefetchedPrePageInfo != null && prefetchedPrePageInfo.getPageBitmap() != null
                && prefetchedPrePageInfo.getPageBitmap().isRecycled() == false) {
            prefetchedPrePageInfo.getPageBitmap().recycle();
        }
        // shutdownNow stops accepting load tasks and interrupts any running one.
        es.shutdownNow();
        setIsLoading(false);
    }


    public void recycleBitmaps() {
        recyclePageInfo(mPageCurl.getPageInfo());
        recyclePageInfo(mPageLeft.getPageInfo());
        recyclePageInfo(mPageRight.getPageInfo());
    }

    private void recyclePageInfo(PageInfo pageInfo) {
        if (pageInfo != null && pageInfo.getPageBitmap() != null) {
            pageInfo.getPageBitmap().recycle();
        }
    }

    /**
     * Returns null when the helper's current page cannot be read.
     */
    public Bitmap getBG() {
        Bitmap pageBitmap = null;
        try {
            pageBitmap = mBaseReaderHelper.getCurPageInfo().getPageBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageBitmap;
    }

    /**
     * Turns the pointer into a curl position, direction and radius. The default radius is a third
     * of the page width, scaled down by touch pressure.
     */
    private void updateCurlPos(PointerPosition pointerPos) {
        // Default curl radius.
        double curlRadius = mRenderer.getPageRect(CURL_RIGHT).width() / 3;
        // Shrink the radius with the touch pressure.
        curlRadius = Math.max(1.0F - pointerPos.pressure, 0.0F) * curlRadius;

        mCurlPos.set(pointerPos.point);

        // If curl happens on right page, or on left page on two page mode,
        // we'll calculate curl position from pointerPos.
        if ((mCurlState == CURL_RIGHT || (mCurlState == CURL_LEFT && mViewMode == SHOW_TWO_PAGES))) {
            // The direction is the drag vector from the anchor.
            mCurlDir.x = mCurlPos.x - mDragStartPos.x;
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            float dragDistance = (float) Math.sqrt(mCurlDir.x * mCurlDir.x
                    + mCurlDir.y * mCurlDir.y);
            float pageWidth = mRenderer.getPageRect(CURL_RIGHT).width();
            // A half turn of the fold uses pi times the radius of page length.
            double curlLengthMax = Math.PI * curlRadius; // Maximum length for curl.

            // Near the end of a flip, the allowed fold length shrinks to 2w - d, so the radius
            // reaches 0 as the drag approaches twice the page width.
            if (dragDistance > (pageWidth * 2 - curlLengthMax)) {// 已经翻页过去了
                curlLengthMax = Math.max(pageWidth * 2 - dragDistance, 0);
                curlRadius = curlLengthMax / Math.PI;
            }
            // Past the fold length, the curl sits behind the pointer by half the excess. With page
            // width 1000, a drag of 1500 gives a fold length of 500 and moves the curl 500 back
            // toward the anchor.
            if (dragDistance >= curlLengthMax) {
                double extraDist = (dragDistance - curlLengthMax) / 2;
                mCurlPos.x = (float) (mCurlPos.x - mCurlDir.x * extraDist / dragDistance);
                mCurlPos.y = (float) (mCurlPos.y - extraDist * mCurlDir.y / dragDistance);
            } else {
                // A short drag pushes the curl ahead of the pointer by sin(sqrt(d / L) * pi) * r.
                // With width 1000 (r 333, L 1047) and d 600, this is about 230, easing the start
                // of the fold.
                double curlOffset = Math.sin(Math.sqrt(dragDistance / curlLengthMax)
                        * Math.PI) * curlRadius;
                double curlPosX = mCurlPos.x + mCurlDir.x
                        * curlOffset / dragDistance;
                double curlPosY = curlOffset * mCurlDir.y
                        / dragDistance + mCurlPos.y;
                mCurlPos.set((float) curlPosX, (float) curlPosY);
            }
            setCurlPos(mCurlPos, mCurlDir, curlRadius);
            return;
        }

        // A backward curl in one-page mode gets a radius that grows from 0 as the pointer moves
        // away from the right page's left edge, capped at the default radius, and the curl
        // position is pulled back by at most that radius.
        if (mCurlState == CURL_LEFT) {
            float ldx = mRenderer.getPageRect(CURL_RIGHT).left;

            double dlx = Math.max(Math.min(mCurlPos.x - ldx, curlRadius),
                    0);

            float rdx = mRenderer.getPageRect(CURL_RIGHT).right;

            mCurlPos.x = (float) (mCurlPos.x - (Math.min(rdx - mCurlPos.x, dlx)));

            mCurlDir.x = mCurlPos.x + mDragStartPos.x;
            mCurlDir.y = (mCurlPos.y - mDragStartPos.y);

            setCurlPos(mCurlPos, mCurlDir, dlx);
            return;
        }
    }

    // ---------------------------------------------------------listener----------------------------

    public void setmUserActionListener(UserActionListener listener, NotDownloadExceptionHandler exceptionHandler) {
        // Both must be set before touches or loads, since many paths call them without a null
        // check.
        this.listener = listener;
        this.exceptionHandler = exceptionHandler;
    }


    /**
     * Uses the current page's flag when a current page exists, otherwise asks the helper, and
     * answers false without a helper.
     */
    private boolean isFirstPageForSelf() {
        PageInfo pageInfo = getCurPageInfo();
        if (pageInfo == null) {
            return mBaseReaderHelper != null ? mBaseReaderHelper.isFirstPage() : false;
        } else {
            return pageInfo.isFirstPage();
        }
    }

    private boolean isLastPageForSelf() {
        PageInfo pageInfo = getCurPageInfo();
        if (pageInfo == null) {
            return mBaseReaderHelper != null ? mBaseReaderHelper.isLastPage() : false;
        } else {
            return pageInfo.isLastPage();
        }
    }

    @Override
    public void onDrawFrameEnd(long costTime) {
        if (listener != null) {
            listener.onFrameEnd(costTime);
        }
    }


    /**
     * Pages fetched ahead by the background tasks; setNextPageInfo and setPrePageInfo take them
     * instead of fetching in the foreground.
     */
    private volatile PageInfo prefetchedNextPageInfo, prefetchedPrePageInfo;

    private volatile boolean isLoadingPageInfo = false;
    /**
     * Static, so the loading flag and the tap counter of every CurlView share one lock.
     */
    private static Object objLock = new Object();
    /**
     * Two threads run the prefetch tasks, but each task skips its work if another load is already
     * flagged when it starts.
     */
    ExecutorService es = Executors.newFixedThreadPool(2);

    /**
     * Taps released while a load was running, answered by the load task when it ends.
     */
    private volatile int clickCountOnLoading = 0;

    /**
     * A helper last moved backward is first realigned to the shown page, so getNextPageInfo
     * returns the page after it.
     */
    public PageInfo loadTmpPageInfoByNext(SLIDE_ORIENTATION ori) {
        if (mBaseReaderHelper == null) return null;
        if (ori == SLIDE_ORIENTATION.PRE && mPageCurl != null) {
            this.handOriChanged();
        }
        try {
            prefetchedNextPageInfo = mBaseReaderHelper.getNextPageInfo();
        } catch (Exception e) {
            exceptionHandler.handleException(e);
        }
        return prefetchedNextPageInfo;
    }

    /**
     * Mirror of loadTmpPageInfoByNext: after a forward move the helper is realigned before
     * fetching the previous page.
     */
    private void loadTmpPageInfoByPre(SLIDE_ORIENTATION ori) {
        if (mBaseReaderHelper != null) {
            if (ori == SLIDE_ORIENTATION.NEXT && mPageCurl != null) {
                this.handOriChanged();
            }
            try {
                prefetchedPrePageInfo = mBaseReaderHelper.getPrePageInfo();
            } catch (Exception e) {
                exceptionHandler.handleException(e);
            }
        }
    }

    private void loadNext(SLIDE_ORIENTATION ori) {
        es.submit(new PageInfoLoadNext(ori));
    }

    private void loadPre(SLIDE_ORIENTATION ori) {
        es.submit(new PageInfoLoadPre(ori));
    }

    private class PageInfoLoadNext implements Runnable {
        SLIDE_ORIENTATION ori;

        public PageInfoLoadNext(SLIDE_ORIENTATION ori) {
            this.ori = ori;
        }

        @Override
        public void run() {
            // A task that finds a load already running does nothing, so it is dropped rather than
            // queued.
            if (!isLoading()) {//不在加载数据的话
                setIsLoading(true);
                try {
                    loadTmpPageInfoByNext(ori);
                } catch (Exception e) {
                    // Ignored; the waiting clicks are still answered below.
                }
                setIsLoading(false);
                // Taps made during the load are answered once with onLoadFinished(true) for the
                // next page, and the counter is cleared.
                if (listener != null && CurlView.this.getClickCount() > 0) {
                    CurlView.this.resetClickCount();
                    listener.onLoadFinished(true);
                }
            }
        }
    }


    private class PageInfoLoadPre implements Runnable {
        SLIDE_ORIENTATION ori;

        public PageInfoLoadPre(SLIDE_ORIENTATION ori) {
            this.ori = ori;
        }

        @Override
        public void run() {
            if (!isLoading()) {//不在加载数据的话
                setIsLoading(true);
                try {
                    loadTmpPageInfoByPre(ori);
                } catch (Exception e) {
                    // Ignored; the waiting clicks are still answered below.
                }
                setIsLoading(false);
                // Same as the next-page task, but the listener receives false for the previous
                // page.
                if (listener != null && CurlView.this.getClickCount() > 0) {
                    CurlView.this.resetClickCount();
                    listener.onLoadFinished(false);
                }
            }
        }
    }

    /**
     * The flag is volatile but is also read and written under objLock, together with the tap
     * counter.
     */
    private boolean isLoading() {
        synchronized (objLock) {
            return isLoadingPageInfo;
        }
    }

    private void setIsLoading(boolean loading) {
        synchronized (objLock) {
            isLoadingPageInfo = loading;
        }
    }

    private void addClickCount() {
        synchronized (objLock) {
            clickCountOnLoading++;
        }
    }

    private void reduceClickCount() {
        synchronized (objLock) {
            clickCountOnLoading--;
        }
    }

    private int getClickCount() {
        synchronized (objLock) {
            return clickCountOnLoading;
        }
    }

    private void resetClickCount() {
        synchronized (objLock) {
            clickCountOnLoading = 0;
        }
    }


    /**
     * Moves the helper back to the shown page before a fetch in the other direction and returns
     * whether any position was restored. With an empty curl mesh it uses the saved current
     * position; otherwise it picks a page, and it falls back to the saved position if none is
     * chosen.
     */
    private boolean handOriChanged() {
        boolean isChooseCurCurrentPageInfo = false;
        if (this.mPageCurl.getPageInfo() == null && this.selfCurPpr != null) {
            mBaseReaderHelper.restorePosition(this.selfCurPpr);
            //restore currentPageInfo
            isChooseCurCurrentPageInfo = true;
        }
        if (!isChooseCurCurrentPageInfo) {
            PageInfo pageInfo = this.mPageCurl.getPageInfo();
            PageInfo currentpageInfo = null;
            try {
                currentpageInfo = this.getCurPageInfo();
                // The curl mesh's page is preferred when its chapter is within one of the current
                // page's; chapters 5 and 7 differ by 2, so the current page is used instead.
                if (pageInfo != null && currentpageInfo != null) {
                    int pageInfoChapterIndex = pageInfo.getPositionRecord().getChapterIndex();
                    int currentPageInfoChapterIndex = currentpageInfo.getPositionRecord().getChapterIndex();
                    if (Math.abs(pageInfoChapterIndex - currentPageInfoChapterIndex) <= 1) {
                        currentpageInfo = pageInfo;
                    }
                } else {
                    // With either page missing, the curl page is taken, and it may itself be null.
                    currentpageInfo = pageInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentpageInfo = pageInfo;
            }
            PageInfoPositionRecord ppr = null;
            if (currentpageInfo != null) {
                ppr = currentpageInfo.getPositionRecord();
                mBaseReaderHelper.restorePosition(ppr);
                isChooseCurCurrentPageInfo = true;
            }
        }
        // Reached when no page could be chosen; the saved current position is the last resort, and
        // without it nothing is restored and false is returned.
        if (!isChooseCurCurrentPageInfo && this.selfCurPpr != null) {
            mBaseReaderHelper.restorePosition(this.selfCurPpr);
            isChooseCurCurrentPageInfo = true;
        }
        return isChooseCurCurrentPageInfo;
    }

    private void gotoActivity() {
        // At the end of a book that isDownloadBook reports true, a recommendation screen opens;
        // any other book gets a last-page toast.
        if (mBaseReaderHelper != null && mBaseReaderHelper.getBook() != null
                && mBaseReaderHelper.getBook().isDownloadBook()) {
            getContext().startActivity(BookReCommendationActivity.createIntent(getContext(), mBaseReaderHelper.getBook()));
        } else {
            ToastUtil.show(getContext(), "当前已是最后一页");
        }
    }
}
