/*
 * Shows an image URL from the intent inside a WebView under a title that also comes from the
 * intent, with a back button that closes the screen.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

public class PreviewActivity extends BaseActivity implements View.OnClickListener{
	  private WebView mWebView;
	  private TextView  textView_title;		  
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
	    initView();
	}
	private void initView(){
		textView_title = (TextView)findViewById(R.id.textView_title);
		mWebView = (WebView) findViewById(R.id.imgWebView);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		textView_title.setText(getIntent().getStringExtra(Constants.KEY_PREVIEWACTIVITY_TITLE));
		String imgUrl = getIntent().getStringExtra(Constants.KEY_PREVIEWACTIVITY_IMAGURL);
		CreateUtils.trace(PreviewActivity.this, "预览图片地址 = " + imgUrl);
		// A wide viewport together with overview mode zooms the loaded page out to fit the view's
		// width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// An empty URL hides the WebView instead of loading anything.
		if( !"".equals(imgUrl)){	 
		  mWebView.loadUrl(imgUrl);
		}else{
		  mWebView.setVisibility(View.GONE);
		  return;
		}
	}
	  @Override
	  public void onClick(View view) {
		  // Only the back image has this listener, so any click here closes the activity.
		  TPUtil.closeActivity(PreviewActivity.this);
	  }
}
