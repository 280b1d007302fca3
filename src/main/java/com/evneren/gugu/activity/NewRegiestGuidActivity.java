/*
 * Shows a newly registered user two grids of suggested users and topics fetched from the server,
 * all of them preselected, and lets the user toggle picks before going to the home screen.
 * onCreate requests the suggestions, and the callback passes them to initData. initData builds a
 * boolean flag list parallel to each data list and shares it with that grid's adapter, so a tap
 * flips a flag and redraws the grid. On finish, getIDS turns the flags back into id strings,
 * follow requests are sent for the non-empty ones, and the home activity starts; the other button
 * goes home without following.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.adapter.NewRegeistTopicAdapter;
import com.evneren.gugu.adapter.NewRegeistUserAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.welecome.AddFollowTopicApi;
import com.evneren.gugu.api.welecome.AddFollowUserApi;
import com.evneren.gugu.api.welecome.NewRegeistApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.welecome.NewRegeistData;
import com.evneren.gugu.model.welecome.Regeist_TopicsList;
import com.evneren.gugu.model.welecome.Regeist_UserList;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class NewRegiestGuidActivity extends BaseActivity implements  NewRegeistApi.GetRegeistInfoCallback,
			View.OnClickListener{
		
		 private Handler _handler;
	     private NewRegeistApi newRegeistApi;
	     NestedGridView gridview,gridview2;
	     /**
	      * user_listData and buserList share indexes: flag i tells whether user i is selected, and
	      * topic_listData and btopicList pair up the same way.
	      */
	     private List<Regeist_UserList> user_listData;
	     private List<Regeist_TopicsList> topic_listData;
	     private Context context;
	     private ArrayList<Boolean> buserList,btopicList;
	     private AddFollowTopicApi addFollowTopicApi;
	     private AddFollowUserApi addFollowUserApi;
	     /**
	      * Comma-joined id lists built by getIDS, with a comma after each id (for example "5,9,");
	      * each stays empty when nothing of that kind is selected.
	      */
	     private String userids="",topicids="";
	     
	 	 @Override
		 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_newregiestguide);
			
			// Stores this screen's analytics location info in the inherited mInfo field before the
			// views are wired.
			mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L4, false, false);
			initView();
			newRegeistApi = new NewRegeistApi(this,this);
			// The activity is its own callback, so the reply arrives in onNewRegeistChoicenessData
			// or onNewRegeistFailure.
			newRegeistApi.getNewRegeistInfoData(this);
			_handler = new Handler();
			context = this;
	     }
	 	
	   private void initView() {
	    	gridview = (NestedGridView) findViewById(R.id.gridview);
	    	gridview2 = (NestedGridView) findViewById(R.id.gridview2);
		    findViewById(R.id.go_next).setOnClickListener(this);
		    findViewById(R.id.textview_finish).setOnClickListener(this);
	    }
	   
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean flag;
	        // Only the first back-key event (repeat count 0) closes the activity and is consumed;
	        // repeats from a held key and all other keys go to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	TPUtil.closeActivity(NewRegiestGuidActivity.this);
	            flag = true;
	        } else {
	            flag = super.onKeyDown(keyCode, event);
	        }
	        return flag;
	    }
	   
	    @Override
		public void onClick(View v) {
	    	// Taps that isFastClick rejects are dropped, so a quick double tap cannot send the
	    	// follow requests twice.
	    	if(!TPUtil.isFastClick()){
	    		switch(v.getId()){
					case R.id.textview_finish:
						// getIDS clears userids and topicids, then appends the selected ids to them.
						getIDS();
						addFollowTopicApi = new AddFollowTopicApi(NewRegiestGuidActivity.this);
						addFollowUserApi = new AddFollowUserApi(NewRegiestGuidActivity.this);
						// A follow call is skipped when its string is empty, which happens when
						// nothing of that kind is selected or the suggestions never loaded.
						if(!TPUtil.isStrEmpty(userids)){
							addFollowUserApi.user_follows_muti(userids);
						}
						if(!TPUtil.isStrEmpty(topicids)){
							addFollowTopicApi.topic_follows_muti(topicids);
						}
						TPUtil.startActivity(NewRegiestGuidActivity.this,HomeActivity.class);
						break;
					// Skip path: opens the home screen without following anything.
					case R.id.go_next:
						TPUtil.startActivity(NewRegiestGuidActivity.this,HomeActivity.class);
				        break;
					default:
						break;
				}
	    	}
		}
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }
	    
		@Override
		public void onNewRegeistFailure(String msg) {
			
		}

		@Override
		public void onNewRegeistChoicenessData(NewRegeistData regeistData) {
			initData(regeistData);
		}
		
		/**
		 * Every suggestion starts selected (flag true). Each grid's click listener flips the flag
		 * at the tapped position and calls notifyDataSetChanged, so the adapter redraws from the
		 * shared flag list.
		 */
		private void initData(NewRegeistData regeistData) {
			user_listData = regeistData.getUser_list();
			buserList = new ArrayList<Boolean>();
			for(int i =0;i<user_listData.size();i++){
				buserList.add(true);
			}
			final NewRegeistUserAdapter gridViewAdapter = new NewRegeistUserAdapter(this, user_listData,buserList);
			gridview.setAdapter(gridViewAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		         @Override
			     public void onItemClick(AdapterView<?> parent, View v,
			                                      int position, long id) {
			        if(buserList.get(position)){
			        	buserList.set(position, false);
			        }else{
			        	buserList.set(position, true);
			        }
			        gridViewAdapter.notifyDataSetChanged();
			     }
			     });
				 // Topics are set up the same way, with their own flag list, adapter and listener.
				 topic_listData = regeistData.getTopic_list();
				 btopicList = new ArrayList<Boolean>();
				for(int i =0;i<topic_listData.size();i++){
					btopicList.add(true);
				}
				final NewRegeistTopicAdapter gridViewAdapter2 = new NewRegeistTopicAdapter(this, topic_listData,btopicList);
				gridview2.setAdapter(gridViewAdapter2);
				gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			         @Override
				     public void onItemClick(AdapterView<?> parent, View v,
				                                      int position, long id) {
				         if(btopicList.get(position)){
				        	 btopicList.set(position, false);
				         }else{
				        	 btopicList.set(position, true);
				        }
				         gridViewAdapter2.notifyDataSetChanged();
				     }
				     });		 
		 }
		
		/**
		 * Walks the topics and then the users in list order, adding each selected item's id and a
		 * comma. For example, topic ids 3, 7 and 8 with flags true, false, true give topicids
		 * "3,8,". If either list was never loaded, both strings stay empty and the network error
		 * is reported through CreateUtils.trace.
		 */
		public void getIDS(){
			topicids = "";
			userids = "";
			if(topic_listData != null && user_listData != null){
				for(int i =0;i<topic_listData.size();i++){
					if(btopicList.get(i)){
						topicids += topic_listData.get(i).getId()+",";
					}
				}
				for(int i =0;i<user_listData.size();i++){
					if(buserList.get(i)){
						userids += user_listData.get(i).getId()+",";
					}
				}
			}else{
				CreateUtils.trace(NewRegiestGuidActivity.this,"getIDS()() "+" topic_listData/user_listData = null " +
						getString(R.string.common_network_error),getString(R.string.common_network_error));
			}
		}
}
