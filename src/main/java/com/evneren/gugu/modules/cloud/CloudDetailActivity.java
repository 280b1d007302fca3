/*
 * Opens a detail dialog for one cloud item, and the activity lives only as long as that dialog.
 * open() puts a type id of "16" and the item id into the intent. onCreate reads them back in
 * init() and then calls dialogShow(), which shows CloudDetailDialog only for that type with a
 * non-empty item id. Dismissing the dialog finishes the activity. While the activity is started it
 * is registered on the default EventBus, and each CloudPreviewEvent fills one reused
 * CloudPreviewDialog on the main thread.
 */
package com.evneren.gugu.modules.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.cloud.dialog.CloudDetailDialog;
import com.evneren.gugu.modules.cloud.dialog.CloudPreviewDialog;
import com.evneren.gugu.modules.cloud.event.CloudPreviewEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDetailActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    public static final String TYPE_ID = "type";
    public static final String ITEM_ID = "item_id";

    private String messagetype_id; //类型ID
    private String item_id; //内容ID

    private CloudPreviewDialog previewDialog;

    public static void open(Context context, String item_id){
        Intent intent = new Intent(context, CloudDetailActivity.class);
        // The type travels as a string, so dialogShow() parses it back to an int before comparing
        // it with 16.
        intent.putExtra(TYPE_ID,String.valueOf(16));
        intent.putExtra(ITEM_ID,item_id);
        IntentUtil.startActivity(context,intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run first, because dialogShow() reads the two fields that init() fills from
        // the intent.
        init();
        dialogShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregistering in onStop(), so preview events posted while
        // the activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void init(){
        Intent intent = getIntent();
        if(intent != null){
            messagetype_id = intent.getStringExtra(TYPE_ID);
            item_id = intent.getStringExtra(ITEM_ID);
            CreateUtils.trace(this,"init() type_id = " + messagetype_id + ", item_id = " + item_id);
        }
    }

    private void dialogShow(){
        if(16 == Integer.parseInt(messagetype_id) && !TPUtil.isStrEmpty(item_id)){
            //弹窗关闭时结束页面
            CloudDetailDialog dialog = new CloudDetailDialog(this);
            dialog.show(TypeParseUtil.parseInt(item_id));
            dialog.setOnDismissListener(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudPreviewEvent(CloudPreviewEvent event) {
        // The dialog is created on the first event and reused afterwards, so later events refill
        // the same dialog with the new package and resource lists.
        if (previewDialog == null) {
            previewDialog = new CloudPreviewDialog(this);
        }
        previewDialog.show(event.packageList, event.resList);
    }
}
