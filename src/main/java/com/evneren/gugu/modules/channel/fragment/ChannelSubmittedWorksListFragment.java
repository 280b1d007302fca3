/*
 * Shows a paged, refreshable list of works that can be submitted to one channel, with a full-size
 * empty panel offering two create buttons. The channel id comes from arguments read in
 * configRootLayout, and createRequest uses it to fetch each page. The base refresh list renders
 * each SubmitChannelProduction through ItemRegister and ItemViewHolder. Tapping a row opens the
 * work according to its type, while tapping the submit button posts the work to the channel and
 * rewrites that item's status in place. The first page reloads after a cover image is chosen, or
 * when a movie serial event with code 5 arrives over EventBus.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.model.channel.SubmitChannelProduction;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page loading, diffing and the adapter come from RefreshListFragment; this subclass supplies the
 * request, the row layout, the identity rules and the empty state.
 */
public class ChannelSubmittedWorksListFragment extends RefreshListFragment {

    /**
     * Created and added in configRootLayout, and kept hidden until endOfPage finds no real items.
     */
    private View emptyView;
    /**
     * Used both as the list filter in createRequest and as the target of onClickSubmit; it stays
     * null when the fragment has no arguments.
     */
    private String channelId;
    private boolean openOut;

    /**
     * Stores both values in the argument bundle under the keys configRootLayout reads back, so
     * they are restored when the framework recreates the fragment.
     */
    public static ChannelSubmittedWorksListFragment newInstance(String channelId, boolean openOut) {
        Bundle args = new Bundle();
        args.putString("extra_channel_id", channelId);
        args.putBoolean("extra_type", openOut);

        ChannelSubmittedWorksListFragment fragment = new ChannelSubmittedWorksListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets Android re-instantiate the fragment; all state is passed
     * through newInstance's arguments instead.
     */
    public ChannelSubmittedWorksListFragment() {
    }

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootView) {
        super.configRootLayout(rootView);
        // If arguments are absent, channelId stays null and both page requests and submissions
        // pass null.
        if (getArguments() != null) {
            channelId = getArguments().getString("extra_channel_id");
            openOut = getArguments().getBoolean("extra_type");
        }

        // Inflated with no parent, so explicit MATCH_PARENT params make it cover the whole root;
        // it starts as GONE so it does not flash before the first page arrives.
        emptyView = View.inflate(getContext(), R.layout.view_my_works_empty, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(emptyView, params);
        emptyView.setVisibility(View.GONE);
        // throttleFirst drops repeat taps within one second so a double tap cannot open two create
        // screens; bindToLifecycle disposes the subscription along with the fragment.
        RxView.clicks(emptyView.findViewById(R.id.new_comic)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    // Logged-out users are sent to the welcome screen instead of the create flow.
                    if (SettingsManagement.isLogin()) {
                        CreateComicSerialActivity.createComicSerial(new ContextProxy(ChannelSubmittedWorksListFragment.this));
                    } else {
                        WelcomeActivity.openWelcome(getContext(), true);
                    }
                });

        // The second button starts movie serial creation, with the same login check and tap
        // throttling.
        RxView.clicks(emptyView.findViewById(R.id.new_drama)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        CreateMovieSerialActivity.createMovieSerial(getContext());
                    } else {
                        WelcomeActivity.openWelcome(getContext(), true);
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so the isRegistered check avoids a double registration.
        // Unregistering only in onDestroy keeps events arriving while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handleChooseOnResult hands back a chosen image path; only a non-empty path triggers a
        // silent reload of the first page.
        CreateComicSerialActivity.handleChooseOnResult(requestCode, resultCode, data, imgPath -> {
            if (!StringUtil.isEmpty(imgPath)) {
                loadFirstPageData(false);
            }
        });
    }

    /**
     * An EventBus subscriber delivered on the main thread, despite sharing a name with the
     * framework callback; only movie events whose code is 5 cause a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResult(SerialEvent event) {
        if (event.isMovieEvent()) {
            if (event.event == 5) {
                loadFirstPageData(false);
            }
        }
    }

    /**
     * lastItem is ignored and paging relies only on the page number; the second argument is always
     * 0. The typed list is copied into a List<Object> because the base list holds rows as Object.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int page) {
        return RepositoryProvider.providerChannel().submitChannel(channelId, 0, page)
                .map(submitChannelProductions -> {
                    List<Object> resultList = new ArrayList<>();
                    resultList.addAll(submitChannelProductions);
                    return resultList;
                });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Draws a 0.5dp divider between rows, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // A single register means every row is a SubmitChannelProduction bound by ItemViewHolder.
        return toList(new ItemRegister(R.layout.item_channel_submited_works_list));
    }

    /**
     * Rows count as the same item when their obj_id values match; mixed or non-production items
     * never match.
     */
    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SubmitChannelProduction && newItem instanceof SubmitChannelProduction) {
            return TextUtils.equals(((SubmitChannelProduction) oldItem).getObj_id(), ((SubmitChannelProduction) newItem).getObj_id());
        }
        return false;
    }

    /**
     * Only the cover image is compared, so a change to status or name alone is not seen as a
     * content change by the diff.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SubmitChannelProduction && newItem instanceof SubmitChannelProduction) {
            return TextUtils.equals(((SubmitChannelProduction) oldItem).getObj_img(), ((SubmitChannelProduction) newItem).getObj_img());
        }
        return false;
    }

    /**
     * After each page finishes, the empty panel is shown exactly when no real data rows exist,
     * covering both empty first pages and later emptied lists.
     */
    @Override
    protected void endOfPage(boolean isFirstPage) {
        super.endOfPage(isFirstPage);
        if (getRealDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The whole row opens the work, while the post button gets this listener only when the status
     * allows submitting.
     */
    private class ItemViewHolder extends BaseRecyclerHolder<SubmitChannelProduction> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvProductionName;
        private TextView tvDesc;
        private TextView tvPost;
        /**
         * Reused for every bind of this holder, so it must be cleared first or text from the
         * previous row would accumulate.
         */
        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

        private ItemViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvImg = getView(R.id.sdv_cover);
            tvProductionName = getView(R.id.tv_title);
            tvDesc = getView(R.id.tv_count);
            tvPost = getView(R.id.tv_post);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SubmitChannelProduction data) {
            super.setData(data);
            tvProductionName.setText(data.getObj_name());
            htmlStringBuilder.clear();
            // Type 1 and type 2 use a 112x71 cover, while any other type uses 112x162. For
            // example, type 5 gets the tall 162dp image and the pic_morentu placeholder.
            if (data.getObj_type() == 1) {
                tvDesc.setText(htmlStringBuilder
                        .appendColorStr("#fc6970", getString(R.string.serials_comic))
                        .appendSpace().appendStr("|").appendSpace()
                        .appendStr(getString(R.string.activity_drama_serials_select_label_serials_child_count, data.getCount()))
                        .build());
                sdvImg.getHierarchy().setFailureImage(R.drawable.img5);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                // The height is set on every bind because recycled holders move between types with
                // different cover heights.
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(), 112, 71));
            } else if (data.getObj_type() == 2) {
                tvDesc.setText(htmlStringBuilder.appendColorStr("#ffc440", getString(R.string.movie_tab_drama)).appendSpace().appendStr("|").appendSpace().appendStr(getString(R.string.movie_label_how_much, String.valueOf(data.getCount()))).build());
                sdvImg.getHierarchy().setFailureImage(R.drawable.mrt);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(), 112, 71));
            } else {
                tvDesc.setText(htmlStringBuilder.appendColorStr("#35b87f", getString(R.string.comic_drama)).appendSpace().appendStr("|").appendSpace().appendStr(getString(R.string.movie_label_how_much, String.valueOf(data.getCount()))).build());
                sdvImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(162);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(), 112, 162));
            }
            // 0: can submit, 1: under review, 2: included, 3: not included
            switch (data.getStatus()) {
                case 0:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(R.drawable.btn_red_circle);
                    tvPost.setText(R.string.magazine_submit);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.white));
                    tvPost.setOnClickListener(this);
                    break;
                case 1:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(0);
                    tvPost.setText(R.string.magazine_checking);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.color_fc6970));
                    tvPost.setOnClickListener(null);
                    break;
                case 2:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(0);
                    tvPost.setText(R.string.submit_channel_Included);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.color_666666));
                    tvPost.setOnClickListener(null);
                    break;
                case 3:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(R.drawable.shape_circle_ffafb3);
                    tvPost.setText(R.string.magazine_submit);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.white));
                    tvPost.setOnClickListener(null);
                    break;
                default:
                    tvPost.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks from the post button go to submission, and all other clicks on the row open
            // the work.
            if (v == tvPost) {
                ChannelSubmittedWorksListFragment.this.onClickSubmit(getData());
            } else {
                ChannelSubmittedWorksListFragment.this.onClickProduction(getData());
            }
        }
    }

    /**
     * Binds the single row layout to SubmitChannelProduction data and creates an ItemViewHolder
     * for each row.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<SubmitChannelProduction> {

        public ItemRegister(@LayoutRes int layoutRes) {
            super(layoutRes);
        }

        @Override
        public Class<? extends SubmitChannelProduction> getDataClass() {
            return SubmitChannelProduction.class;
        }

        @Override
        public BaseRecyclerHolder<SubmitChannelProduction> onCreateHolder(View convertView, int viewType) {
            return new ItemViewHolder(convertView, viewType);
        }

    }

    /**
     * Type 1 opens the comic serial reader, type 2 opens the drama detail, and any other type
     * opens the movie serial reader. The last two are skipped when the fragment is detached.
     */
    private void onClickProduction(@NonNull SubmitChannelProduction data) {
        switch (data.getObj_type()) {
            case 1:
                ComicSerialsActivity.read(getActivity(), data.getObj_id());
                break;
            case 2:
                if (getActivity() != null) {
                    DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), data.getObj_id());
                }
                break;
            default:
                if (getActivity() != null) {
                    MoviePresenter.readMovieSerials(new ContextProxy(getActivity()), data.getObj_id());
                }
        }
    }

    /**
     * Posts the work's type and id to this fragment's channel. The loading dialog opens on
     * subscribe and closes on either the result or an error, and errors end as a toast with the
     * exception's description.
     */
    private void onClickSubmit(SubmitChannelProduction data) {
        RepositoryProvider.providerChannel()
                .postWorksToChannel(data.getObj_type(), data.getObj_id(), channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doOnNext(channelPostResult -> dismissLoadingDialog())
                .doOnError(throwable -> dismissLoadingDialog())
                .subscribe(new Consumer<ChannelPostResult>() {
                    @Override
                    public void accept(ChannelPostResult channelPostResult) {
                        // Records a submission analytics event before the item is updated.
                        AnalyticsUtil.trackEvent("ryy38");
                        // The row's status and entry count are overwritten in place from the
                        // server result rather than by reloading the page.
                        data.setStatus(channelPostResult.getStatus());
                        data.setCur_chnl(channelPostResult.getEntry_num());
                        // A full refresh is needed because the diff compares only the image, so a
                        // status-only change would otherwise not redraw the button.
                        mAdapter.notifyDataSetChanged();
                        // Statuses 1, 2 and 3 each show a matching message, and any other status
                        // shows nothing.
                        switch (channelPostResult.getStatus()) {
                            case 1:
                                CreateUtils.trace(this, "post works state:review", GuGuContextUtil.getApplication().getString(R.string.channel_post_success_status_wait_to_be_confirm));
                                break;
                            case 3:
                                CreateUtils.trace(this, "post works state:fail", GuGuContextUtil.getApplication().getString(R.string.channel_post_fail));
                                break;
                            case 2:
                                CreateUtils.trace(this, "post works state:include", GuGuContextUtil.getApplication().getString(R.string.submit_channel_Included));
                                break;
                        }
                    }
                }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));

    }

}
