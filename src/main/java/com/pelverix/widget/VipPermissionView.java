/*
 * Shows a VIP benefits panel: a row of four tappable icons, a two-line description box that stays
 * hidden until the first tap, and a purchase button below them. Tapping an icon highlights its
 * border, fills the description, and places a small upward triangle under that icon; later taps
 * slide the triangle using the Scroller. The click handler updates the tip position, computeScroll
 * advances it each frame, and dispatchDraw draws the triangle from it. The button only forwards to
 * the registered listener.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.VipPermissonItem;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP特权View
 */

public class VipPermissionView extends LinearLayout {

    private OnVipClickListener listener;
    /**
     * Stays false until the first icon tap. It decides whether dispatchDraw draws the triangle and
     * whether a tap jumps the tip into place or slides it there.
     */
    private boolean isShowed = false;//是否已显示过
    private Path mPath;
    private Paint mPaint;
    private Scroller mScroller;//小三角形位移动画

    private static final int OUTSIDE_TRIANGLE_WIDTH = 30;//外部小三角形的边长
    /**
     * (int)(15 / 1.414…) truncates 10.6 to 10 px.
     */
    private static final int OUTSIDE_TRIANGLE_HEIGHT = (int) (15 / Math.sqrt(2));//外部小三角形的高
    /**
     * An instance field rather than a constant because the dp conversion needs a Context.
     */
    private final int OUTSIDE_TRIANGLE_BORDER = ScreenUtil.dip2px(getContext(), 1);//外部小三角形的线宽
    private PointF outsideTriangleLeftP, outsideTriangleRightP, outsideTriangleVertexP;//三角形的三个顶点

    private float indicatorOffset;//三角形横坐标
    private LinearLayout itemLayout;
    private TextView vipDesc;//vip描述
    private List<VipPermissonItem> items = new ArrayList<>();
    /**
     * Kept in the same order as items, so index i in both lists and the click position refer to
     * the same icon.
     */
    private List<CircleImageView> circleImageViews = new ArrayList<>();

    public void setOnVipClickListener(OnVipClickListener listener) {
        this.listener = listener;
    }

    public VipPermissionView(Context context) {
        this(context, null);
    }

