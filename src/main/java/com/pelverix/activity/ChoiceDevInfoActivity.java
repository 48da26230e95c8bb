/*
 * Lets the user choose which storage volume holds the app's book directory and moves the existing
 * books there. onCreate posts EVENT_LOAD_STORAGE_LIST from this screen's location. executeEvent
 * reads the mounted volumes into devices and, when there are at least two, sends message 1, whose
 * handler fills the list and marks the current root directory as selected. Tapping another volume
 * checks its free space, asks for confirmation and runs ChangeAppRootDirTask; a successful move
 * posts the same event again to rebuild the list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CommonRowItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChangeAppRootDirTask;
import com.pelverix.util.Dev_MountInfo;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 设备信息列表页面
 */
public class ChoiceDevInfoActivity extends SupperActivity implements  AdapterView.OnItemClickListener  {

	@InjectView(R.id.act_font_style_list_lv)
	PullToRefreshListView listView;

	CommonRowItemAdapter adapter=null;

	/**
	 * Filled in executeEvent and read in executeMessage, so the event must be handled before
	 * message 1.
	 */
	List<Dev_MountInfo.DevInfo> devices=null;

	public static Intent newIntent(Context context) {
		return new Intent(context, ChoiceDevInfoActivity.class);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_font_style;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("设置书籍下载目录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter=new CommonRowItemAdapter(this);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_LOAD_STORAGE_LIST));

	}


	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);

		if(event.getWhat()==SettingService.EVENT_LOAD_STORAGE_LIST){

			// EVENT_LOAD_STORAGE_LIST events sent from any other location are ignored.
			if(!(event.getFrom().getUri().equalsIgnoreCase(this.getLocation().getUri()))){
				return;
			}

			devices= Dev_MountInfo.getInstance().getDevInfoList(this);

			// With fewer than two volumes there is no choice to offer, so no message is sent and
			// the list stays empty.
			if(devices!=null&&devices.size()>=2){
				sendEmptyMessage(1);
			}
		}

	}

	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		if(msg.what==1){
			if(devices==null||devices.size()==0){
				return;
			}
			adapter.clearItems();
			String diskPath = ShareRefrenceUtil.getAppRootDir();
			UserCenterItemLine itemLine=null;
			int index=1;
			for(Dev_MountInfo.DevInfo device : devices){
				// index numbers the rows from 1. extra1 keeps the raw path, because the displayed
				// text has the free size appended.
				itemLine=new UserCenterItemLine(device.getPath(), index);
				itemLine.setExtra1(device.getPath());
				itemLine.setShowArraw(false);
				String availableSize=(""+device.getAvailableSize());
				// Two full-width spaces separate the path from the free size, which is shown in MB
				// inside parentheses.
				String text = device.getPath() + "\u3000\u3000("+availableSize+"MB)";
				// A case-insensitive comparison with the saved root directory decides which row is
				// shown as selected.
				if(diskPath!=null&&diskPath.equalsIgnoreCase(device.getPath())){
					itemLine.setSelected(true);
				}else{
					itemLine.setSelected(false);
				}
				itemLine.setText(text);
				adapter.addItem(itemLine, null);
				index++;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int pos=position-listView.getHeaderViewsCount();
		if(pos<0||pos>=adapter.getCount()){
			return;
		}

		UserCenterItemLine data = adapter.getItem(pos).getData();

		String diskPath = ShareRefrenceUtil.getAppRootDir();

		String newDisk = data.getExtra1();

		// Choosing the directory already in use does nothing.
		if(diskPath!=null&&diskPath.equalsIgnoreCase(newDisk)){
			return;
		}

		StatFs stat = new StatFs(newDisk);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Free space in whole MB. For example, 4096-byte blocks with 30000 available give
		// 122880000 bytes, which integer division turns into 117 MB; that is below 128, so the
		// move is refused.
		long availableMb=(blockSize*availableBlocks/(1024*1024));
		if(availableMb<128){
			ToastUtil.show(this,"新的目录可用空间小于128M,禁止移动",Toast.LENGTH_LONG);
			return;
		}


		// The two paths travel in the dialog's bundle and are read back in onOK under the same
		// keys.
		Bundle bundle=new Bundle();

		bundle.putString("old_path", diskPath);
		bundle.putString("new_path", newDisk);

		SupperActivity.showConfirmDialog(this, "切换目录", "移动书籍对某些手机有一定的风险,请慎重！！！\n切换目录时会把旧目录中的书籍移动至新的目录下。如果旧目录中的书籍较多，则会花费较长的时间。是否继续？\n注意:(1)在移动过程中请勿关闭此页面\n(2)请确保新的目录有足够的空间", bundle, new ProxyOnClickListener.DialogCallBack() {
			@Override
			public void onOK(Bundle extra) {
				String oldPath=extra.getString("old_path");
				String newPath=extra.getString("new_path");
				switchRootDir(oldPath,newPath);
			}

			@Override
			public void onCancel(Bundle extra) {

			}
		});

	}

	private void switchRootDir(String oldPath,String newPath) {
		new ChangeAppRootDirTask(this,oldPath,newPath) {
			@Override
			protected void onSuccess(Object moved) throws Exception {
				showMoveResult((Boolean) moved);
			}

			@Override
			protected void onPreExecute() throws Exception {
				ChoiceDevInfoActivity.this.showProgressDialog("正在移动书籍至新的目录");
			}

			protected void showMoveResult(Boolean moveResult) throws Exception{
				// The base onSuccess still runs before the result is handled here.
				super.onSuccess(moveResult);
				if(moveResult){
					// Re-sending the load event makes executeEvent and message 1 rebuild the rows,
					// so the selection moves to the new path. A false result shows no message.
					ChoiceDevInfoActivity.this.sendEvent(new BaseEvent(ChoiceDevInfoActivity.this.getLocation(), SettingService.EVENT_LOAD_STORAGE_LIST));
					ToastUtil.show(ChoiceDevInfoActivity.this.getApplicationContext(),"移动成功");
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The dialog opened in onPreExecute is closed here.
				ChoiceDevInfoActivity.this.closeProgressDialog();
			}
		}.execute();
	}

}
