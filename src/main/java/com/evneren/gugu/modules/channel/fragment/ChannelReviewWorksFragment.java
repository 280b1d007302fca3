/*
 * Shows a pull-to-refresh list of a channel's works that are waiting for review, loaded from the
 * channel API for the channel id passed in the fragment arguments. fetchData builds the adapter
 * once, registering a head row keyed on Integer (the to-do count) and a row type for ChannelWorks.
 * It creates the request on its first call and afterwards re-adds the channel id and calls
 * sendRequest on the stored request. A successful response rebuilds the rows and head, posts a
 * MsgPointEvent and sets the empty state, while a failure shows an empty state only when no rows
 * exist. Tapping a row opens a review screen chosen by the work's type.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelWaitingReviewWorksList;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.event.MsgPointEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;

public class ChannelReviewWorksFragment extends BaseFragment {
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private HeadFootRecyclerAdapter adapter;
    /**
     * Created on the first fetchData call and kept, so later refreshes reuse the same request
     * object instead of building a new callback.
     */
    private Request request;
    private String channelID;
    private Integer reviewWorksCount;

    /**
     * The channel id is stored under "extra_id", the same key fetchData reads on every call.
     */
    public static ChannelReviewWorksFragment newInstance(String channelID) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", channelID);
        ChannelReviewWorksFragment fragment = new ChannelReviewWorksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_review_works, container, false);
        srlContent = view.findViewById(R.id.srl_content);
        rvContent  = view.findViewById(R.id.rv_content);
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull rather than at once; the spinner stays
                // visible until onFinally clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchData();
                    }
                }, 500);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(1) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 gets a zero offset, so no divider space appears above the first row,
                // which is the head when one is present; every other row gets the parent
                // decoration's offsets.
                if (parent.getChildAdapterPosition(view) == 0) {//间隔
                    outRect.set(0, 0, 0, 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void fetchData() {
        // The id is read from the arguments on each call, so a fragment created without
        // newInstance has no arguments here.
        channelID = getArguments().getString("extra_id");
        // The adapter and its registers are built only once; rebuilding on each refresh would add
        // duplicate registers and replace the adapter on the list.
        if (adapter == null) {
            adapter = new HeadFootRecyclerAdapter();
            // Rows are matched to registers by data class, so the Integer added with addHead is
            // drawn by HeadHolder and each ChannelWorks by WorksHolder.
            adapter.addRegister(new AbsSingleRecyclerRegister<Integer>(R.layout.item_channel_review_works_head) {
                @Override
                public Class<? extends Integer> getDataClass() {
                    return Integer.class;
                }

                @Override
                public BaseRecyclerHolder<Integer> onCreateHolder(View root, int viewType) {
                    return new HeadHolder(root, viewType);
                }
            });
            adapter.addRegister(new AbsSingleRecyclerRegister<ChannelWorks>(R.layout.item_channel_review_works) {
                @Override
                public Class<? extends ChannelWorks> getDataClass() {
                    return ChannelWorks.class;
                }

                @Override
                public BaseRecyclerHolder<ChannelWorks> onCreateHolder(View root, int viewType) {
                    return new WorksHolder(root, viewType);
                }
            });
            // The retry action on the adapter's empty view runs the same fetch path as a
            // pull-to-refresh.
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View v) {
                    fetchData();
                }
            });
            rvContent.setAdapter(adapter);
        }
        if (request == null) {
            request = ChannelApi.getChannelWaitingReviewWorkList(channelID, new SingleTypeCallback<ChannelWaitingReviewWorksList>(getActivity()) {
                @Override
                protected void onStart() {
                    // Empty state 0 is set only when there are no rows yet, so a refresh over an
                    // existing list keeps the old rows visible while loading.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(0, 0, 0);
                    }
                }

                @Override
                public void onSuccess(ChannelWaitingReviewWorksList data) {
                    reviewWorksCount = data.getTodo_num();

                    // 通知是否显示消息提示点
                    EventBus.getDefault().post(new MsgPointEvent(data.getInvite_new() == 1));

                    // Data and head are both cleared before refilling, so rows and the count from
                    // a previous response never linger next to new ones.
                    adapter.clearData();
                    adapter.clearHead();
                    if (data.getList() != null && data.getList().size() > 0) {
                        adapter.addDataList(data.getList());
                    }
                    if (adapter.getSrcDataCount() > 0) {
                        if (!adapter.isContainsHead(reviewWorksCount)) {
                            adapter.addHead(reviewWorksCount);
                        }
                        adapter.cancelEmpty();
                    } else {
                        adapter.setEmpty(2, 0, 0);
                    }
                }

                @Override
                public void onFail(String message) {
                    // On failure, rows already shown are kept; empty state 1 appears only if the
                    // list has nothing in it.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(1, 0, 0);
                    }
                }

                @Override
                protected void onFinally() {
                    // Runs after either outcome, so the refresh spinner always stops.
                    srlContent.setRefreshing(false);
                }
            });
        } else {
            request.addUrlParams("channel_id", channelID).sendRequest();
        }
    }

    private class HeadHolder extends BaseRecyclerHolder<Integer> {
        private TextView tvCount;

        HeadHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // tvCount is bound only when the head layout's root is itself a TextView; otherwise
            // setData shows nothing.
            itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_f2f2f2));
            if (itemView instanceof TextView) {
                tvCount =  (TextView) itemView;
            }
        }

        @Override
        public void setData(Integer data) {
            super.setData(data);
            if (tvCount != null) {
                // The count is put into a string resource and parsed as HTML, so the resource can
                // style the number with markup.
                tvCount.setText(Html.fromHtml(GuGuContextUtil.getApplication().getString(R.string.channel_format_waiting_review_works_count, data)));
            }
        }
    }

    private class WorksHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener {
        private SimpleDraweeView sdvCover;
        private TextView tvName;
        private TextView tvType;
        private TextView tvAuthor;
        private TextView tvTime;

        WorksHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvCover = getView(R.id.sdv_cover);
            tvName = getView(R.id.tv_name);
            tvType = getView(R.id.tv_works_type);
            tvAuthor = getView(R.id.tv_author_name);
            tvTime = getView(R.id.tv_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks data) {
            super.setData(data);
            if (data != null) {
                tvName.setText(data.getObj_name());
                // Types 1, 2 and 3 each set their own label, colour and placeholder or failure
                // image. For any other type these are left unchanged, so a recycled holder keeps
                // the previous row's values.
                if (data.getObj_type() == 1) {
                    tvType.setText(R.string.channel_works_type_comic);
                    tvType.setTextColor(ContextCompat.getColor(AppUtils.getApplication(),R.color.color_fc6970));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.img5);
                } else if (data.getObj_type() == 2) {
                    tvType.setText(R.string.movie_tab_drama);
                    tvType.setTextColor(ContextCompat.getColor(AppUtils.getApplication(),R.color.color_ffc440));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.mrt);
                } else if (data.getObj_type() == 3) {
                    tvType.setText(R.string.channel_works_type_drama);
                    tvType.setTextColor(Color.parseColor("#35b87f"));
                    sdvCover.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvCover.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                }
                tvAuthor.setText(data.getObj_author());
                tvTime.setText(data.getObj_time());
                ViewGroup.LayoutParams params = sdvCover.getLayoutParams();
                // Type 3 covers get a 162 dp height and an image from parseImg with 170 and 247,
                // while the other types get 70 dp and a thumbnail. The height is set on every bind
                // because holders are reused across types.
                if (data.getObj_type() == 3) {
                    params.height = ScreenUtil.dpToPx(162);
                    sdvCover.setLayoutParams(params);
                    sdvCover.setImageURI(TPUtil.parseImg(data.getObj_img(), 170, 247));
                } else {
                    params.height = ScreenUtil.dpToPx(70);
                    sdvCover.setLayoutParams(params);
                    sdvCover.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Types 1 and 3 are started from the fragment with request code 1005, so their result
            // comes back to this fragment. Type 2 starts from the view's context with no result,
            // and any other type only shows a toast.
            if (getData() != null) {
                switch (getData().getObj_type()) {
                    case 1 : // 漫画
                        ComicSerialsActivity.channelReview(ChannelReviewWorksFragment.this ,1005, channelID, getData().getObj_id());
                        break;
                    case 2 : // 短剧
                        DramaSerialsActivity.openToReview(v.getContext(), channelID, getData().getObj_id());
                        break;
                    case 3 ://新短剧
                        MovieSerialActivity.channelReview(ChannelReviewWorksFragment.this ,1005, channelID, getData().getObj_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                }
            }
        }
    }
}
