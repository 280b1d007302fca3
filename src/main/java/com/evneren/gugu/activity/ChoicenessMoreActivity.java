/*
 * Shows a "more" list screen whose title and content come from the launching intent. The category
 * extra picks a fragment, which receives all intent extras as its arguments and is placed into the
 * frame container. Category "7" instead opens the topic list screen and closes this one, and the
 * back button closes the screen.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.topic.TopicMoreActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.ChoicenessMore2Fragment;
import com.evneren.gugu.fragment.ChoicenessMore3Fragment;
import com.evneren.gugu.fragment.ChoicenessMoreNewFragment;
import com.evneren.gugu.fragment.CloudComicFragment;
import com.evneren.gugu.fragment.HotAuthorFragment;
import com.evneren.gugu.fragment.NewComerPhotoFragment;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

/**
 * 精彩推荐-more界面
 */
public class ChoicenessMoreActivity extends BaseActivity implements View.OnClickListener {


    private TextView ct_rl_tvTitle;// 标题栏
    private String _title;
    private String _category;
	/**
	 * The intent extras, passed unchanged as the arguments of whichever fragment is shown.
	 */
	private Bundle bundle;

    // 初始化view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choicenessmore);
        initView();
    }

    private void initView() {
    	ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        bundle = getIntent().getExtras();
    	_title = getIntent().getStringExtra(Constants.KEY_CHOICENESSMOREACTIVITY_TITLE);
    	ct_rl_tvTitle.setText(_title);
    	_category = getIntent().getStringExtra(Constants.KEY_CHOICENESSMOREACTIVITY_CATEGORY);
    	// The category extra is required: switching on a null String throws NullPointerException.
    	switchInterface(_category);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
    }

	private void switchInterface(String category) {
		CreateUtils.trace(this, "category = " + category);
		// An unrecognised category adds no fragment and leaves the container empty.
		switch (category) {
		case "0":
		{
			Fragment fragment = new ChoicenessMore2Fragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		case "1":// 新人
		{
			Fragment fragment = new NewComerPhotoFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		case "2":
		{
			Fragment fragment = new ChoicenessMore3Fragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		case "3":// 热门作者
		{
			Fragment fragment = new HotAuthorFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		// Categories "4" and "6" share the same fragment; it tells them apart only through the
		// bundle it receives.
		case "4":
		case "6":
		{
			Fragment fragment = new ChoicenessMoreNewFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		case "5":
		{
			Fragment fragment = new CloudComicFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
			break;
		case "7":// 微话题
			// Opens the topic screen and closes this one, so no fragment is shown here.
			TopicMoreActivity.open(this);
			TPUtil.closeActivity(this);
			break;
		}
	}
	
	private void addFragment(Fragment fragment ) {
		// replace swaps out any fragment already in frameContent rather than stacking a new one
		// over it.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContent, fragment)
		.commit();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ct_rl_ivBack:
                // Closes the screen through the shared helper rather than calling finish directly.
                TPUtil.closeActivity(this);
                break;
            default:
                break;
        }
    }
}
