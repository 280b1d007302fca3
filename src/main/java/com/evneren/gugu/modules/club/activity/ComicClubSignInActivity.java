/*
 * Shows the club's sign-in ranking. Every onResume asks ComicClubSigninApi for data, and the
 * result comes back through this activity's callback methods. A successful response with a
 * non-empty sign list may create the sign-in reward dialog. It then shows the list in a
 * five-column grid whose span sizes come from SectionedSpanSizeLookup. Network and server errors
 * are ignored.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.TitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.club.ComicClubSignInDialog;
import com.evneren.gugu.modules.club.adapter.ComicClubSigninUserRecyclerViewAdapter;
import com.evneren.gugu.modules.club.api.ComicClubSigninApi;
import com.evneren.gugu.modules.club.model.ComicClubSignin;
import com.evneren.gugu.modules.club.widget.recyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * 社团 签到排名 Activity
 */
public class ComicClubSignInActivity extends BaseActivity implements ComicClubSigninApi.ComicClubSigninApiCallBack, View.OnClickListener {

	private TitleBarView mTitleBarView;
	
	private RecyclerView mRecyclerView;

	private ComicClubSigninUserRecyclerViewAdapter mAdapter;

	private ComicClubSigninApi mComicClubSigninApi;

	private List<ComicClubSignin.ComicClubSign> elements;
	
	public ComicClubSignin.ComicClubSigninData mData;

	public static void open(Context context) {
		Intent intent = new Intent(context, ComicClubSignInActivity.class);
        TPUtil.startActivity(context, intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        _screenName = UMLocationKey.UM_L35;

		setContentView(R.layout.activity_comic_club_signin);

		initView();
		
		setView();
	}

	private void setView() {
		mTitleBarView.setTitleBar(R.string.activity_comic_club_signin_title);
		mTitleBarView.getIconView().setOnClickListener(this);
	}

	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.titleBarView);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		elements = new ArrayList<>();

		// The activity passes itself both as the API's constructor argument and as the callback in
		// initData.
		mComicClubSigninApi = new ComicClubSigninApi(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the ranking is requested again each time the screen comes back
		// to the front.
		mComicClubSigninApi.initData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onBackPressed() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A682);
        super.onBackPressed();
    }
	
	/**
	 * 加载数据成功的回调
	 */
	@Override
	public void onComicClubSigninApiSucceed(ComicClubSignin.ComicClubSigninData data) {

        // A null response, or an empty or missing sign list, leaves the screen unchanged.
        if (data != null) {
            mData = data;
            if (mData.getSign_list() != null && mData.getSign_list().size() > 0) {
                
                openComicClubSignInDialog(data);
                
                // The adapter is built once from the first successful list, and later responses
                // reuse that instance.
                if (mAdapter == null) {
                    mAdapter = new ComicClubSigninUserRecyclerViewAdapter(this, data.getSign_list());
                }
                mRecyclerView.setAdapter(mAdapter);

                // A new five-column GridLayoutManager is set on every success. Its span-size
                // lookup needs the adapter created above.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
                SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(mAdapter, layoutManager);
                layoutManager.setSpanSizeLookup(lookup);
                mRecyclerView.setLayoutManager(layoutManager);
                
            }
        }
	}
	
	private void openComicClubSignInDialog(ComicClubSignin.ComicClubSigninData data) {
	    // The dialog is created only when is_first equals "1". The rank is parsed with
	    // Integer.parseInt, so a rank that is not a number throws NumberFormatException.
	    if ("1".equals(data.getIs_first())) {
	        String rank = data.getRank();
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A683, "签到名次", rank);
	        ComicClubSignInDialog mComicClubSignInDialog = new ComicClubSignInDialog(this, ScreenUtil.getWidthPixels());
	        mComicClubSignInDialog.setData(data.getAward(), Integer.parseInt(rank));
	    }
	}

	@Override
	public void onComicClubSigninApiNetworkError() { // 网络链接错误
	}

	@Override
	public void onComicClubSigninApiServiceError() { // 服务器返回错误
	}

	@Override
	public void onClick(View v) {
		// The only view given this listener is the title bar icon, so any click here acts as back
		// and also records the back analytics event.
		this.onBackPressed();
	}
}
