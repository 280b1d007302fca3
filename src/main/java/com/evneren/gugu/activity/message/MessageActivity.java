/*
 * Shows the message centre as a list of categories with counts. On every resume it queries the
 * local GeTui table for the current user's rows with flag "0", one query per messageType, and
 * merges several types into combined categories. The counts go into a map keyed by type, and a new
 * adapter is built from that map. Clicking a row opens MessageInfoListActivity with that row's
 * title from a string array and its type code. The back icon closes the activity.
 */
package com.evneren.gugu.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.MessageAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView ct_rl_tvTitle;
	private ListView gugu_am_ll_lvMessageList;
	private MessageAdapter _adapter;
	/**
	 * Row titles are indexed by list position, so their order must match the position-to-type
	 * mapping in onItemClick.
	 */
	private String[] _arrayStr;
	private DBManage _dbManage;
	private List<GeTui> _geTuiCommentList;
	private List<GeTui> _geTuiLikeList;
	private List<GeTui> _geTuiFollowList;
	private List<GeTui> _geTuiShareList;
	private List<GeTui> _geTuiNewsList;
	private List<GeTui> _geTuiSerializeList;
	/**
	 * Maps a message type code to its row count. The only keys ever written are 6, 4, 5, 8, 13 and
	 * 2; merged types never get keys of their own.
	 */
	private HashMap<Integer, Integer> _mapMessageType;
	/**
	 * Static entry point so other screens can start this activity with only a Context.
	 */
	public static void open(Context context) {
		TPUtil.startActivity(context, MessageActivity.class);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		this.mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L23, false, false);// 友盟统计信息的初始化
		this.initView();
	}

	private void initView() {
		ct_rl_tvTitle = (TextView) this.findViewById(R.id.ct_rl_tvTitle);
		this.findViewById(R.id.ct_rl_ivBack).setOnClickListener(onClickListener);
		gugu_am_ll_lvMessageList = (ListView) this.findViewById(R.id.gugu_am_ll_lvMessageList);
		ct_rl_tvTitle.setText(R.string.gugu_ma_title);
		// The map is created once here and refilled on each resume; put replaces the old count for
		// each key.
		_mapMessageType = new HashMap<Integer, Integer>();
		_dbManage = new DBManage(this);
		_arrayStr = this.getResources().getStringArray(R.array.gugu_ma_item_name);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		CreateUtils.trace(this, "onResume");
		try {
			// The queries run on every resume, so the counts are recomputed whenever the screen
			// comes back to the front.
			_geTuiCommentList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(6)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			// Replies (type 7) are appended to the comment list, so key 6 counts both; for
			// example, 3 comments and 2 replies give a count of 5.
			_geTuiCommentList.addAll(_dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(7)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true));
			_geTuiLikeList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(4)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			_geTuiFollowList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(5)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			_geTuiShareList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(8)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			_geTuiSerializeList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(13)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			CreateUtils.trace(this, "_geTuiSerializeList=="+_geTuiCommentList);
			// The news list also absorbs shop (14), topic (15), cloud (16) and custom (17) rows
			// below, so key 2 counts all five types.
			_geTuiNewsList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(2)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			List<GeTui> shopList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(14)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			List<GeTui> topicList = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(15)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			List<GeTui> listCloudShop = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(16)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			List<GeTui> listDiyShop = _dbManage.readTable(GeTui.class, WhereBuilder.b("messageType", "=", Integer.valueOf(17)).and("flag", "=", "0").and("guguUserId", "=",  Settings.getUserId()), null, true);
			// Each extra list is merged only when it is non-null and non-empty.
			if(shopList != null && shopList.size() > 0) {
				_geTuiNewsList.addAll(shopList);
			}
			if(topicList != null && topicList.size() > 0) {
				_geTuiNewsList.addAll(topicList);
			}
			if(listCloudShop != null && listCloudShop.size() > 0) {
				_geTuiNewsList.addAll(listCloudShop);
			}
			if(listDiyShop != null && listDiyShop.size() > 0) {
				_geTuiNewsList.addAll(listDiyShop);
			}
			CreateUtils.trace(this, "_geTuiNewsList=="+_geTuiNewsList);
			_mapMessageType.put(6, _geTuiCommentList.size());
			_mapMessageType.put(4, _geTuiLikeList.size());
			_mapMessageType.put(5, _geTuiFollowList.size());
			_mapMessageType.put(8, _geTuiShareList.size());
			_mapMessageType.put(13, _geTuiSerializeList.size());
			_mapMessageType.put(2, _geTuiNewsList.size());
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A new adapter and click listener are attached on every resume, so the list reflects the
		// counts just computed.
		_adapter = new MessageAdapter(this, _mapMessageType);
		gugu_am_ll_lvMessageList.setAdapter(_adapter);
		gugu_am_ll_lvMessageList.setOnItemClickListener(this);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CreateUtils.trace(this, "onNewIntent");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 5 map to types 6, 4, 5, 8, 13 and 2, the same keys the counts were stored
		// under; any other position does nothing.
		switch(position) {
			case 0:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A147);
				MessageInfoListActivity.open(this, _arrayStr[position], 6);
				break;
			case 1:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A149);
				MessageInfoListActivity.open(this, _arrayStr[position], 4);
				break;
			case 2:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A151);
				MessageInfoListActivity.open(this, _arrayStr[position], 5);
				break;
			case 3:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A153);
				MessageInfoListActivity.open(this, _arrayStr[position], 8);
				break;
			case 4:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A331);
				MessageInfoListActivity.open(this, _arrayStr[position], 13);
				break;
			case 5:
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A155);
				MessageInfoListActivity.open(this, _arrayStr[position], 2);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the title bar's back icon, and it is only attached to that view.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ct_rl_ivBack:
				TPUtil.closeActivity(MessageActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
}
