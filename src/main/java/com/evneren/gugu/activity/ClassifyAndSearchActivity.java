/*
 * Shows a grid of categories from ClassifyAndSearchAdapter under a title bar whose search area is
 * made visible, and uses that search field as a button rather than a text input. onCreate sets the
 * layout and analytics info, then initView looks up and wires the views, so initView must run
 * after setContentView. Tapping the field records an analytics event and opens SearchActivity, and
 * the back icon closes the screen.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ClassifyAndSearchAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.utils.TPUtil;

/**
 * @category 分类和搜索Activity
 */
public class ClassifyAndSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
    private final String TAG = "ClassifyAndSearchActivity";


    private GridView acas_ll_gVClassify;
    private RelativeLayout ct_rl_rlSearch;
    /**
     * Typed as a TextView because it is only given a hint and a click listener here, so the user
     * types in SearchActivity, not on this screen.
     */
    private TextView ct_rl_etSearch;
    private ClassifyAndSearchAdapter _classifyAndSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifyandsearch);
        // Stores this screen's analytics location info in the inherited mInfo field before any
        // view is built.
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L13,false, false);
        initView();

    }

    private void initView(){
        acas_ll_gVClassify = (GridView) findViewById(R.id.acas_ll_gVClassify);
        ct_rl_rlSearch = (RelativeLayout) findViewById(R.id.ct_rl_rlSearch);

        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        // The search area belongs to the shared title layout, so it is made visible here and the
        // field is looked up inside it rather than in the whole window.
        ct_rl_rlSearch.setVisibility(View.VISIBLE);
        ct_rl_etSearch = (TextView) ct_rl_rlSearch.findViewById(R.id.ct_rl_etSearch);
        ct_rl_etSearch.setHint(R.string.gugu_search_hint);

        _classifyAndSearchAdapter = new ClassifyAndSearchAdapter(this);
        acas_ll_gVClassify.setAdapter(_classifyAndSearchAdapter);
        acas_ll_gVClassify.setOnItemClickListener(this);

        ct_rl_etSearch.setOnClickListener(this);




    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and taps from any other view fall through and are ignored.
        switch (v.getId()){
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.ct_rl_etSearch:
                // The event is recorded before the search screen is launched, so it is counted
                // even if the launch does not complete.
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A65);
                TPUtil.startActivity(this,SearchActivity.class);
                break;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
