/*
 * Adapter for the create tab grid. Position 0 is always the header, CreateFragmentTag items become
 * section tag rows, and every other item becomes a material cell with its own holder. Tag and
 * material rows store their model in the item view's tag, and their click handlers read it back to
 * call the controller. Binding any non-header row calls showTip, which posts at most one highlight
 * tip event each time the tip is armed. The constructor and setShowTip both arm it.
 */
package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.pencel.model.CreateFragmentTag;
import com.evneren.gugu.modules.pencel.model.CreateMatchData;
import com.evneren.gugu.modules.pencel.model.CreateMaterialData;

import org.greenrobot.eventbus.EventBus;

public class CreateFragmentAdapter extends BaseRecyclerViewAdapter {
    private View rootView;

    public static final int TYPE_MATERIAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_TAG = 2;

    /**
     * One-shot tip flags. They are true after construction or setShowTip and are cleared by every
     * showTip call.
     */
    private boolean isShowL11Tip = false;
    private boolean isShowL3Tip = false;

    private CreateFragment.ICreateFragmentController mController;

    public CreateFragmentAdapter(Context context, CreateFragment.ICreateFragmentController mController, View rootView) {
        super(context);
        this.isShowL11Tip = true;
        this.isShowL3Tip = true;

        this.mController = mController;
        this.rootView = rootView;
    }

    public void setShowTip() {
        this.isShowL11Tip = true;
        this.isShowL3Tip = true;

    }

