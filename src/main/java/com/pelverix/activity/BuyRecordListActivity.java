/*
 * Lists the user's purchase records. onCreate attaches a BuyRecordAdapter and starts
 * BuyRecordLoadTask. On success the result is cast to a list of BuyRecord, each record is appended
 * to the adapter, and the list is redrawn. A cancellation closes the screen, and any other failure
 * goes to the base task's handler.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.adapter.BuyRecordAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BuyRecord;
import com.pelverix.task.BuyRecordLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class BuyRecordListActivity extends SupperActivity {

    @InjectView(R.id.act_goldcoin_rechargerecord_listview)
	ListView recordListView;
    
    BuyRecordAdapter adapter=null;

	@Override
	protected int getContentView() {
		return R.layout.act_goldcoin_rechargerecord;
	}
	
	public static Intent newIntent(Context context){
		return new Intent(context,BuyRecordListActivity.class);
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("消费记录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter=new BuyRecordAdapter(this);
		recordListView.setAdapter(adapter);
		loadRecords();
	}

	private void loadRecords() {
		new BuyRecordLoadTask(this) {
			@Override
			protected void onSuccess(Object obj) throws Exception {
				// The task returns an untyped result, which is cast here to the record list.
				List<BuyRecord> recs = (List<BuyRecord>) obj;
				showRecords(recs);

			}

			protected void showRecords(List<BuyRecord> recs) throws Exception {
				// A null or empty result is only logged, and the list stays empty without a
				// redraw.
				if (recs == null || recs.size() == 0) {
					LogUtil.d(tag, "size == 0");
					return;
				}
				for (BuyRecord buyRecord : recs) {
					// Records are appended without clearing first; the load runs once, from
					// onCreate.
					adapter.addItem(buyRecord, null);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			protected void onException(Exception e) throws RuntimeException {
				if (e instanceof OperationCanceledException) {
					BuyRecordListActivity.this.finish();
				} else {
					super.onException(e);
				}
			}
		}.execute();
	}

}
