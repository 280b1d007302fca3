/*
 * Lays out one shop category's items as fixed-size cells showing a thumbnail and a name, and opens
 * an item's detail screen on click. newView sizes each cell to a quarter of the screen width and
 * builds a holder. bindView fills the name and image. onItemClick looks the clicked item up in the
 * list passed to the constructor, records an analytics event and starts ShopElementDetailActivity
 * with its id and name.
 */
package com.evneren.gugu.adapter.shop;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.shop.JMShopCategoryData.ShopCategory.CategoryItem;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class ShopCategoryItemAdapter extends BucketListAdapter<CategoryItem> implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<CategoryItem> datas;

    public ShopCategoryItemAdapter(Context ctx, List<CategoryItem> elements) {
        super(ctx, elements);
        mContext = ctx;
        datas = elements;
    }

    public class ViewHolder{
        public SimpleDraweeView mIcon;
        public TextView mName;
    }

    @Override
    protected View newView(int groupPosi, CategoryItem element) {
        View mView = View.inflate(mContext, R.layout.view_shop_category_items, null);

		// Cells are a quarter of the screen width less 10dp wide and 80dp tall, by integer
		// division: on a 1080-pixel screen where dpToPx(10.0F) is 30, each is (1080 - 30) / 4 =
		// 262 pixels wide.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams((ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(10.0F))/4, ScreenUtil.dpToPx(80.0F));
		mView.setLayoutParams(lp);

        ViewHolder holder=new ViewHolder();
        holder.mIcon = (SimpleDraweeView) mView.findViewById(R.id.img);
        holder.mName = (TextView) mView.findViewById(R.id.title);

		if (TPUtil.bSpeicalPhone()) {
			TPUtil.setSpecialSimpleDraweeView(holder.mIcon);
		}

		// The name is narrower than its cell: with the same screen and dpToPx(48.0F) at 144, it is
		// (1080 - 144) / 4 = 234 pixels wide.
		LinearLayout.LayoutParams textViewPar = new LinearLayout.LayoutParams((ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(48.0F))/4, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.mName.setLayoutParams(textViewPar);

        mView.setTag(holder);
        return mView;
    }

    @Override
    protected void bindView(View view, int groupPosi, CategoryItem element) {
        ViewHolder holder = (ViewHolder) view.getTag();
		CreateUtils.trace(this, "toString = " + element.toString());

        // Items with an empty id get no name or image here, so the cell keeps what it showed
        // before.
        if(!TPUtil.isStrEmpty(element.getId())){
            holder.mName.setText(element.getName());
            String imgUrl = element.getPackage_thumb();
            if(TPUtil.isStrEmpty(imgUrl)){
                imgUrl = "";
            }
            // A thumbnail without http is treated as a path on the Qiniu server and sized by
            // getImagePressUrl at 120 by 120; an empty thumbnail takes this branch too.
            if(!imgUrl.contains("http")) imgUrl=QiniuApi.getImagePressUrl(API.getQiniuServerURL()+imgUrl, 120, 120);
            holder.mIcon.setImageURI(Uri.parse(imgUrl));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes datas, the constructor's list, so the strip must show that list in the
		// same order.
		CategoryItem item= datas.get(position);
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A270, UMEventKey.UM_E270, item.getName());
		ShopElementDetailActivity.open(mContext, item.getId(), item.getName());
    }

}
