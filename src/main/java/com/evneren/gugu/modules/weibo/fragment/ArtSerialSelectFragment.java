/*
 * Shows a paged single-choice list of SelectArt items from getVipArtAllList and hands the chosen
 * one back. SingleSelectItemRegister picks a movie or comic row per item, and tapping a row moves
 * the shared currentSelect field and refreshes the old and new rows. The title bar action set up
 * in onActivityCreated then converts the selection to VipProductionData, posts it as an
 * ArtSelectedEvent and sets it as the activity result before finishing.
 */
package com.evneren.gugu.modules.weibo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.weibo.event.ArtSelectedEvent;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArtSerialSelectFragment extends RefreshListFragment {

    public static Fragment newInstance(){

        return new ArtSerialSelectFragment();
    }

    /**
     * The single chosen item, or null before any tap; shared by the title bar listener and every
     * view holder, and compared to rows by obj_id.
     */
    @Nullable
    private SelectArt currentSelect = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity == null){
            return;
        }

        // Looks the title bar up in the host activity's layout, so that activity must contain a
        // TextActionTitleBar with id title_bar.
        TextActionTitleBar titleBar = activity.findViewById(R.id.title_bar);
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the action with nothing selected does nothing; an item whose disable
                // equals 1 only shows a toast and the screen stays open.
                if (currentSelect == null){
                    return;
                }
                if (currentSelect.disable == 1){
                    ToastUtils.show(R.string.activity_comic_post_select_serialize_disable_toast);
                } else {
                    notifyResult(currentSelect);
                }

            }
        });
    }

    /**
     * Delivers the choice twice with one object: as an ArtSelectedEvent on the default EventBus
     * and as the RESULT_OK intent extra under "extra_data", then closes the host activity.
     */
    private void notifyResult(@NonNull SelectArt selectArt){
        VipProductionData v = covert(selectArt);
        EventBus.getDefault().post(new ArtSelectedEvent(v));
        Intent intent = new Intent();
        // This putExtra overload only compiles if VipProductionData is Serializable or Parcelable.
        intent.putExtra("extra_data", v);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    /**
     * Copies SelectArt fields one by one into a new VipProductionData; obj_type goes to setType,
     * and any other VipProductionData field keeps whatever its constructor set.
     */
    private VipProductionData covert(SelectArt selectArt){
        VipProductionData orginal = new VipProductionData();
        orginal.setDisable(selectArt.disable);
        orginal.setObj_content_num(selectArt.obj_content_num);
        orginal.setObj_created(selectArt.obj_created);
        orginal.setObj_id(selectArt.obj_id);
        orginal.setObj_img(selectArt.obj_img);
        orginal.setObj_likes(selectArt.obj_likes);
        orginal.setObj_owner(selectArt.obj_owner);
        orginal.setObj_title(selectArt.obj_title);
        orginal.setType(selectArt.obj_type);
        return orginal;
    }

    @Override
    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
        // Pull-to-refresh is turned off for this picker.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new SingleSelectItemRegister());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object request, int page) {
        // Ignores the request argument and fetches the given page; the map copies the typed list
        // into a List<Object> because that is what this override must return.
        return RepositoryProvider.providerCommon().getVipArtAllList(page).map(new Function<List<SelectArt>, List<Object>>() {
            @Override
            public List<Object> apply(List<SelectArt> selectArts) {
                List<Object> obj = new ArrayList<>();
                obj.addAll(selectArts);
                return obj;
            }
        });
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Contents count as equal when obj_id matches; TextUtils.equals also treats two null ids
        // as equal, and non-SelectArt items never match.
        if (oldItem instanceof SelectArt && newItem instanceof SelectArt){
            return TextUtils.equals(((SelectArt) oldItem).obj_id,((SelectArt) newItem).obj_id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Items count as the same entry when their obj_title strings match, two nulls included, so
        // two works with equal titles match here.
        if (oldItem instanceof SelectArt && newItem instanceof SelectArt ){
            return TextUtils.equals(((SelectArt) oldItem).obj_title,((SelectArt) newItem).obj_title);
        }
        return false;
    }

    private class SingleSelectItemRegister extends AbsRecyclerRegister<SelectArt> {

        SingleSelectItemRegister() {
            super(R.layout.recycler_item_movie_art_with_selector, R.layout.recycler_item_comic_art_with_selector);
        }

        @Override
        public Class<? extends SelectArt> getDataClass() {
            return SelectArt.class;
        }

        @Override
        public int getLayoutRes(SelectArt selectArt) {
            // obj_type 21 gets the movie row; every other value, including 3 and 13, gets the
            // comic row.
            if (selectArt.obj_type == 21){
                return R.layout.recycler_item_movie_art_with_selector;
            } else {
                return R.layout.recycler_item_comic_art_with_selector;
            }

        }

        @Override
        public BaseRecyclerHolder<SelectArt> onCreateHolder(View itemView, int viewType) {
            // The layout id serves as view type: the comic layout gets ViewHolder and anything
            // else MovieViewHolder, so obj_type 21 rows use the 112, 162 image arguments.
            if (viewType == R.layout.recycler_item_comic_art_with_selector){
                return new ViewHolder(itemView, viewType);
            } else {
                return new MovieViewHolder(itemView, viewType);
            }
        }

        private class ViewHolder extends BaseRecyclerHolder<SelectArt> {

            SimpleDraweeView simpleDraweeView;
            TextView titleView;
            TextView typeTextView;
            TextView nameTextView;
            ImageView tickBtn;

            ViewHolder(View root, int type) {
                super(root, type);
                simpleDraweeView = root.findViewById(R.id.art_image);
                titleView = root.findViewById(R.id.art_title);
                typeTextView = root.findViewById(R.id.type_text);
                nameTextView = root.findViewById(R.id.type_num);
                tickBtn = root.findViewById(R.id.ticketBtn);
            }

            @Override
            public void setData(SelectArt data) {
                super.setData(data);
                // Placeholder and failure images share one drawable: pic_morentu for type 21, mrt
                // for 13, img5 for anything else.
                if (data.obj_type == 21){
                    simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    simpleDraweeView.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                }else if(data.obj_type == 13){
                    simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    simpleDraweeView.getHierarchy().setFailureImage(R.drawable.mrt);
                }else{
                    simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    simpleDraweeView.getHierarchy().setFailureImage(R.drawable.img5);
                }

                setImageUri(simpleDraweeView, data.obj_img);
                titleView.setText(data.obj_title);


                // Unit suffix appended to the count; type 3 swaps it, unknown types replace it
                // with a dash, and types 13 and 21 keep this default.
                String num = "章";
                if (data.obj_type == 3) {
                    typeTextView.setText(R.string.serials_comic);
                    typeTextView.setTextColor(ContextCompat.getColor(typeTextView.getContext(),R.color.color_fc6970));
                    num = "话";
                } else if (data.obj_type == 13){
                    typeTextView.setText(R.string.movie_tab_drama);
                    typeTextView.setTextColor(ContextCompat.getColor(typeTextView.getContext(),R.color.color_ffc440));
                } else if(data.obj_type == 21){
                    typeTextView.setText(R.string.comic_drama);
                    typeTextView.setTextColor(Color.parseColor("#35b87f"));
                }else {
                    typeTextView.setText("新版内容");
                    num = "-";
                }
                // For example an unknown obj_type with obj_content_num 5 shows "共 5 -", while type
                // 3 with 12 shows the count 12 followed by the type 3 suffix.
                nameTextView.setText("共 "+ data.obj_content_num+ " "+num);

                // The tick is recomputed on every bind from currentSelect; INVISIBLE rather than
                // GONE keeps its space so the row layout does not shift.
                if (currentIsSelected(data)){
                    tickBtn.setVisibility(View.VISIBLE);
                    tickBtn.setImageResource(R.drawable.btn_choice_40);
                } else {
                    tickBtn.setVisibility(View.INVISIBLE);
                    tickBtn.setImageResource(R.drawable.btn_unchoice_40);
                }

                // A new listener is set on each bind and captures this bind's data, so a recycled
                // row acts on the item it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected item is a no-op, so a selection cannot be
                        // cleared by tapping it again.
                        if (currentIsSelected(data)){
                            return;
                        }
                        int position;
                        // The previous row is located with indexOf and refreshed so its tick is
                        // hidden on rebind; this depends on SelectArt equality finding that list
                        // entry.
                        if (currentSelect != null){
                            position =  mAdapter.getData().indexOf(currentSelect);
                            currentSelect = null;
                            mAdapter.notifyItemChanged(position);
                        }
                        currentSelect = data;
                        // When the adapter rebinds these rows, currentSelect already points to the
                        // new item, so only that row shows the tick.
                        position =  mAdapter.getData().indexOf(data);
                        mAdapter.notifyItemChanged(position);
                    }
                });
            }

            /**
             * Matching by obj_id rather than reference keeps a row ticked even when the list holds
             * a different object with the same id.
             */
            private boolean currentIsSelected(SelectArt data) {
                return currentSelect != null && TextUtils.equals(currentSelect.obj_id,data.obj_id);
            }

            protected void setImageUri(SimpleDraweeView imageView, String imageUrl) {
                // Passes the fixed values 112 and 71 to TPUtil.parseImg for comic rows;
                // MovieViewHolder overrides this with 112 and 162.
                imageView.setImageURI(TPUtil.parseImg(imageUrl, 112, 71));
            }

        }

        private class MovieViewHolder extends ViewHolder {
            MovieViewHolder(View root, int type) {
                super(root, type);
            }

            @Override
            protected void setImageUri(SimpleDraweeView imageView, String imageUrl) {
                imageView.setImageURI(TPUtil.parseImg(imageUrl,112, 162));
            }
        }
    }
}
