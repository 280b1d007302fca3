/*
 * Shows shop categories as rows, each with an icon, a title, a more label and a horizontal strip
 * of the category's items. newView builds a row and registers this adapter as the click listener
 * of the icon and the more label. bindView stores the shown category in their tags, fills the icon
 * and title, and gives the strip its own ShopCategoryItemAdapter. A click on either control reads
 * the tag back, records analytics events and opens ShopCategoryMoreActivity with the category's id
 * and title.
 */
package com.evneren.gugu.adapter.shop;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.ShopCategoryMoreActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.shop.JMShopCategoryData.ShopCategory;
import com.evneren.gugu.widget.HorizontalListView;

import java.util.List;

public class ShopCategoryAdapter extends BucketListAdapter<ShopCategory> implements OnItemClickListener, OnClickListener {

    private Context mContext;
    private List<ShopCategory> datas;

    public ShopCategoryAdapter(Context ctx, List<ShopCategory> elements) {
        super(ctx, elements);
        this.mContext = ctx;
        this.datas = elements;
    }

    /**
     * Kept in the row's tag by newView so bindView reaches the child views without searching
     * again.
     */
    public class ViewHolder{
        public SimpleDraweeView mIcon;
        public TextView mTitle,mMore;
        private HorizontalListView mHorListView;
    }

    @Override
    protected View newView(int groupPosition, ShopCategory element) {
        View view = View.inflate(mContext, R.layout.view_shop_category_item, null);
        ViewHolder holder=new ViewHolder();
        holder.mIcon = (SimpleDraweeView) view.findViewById(R.id.icon);
        holder.mTitle = (TextView) view.findViewById(R.id.title);
        holder.mMore = (TextView) view.findViewById(R.id.more);
        holder.mHorListView = (HorizontalListView) view.findViewById(R.id.horizontalListView);
        holder.mIcon.setOnClickListener(this);
        holder.mMore.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int groupPosition, ShopCategory element) {
        ViewHolder holder = (ViewHolder) view.getTag();
		// Tags are set on every bind, so a reused row's controls point at the category it now
		// shows, not the one it was built for.
		holder.mMore.setTag(element);
        holder.mIcon.setTag(element);

		ShopCategory.CategoryInfo info=element.getInfo();
		// Icons containing http are used as given; other paths are joined to the Qiniu server URL
		// and passed to getImagePressUrl at 50 by 50, so "cat/a.png" becomes
		// getImagePressUrl(serverURL + "cat/a.png", 50, 50).
		String s2=info.getIcon().contains("http")?info.getIcon():QiniuApi.getImagePressUrl(API.getQiniuServerURL()+info.getIcon(), 50, 50);
		holder.mIcon.setImageURI(Uri.parse(s2));
		holder.mTitle.setText(info.getTitle());

		List<ShopCategory.CategoryItem>	items=element.getItems();
		// A new item adapter is made on each bind and also acts as the strip's click listener,
		// which opens the clicked item.
		ShopCategoryItemAdapter adapter=new ShopCategoryItemAdapter(mContext, items);
		holder.mHorListView.setAdapter(adapter);
		holder.mHorListView.setOnItemClickListener(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

	private void goToMoreCategory(ShopCategory category) {
		CreateUtils.trace(this, "分类id = " + category.getInfo().getId());
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A269,UMEventKey.UM_E269, category.getInfo().getTitle());
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A334);
		ShopCategoryMoreActivity.open(mContext, category.getInfo().getId(), category.getInfo().getTitle());
	}
	@Override
	public void onClick(View view) {
		// The tag set in bindView holds this row's ShopCategory.
		goToMoreCategory((ShopCategory) view.getTag());
	}
}
