/*
 * Shows a privacy settings list: it loads the notification-settings layout, sets the title and
 * fills the ListView through SetPrivacyAdapter with the spa_textview_title string array.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.SetPrivacyAdapter;
import com.evneren.gugu.utils.TPUtil;

public class SetPrivacyActivity extends BaseActivity implements View.OnClickListener{
	private TextView ct_rl_tvTitle;          //标题
	private ListView anLLLVNotify;
	private SetPrivacyAdapter _adapter;
	private String[] _arrayData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnotify);
		initView();
	}
	
	private void initView(){
		anLLLVNotify = (ListView) this.findViewById(R.id.anLLLVNotify);
		ct_rl_tvTitle = (TextView) this.findViewById(R.id.ct_rl_tvTitle);
		this.findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		ct_rl_tvTitle.setText(R.string.spa_title);
		
		_arrayData = getResources().getStringArray(R.array.spa_textview_title);
		_adapter = new SetPrivacyAdapter(this, _arrayData);
		anLLLVNotify.setAdapter(_adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so any click here closes the screen.
		TPUtil.closeActivity(this);
	}

}
