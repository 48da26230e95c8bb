/*
 * Shows a list of share targets with a QR code footer that encodes the invitation text passed in
 * the starting intent. Tapping a target fills ShareUtil with content chosen for that platform and
 * starts the share. The QR bitmap is created once in onCreate, used as the share image for the
 * WeChat and Sina targets, and recycled in onDestroy. The WeChat targets are left out when the app
 * type is collect_all.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.TaskCenterShareAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ShareItem;
import com.pelverix.util.Generator;
import com.pelverix.util.PathUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import roboguice.inject.InjectView;

public class TaskCenterInvitationShareActivity extends SupperActivity implements AdapterView.OnItemClickListener{

    @InjectView(R.id.act_tc_share_list)
    ListView shareListView;

    private ImageView qrCodeImage;

    private TaskCenterShareAdapter shareAdapter;

    /**
     * Created in onCreate and released in onDestroy; each click reconfigures its content before
     * sharing.
     */
    private ShareUtil shareUtil;

    private Bitmap qrBitmap;
    private String shareContent;


    public static Intent newIntent(Context context,String shareContent){
        Intent it=new Intent(context,TaskCenterInvitationShareActivity.class);
        it.putExtra("shareContent",shareContent);
        return it;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tc_share;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("分享");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareAdapter=new TaskCenterShareAdapter(this);
        // createFooterView also sets qrCodeImage, so it must run before loadQrCode. The footer is
        // added before setAdapter, which older ListView versions require.
        shareListView.addFooterView(createFooterView());
        shareListView.setAdapter(shareAdapter);
        shareListView.setOnItemClickListener(this);
        shareUtil=new ShareUtil(this,false);
        addShareItems();
        loadQrCode();
    }

    private void loadQrCode(){
        shareContent=getIntent().getStringExtra("shareContent");
        if(!StringUtil.isEmpty(shareContent)){
            // The QR code is a square half the screen width; for example, a 1080 px wide display
            // gives 540 by 540.
            int widthHeight= ScreenUtil.getDisplay(this).getWidth()/2;
            qrBitmap=Generator.createQrCode(shareContent,widthHeight,widthHeight);
            // If the content is empty or generation returns null, the footer image is left unset
            // and qrBitmap stays null.
            if(qrBitmap!=null)qrCodeImage.setImageBitmap(qrBitmap);
        }
    }

    private View createFooterView(){
        View view= LayoutInflater.from(this).inflate(R.layout.act_tc_share_footview,null);
        qrCodeImage=(ImageView)view.findViewById(R.id.act_tc_share_qr_code_img);
        return view;
    }

    private void addShareItems(){
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_qq_on,"QQ", SHARE_MEDIA.QQ),null);
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_qzone_on,"QQ空间", SHARE_MEDIA.QZONE),null);
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_sina_on,"新浪微博", SHARE_MEDIA.SINA),null);
        if(PathUtil.getAppType()!= PathUtil.AppType.collect_all){
            shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_wechat,"微信", SHARE_MEDIA.WEIXIN),null);
            shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_wxcircle,"朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE),null);
        }

    }

    private void recycleQrBitmap(){
        // The image view is cleared before recycling so it never tries to draw a recycled bitmap.
        if(qrBitmap!=null&&!qrBitmap.isRecycled()){
            qrCodeImage.setImageBitmap(null);
            qrBitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        if(shareAdapter!=null)shareAdapter.destory();
        shareUtil.release();
        recycleQrBitmap();
        // Adapter, share helper and bitmap are released before super.onDestroy runs.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits after all adapter rows, so its position equals the item count; with 5
        // targets, rows are 0 to 4 and the footer is 5.
        if(shareAdapter==null||position==shareAdapter.getCount())return;
        if(shareAdapter.getItem(position).getData()==null) return;
        SHARE_MEDIA type=((ShareItem)shareAdapter.getItem(position).getData()).getShareType();
        // WeChat targets get a fixed title with the QR image. Sina uses the invitation text as
        // both title and body with the image. The other targets get the fixed title and no image.
        if(type==SHARE_MEDIA.WEIXIN||type==SHARE_MEDIA.WEIXIN_CIRCLE){
            shareUtil.setShareContent("邀请好友加金币",shareContent,qrBitmap);
        }else if(type==SHARE_MEDIA.SINA)
        {
            shareUtil.setShareContent(shareContent, shareContent, qrBitmap);
        }
        else {
            shareUtil.setShareContent("邀请好友加金币",shareContent,null);
        }
        shareUtil.share(type);
    }
}
