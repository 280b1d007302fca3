/*
 * Shows one shop package as a grid cell. The constructor inflates the layout and looks up the
 * child views. initData then stores the package and fills in the icon, title, price or bought
 * label, and new marker from it. The private setters read the stored package, so initData must run
 * before any of them. Selection is only the view's selected state, which callers switch through
 * isSelect.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

/**
 * 云剧社互动商店 item
 */

public class SPCloudSelectItemView extends LinearLayout {

    private Context mContext;
    private TextView name;
    private SimpleDraweeView icon;
    private TextView tv_has_buy;
    private TextView price;
    private View mView;
    private View newTag;

    private SpDiyPackage spDiyPackage;

    public SPCloudSelectItemView(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    private void initView() {
        mView = View.inflate(getContext(), R.layout.view_sp_cloud_shop_select_gridview_item, this);

        icon = (SimpleDraweeView) mView.findViewById(R.id.icon);
        name = (TextView) mView.findViewById(R.id.name);
        price = (TextView) mView.findViewById(R.id.price);
        tv_has_buy = (TextView) mView.findViewById(R.id.tv_has_buy);
        newTag = mView.findViewById(R.id.new_tag);
    }

    /**
     * Expects a non-null package, because every private setter called here reads its fields right
     * away.
     */
    public void initData(SpDiyPackage spDiyPackage) {
        this.spDiyPackage = spDiyPackage;

        setIcon();
        setName();
        setPrice();

        CreateUtils.trace(this, "initData() new tab = " + spDiyPackage.getIs_new());
        setNewTag(spDiyPackage.getIs_new());
    }

    /**
     * Only the value 1 shows the new marker; any other value, including 0, hides it with GONE so
     * it takes no space.
     */
    public void setNewTag(int state) {
        if (state == 1) {
            newTag.setVisibility(VISIBLE);
        } else {
            newTag.setVisibility(GONE);
        }
    }

    public void isSelect(boolean isSelect) {
        CreateUtils.trace(this, "isSelect " + isSelect);
        setSelected(isSelect);
    }

    private void setIcon() {
        icon.setImageURI(Uri.parse(spDiyPackage.getFullTitle_thumb()));
    }

    private void setName() {
        name.setText(spDiyPackage.getTitle());
    }

    /**
     * A bought package shows the bought label in place of the price, so the two views are never
     * visible together.
     */
    private void setPrice() {
        if (hasBuy()) {
            tv_has_buy.setVisibility(VISIBLE);
            price.setVisibility(GONE);
        } else {
            tv_has_buy.setVisibility(GONE);
            price.setVisibility(VISIBLE);
            price.setText(spDiyPackage.getPrice());
        }
    }

    /**
     * Comparing from the "1" side means a null has_buy counts as not bought and does not throw.
     */
    private boolean hasBuy() {
        String has_buy = spDiyPackage.getHas_buy();

        return "1".equals(has_buy);
    }
}
