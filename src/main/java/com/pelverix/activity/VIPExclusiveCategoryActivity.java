/*
 * Shows VIP categories in a grid and opens a book list for the tapped one. onCreate binds the
 * views, attaches the adapter and starts CategoryLoadTask. A non-empty result replaces the adapter
 * contents, while a null or empty one leaves earlier items in place. onFinally then shows the
 * retry view when the grid is empty and closes the dialog.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.CategoryListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.CategoryStatus;
import com.pelverix.model.Category;
import com.pelverix.task.CategoryLoadTask;

import java.util.List;

public class VIPExclusiveCategoryActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private View retryView;

    private GridView gridView;

    private CategoryListAdapter adapter=null;

    /**
     * 获取启动activity的Intent
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context,VIPExclusiveCategoryActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_exclusive_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryView = findViewById(R.id.fg_book_list_all_retry);
        gridView = (GridView) findViewById(R.id.act_vip_ec_gridView);
        gridView.setOnItemClickListener(this);
        adapter=new CategoryListAdapter(this);
        gridView.setAdapter(adapter);
        loadCategories();

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("VIP专区-分类");
    }



    private void loadCategories() {
        // The dialog is shown before the task is built, not in onPreExecute, and onFinally closes
        // it.
        showProgressDialog("加载中...");
        new CategoryLoadTask(this){

            @Override
            protected void onSuccess(Object result) throws Exception {
                List<Category> categories=(List<Category>)result;
                applyCategories(categories);
            }
            protected void applyCategories(List<Category> categories) throws Exception {
                // A null or empty result returns before clearing, so a failed reload keeps the
                // current grid.
                if (categories==null||categories.size()==0)return;
                if(adapter==null) return;
                adapter.clearItems();
                for (Category c : categories) {
                    // Each category gets a fresh CategoryStatus as its row state.
                    adapter.addItem(c, new CategoryStatus());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                if(adapter!=null){
                    // Runs after success or failure, so an empty grid always ends with the retry
                    // view visible.
                    if(adapter.getCount()<=0){
                        retryView.setVisibility(View.VISIBLE);
                    }else{
                        retryView.setVisibility(View.GONE);
                    }
                }

                closeProgressDialog();

            }
        }.execute();
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category= adapter.getItem(position).getData();
        // The list key is "C" followed by the category ID, e.g. ID 12 gives "C12", and the
        // category name is used as the title.
        startActivity(BookListActivity.getStartIntent(this, "C" + category.getId(), category.getName()));
    }
}
