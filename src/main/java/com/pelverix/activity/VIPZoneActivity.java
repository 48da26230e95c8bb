/*
 * Shows the VIP zone: a list of VIP cards under a purchase header, with footer buttons for search
 * and categories and a hideable search box. onCreate wires every listener and adds the header
 * before the cards load. Cards come from VIPCardTask, are reordered so one matching the stored
 * hobby ID comes first, and are skipped when they hold three or fewer books. A search passes "K"
 * plus the trimmed keyword to BookListActivity, and the keyboard's search action reuses the search
 * button click, so it logs the same analytics event.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.VIPZoneAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CardInfo;
import com.pelverix.task.VIPCardTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.VipPermissionView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * VIP专区界面
 */
public class VIPZoneActivity extends SupperActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The pull-to-refresh list holds the permission header followed by the card rows.
     */
    private PullToRefreshListView listView;

    /**
     * Tapping the search container itself hides it, while the search footer shows it.
     */
    private View searchContainer;

    private EditText searchEditText;

    private ImageView searchButton;

    private View searchFooter;

    private View classifyFooter;

    private VIPZoneAdapter adapter;

    /**
     * 获取启动activity的Intent
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_zone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (PullToRefreshListView) findViewById(R.id.act_vip_zone_list);

        searchContainer = findViewById(R.id.act_vip_zone_search_container);
        searchEditText = (EditText) findViewById(R.id.act_vip_zone_search_edittext);
        searchButton = (ImageView) findViewById(R.id.act_vip_zone_search_iv);

        searchFooter = findViewById(R.id.act_vip_zone_footer_search_rl);
        classifyFooter = findViewById(R.id.act_vip_zone_footer_classify_rl);

        searchButton.setOnClickListener(this);
        searchFooter.setOnClickListener(this);
        classifyFooter.setOnClickListener(this);
        searchContainer.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);

        adapter = new VIPZoneAdapter(this);
        listView.setAdapter(adapter);

        // The header is added before the cards are loaded, so it sits above every card row.
        addPermissionHeader();
        loadVipCards();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("VIP专区");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.destory();
    }

    private void addPermissionHeader() {
        VipPermissionView header = new VipPermissionView(this);
        header.setOnVipClickListener(new VipPermissionView.OnVipClickListener() {
            @Override
            public void onPurchaseClick() {
                // The header's purchase action opens the VIP purchase screen.
                startActivity(VipOpenActivity.createIntent(VIPZoneActivity.this));
            }
        });
        listView.addHeaderView(header);
    }

    private void loadVipCards() {
        new VIPCardTask(this) {
            @Override
            protected void onSuccess(Object cardList) throws Exception {
                List<CardInfo> cards = (List<CardInfo>) cardList;
                applyCards(cards);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            protected void applyCards(List<CardInfo> cardInfoList) throws Exception {
                // The base success handler runs first; a null or empty card list then returns
                // without touching the adapter.
                super.onSuccess(cardInfoList);
                if (cardInfoList == null || cardInfoList.size() == 0) {
                    return;
                }
                List<CardInfo> cards = moveHobbyCardFirst(cardInfoList);
                for (CardInfo card : cards) {
                    // For example, a card with 3 books is hidden and one with 4 is shown; cards
                    // are appended with a null state and the adapter is never cleared first.
                    if (card.getBookList() == null || card.getBookList().size() <= 3) {//图书数量小于等于3则不显示
                        continue;
                    }
                    adapter.addItem(card, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == searchFooter) {
            searchContainer.setVisibility(View.VISIBLE);
            // The container is made visible before the show animation starts on it.
            AnimationUtil.startShowAnimation(searchContainer, null);
        } else if (v == classifyFooter) {
            //启动分类页
            HashMap<String, String> map = new HashMap<>();
            // Logs the category page view with an empty attribute map and a value of 1 before
            // opening the category grid.
            MobclickAgent.onEventValue(this, "PV_VIP_BY_CATEGORY", map, 1);
            VIPZoneActivity.this.startActivity(VIPExclusiveCategoryActivity.getStartIntent(this));
        } else if (v == searchButton) {
            HashMap<String, String> map = new HashMap<>();
            MobclickAgent.onEventValue(this, "PV_VIP_BY_SEARCH", map, 1);
            performSearch();
        } else if (v == searchContainer) {
            // A tap on the container's own area hides it and dismisses the keyboard.
            hideSearchBox(v);
        }

    }

    private void performSearch() {
        // The keyword is trimmed, so "  ab " gives the key "Kab" and a blank entry only shows a
        // toast.
        String key = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.show(this, "请输入关键字");
            return;
        }
        VIPZoneActivity.this.startActivity(BookListActivity.getStartIntent(VIPZoneActivity.this, "K" + key, "搜索"));
    }

    private void hideSearchBox(View v) {
        searchContainer.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden using the window token of the view that was tapped.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reorders the given list in place and returns it: a null or single-item list comes back as
     * is. Otherwise the list is sorted by CardInfo's natural order, and the last card whose hobby
     * ID matches the stored one is moved to the front. For example, sorted [A(1), B(2), C(2)] with
     * stored ID 2 becomes [C, A, B].
     */
    private List<CardInfo> moveHobbyCardFirst(List<CardInfo> dataList) {
        if (dataList == null || dataList.size() == 1) {
            return dataList;
        }
        Collections.sort(dataList);//根据hobbyId排序
        int hobbyId = ShareRefrenceUtil.getHobbyId();

        // 取最后一个与偏好匹配的卡片
        CardInfo cardInfo = null;
        for (CardInfo ci : dataList) {
            if (ci.getHobbyIdByName() == hobbyId) {
                cardInfo = ci;
            }
        }
        if (cardInfo != null) {
            dataList.remove(cardInfo);
            dataList.add(0, cardInfo);
        }
        return dataList;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action triggers a search, by simulating the button click so the
        // analytics event is logged too; returning true consumes every editor action, search or
        // not.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchButton.performClick();
        }
        return true;
    }
}
