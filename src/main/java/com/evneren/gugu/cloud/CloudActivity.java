/*
 * Opens a cloud item's detail dialog from the launching Intent. onCreate reads the type and item
 * id extras, then shows CloudDetailDialog for type 16 or CloudDIYDetailDialog for type 17 with
 * that item id, and shows nothing for any other type.
 */
package com.evneren.gugu.cloud;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;

public class CloudActivity extends BaseActivity{

	private String messagetype_id;
	private String item_id;

	public static final String TYPE_ID = "type";
	public static final String ITEM_ID = "item_id";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		dialogShow();
	}
	/**
	 * Both fields stay null when there is no Intent or an extra is absent, and dialogShow runs
	 * straight after and reads both.
	 */
	private void init() {
		Intent intent = getIntent();
		if(intent != null){
			messagetype_id = intent.getStringExtra(TYPE_ID);
			item_id = intent.getStringExtra(ITEM_ID);
			CreateUtils.trace(this, "init() type_id = " + messagetype_id + ", item_id = " + item_id);
		}
	}
	/**
	 * The type extra must hold a decimal integer string. Type 16 passes the id parsed to an int,
	 * while type 17 passes it as a string and also hands this activity to the dialog through
	 * setActivity.
	 */
	private void dialogShow() {
		int type_id = Integer.parseInt(messagetype_id);
		if(16 == type_id){
			//打开详情
			if(!TPUtil.isStrEmpty(item_id)){
				new CloudDetailDialog(this).show(Integer.parseInt(item_id), 2, this);
			}
		}else if(17 == type_id){
			//打开datail
			if(!TPUtil.isStrEmpty(item_id)){
				CloudDIYDetailDialog cloudDIYDetailDialog = new CloudDIYDetailDialog(this);
				cloudDIYDetailDialog.setActivity(this);
				cloudDIYDetailDialog.show(item_id,2);
			}
		}
	}
}
