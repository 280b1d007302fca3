/*
 * A RecyclerView adapter that shows one kind of row, chosen by the mode given to its constructor:
 * welfare goods, trumpet entries or blog recommendations. onCreateViewHolder picks the layout and
 * holder from that mode. onBindViewHolder picks the bind method from the holder's class and casts
 * the list element at that position to the matching model, so the base adapter's list must hold
 * only that model type. Each mode has its own listener interface and setter, and a click is
 * forwarded only when that listener is set. Welfare price text is built in one shared
 * HtmlStringBuilder that is cleared after each bind.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.model.Trumpet;
import com.evneren.gugu.modules.club.model.Welfare;
import com.evneren.gugu.modules.conference.model.ClubRecommend;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class ClubShopHorizontalAdapter extends BaseRecyclerViewAdapter{

    /**
     * Mode values for the constructor; any other value makes onCreateViewHolder return null.
     */
    public static final int TYPE_WELFARE = 1;
    public static final int TYPE_TRUMPET_LIST = 3;
    public static final int TYPE_BLOG_RECOMMEND = 4;

    private int type;
    /**
     * Shared by every welfare bind; bindHolder clears it after building, so spans from one row do
     * not leak into the next.
     */
    private HtmlStringBuilder builder;
    private OnGoodsClickListener onGoodsClickListener;
    private OnTrumpetClickListener onTrumpetClickListener;
    private OnBlogClickListener onBlogClickListener;
    public ClubShopHorizontalAdapter(Context context, int type) {
        super(context);
        this.type = type;
        builder = new HtmlStringBuilder();
    }
    public interface OnGoodsClickListener {
        void onClick(Welfare welfare);
    }
    public interface OnTrumpetClickListener {
        void onClick(Trumpet trumpet,int position);
    }

    public interface OnBlogClickListener {
        void onClick(ClubRecommend clubRecommend);
    }
    public void setOnGoodsClickListener(OnGoodsClickListener onGoodsClickListener) {
        this.onGoodsClickListener = onGoodsClickListener;
    }

   /**
    * Set this before rows are bound: the trumpet bind attaches a click handler only if this
    * listener is already non-null when the row binds.
    */
   public void setOnTrumpetClickListener(OnTrumpetClickListener onTrumpetClickListener) {
        this.onTrumpetClickListener = onTrumpetClickListener;
    }

    public void setOnBlogClickListener(OnBlogClickListener onBlogClickListener) {
        this.onBlogClickListener = onBlogClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Switches on the adapter-wide mode rather than viewType, so every row uses the same
        // layout and holder class.
        switch (type) {
            case TYPE_WELFARE:
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_club_shop_welfare, parent, false);
                return new WelfareHolder(view);
            case TYPE_TRUMPET_LIST:
                View viewT = LayoutInflater.from(getContext()).inflate(R.layout.view_club_shop_trumpet_list, parent, false);
                return new TrumpetHolder(viewT);
            case TYPE_BLOG_RECOMMEND:
                View viewR = LayoutInflater.from(getContext()).inflate(R.layout.view_club_blog_recommend, parent, false);
                return new RecommendHolder(viewR);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class; the cast on the list element throws ClassCastException if
        // the list holds a model that does not match the mode.
        if(holder instanceof WelfareHolder) {
            bindHolder((WelfareHolder)holder, (Welfare) getList().get(position));
        }else if(holder instanceof  TrumpetHolder) {
            bindHolder((TrumpetHolder)holder, (Trumpet) getList().get(position), position);
        }else if(holder instanceof  RecommendHolder) {
            bindHolder((RecommendHolder)holder, (ClubRecommend) getList().get(position), position);
        }
    }

    /**
     * Requests the image at 111x71 through TPUtil.parseImg. The listener is checked at click time,
     * so it can be set after binding.
     */
    private void bindHolder(final RecommendHolder holder,final  ClubRecommend clubRecommend,int position) {
        holder.sdv.setImageURI(TPUtil.parseImg(clubRecommend.getImg(), 111, 71));
        holder.title.setText(clubRecommend.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onBlogClickListener != null){
                    onBlogClickListener.onClick(clubRecommend);
                }
            }
        });
    }
    /**
     * Requests the goods image at 90x90, then builds the price line from goodsType and tags the
     * row so WelfareHolder's click handler knows whether it may forward the tap.
     */
    private void bindHolder(WelfareHolder holder, Welfare welfare) {
        String url = welfare.getGoods_image();
        holder.sdv.setImageURI(TPUtil.parseImg(url, 90, 90));
        holder.tvTitle.setText(welfare.getGoods_name());
        // 0 shows active cost, 1 coin cost and 2 diamond cost. 3 shows active and coin costs on
        // two lines, and 4 shows active and diamond costs. 5 shows the already-bought text and the
        // daily refresh time.
        switch (welfare.getGoodsType()) {
            case 0:
                builder.appendDrawable(R.drawable.icon_active_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getActive_consume()));
                // The Welfare tag makes the row clickable; WelfareHolder forwards a tap only when
                // the tag is a Welfare.
                holder.itemView.setTag(welfare);
                break;
            case 1:
                builder.appendDrawable(R.drawable.icon_coin_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getGold_consume()));

                holder.itemView.setTag(welfare);
                break;
            case 2:
                builder.appendDrawable(R.drawable.icon_diamond_24)
                        .appendColorStr("#666666", String.valueOf(welfare.getDiamond_consume()));

                holder.itemView.setTag(welfare);
                break;
            case 3:
                builder.appendDrawable(R.drawable.icon_active_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getActive_consume()))
                        .appendNewLine()
                        .appendDrawable(R.drawable.icon_coin_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getGold_consume()));

                holder.itemView.setTag(welfare);
                break;
            case 4:
                builder.appendDrawable(R.drawable.icon_active_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getActive_consume()))
                        .appendNewLine()
                        .appendDrawable(R.drawable.icon_diamond_24)
                        .appendSpace()
                        .appendColorStr("#666666", String.valueOf(welfare.getDiamond_consume()));

                holder.itemView.setTag(welfare);
                break;
            case 5:
                // Grey already-bought text, then the refresh time in orange on a new line.
                builder.appendColorStr("#999999", getContext().getString(R.string.spcloud_has_buy))
                        .appendNewLine()
                        .appendColorStr("#ff7900", "每日" + welfare.getRefresh_time() + "更新");

                // A null tag makes the holder's click handler ignore taps, both here and for
                // unknown goods types.
                holder.itemView.setTag(null);
                break;
            default:
                holder.itemView.setTag(null);
                break;
        }
        // Build before clear; clearing first would set empty text.
        holder.tvDes.setText(builder.build());
        builder.clear();
    }

    /**
     * Fills the end-time text from the club_shop_time format string, then the icon and selection
     * marker from isSelect.
     */
    private void bindHolder(TrumpetHolder holder, final Trumpet trumpet, final int position) {
        holder.tvDes.setText(String.format(getContext().getString(R.string.club_shop_time),
                trumpet.getEnd_time_format()));
        // A selected trumpet gets the in-use horn icon and a visible select overlay; an unselected
        // one gets the plain icon and the overlay is removed from layout with GONE.
        if (trumpet.isSelect()) {
            holder.sdv.setImageURI(TPUtil.getDrawableResUri(R.drawable.icon_horn_use_166));
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.sdv.setImageURI(TPUtil.getDrawableResUri(R.drawable.icon_horn_166));
            holder.selectView.setVisibility(View.GONE);
        }
        if(onTrumpetClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured at bind time, not the holder's current adapter
                    // position.
                    onTrumpetClickListener.onClick(trumpet, position);
                }
            });
        }
    }


    /**
     * Attaches its click listener once in the constructor. The handler reads the view tag at click
     * time, so it always sees the Welfare set by the latest bind.
     */
    public class WelfareHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView sdv;
        public TextView tvTitle;
        public TextView tvDes;
        public View itemView;
        public WelfareHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onGoodsClickListener != null && view.getTag() != null && view.getTag() instanceof Welfare) {
                        onGoodsClickListener.onClick((Welfare)view.getTag());
                    }
                }
            });
        }
    }

    public class  RecommendHolder extends  RecyclerView.ViewHolder{
        public SimpleDraweeView sdv;
        public TextView title;
        public View itemView;
        public RecommendHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
            title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public class TrumpetHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView sdv;
        public TextView tvDes;
        public View selectView;

        public TrumpetHolder(View view) {
            super(view);
            sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);
            tvDes = (TextView) view.findViewById(R.id.tv_title);
            selectView = view.findViewById(R.id.select);
        }
    }
}
