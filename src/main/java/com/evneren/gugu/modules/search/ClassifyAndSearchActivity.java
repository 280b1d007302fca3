/*
 * Deprecated screen that shows a grid of classification entries supplied by
 * ClassifyAndSearchAdapter, with a back button and a search bar. Tapping the search bar records an
 * analytics event and opens SearchActivity, while back closes the screen through TPUtil.
 */
package com.evneren.gugu.modules.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.search.adapter.ClassifyAndSearchAdapter;

@Deprecated
public class ClassifyAndSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final String TAG = "ClassifyAndSearchActivity";
	private GridView acas_ll_gVClassify;
	private ClassifyAndSearchAdapter _classifyAndSearchAdapter;
	private FrameLayout shop_search;
	private ImageView shop_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifyandsearch);
		initView();
	}

	private void initView() {
		acas_ll_gVClassify = (GridView) this
				.findViewById(R.id.acas_ll_gVClassify);
		// The search bar is a FrameLayout with the tv_search_hint id, and onClick switches on that
		// same id.
		shop_search = (FrameLayout) this.findViewById(R.id.tv_search_hint);
		shop_back = (ImageView) this.findViewById(R.id.iv_back);
		_classifyAndSearchAdapter = new ClassifyAndSearchAdapter(this);
		acas_ll_gVClassify.setAdapter(_classifyAndSearchAdapter);
		// The activity itself receives grid item taps in onItemClick and back and search-bar
		// clicks in onClick.
		acas_ll_gVClassify.setOnItemClickListener(this);
		shop_back.setOnClickListener(this);
		shop_search.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View parentView,
			int position, long parentId) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			TPUtil.closeActivity(ClassifyAndSearchActivity.this);
			break;
		case R.id.tv_search_hint:
			// 搜索
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A65);
			TPUtil.startActivity(ClassifyAndSearchActivity.this,
					SearchActivity.class);
			break;
		default:
			break;
		}
	}
}