    public VipPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int p10dp = ScreenUtil.dip2px(getContext(), 10);
        setOrientation(VERTICAL);
        setPadding(p10dp, 0, p10dp, 0);
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mScroller = new Scroller(context);
        outsideTriangleLeftP = new PointF();
        outsideTriangleRightP = new PointF();
        outsideTriangleVertexP = new PointF();
        addPermissionItem(p10dp);
    }

    private void addPermissionItem(int p10dp) {
        //数据组装
        items.add(new VipPermissonItem(R.drawable.ic_vip_zhun_gui_shen_feng, "尊贵身份", "在个人中心点亮VIP标识"));
        items.add(new VipPermissonItem(R.drawable.ic_vip_free_area, "VIP免费专区", "可免费阅读VIP专区内的所有书籍"));
        items.add(new VipPermissonItem(R.drawable.ic_vip_no_advert, "畅读无广告", "在所有界面中无任何广告骚扰"));
        items.add(new VipPermissonItem(R.drawable.ic_vip_other_permiss, "其它特权", "更多VIP特权敬请期待"));
        //特权主体部分
        itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(HORIZONTAL);
        LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayout.setLayoutParams(itemLayoutParams);
        // The hard-coded 4 must match the number of entries added to items above, or items.get(i)
        // fails.
        for (int i = 0; i < 4; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            VipPermissonItem item = items.get(i);
            RelativeLayout view = (RelativeLayout) inflate(getContext(), R.layout.item_vip_permisson_ver, null);
            view.setLayoutParams(params);
            view.setClickable(true);
            view.setOnClickListener(new InternalItemClick(i));
            // The inflated layout must have the image as child 0 and the title as child 1, or
            // these casts throw.
            CircleImageView circleImageView = (CircleImageView) view.getChildAt(0);
            TextView textView = (TextView) view.getChildAt(1);
            circleImageView.setImageResource(item.getImgId());
            textView.setText(item.getTitle());
            circleImageViews.add(circleImageView);
            itemLayout.addView(view);
        }
        addView(itemLayout);
        ////vip描述
        LayoutParams vipDescParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vipDescParams.setMargins(0, 0, 0, p10dp);
        vipDesc = new TextView(getContext());
        vipDesc.setLayoutParams(vipDescParams);
        vipDesc.setBackgroundResource(R.drawable.sh_layout_vip_border_only);
        vipDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        vipDesc.setTextColor(Color.parseColor("#AF7326"));
        vipDesc.setLines(2);
        vipDesc.setPadding(p10dp, p10dp, p10dp, p10dp);
        // Stays hidden until the first icon tap, so the triangle and the box appear together.
        vipDesc.setVisibility(View.GONE);
        addView(vipDesc);
        //"订购VIP服务"按钮
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, 0, p10dp);
        Button button = new Button(getContext());
        button.setLayoutParams(buttonParams);
        button.setText("订购VIP服务");
        button.setTextColor(Color.parseColor("#FFFFFF"));
        button.setBackgroundResource(R.drawable.sh_button_download);
        // -1 marks the purchase button, so it shares the item click class without clashing with
        // icon indices 0–3.
        button.setOnClickListener(new InternalItemClick(-1));
        addView(button);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The triangle is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);
        if (isShowed) {
            calculateTrianglePoint();
            drawOutsideTriangle(canvas);
            drawInsideTriangle(canvas);
        }
    }

    /**
     * 计算三角形的顶点
     */
    private void calculateTrianglePoint() {
        float x = outsideTriangleVertexP.x;
        // The base lies one triangle height below the tip. With the first-tap placement (tip at
        // row bottom minus 10), the base lands on the row's bottom edge, where the description box
        // begins.
        float y = outsideTriangleVertexP.y + OUTSIDE_TRIANGLE_HEIGHT;
        // OUTSIDE_TRIANGLE_WIDTH / 2 is integer division, 15 px each side.
        outsideTriangleLeftP.set(x - OUTSIDE_TRIANGLE_WIDTH / 2, y);
        outsideTriangleRightP.set(x + OUTSIDE_TRIANGLE_WIDTH / 2, y);
    }

    /**
     * 画内部填充三角形
     */
    private void drawInsideTriangle(Canvas canvas) {
        // Runs after drawOutsideTriangle. The fill is shifted down by the stroke width so it
        // paints over the stroked base line and leaves the two slanted edges visible.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FDF4E8"));
        mPath.reset();
        mPath.moveTo(outsideTriangleLeftP.x, outsideTriangleLeftP.y + OUTSIDE_TRIANGLE_BORDER);
        mPath.lineTo(outsideTriangleRightP.x, outsideTriangleRightP.y + OUTSIDE_TRIANGLE_BORDER);
        mPath.lineTo(outsideTriangleVertexP.x, outsideTriangleVertexP.y + OUTSIDE_TRIANGLE_BORDER);
        mPath.close();
        canvas.save();
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    /**
     * 画边框三角形
     */
    private void drawOutsideTriangle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#F3E9D6"));
        mPaint.setStrokeWidth(OUTSIDE_TRIANGLE_BORDER);
        mPath.reset();
        mPath.moveTo(outsideTriangleLeftP.x, outsideTriangleLeftP.y);
        mPath.lineTo(outsideTriangleRightP.x, outsideTriangleRightP.y);
        mPath.lineTo(outsideTriangleVertexP.x, outsideTriangleVertexP.y);
        mPath.close();
        canvas.save();
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    /**
     * 三角形指示器横坐标
     */
    private int getOffset(int currentIndex) {
        // The 10 dp matches the left padding set in the constructor, converting a position inside
        // itemLayout to this view's coordinates.
        int p10dp = ScreenUtil.dip2px(getContext(), 10);
        // With four equal-weight cells, odd eighths are cell centres. For example, a width of 800
        // gives a unit of 100, so index 2 gives 500 + 10 dp.
        int unitWidth = itemLayout.getWidth() / 8;
        // Index 0, and any value not listed, keeps one unit.
        switch (currentIndex) {
            case 1:
                unitWidth *= 3;
                break;
            case 2:
                unitWidth *= 5;
                break;
            case 3:
                unitWidth *= 7;
                break;
        }
        return unitWidth + p10dp;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while a slide is running. Each frame copies the current x into the tip; y
        // is never changed.
        if (mScroller.computeScrollOffset()) {
            float x = mScroller.getCurrX();
            outsideTriangleVertexP.x = x;
            // Requests the next frame so computeScroll runs again until the Scroller finishes.
            postInvalidate();
        }
    }

    private void startAnim(int endIndex) {
        int distance = getOffset(endIndex);
        // Measured from where the tip is now, which an aborted slide may have left between items.
        float offset = distance - outsideTriangleVertexP.x;
        int unitWidth = itemLayout.getWidth() / 8;
        // The cast applies to the absolute offset before the integer division, so whole units are
        // counted: 250 px over a 100 px unit gives 2 × 200 = 400 ms, and a move under one unit
        // gets 0 ms.
        int duration = (int) Math.abs(offset) / unitWidth * 200;
        mScroller.startScroll((int) outsideTriangleVertexP.x, (int) outsideTriangleVertexP.y, (int) offset, 0, duration);
        // This stores the target, not the current position.
        indicatorOffset = distance;
    }

    private void abortAnim() {
        // After an abort, computeScrollOffset returns false, so the tip stays at the last drawn x,
        // which startAnim then uses as its start.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * One instance per child, holding the icon index or -1 for the button.
     */
    private class InternalItemClick implements View.OnClickListener {

        private int position;

        public InternalItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position == -1) {//立即入会
                if (listener != null) {
                    listener.onPurchaseClick();
                }
            } else {
                // Stops any slide in progress so the new one starts from where the tip currently
                // is.
                abortAnim();
                if (vipDesc.getVisibility() == View.GONE) {
                    vipDesc.setVisibility(View.VISIBLE);
                }
                vipDesc.setText(items.get(position).getDesc());
                int count = circleImageViews.size();
                // Resets every other icon to a white border, so only the tapped one is orange.
                for (int i = 0; i < count; i++) {
                    CircleImageView circleImageView = circleImageViews.get(i);
                    if (i == position) {
                        circleImageView.setBorderColor(Color.parseColor("#FF6518"));
                    } else {
                        circleImageView.setBorderColor(Color.parseColor("#FFFFFF"));
                    }
                }
                // The first tap has no earlier tip position to slide from, so it sets the tip
                // directly. Later taps animate from the current tip.
                if(isShowed){
                    startAnim(position);
                } else {
                    // getBottom needs layout to have run, which has happened by the time a click
                    // arrives.
                    float y = itemLayout.getBottom() - OUTSIDE_TRIANGLE_HEIGHT;
                    indicatorOffset = getOffset(position);
                    outsideTriangleVertexP.set(indicatorOffset, y);
                    isShowed = true;
                }
                // The slide's own frames come from computeScroll; this redraw covers the first
                // placement and the colour and text changes.
                invalidate();
            }
        }
    }

    /**
     * Implemented by the host to handle the purchase button; icon taps never reach it.
     */
    public interface OnVipClickListener {

        /**
         * 立刻入会点击监听器
         */
        void onPurchaseClick();
    }
}
