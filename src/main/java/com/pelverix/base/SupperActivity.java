/*
 * Base class that every screen extends. onCreate keeps a layout inflater and shows the layout id
 * from getContentView(). It then waits for the content view's first layout and reports its height
 * to onViewSizeConfirmed. It keeps at most one progress dialog and one popup; onDestroy marks the
 * screen destroyed and closes both. Static helpers build holo-light alert dialogs that pass button
 * presses and dismissal to callbacks through ProxyOnClickListener and ProxyOnDismissListener, so
 * they work from any Context, not only from an activity of this type.
 */
package com.pelverix.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.RechargeGoldCoinActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.pelverix.util.KeyBoardManager;

import java.io.Serializable;
import java.util.Collections;

/**
 * Base of the app's screens: shows getContentView() (views injected, action bar of
 * onActionBarCreate() above it), with progress and message dialogs, popup and keyboard helpers.
 * onViewSizeConfirmed is called once the content is laid out.
 */
public abstract class SupperActivity extends BaseActivity implements OnViewSizeConfirmed {

    /**
     * Single extra key shared by putIntentData and getIntentData, so a screen reads back exactly
     * what its starter put.
     */
    private static final String INTENT_DATA = "intent_data";

    protected LayoutInflater inflater;

    protected LayoutInflater layoutInflater;

    protected PopupWindow popupWindow;

    private AlertDialog progressDialog;

    /**
     * Set at the start of onDestroy and never reset, so isSelfDestoryed stays true for the rest of
     * this instance's life.
     */
    private boolean destroyed;