    /**
     * Posts the HL11 tip if that highlight is enabled and armed, otherwise the HL3 tip. Both flags
     * are then cleared whatever happened. For example, binding five rows after one setShowTip
     * posts at most one event.
     */
    public void showTip() {
        if (HighLightSettings.getHL11() && isShowL11Tip) {
            EventBus.getDefault().post(new HomeTipEvent(8, rootView));
        } else if (HighLightSettings.getHL3() && isShowL3Tip) {
            EventBus.getDefault().post(new HomeTipEvent(7, rootView));
        }
        isShowL11Tip = false;
        isShowL3Tip = false;

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is treated as the header regardless of the item stored there. Other positions
        // are tags or materials by item class.
        if (position == 0) return TYPE_HEADER;
        if (getList().get(position) instanceof CreateFragmentTag) return TYPE_TAG;
        return TYPE_MATERIAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case TYPE_HEADER:
                // The header is constructed in code with the shared root view rather than inflated
                // from a layout.
                CreateFragmentHeaderView headerView = new CreateFragmentHeaderView(rootView, getContext());
                viewHolder = new HeaderHolder(headerView);
                break;
            case TYPE_TAG:
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_create_fragment_tag, parent, false);
                viewHolder = new TagHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_create_fragment_material, parent, false);
                viewHolder = new MaterialHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // The header is configured only when position 0 holds a CreateMatchData. Any other
                // item leaves the header view as it was.
                if (getList().get(position) instanceof CreateMatchData) {
                    ((HeaderHolder) holder).createFragmentHeaderView.setmController(mController, (CreateMatchData) getList().get(position));
                }

                break;
            case TYPE_TAG:
                if (getList().get(position) instanceof CreateFragmentTag) {
                    CreateFragmentTag tag = (CreateFragmentTag) getList().get(position);
                    // Type -1 hides the row but keeps its space. Any other type shows the title,
                    // shows the new marker only when isNewTag is 1, and stores the type as the
                    // view tag for TagHolder.onClick.
                    if (tag.getType() == -1) {
                        ((TagHolder) holder).itemView.setVisibility(View.INVISIBLE);
                    } else {
                        ((TagHolder) holder).title.setText(tag.getTitle());
                        ((TagHolder) holder).newTag.setVisibility(tag.getIsNewTag() == 1 ? View.VISIBLE : View.GONE);
                        ((TagHolder) holder).itemView.setTag(tag.getType());
                    }
                }
                break;
            default:
                if (getList().get(position) instanceof CreateMaterialData) {
                    bindHolder(((MaterialHolder) holder), (CreateMaterialData) getList().get(position));
                }
                break;
        }

        // Any tag or material row being bound triggers showTip. The tip therefore fires once
        // content rows reach the screen, not on the header alone.
        if (getItemViewType(position) != TYPE_HEADER) {
            showTip();
        }
    }

    private void bindHolder(MaterialHolder holder, CreateMaterialData createMaterialData) {
        // Holders are recycled, so all price and badge views are hidden first. Each style then
        // re-shows only the parts it needs.
        resetPriceView(holder);
        // Style codes work as follows. 0 shows only the discount price. 1 and 2 show a yellow or
        // blue tag with both prices. 3 shows a red tag with the discount price. 10 shows the
        // purchased marker. 11 to 13 add a yellow, blue or red tag to the purchased marker. Any
        // other code leaves the reset state.
        switch (createMaterialData.getStyleTyle()) {
            case 0:
                holder.priceView.setVisibility(View.VISIBLE);
                holder.tvDiscountPrice.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.tvSourcePrice.setVisibility(View.VISIBLE);
                holder.tvDiscountPrice.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.yellow_tag);
                break;
            case 2:
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.tvSourcePrice.setVisibility(View.VISIBLE);
                holder.tvDiscountPrice.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.blue_tag);
                break;
            case 3:
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.tvDiscountPrice.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.red_tag);
                break;
            case 10:
                holder.buyedView.setVisibility(View.VISIBLE);
                break;
            case 11:
                holder.buyedView.setVisibility(View.VISIBLE);
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.yellow_tag);
                break;
            case 12:
                holder.buyedView.setVisibility(View.VISIBLE);
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.blue_tag);
                break;
            case 13:
                holder.buyedView.setVisibility(View.VISIBLE);
                holder.mtTagView.setVisibility(View.VISIBLE);
                holder.mtTagView.setDrawableRes(R.drawable.red_tag);

                break;
        }

        HtmlStringBuilder builder = new HtmlStringBuilder(getContext().getResources());

        holder.mtTagView.setText(createMaterialData.getTag(getContext()));

        CreateUtils.trace(this, "img = " + TPUtil.cloudSpliceUrl(createMaterialData.getThumbnail()));
        holder.sdvTitleImg.setImageURI(Uri.parse(TPUtil.cloudSpliceUrl(createMaterialData.getThumbnail())));
        holder.tvName.setText(createMaterialData.getPackage_name());
        // Currency 1 and 2 each select an icon pair for the original and discounted prices. Any
        // other currency leaves both ids at 0.
        int original = 0;
        int discount = 0;
        switch (createMaterialData.getCurrency()) {
            case 1:
                original = R.drawable.icon_diamond_gary_26;
                discount = R.drawable.zs_26x26;
                break;
            case 2:
                original = R.drawable.shop_coin_grey;
                discount = R.drawable.cloud_gold;
                break;

        }

        builder.appendDrawable(original).appendSpace().appendInt(createMaterialData.getOriginal_cost());
        holder.tvSourcePrice.setText(builder.build());
        // The builder is reused, so it is cleared between the two prices to keep the original
        // price out of the discount text.
        builder.clear();
        builder.appendDrawable(discount).appendSpace().appendInt(createMaterialData.getDiscount_cost());
        holder.tvDiscountPrice.setText(builder.build());
        // Stores the data on the row so MaterialHolder.onClick can hand it to the controller.
        holder.itemView.setTag(createMaterialData);
    }

    private void resetPriceView(MaterialHolder holder) {
        // The price area becomes INVISIBLE so it keeps its space, while the other parts become
        // GONE and collapse.
        holder.priceView.setVisibility(View.INVISIBLE);
        holder.tvSourcePrice.setVisibility(View.GONE);
        holder.tvDiscountPrice.setVisibility(View.GONE);
        holder.buyedView.setVisibility(View.GONE);
        holder.mtTagView.setVisibility(View.GONE);


    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public CreateFragmentHeaderView createFragmentHeaderView;

        public HeaderHolder(View itemView) {
            super(itemView);
            createFragmentHeaderView = (CreateFragmentHeaderView) itemView;
        }
    }

    public class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView title;
        public View newTag;

        public TagHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            newTag = itemView.findViewById(R.id.new_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A view tag of 1 opens the DIY shop and 0 opens the material shop. A missing tag or
            // any other value does nothing.
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                int type = (int) v.getTag();
                if (type == 1) {
                    if (mController != null) mController.onDiyShop();
                } else if (type == 0) {
                    if (mController != null) mController.onQShop();
                }
            }
        }
    }

    public class MaterialHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public MaterialTag mtTagView;
        public SimpleDraweeView sdvTitleImg;
        public TextView tvName;
        public View priceView;
        public TextView tvSourcePrice;
        public TextView tvDiscountPrice;
        public View buyedView;

        public MaterialHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mtTagView = (MaterialTag) itemView.findViewById(R.id.tag);
            sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            tvName = (TextView) itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price_view);
            tvSourcePrice = (TextView) itemView.findViewById(R.id.source_price);
            tvDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);
            buyedView = itemView.findViewById(R.id.buy_ed);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Acts only when bindHolder has stored a CreateMaterialData on the row and a
            // controller is present.
            if (v.getTag() != null && v.getTag() instanceof CreateMaterialData) {
                CreateMaterialData createMaterialData = (CreateMaterialData) v.getTag();
                if (mController != null) mController.onMaterial(createMaterialData);
            }
        }
    }
}
