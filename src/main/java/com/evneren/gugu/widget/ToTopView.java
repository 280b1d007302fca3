/*
 * Shows or hides a back-to-top arrow from the scroll position of a ScrollView or a FoundWebView.
 * For a ScrollView it waits for the finger to lift, then polls scrollY through a Handler until the
 * scroll has settled and decides visibility from the final position; tapping the arrow scrolls to
 * the top and hides it. For the web view it reacts to each scroll change instead.
 * setScrollViewToTop must run before touches arrive, since it creates the Handler that onTouch
 * uses.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ScreenUtil;

public class ToTopView implements View.OnTouchListener, View.OnClickListener, FoundWebView.ScrollInterface{
	
	private Context mContext;
	
	private FrameLayout mLayout;
	private ImageView imageViewToTop;

	/**ScrollView高度(ScrollView把父容器都填满)*/
	private int mContainerHeight;
	
	private Handler mHandler;
	/**
	 * Message what code, 1 shifted left 16 bits (65536), that marks scroll-polling messages.
	 */
	private final int TOUCHEVENTID = 0x0001 << 0x10;
	
	private View mContentView;
	/**
	 * Set by setScrollViewToTop. Later casts assume it is a ScrollView.
	 */
	private View mScroller;
	private FoundWebView mWebView;

	private int lastY = 0;
	/**
	 * Final scrollY recorded when a scroll settles.
	 */
	private int scrollY = 0;

	public ToTopView(Context context){
		CreateUtils.trace(this, "ToTopView(Context context)");
		mContext = context;
		mLayout = (FrameLayout)View.inflate(context, R.layout.view_totop, null);
		initView();
	}

	public int getmContainerHeight() {
		return mContainerHeight;
	}
	public void setmContainerHeight(int mContainerHeight) {
		this.mContainerHeight = mContainerHeight;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		CreateUtils.trace(this, "onTouch(View view, MotionEvent motionEvent)");
        // Polling starts 5 ms after the finger lifts so that a fling can run. Returning false lets
        // the ScrollView handle the touch itself.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP){  
            mHandler.sendMessageDelayed(  
            		mHandler.obtainMessage(TOUCHEVENTID, view), 5);  
        }  
        return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageViewToTop:
			// Posting runs the jump through the scroller's message queue. The arrow is hidden
			// right after fullScroll moves to the top.
			mScroller.post(new Runnable() {
				
				@Override
				public void run() {
					((ScrollView)mScroller).fullScroll(ScrollView.FOCUS_UP);
					imageViewToTop.setVisibility(View.GONE);
				}
			});
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		CreateUtils.trace(this, "initView()");
		imageViewToTop = (ImageView)mLayout.findViewById(R.id.imageViewToTop);
		imageViewToTop.setOnClickListener(this);
	}
	
	public void setListViewToTop() {
		CreateUtils.trace(this, "setListViewToTop()");
		
	}

	public void setScrollViewToTop(ScrollView scrollView, View contentView) {
		CreateUtils.trace(this, "setScrollViewToTop(ScrollView scrollView, View contentView) ");
		mContentView = contentView;
		//设置当前滚动的view
		mScroller = scrollView;
		// Replaces any touch listener already set on the scroll view.
		scrollView.setOnTouchListener(this);
		//设置handler
        setHandler();
	}

	/**
	 * 设置WebView滚动跟踪
	 * @param webView
	 */
	public void setWebViewToTop(FoundWebView webView) {
		CreateUtils.trace(this, "setWebViewToTop(WebView webView)");
		mWebView = webView;
		mWebView.setOnCustomScroolChangeListener(this);
	}
	
	private void setHandler() {
		CreateUtils.trace(this, "setHandler()");
		// Built with the no-argument constructor, so messages are handled on the looper of the
		// thread that calls setScrollViewToTop.
		mHandler = new Handler(){  

            @Override  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);
                View scroller = (View) msg.obj;
                if (msg.what == TOUCHEVENTID){  
                    // Checks every 17 ms (a little more than one 60 Hz frame) until two reads in a
                    // row give the same scrollY. lastY carries over from the last gesture, so an
                    // unmoved view counts as stopped on the first check.
                    if(lastY == scroller.getScrollY()){  
                        // handleStop reads mScroller rather than the message's view; both are the
                        // scroll view registered most recently.
                        handleStop(mScroller);  
                    }  
                    else{  
                        mHandler.sendMessageDelayed(  
                        		mHandler.obtainMessage(TOUCHEVENTID, scroller), 17);    
                        lastY = scroller.getScrollY();  
                    }  
                }  
            }  
        };
	}

	private void handleStop(Object view) {
		CreateUtils.trace(this, "handleStop");
		ScrollView scroller = (ScrollView) view;
        scrollY = scroller.getScrollY();
        doOnBorderListener(scroller);

	}

	private void doWebViewOnBorderListener(ScrollView scroller) {
		CreateUtils.trace(this, "doOnBorderListener（）");
		if (scroller.getScrollY()>0) {
			imageViewToTop.setVisibility(View.VISIBLE);
		}else{
			imageViewToTop.setVisibility(View.GONE);
		}
			
	}
	/** 执行滑动到达底部时的监听器  */
	private void doOnBorderListener(ScrollView scroller) {
		// The bottom check is tested first. With content 2000 px tall, a 1600 px viewport and
		// scrollY 400, 2000 <= 2000 holds, so the arrow shows even near the top.
		CreateUtils.trace(this, "doOnBorderListener(ScrollView scroller)");
	    // 底部判断
		if (mContentView!=null && mContentView.getMeasuredHeight() <= scroller.getScrollY() + scroller.getHeight()) {
			imageViewToTop.setVisibility(View.VISIBLE);
		  //顶部判断
		}else if (scroller.getScrollY()==0 || scroller.getScrollY()<ScreenUtil.getWidthPixels()*320/720) {
			imageViewToTop.setVisibility(View.GONE);
		}else if (scroller.getScrollY()>=ScreenUtil.getWidthPixels()*320/720){//滚动一个banner高度之后显示向上箭头
			imageViewToTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// Page height times the zoom scale gives a value in the same on-screen pixels as getHeight
		// and getScrollY. For example, 1000 at scale 1.5 is 1500, which matches an 800 px view
		// scrolled to 700.
		CreateUtils.trace(this, "onSChanged(int l, int t, int oldl, int oldt)");
        //内容高度  
        float f2 = mWebView.getContentHeight() * mWebView.getScale();
        //当前滚动的位置   
        float f1 = mWebView.getHeight() + mWebView.getScrollY();  
        // The button shows only when the scaled content height is within one pixel of the bottom
        // edge of the viewport. Otherwise it is hidden.
        if(Math.abs(f2 - f1) < 1){  
	           //已经处于底端  
	        imageViewToTop.setVisibility(View.VISIBLE);
            }else{  
            		imageViewToTop.setVisibility(View.GONE);
            }  
        // A view scaled to zero height draws nothing, so the arrow is hidden whatever the bottom
        // check decided.
        if (mWebView.getScaleY()==0) {
       		imageViewToTop.setVisibility(View.GONE);
        }
    }
}
