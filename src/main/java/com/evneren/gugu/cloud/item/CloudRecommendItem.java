/*
 * Card for one package, with a title, an optional price, a grid of at most four resource previews
 * and a more button. The constructor stores the width before init runs, and that width becomes
 * both the grid height and the adapter's item width. A grid tap opens a shared preview dialog,
 * using the search variant when the adapter was set with from 2. The more button opens a shared
 * detail dialog and forwards its back event to OnBackListener when setFrom gave 4.
 */
package com.evneren.gugu.cloud.item;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.adapter.CloudRecommendItemAdapter;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.cloud.view.CloudPreviewDialog;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.json2model.cloud.ResList;

import java.util.ArrayList;
import java.util.List;

/**
 * horizontalListView item
 * 
 */
public class CloudRecommendItem extends FrameLayout {
	private View view;
	private TextView title;
	private TextView price;
	private GridView gridView;
	private OnBackListener onBackListener;
	// 商品详情
	private CloudDetailDialog cloudDetailDialog;
	private CloudPreviewDialog cloudPreviewDialog;

	private int width;
	
	/**
	 * Read only by the more button when it is tapped, so setFrom can be called before or after
	 * setOnClickMore. This field is separate from the from argument of
	 * setHorizontalListViewAdapter.
	 */
	private int from;

	public CloudRecommendItem(Context context, int width) {
		super(context);
		this.width = width;
		init();
	}

	private void init() {
		view = inflate(getContext(), R.layout.listview_cloud_recommend_item,
				this);
		title = (TextView) view.findViewById(R.id.title);
		price = (TextView) view.findViewById(R.id.price);

		gridView = (GridView) view.findViewById(R.id.gridView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
		gridView.setLayoutParams(params);
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getPrice() {
		return price;
	}

	public void setPrice(int price) {
		// Zero hides the price. Any other value, say 30, shows "30", limited to 8 ems.
		if (price == 0) {
			getPrice().setVisibility(View.GONE);

		} else {
			getPrice().setVisibility(View.VISIBLE);
			getPrice().setMaxEms(8);
			getPrice().setText(String.valueOf(price));
		}
	}

	public void setFrom(int from) {
	    this.from = from;
    }

	public void setHorizontalListViewAdapter(final PackageList packageList) {
		// -1 matches no switch case, so taps use the default preview.
		setHorizontalListViewAdapter(packageList,-1);
	}
	
	public void setHorizontalListViewAdapter(final PackageList packageList,final int from) {
		List<ResList> res_list = packageList.getRes_list();
		res_list = sortData(res_list);
		CloudRecommendItemAdapter adapter = new CloudRecommendItemAdapter(
				getContext(), res_list, width);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // The category id must be a decimal integer string for this parse.
			    CreateUmengUtil.clickPreview(Integer.parseInt(packageList.getCategory_id()));

				if (cloudPreviewDialog == null) {
					cloudPreviewDialog = new CloudPreviewDialog(
							getContext());
				}
				// Switches on the from argument captured when the adapter was set, not on the
				// field.
				switch (from) {
				case 2:
					CreateUmengUtil.clickSearchContent();
					
					//搜索预览
					cloudPreviewDialog.show(packageList, packageList
					        .getRes_list().get(position),from,false,null);
					break;
					//商品详情点击商品内容
				default:
					// This indexes the original res_list. sortData keeps the first four items in
					// order, so grid position p is the same item in both lists.
					cloudPreviewDialog.show(packageList, packageList
							.getRes_list().get(position));
					break;
				}

			}
		});
	}

	// 最多保留前4个资源
	private List<ResList> sortData(List<ResList> res_list) {
		// With 6 resources, a new list of the first 4 is returned; with 3, the input list itself
		// is returned.
		if (res_list.size() >= 4) {
			List<ResList> resList = new ArrayList<ResList>();
			for (int i = 0; i < 4; i++) {
				resList.add(res_list.get(i));
			}
			return resList;
		} else {
			return res_list;
		}
	}

	public void setOnClickMore(PackageList packageList) {
		final int id = packageList.getPackage_id();
		// The click is reported when the listener is attached, not when the button is tapped.
		CreateUmengUtil.clickCloudMore(Integer.parseInt(packageList.getCategory_id()));

		view.findViewById(R.id.more).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateUtils.trace(CloudRecommendItem.this, "setOnClickMore() id = " + id
						);
				if (cloudDetailDialog == null) {
					cloudDetailDialog = new CloudDetailDialog(getContext());
				}
				// Only from 4 attaches a back callback, which is set again on every such tap and
				// does nothing until setOnBackListener has been called.
				if(from == 4){
					
					CreateUmengUtil.clickSearchMore();
					cloudDetailDialog.show(id,from,null);
					cloudDetailDialog.setOnBackListener(new CloudDetailDialog.OnBackListener() {
						
						@Override
						public void onBack() {
							if(onBackListener != null){
								onBackListener.onBack();
							}
						}
					});
				}else{
					cloudDetailDialog.show(id);
				}
			}
		});
	}
	
	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}
	
	public interface OnBackListener{
		public void onBack();
	}

}
