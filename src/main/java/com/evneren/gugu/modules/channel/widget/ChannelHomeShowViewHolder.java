/*
 * Binds one channel column card: a title icon chosen by column type, the column name, and a nested
 * grid of the column's works. The nested adapter, a 6-span GridLayoutManager and an item
 * decoration are built once in the constructor. Each setData then replaces the adapter's list.
 * Works whose obj_type is not 3 take half a row (two per row), and obj_type 3 works take a third
 * (three per row). The inner holder sizes its images to match that split. Tapping the more button
 * opens one of two column detail screens depending on isOut(). Tapping a work opens a screen
 * chosen by its obj_type.
 */
package com.evneren.gugu.modules.channel.widget;

import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnDetailsActivityController;
import com.evneren.gugu.modules.channel.controllers.ChannelOutColumnDetailsActivityController;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

/**
 * 类描述 频道专栏的viewholder
 */
public class ChannelHomeShowViewHolder extends BaseRecyclerHolder<ChannelColumnShow> implements View.OnClickListener {

    private String mTitleName;
    /**
     * Set in setData to whether the column's channel id equals "1".
     */
    private boolean mIsOfficial;
    private ImageView ivColumnTitleIcon;
    private TextView tvColumnTitle;
    private TextView tvMore;
    private RecyclerView rvColumnContent;
    private EmptyRecyclerAdapter adapter;

