/*
 * Shows the hot page as one list row per section the server returns for the layout from
 * UmengHotLayoutConfigLoadTask. Each load replaces all rows; an empty result or an error shows the
 * retry view, and tapping it hides it and loads again.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.BookService;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotSection;
import com.pelverix.service.SettingService;
import com.pelverix.task.UmengHotLayoutConfigLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 热门: 服务器按热门页版式 (UmengHotLayoutConfigLoadTask, 为空时用服务器的) 给出的栏目, 每栏一行 (HotAdapter)
 */
public class BookHotFragmentTab extends SuperFragment implements View.OnClickListener {

    @InjectView(R.id.home_fg_hot_list)
    ListView listView;

    @InjectView(R.id.home_fg_hot_retry)
    View retryView;

    @Inject
    BookService bookService;

    private HotAdapter hotAdapter;

    /** 打开主页的热门页 */
    public static void showFreeBookTab() {
        // Posts SettingService.EVENT_OPEN_MAIN with data 1 to the MainActivity event location
        // through the application.
        BaseEvent event = new BaseEvent(BaseActivity.findLocation(MainActivity.class), SettingService.EVENT_OPEN_MAIN);
        event.setData(1);
        SupperApplication.getInstance().sendEvent(event);
    }

    @Override
    protected int getContentView() {
        return R.layout.home_fg_hot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotAdapter = new HotAdapter(getActivity());
        listView.setAdapter(hotAdapter);
        retryView.setOnClickListener(this);
        loadHotPage();
    }

    private void loadHotPage() {
        new BaseRoboAsyncTask<List<HotSection>>(getActivity()) {
            @Override
            public List<HotSection> call() throws Exception {
                return bookService.getHotPage(UmengHotLayoutConfigLoadTask.getLayout());
            }

            @Override
            protected void onSuccess(List<HotSection> sections) throws Exception {
                // Clearing first means repeated retries replace the rows instead of stacking them.
                hotAdapter.clearModels();
                for (HotSection section : sections) {
                    // Each row model carries the section's type alongside the section itself.
                    hotAdapter.addModel(new HotModel(section.getType(), section));
                }
                hotAdapter.notifyDataSetChanged();
                // A successful but empty answer also leaves the retry view showing.
                retryView.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The retry view is shown after the base class has handled the error.
                super.onException(e);
                retryView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Hiding the retry view means it takes no further taps until this load fails or comes back
        // empty.
        retryView.setVisibility(View.GONE);
        loadHotPage();
    }
}
