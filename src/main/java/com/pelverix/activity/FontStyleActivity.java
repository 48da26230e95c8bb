/*
 * Lists font styles for the user to pick and returns the chosen one to the caller. Built-in styles
 * from FontStyle.getStyleMap() are added first, then custom styles loaded by
 * FontStyleCustomLoadTask are appended after them. A tap sends the picked FontStyle back as the
 * "data" extra with RESULT_OK and finishes the activity.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.FontStyleAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FontStyle;
import com.pelverix.task.FontStyleCustomLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 *样式设置
 */
public class FontStyleActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Start it for a result to receive the picked style.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, FontStyleActivity.class);
    }
    
    @Override
    protected int getContentView() {
        return R.layout.act_font_style;
    }
    
    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("选择字体");
    }
    
    @InjectView(R.id.act_font_style_list_lv)
    
    PullToRefreshListView pullListView;
    
    FontStyleAdapter adapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(this);
        loadCustomStyles();
    }
    
    private void initAdapter() {
        
        adapter = new FontStyleAdapter(this);
        // Built-in styles appear in whatever order getStyleMap().values() yields, each with a null
        // state.
        for (FontStyle fs : FontStyle.getStyleMap().values()) {
            adapter.addItem(fs, null);
        }
    }
    
    private void loadCustomStyles() {
        new FontStyleCustomLoadTask(this) {
            
            @Override
            protected void onSuccess(List<FontStyle> styles) throws Exception {
                // Custom styles go after the built-ins; notifyDataSetChanged is needed because the
                // list is already showing.
                for (FontStyle fontStyle : styles) {
                    adapter.addItem(fontStyle, null);
                }
                adapter.notifyDataSetChanged();
            }
            
        }.execute();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts its header rows in position, so they are subtracted
        // first; e.g. with one header, tapping the first style gives position 1, which maps to
        // item 0.
        position -= pullListView.getHeaderViewsCount();
        FontStyle fontStyle = adapter.getItem(position).getData();
        Intent intent = new Intent();
        intent.putExtra("data", fontStyle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    

}