    public ChannelHomeShowViewHolder(View itemView, int viewType){
        super(itemView, viewType);
        ivColumnTitleIcon = getView(R.id.iv_column_title_icon);
        tvColumnTitle = getView(R.id.tv_column_title);
        tvMore = getView(R.id.tv_column_more);
        rvColumnContent = getView(R.id.rv_column_content);
        getView(R.id.btn_more).setOnClickListener(this);
        adapter = new EmptyRecyclerAdapter();
        // The registration maps ChannelWorks items to the content layout and to the inner holder
        // below.
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelWorks>(R.layout.item_channel_home_show_show_content) {

            @Override
            public Class<ChannelWorks> getDataClass() {
                return ChannelWorks.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View itemView, int viewType) {
                return new ChannelHomeShowContentViewHolder(itemView, viewType);
            }
        });
        rvColumnContent.setAdapter(adapter);
        // Six spans is the smallest count that divides into both halves (3 spans) and thirds (2
        // spans), so both tile shapes can share one grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 6);
        rvColumnContent.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This rule must stay in step with getItemOffsets below and with the image sizes
                // in the inner holder. Any item that is not a ChannelWorks falls back to half
                // width.
                if(adapter.getDataByPosition(position) instanceof ChannelWorks){
                    ChannelWorks works = (ChannelWorks) adapter.getDataByPosition(position);
                    if(works.getObj_type() != 3){
                        return 3;
                    }else {
                        return 2;
                    }
                }else{
                    return 3;
                }

            }
        });

        rvColumnContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            // h is the bottom gap under every tile. The two other sizes set the inner gaps in
            // three-wide rows.
            int h = ScreenUtil.dpToPx(15);
            int size13d3 = ScreenUtil.dpToPx(13.3f);
            int size1d3 = ScreenUtil.dpToPx(1.3f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);

                if(adapter.getDataByPosition(pos) instanceof ChannelWorks){
                    ChannelWorks works = (ChannelWorks) adapter.getDataByPosition(pos);
                    if(works.getObj_type() != 3){
                        // The left or right side is chosen by adapter position parity, not by the
                        // actual span index. For example, position 0 gets the outer margin on the
                        // left and half of it on the right. This only lines up when half-width
                        // works start at an even position.
                        if(pos % 2 == 0){
                            outRect.set(TPUtil.IMAGE_SIZE_12, 0, TPUtil.IMAGE_SIZE_12/2, h);
                        }else{
                            outRect.set(TPUtil.IMAGE_SIZE_12/2, 0, TPUtil.IMAGE_SIZE_12, h);
                        }
                    }else{

                        // Position modulo 3 picks the left, middle or right column. For example,
                        // position 4 gives index 1, the middle tile, with half of 13.3dp on each
                        // side. This assumes three-wide works start at a multiple of 3.
                        int index = pos % 3;
                        if(index == 0){
                           outRect.set(TPUtil.IMAGE_SIZE_12, 0, size1d3, h);
                        }else if(index == 1){
                           outRect.set(size13d3/2, 0, size13d3/2, h);
                        }else{
                           outRect.set(size1d3, 0 , TPUtil.IMAGE_SIZE_12, h);
                        }
                    }
                }else{
                    super.getItemOffsets(outRect, view, parent, state);
                }

            }
        });
    }

    @Override
    public void setData(ChannelColumnShow data) {
        super.setData(data);
        mTitleName = data.getName();
        // getChannelId() must be non-null here.
        mIsOfficial = data.getChannelId().equals("1");
        // Types 1 and 2 get their own icons, and every other type gets the default icon. So the
        // icon is replaced on every bind.
        switch (getData().getType()){
            case 1:
                ivColumnTitleIcon.setImageResource(R.drawable.icon_alette_30);
                break;
            case 2:
                ivColumnTitleIcon.setImageResource(R.drawable.icon_duihuaju_30);
                break;
            default:
                ivColumnTitleIcon.setImageResource(R.drawable.icon_word_30);
                break;
        }

        tvColumnTitle.setText(data.getName());
        tvColumnTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, ( 0 == data.getIs_public()) ? R.drawable.icon_lock : 0,0);
        tvColumnTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), ( 0 == data.getIs_public()) ? R.color.color_999999 : R.color.color_222222));

        if(data.getContent_new() == 1){
            tvMore.setText(itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_newtag));
        }else{
            tvMore.setText("");
        }
        // The list is cleared first. Otherwise rebinding a recycled card would append the new
        // column's works to the old ones.
        adapter.clearData();
        adapter.addDataList(data.getContent_list());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Out-of-channel columns record an analytics event and open a screen that takes no channel
        // id. Other columns pass the channel id as well.
        if(getData().isOut()){
            AnalyticsUtil.trackEvent("ryy34");
            ChannelOutColumnDetailsActivityController.open(itemView.getContext(), getData().getColumn_id(), getData().getName());
        }else{
            ChannelColumnDetailsActivityController.open(itemView.getContext(), getData().getChannelId(), getData().getColumn_id(), getData().getName());
        }
    }

    /**
     * Binds one work tile inside the column grid, and opens the matching detail or reader screen
     * on tap.
     */
    private class ChannelHomeShowContentViewHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener{
        /**
         * Half of the screen width minus 36dp, with height in a 338:214 ratio. For example, a
         * 1080px screen at density 3 gives (1080−108)/2 = 486, and 486*214/338 = 307 after integer
         * division.
         */
        private int w = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(36)) / 2;
        private int h = w * 214 / 338;
        /**
         * A third of the screen width minus 40dp, with height in a 220:320 ratio. For example, a
         * 1080px screen at density 3 gives (1080−120)/3 = 320, and 320*320/220 = 465. Multiplying
         * before dividing keeps the integer result close to the exact ratio.
         */
        private int movieW = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(40)) / 3;
        private int movieH = movieW * 320 / 220;
        private SimpleDraweeView sdvImg;
        private TextView tvContentName;
        private TextView tvContentDesc;

        public ChannelHomeShowContentViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvImg = getView(R.id.sdv_img);
            tvContentName = getView(R.id.tv_content_name);
            tvContentDesc = getView(R.id.tv_content_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks data) {
            super.setData(data);
            int type = data.getObj_type();
            // Types 1 and 2 use the half-width size, each with its own placeholder and failure
            // image. Every other type, including 3, uses the third-width poster size. The layout
            // params are set before the image request, so the view matches the size passed to
            // parseImgUrl.
            switch (type){
                case 1:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvImg.getLayoutParams().width = w;
                    sdvImg.getLayoutParams().height = h;
                    sdvImg.setImageURI(TPUtil.parseImgUrl(data.getObj_img(), w, h, R.drawable.img5));
                    break;
                case 2:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.mrt);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvImg.getLayoutParams().width = w;
                    sdvImg.getLayoutParams().height = h;
                    sdvImg.setImageURI(TPUtil.parseImgUrl(data.getObj_img(), w, h, R.drawable.mrt));
                    break;
                default:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvImg.getLayoutParams().width = movieW;
                    sdvImg.getLayoutParams().height = movieH;
                    sdvImg.setImageURI(TPUtil.parseImgUrl(data.getObj_img(), movieW, movieH, R.drawable.pic_morentu));
                    break;
            }

            tvContentName.setText(data.getObj_name());
            tvContentDesc.setText(data.getObj_desc());
        }

        @Override
        public void onClick(View v) {
            // The event is tracked before the type check. So it is recorded even for types outside
            // 1 to 3, which open nothing.
            AnalyticsUtil.trackEvent("ryy35");
            int type = getData().getObj_type();
            switch (type){
                case 1:
                    ComicSerialsActivity.read(itemView.getContext(), getData().getObj_id());
                    break;
                case 2:
                    DramaSerialsActivity.openDetail(new ContextProxy(itemView.getContext()), getData().getObj_id());
                    break;
                case 3:
                    MoviePresenter.readMovieSerials(new ContextProxy(itemView.getContext()), getData().getObj_id());
                    break;
            }
        }
    }
}
