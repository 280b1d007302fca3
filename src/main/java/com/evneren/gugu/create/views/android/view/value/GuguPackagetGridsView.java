/*
 * Grid of packaget entries with a header row of resource thumbnails taken from a cache. initView
 * inflates the header, tags each child with its index and makes it a square click target.
 * setAddHeadView looks up the cached resources for the current type and menu pair, then fills the
 * header through setHeadViewData or removes it. A header click either clears the background or
 * front through the GuguEditCenterView or forwards the chosen res to it, so setGuguEditOpView must
 * be called before headers are used.
 */
package com.evneren.gugu.create.views.android.view.value;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.view.menu.GuguEditCenterView;
import com.evneren.gugu.create.views.android.view.util.GuguEditGridsView;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.image.ImageViewNetwork;
import com.evneren.gugu.image.NetworkPhotoTask;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.res;

import java.util.ArrayList;
import java.util.List;

public class GuguPackagetGridsView extends GuguEditGridsView<packaget> implements View.OnClickListener{
	public static int mMaxHeadNum = 5;
	public static int mNeedHeadNum = 5;
	

	private GuguEditCenterView _guguEditCenterView;
	private ViewGroup _viewGroup;
	private List<res> _resList;
	public GuguPackagetGridsView(Context context) {
		super(context);
	}
	public GuguPackagetGridsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView() {
		super.initView();
		_viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_packet_head, null);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		_viewGroup.setLayoutParams(params);
		addHeaderView(_viewGroup);
		// The tag is the child's slot index, which onClick later turns back into an entry index.
		for(int i = 0; i < _viewGroup.getChildCount(); i++){
			View mView = _viewGroup.getChildAt(i);
			mView.setOnClickListener(this);
			mView.setTag(i);
			mView.findViewById(R.id.gugu_vcd_ll_tvTitle).setVisibility(View.GONE);
			final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mWidth, mWidth);
			mView.setLayoutParams(mParams);
		}
	}
	
	@Override
	public void setViewData(View view, int pos, packaget t) {
		ImageViewNetwork imageView = (ImageViewNetwork) view.findViewById(R.id.imageViewNetwork);
		TextView title = (TextView) view.findViewById(R.id.gugu_vcd_ll_tvTitle);
		// check is base addon packaget
		// if so, we do not need show image
		if (DBManage.isPackageIdBaseAddon(t.getDb_id())) {
			imageView.setImageResource(R.drawable.create_jichubao);
			title.setText(R.string.gugu_base_package);
		} else {
			final String url = t.getThumb();
			// Any thumb without "http" falls back to the logo instead of a network load.
			if (url == null || url.length() == 0 || !url.contains("http")) {
				imageView.setImageResource(R.drawable.logo);
			} else {
				NetworkPhotoTask task = NetworkPhotoTask.build();
				task.url = url;
				task.height = task.width = mWidth;
				imageView.setImageParams(task);
			}
			title.setText(t.getName());
		}
	}

	public void setAddHeadView(boolean is, boolean isClear) {
		_isAddHead = is;
		List<res> mresList = null;
		// The cache key joins type, _menu1 and _menu2 as text. For example, type 2 with menus 0
		// and 1 gives "201". Only a non-empty cached list keeps the header.
		if(is)mresList = CacheManager.getCacheRes(_guguEditCenterView.getType() + "" + _menu1 + _menu2);
		if(is && mresList != null && mresList.size() > 0){
			if(getHeaderViewCount() == 0){
				addHeaderView(_viewGroup);
			}	
			setHeadViewData(mresList,isClear);
		}else{
			// The header is detached from its parent before removeHeaderView so it can be added
			// again later.
			if(_viewGroup.getParent() != null){
				((ViewGroup)_viewGroup.getParent()).removeView(_viewGroup);
				removeHeaderView(_viewGroup);
			}
			_isAddHead = false;
		}
	}
	
	public void setGuguEditOpView(GuguEditCenterView view) {
		_guguEditCenterView = view;
	}
	
	@Override
	public int getItemCount() {
		return 0;
	}

	
	/**
	 * Entries beyond mNeedHeadNum are dropped. offset is 0 with the default statics. With isClear
	 * set, slot 0 shows the clear icon and slot i shows entry i-1. For example, 3 entries fill
	 * slot 0 with the icon and slots 1 and 2 with entries 0 and 1.
	 */
	private void setHeadViewData(List<res> resList, boolean isClear) {
		if(resList != null){
			if(resList.size() > mNeedHeadNum){
				List<res> list  = new ArrayList<res>();
				for (int i = 0; i < mNeedHeadNum; i++) {
					list.add(resList.get(i));
				}
				resList = list;
			}
			_resList  = resList;
			int offset = mMaxHeadNum - mNeedHeadNum;
			for(int i = offset; i < resList.size() + offset ; i++){
				if(i == 0 && isClear){
					((ImageViewNetwork)_viewGroup.getChildAt(0).findViewById(R.id.imageViewNetwork)).setImageResource(R.drawable.gugu_create_clear);
				}else{
					View mView = _viewGroup.getChildAt(i);
					mView.setVisibility(View.VISIBLE);
					if(isClear){
						setResDataToView(mView, resList.get(i - 1 - offset));
					}else{
						setResDataToView(mView, resList.get(i - offset));
					}
					
				}
			}
			// Slots from the entry count up to the child count minus offset are hidden. With 5
			// children and 3 entries, slots 3 and 4 are hidden.
			for(int i = resList.size(); i < _viewGroup.getChildCount() - offset; i++){
				_viewGroup.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Slot 0 means clear only for menu pairs (0,0) and (3,0). In those two pairs the entries
		// are shifted by one to make room for the clear slot, so slot pos maps to entry pos-1. In
		// other pairs it maps to entry pos.
		int pos = (Integer) v.getTag();
		if(pos == 0 ){
			if(_menu1 == 0 && _menu2 == 0){
				_guguEditCenterView.clearBackground();
				return;
			}else if(_menu1 == 3 && _menu2 == 0){
				_guguEditCenterView.clearFront();
				return ;
			}
		}
		if(_resList != null && pos < _resList.size()){
			if((_menu1 == 0 && _menu2 == 0) || (_menu1 == 3 && _menu2 == 0)){
				res mrRes = _resList.get(pos - 1);
				_guguEditCenterView.onItemClick(-1, mrRes, _menu1, _menu2);
			}else{
				res mrRes = _resList.get(pos);
				_guguEditCenterView.onItemClick(-1, mrRes, _menu1, _menu2);
			}
		}
	}
}