    /**
     * Layout resource id handed to setContentView in onCreate; each subclass must supply it.
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater fields are filled before setContentView, so code that runs while the layout
        // is being set can already use them.
        initBaseViews();
        setContentView(getContentView());
        // The root content view is measured once, after its first layout pass. Its height goes to
        // onViewSizeConfirmed, which does nothing here unless a subclass overrides it.
        calcViewSize(findViewById(android.R.id.content), this);
    }

    @Override
    protected void onDestroy() {
        // The screen is marked destroyed before cleanup. The progress dialog and popup are closed
        // before super.onDestroy(), since a window still showing for a destroyed activity is
        // reported as leaked.
        destroyed = true;
        closeProgressDialog();
        dismissPopupWindow();
        super.onDestroy();
    }

    protected void initBaseViews() {
        layoutInflater = inflater = getLayoutInflater();
    }

    public boolean isSelfDestoryed() {
        return destroyed;
    }

    @Override
    public void onViewSizeConfirmed(View view, int viewType, int realViewHeight) {
    }

    /** Reports the view's height to the listener once it has been laid out. */
    public void calcViewSize(final View view, final OnViewSizeConfirmed listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is reported only
                // once even though global layout fires on every relayout; viewType is always 0.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onViewSizeConfirmed(view, 0, view.getHeight());
            }
        });
    }

    protected static void putIntentData(Intent intent, Serializable data) {
        intent.putExtra(INTENT_DATA, data);
    }

    /**
     * Returns null when the starting intent carried nothing under INTENT_DATA; callers cast the
     * result to the type that was put.
     */
    protected Object getIntentData() {
        return getIntent().getSerializableExtra(INTENT_DATA);
    }

    /** A text item for the action bar. */
    protected TextView createActionBarTextView(String text, int textSizeSp) {
        TextView textView = new TextView(this);
        textView.setText(text);
        // Size is given in sp, so it follows the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setTextColor(getResources().getColor(R.color.sdk_action_bar_text));
        textView.setGravity(Gravity.CENTER);
        // The value from ScreenUtil.dip2px(this, 8) pads both sides equally and leaves top and
        // bottom at 0.
        int padding = ScreenUtil.dip2px(this, 8);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /** An action bar with the title and one clickable text item. */
    protected ActionBarMenu createTextItemMenu(String title, String item) {
        ActionBarMenu menu = new ActionBarMenu(title);
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView(item, 16));
        itemView.setClickable(true);
        menu.setItems(Collections.singletonList(itemView));
        return menu;
    }

    public void showProgressDialog(String msg) {
        // One dialog is reused: a second call while it exists only changes its message and shows
        // it again. After closeProgressDialog, a new one is created.
        if (progressDialog == null) {
            progressDialog = LightProgressDialog.create(this, msg);
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showProgressDialog build a fresh dialog
            // instead of reusing a dismissed one.
            progressDialog = null;
        }
    }

    /** Closes a popup still open before a new one is made. */
    protected void preparePopupWindow() {
        dismissPopupWindow();
    }

    protected void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulled so a repeated call, or the one in onDestroy, does nothing.
            popupWindow = null;
        }
    }

    public void showKeyBoard(View view) {
        // Focus is requested first because the input method opens for the focused view.
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    public void hideKeyBoard(IBinder windowToken) {
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(windowToken);
    }

    public void startActivityForAnimation(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to that transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Tells the book shelf to reload (after books were imported). */
    public void notifyBookListChanged() {
        // The event goes to the location that findLocation gives for BookShelfFragment and carries
        // SettingService.REFRESH_EVENT.
        sendEvent(new BaseEvent(findLocation(BookShelfFragment.class), SettingService.REFRESH_EVENT));
    }

    /** Too few gold coins: offers to recharge. */
    public void handleGoldCoinTooLittle() {
        // A null extra is passed. Cancel does nothing, and confirm opens RechargeGoldCoinActivity.
        showConfirmDialog(this, "提示", "金币不足，是否充值？", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle extra) {
                startActivity(new Intent(SupperActivity.this, RechargeGoldCoinActivity.class));
            }

            @Override
            public void onCancel(Bundle extra) {
            }
        }, "取消", "充值");
    }

    public static String getImei(Context context) {
        return SettingService.getImei();
    }

    /** The id the server ties a verification-code request to. */
    public static String getSessionId(Context context) {
        return SettingService.getAppDeviceId();
    }

    private static AlertDialog.Builder dialogBuilder(Context context, String title, String msg) {
        // Every dialog built here uses the holo light theme with the given title and message.
        return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(msg);
    }

    /** Two buttons; the extra is handed back to cb.onOK / cb.onCancel. */
    public static void showConfirmDialog(Context context, String title, String msg, Bundle extra,
                                         ProxyOnClickListener.DialogCallBack cb, String cancelText, String okText) {
        // The same listener instance is set on both buttons; Android tells it which button was
        // pressed.
        ProxyOnClickListener listener = new ProxyOnClickListener(extra, cb);
        dialogBuilder(context, title, msg).setNegativeButton(cancelText, listener).setPositiveButton(okText, listener).show();
    }

    public static void showConfirmDialog(Context context, String title, String msg, Bundle extra,
                                         ProxyOnClickListener.DialogCallBack cb) {
        // Default labels: 取消 for the negative button, 确定 for the positive one.
        showConfirmDialog(context, title, msg, extra, cb, "取消", "确定");
    }

    public static void showCallbackDialog(Context context, String title, String msg, Bundle extra,
                                          ProxyOnClickListener.DialogCallBack cb) {
        showConfirmDialog(context, title, msg, extra, cb);
    }

    /** Two choices: button1 answers cb.onCancel, button2 cb.onOK. */
    public static void showOptionsDialog(Context context, String title, String msg, Bundle extra,
                                         ProxyOnClickListener.DialogCallBack cb, String button1Text, String button2Text) {
        // button1Text becomes the negative button and button2Text the positive one.
        showConfirmDialog(context, title, msg, extra, cb, button1Text, button2Text);
    }

    /** One button answering cb.onOK. */
    public static void showDialog(Context context, String title, String msg, String okText, Bundle extra,
                                  ProxyOnClickListener.DialogCallBack cb) {
        // Only a positive button, so cb.onCancel is never reached through a button here.
        dialogBuilder(context, title, msg).setPositiveButton(okText, new ProxyOnClickListener(extra, cb)).show();
    }

    /** One button; cb.onDismiss gets the extra when the dialog closes. */
    public static void showMessageDialog(Context context, String title, String msg, String buttonText,
                                         ProxyOnDismissListener.DialogCloseCallBack cb, Bundle extra) {
        // A null click listener still lets the button close the dialog, and the dismiss listener
        // then runs. It also runs when back or an outside touch closes the dialog, so the callback
        // fires however the dialog ends.
        dialogBuilder(context, title, msg).setPositiveButton(buttonText, null)
                .setOnDismissListener(new ProxyOnDismissListener(context, extra, cb)).show();
    }

    public static void showTipDialog(Context context, String title, String msg, Bundle extra,
                                     ProxyOnDismissListener.DialogCloseCallBack cb, String buttonText) {
        // A null buttonText falls back to 确定.
        showMessageDialog(context, title, msg, buttonText == null ? "确定" : buttonText, cb, extra);
    }
}
