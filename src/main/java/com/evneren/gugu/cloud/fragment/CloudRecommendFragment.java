/*
 * Shows a featured page: a list with an image banner as its header, filled from one featured-page
 * request. The request starts only once the view exists and the fragment is visible, and its
 * success callback hands the result to setBanner and setList. A network error, a service error or
 * cancelling the progress dialog stops the dialog and puts a retry widget over the page. Clicking
 * that widget removes it and requests again. A banner tap looks up the tapped entry in the stored
 * banner list and opens a DIY or a regular detail dialog, chosen by its category id.
 */
package com.evneren.gugu.cloud.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lidroid.xutils.http.HttpHandler;
import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.FeaturedPageApi;
import com.evneren.gugu.cloud.adapter.CloudRecommendAdapter;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.cloud.JMRecommendData;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.model.BannerImageInfo;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.BannerView;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面
 * 
 */
public class CloudRecommendFragment extends BaseFragment implements
		FeaturedPageApi.IFeaturedPageApiCallback, BannerView.OnItemClickListener,
		ComicLoadingWidget.OnLoadingAgainClickListener, DialogInterface.OnCancelListener {
	private ListView mListView;
	private View mView;
	private FeaturedPageApi mFeaturedPageApi;
	private BannerView bannerView;

	/**
	 * Set when the view is inflated and cleared after the first load, so lazyLoad requests data at
	 * most once per created view.
	 */
	private boolean isPreare;

	private ComicLoadingWidget loadingWidget;
	// 商品详情
	private CloudDetailDialog cloudDetailDialog;
	//diy商品详情
	private CloudDIYDetailDialog cloudDIYDetailDialog;
	

	/**
	 * Kept from the last successful response so onBannerItem can map a tapped position back to its
	 * package and category ids.
	 */
	private List<JMRecommendData.RecommendData.Banner> banner;

	/**
	 * Handle of the request in flight, kept so that cancelling the progress dialog can abort it.
	 */
	private HttpHandler httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_eleshop_recommend, container, false);
		
		initView();
		isPreare = true;
		lazyLoad();
		return mView;

	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		// Both flags must hold. If the fragment is not visible when the view is created, loading
		// waits for a later lazyLoad call made while isVisible is true.
		if (isPreare && isVisible) {
			initData();
			isPreare = false;
		}

	}

	// 初始化视图
	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.list);
		addHeadView();
	}

	// 给listview添加headview
	private void addHeadView() {
		bannerView = new BannerView<BannerImageInfo>(getActivity());
		bannerView.setParams(2, 1);
		mListView.addHeaderView(bannerView);
	}

	// 初始化数据
	private void initData() {
		TPUtil.startProgressDialog(getActivity().getString(R.string.cloud_loading_text), getActivity(), true);
		// Registers this fragment as the cancel listener, so backing out of the progress dialog
		// reaches onCancel.
		TPUtil.setProgressDialogCancleListener(this);
		mFeaturedPageApi = new FeaturedPageApi(getActivity());
		httpHandler = mFeaturedPageApi.featuredPage(this);
	}

	// 设置banner数据
	private void setBanner(JMRecommendData.RecommendData recommendData) {
		banner = recommendData.getBanner();
		List<BannerImageInfo> bannerImageInfos = new ArrayList<BannerImageInfo>();
		// One image entry is built per banner, in the same order, so banner position i in a click
		// matches banner.get(i).
		for (int i = 0; i < banner.size(); i++) {
			BannerImageInfo bannerImageInfo = new BannerImageInfo();
			String imgUrl = TPUtil.cloudSpliceUrl(
					banner.get(i).getBanner_image());
			CreateUtils.trace(this, "setBanner() imgUrl = " + imgUrl);
			bannerImageInfo.setImgUrl(imgUrl);
			bannerImageInfos.add(bannerImageInfo);
		}
		bannerView.setBannerData(getChildFragmentManager(), bannerImageInfos);
		bannerView.setmSmallDotView(R.drawable.gugu_dot_checked,
				R.drawable.gugu_dot_unchecked,
				8);
		bannerView.setOnItemListener(this);
	}

	// 设置list数据
	private void setList(JMRecommendData.RecommendData recommendData) {
		List<PackageList> featured = recommendData.getFeatured();
		CloudRecommendAdapter adapter = new CloudRecommendAdapter(
				getActivity(), featured, ScreenUtil.dpToPx(70.0F));
		mListView.setAdapter(adapter);
	}

	

	private void showLoadingView() {

		if (loadingWidget == null) {
			loadingWidget = new ComicLoadingWidget(getActivity());
		}
		((FrameLayout) mView).addView(loadingWidget);
		loadingWidget.setOnLoadingAgainClickListener(this);
	}

	@Override
	public void onFeaturedPageSucceed(JMRecommendData.RecommendData recommendData) {
		TPUtil.stopProgressDialog(getActivity());
		setBanner(recommendData);
		setList(recommendData);
	}

	@Override
    public void onFeaturedPageNetworkError() {
	    TPUtil.stopProgressDialog(getActivity());
	    showLoadingView();
    }

	@Override
    public void onFeaturedPageServiceError() {
	    TPUtil.stopProgressDialog(getActivity());
	    showLoadingView();
    }
	
	@Override
	public void onBannerItem(View view, int position) {
		
		String id = banner.get(position).getCloud_package_id();
		String category_id = banner.get(position).getCategory_id();
		CreateUtils.trace(this, "onItem() package_id = " + id);
		CreateUmengUtil.clickBanner();
		
		goToDetail(id,category_id);

	}

	private void goToDetail(String id,String category_id) {

		if (!TPUtil.isStrEmpty(id)) {
			
			// Because the literal comes first in the comparison, a null category id takes the
			// regular branch.
			if("6".equals(category_id)){
				if (cloudDIYDetailDialog == null) {
					cloudDIYDetailDialog = new CloudDIYDetailDialog(getActivity());
				}
				cloudDIYDetailDialog.show(id);
			}else{
				if (cloudDetailDialog == null) {
					cloudDetailDialog = new CloudDetailDialog(getActivity());
				}
				// The regular dialog takes a numeric id, so id must be a decimal integer string
				// here.
				cloudDetailDialog.show(Integer.parseInt(id));
			}
		}

	}

	@Override
	public void onLoadingAgainClick(View view) {
		// The widget must be removed before initData, because a later error adds the same widget
		// again, and Android throws IllegalStateException when adding a view that still has a
		// parent.
		if (loadingWidget != null) {
			((FrameLayout) mView).removeView(loadingWidget);
		}
		initData();
	}

	@Override
    public void onCancel(DialogInterface dialog) {
	   httpHandler.cancel();
	   showLoadingView();
    }

}
