/*
 * Fills a ResourcePackageInfo into the price row with a cover in a configurable scale type and the
 * name. Three extras can be added: a price label, a count badge placed left or right, and a new
 * marker. Each extra is switched on by a chainable setter. convert reads those fields at each
 * bind, so configure them before the list shows rows.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PackageAdapterItem extends AdapterItem<ResourcePackageInfo> {
    /**
     * Set once when the class loads to one fifth of getWidthDp, truncated. It is used as both
     * cover dimensions.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    private boolean showNumberFlag = false;
    /**
     * Limited to LEFT or RIGHT by the GravityFlag check; defaults to RIGHT.
     */
    @GravityFlag
    private int numberGravity = Gravity.RIGHT;
    private boolean showNewFlag = false;
    private boolean showPrice = false;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourcePackageInfo item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        helper.setText(R.id.tv_name, item.name);
        // Visibility is set whether or not the price is shown, and the text is filled only when it
        // is.
        helper.setVisible(R.id.tv_price, showPrice);
        if (showPrice) {
            // The checks run in order. A free or basic item shows the free label even if
            // isShouldBuy would also hold. A paid item still to buy shows the coin price. Anything
            // else is labelled as already bought.
            if (item.isFreeOrBasicRes()) {
                helper.setText(R.id.tv_price, "免费");
            } else if (item.isShouldBuy()) {
                // The label is the coin icon, a space, then discountPrice as a number. For
                // example, 120 shows as the icon followed by 120.
                helper.setText(R.id.tv_price,
                        new HtmlStringBuilder()
                                .appendDrawable(R.drawable.icon_coin_24)
                                .appendSpace()
                                .appendInt(item.discountPrice)
                                .build()
                );
            } else {
                helper.setText(R.id.tv_price, "已购买");
            }
        }

        if (showNumberFlag) {
            helper.setText(R.id.tv_flag_number, String.valueOf(item.count));
            // Counts of 0 or 1 keep the badge hidden even though its text is set.
            helper.setVisible(R.id.tv_flag_number, item.count > 1);
            TextView textView = (TextView) helper.getView(R.id.tv_flag_number);
            // LEFT passes 0, which removes ALIGN_PARENT_RIGHT so the badge is no longer pinned
            // right. RIGHT adds that rule. Any other value matches neither case and leaves the
            // rule from the previous bind in place.
            switch (numberGravity) {
                case Gravity.LEFT:
                    ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    break;
                case Gravity.RIGHT:
                    ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    break;
            }
        } else {
            // Hidden explicitly, so a reused row does not keep an earlier badge.
            helper.setVisible(R.id.tv_flag_number, false);
        }
        // Shown only when the flag is on and hasNew is exactly 1.
        helper.setVisible(R.id.iv_flag_new, showNewFlag && item.hasNew == 1);
    }

    /**
     * 设置图片填充类型
     *
     * @param scaleType 填充类型
     * @return this
     */
    public PackageAdapterItem scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public PackageAdapterItem showFlagNew(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
        return this;
    }

    /**
     * 设置是否显示数字label
     *
     * @param showNumberFlag 是否显示数字label
     * @return this
     */
    public PackageAdapterItem showFlagNumber(boolean showNumberFlag) {
        // The one-argument form also resets placement to RIGHT. Calling it after the two-argument
        // form undoes a LEFT choice.
        this.showNumberFlag = showNumberFlag;
        this.numberGravity = Gravity.RIGHT;
        return this;
    }

    public PackageAdapterItem showFlagNumber(boolean showNumberFlag, @GravityFlag int gravity) {
        this.showNumberFlag = showNumberFlag;
        this.numberGravity = gravity;
        return this;
    }

    public PackageAdapterItem showFlagPrice(boolean showPrice) {
        this.showPrice = showPrice;
        return this;
    }

    @Override
    protected int getLayoutResId(@NonNull ResourcePackageInfo resourcePackageInfo) {
        return R.layout.item_creation_menu_resource_package_price;
    }

    /**
     * SOURCE retention means the check exists only for build-time tooling. At runtime the int is
     * not restricted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef({Gravity.LEFT, Gravity.RIGHT})
    public @interface GravityFlag {

    }
}
