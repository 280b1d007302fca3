/*
 * Shows a header banner: an auto-scrolling pager of banner images with a row of page dots under
 * it. The caller passes a fragment manager and the image list to setBannerData, which feeds both
 * the pager and the dot count. The view then listens to the pager: on each page change it moves
 * the selected dot, and it forwards item taps to its own OnItemClickListener.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

import java.util.List;

public class BannerView <BannerImageInfo>extends FrameLayout implements AutoScrollViewPager.OnItemClickListener,AutoScrollViewPager.OnViewPageChangeListener {

    private AutoScrollViewPager mAutoScrollViewPager;
    private SmallDotView mSmallDotView;
    private List<com.evneren.gugu.common.model.BannerImageInfo> mDatas;
    private FragmentManager mFragmentManager;

    public interface OnItemClickListener{
        void onBannerItem(View view, int position);
    }
    private OnItemClickListener onItemListener;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        View contentView = View.inflate(getContext(), R.layout.view_banner_head,this);
        mAutoScrollViewPager = (AutoScrollViewPager)contentView.findViewById(R.id.autoHomeScrollViewPager);
        mSmallDotView = (SmallDotView)contentView.findViewById(R.id.smallDotView);
    }

    /**
     * The list must not be null, since init reads its size. It is held as given and handed to the
     * pager and the dot view.
     */
    public void setBannerData(FragmentManager fragmentManager,List<com.evneren.gugu.common.model.BannerImageInfo> strings){
        mFragmentManager = fragmentManager;
        mDatas = strings;
        init();
    }

    public void setOnItemListener(OnItemClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Overrides the dot images and width and shows the dots. A later setBannerData with fewer than
     * two items hides them again.
     */
    public void setmSmallDotView(int checkedRes,int unCheckedRes,int width){
        mSmallDotView.setCheckedAndUnChecked(checkedRes, unCheckedRes, width);
        mSmallDotView.setVisibility(VISIBLE);
    }

    private void init() {
        mAutoScrollViewPager.setCustomAdapterDatas(mFragmentManager,mDatas);
        mSmallDotView.setCount(mDatas.size());
        // Zero or one item gives nothing to page through, so the dots are hidden. With more
        // items, init() makes them visible again.
        if(mDatas.size()<2){
            mSmallDotView.setVisibility(GONE);
        }else{
            mSmallDotView.setVisibility(VISIBLE);
        }
        mAutoScrollViewPager.setOnItemClickListener(this);
        mAutoScrollViewPager.setOnViewPageChangeListener(this);
    }

    /**
     * 设置图片宽高比例
     * @param width 图片原始宽度
     * @param height 图片原始高度
     */
    public void setParams(int width,int height){
        // Keeps the image's aspect ratio at full screen width, using height = screenWidth * height
        // / width with integer division. A 750x300 image on a 1080-pixel screen gets 1080*300/750
        // = 432. width must be nonzero.
        LayoutParams layoutParams = new LayoutParams(ScreenUtil.getWidthPixels(),ScreenUtil.getWidthPixels()*height/width);
        mAutoScrollViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onItem(View v, final int position) {
        // Taps are dropped while no listener is set.
        if(onItemListener != null){
            onItemListener.onBannerItem(v, position);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the highlighted dot in step with the page the pager reports as selected.
        mSmallDotView.setIndex(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
