/*
 * First step of the registration flow. It loads the tag list from the server into a four-column
 * grid and lets the user toggle tags. On "next" it sends the selected tag ids, joined by commas,
 * to the host activity's gotoFollowAuthorPage; "pass" sends null instead. The selection is stored
 * on the ChannelTag objects themselves: CategoryHolder flips it and onClick reads it back from the
 * adapter data. The adapter's loading, empty and failed states also decide the grid span, so their
 * placeholder fills a whole row.
 */
package com.evneren.gugu.modules.welcome;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_select_tag.api.NewSelectTagApi;

import java.util.List;

public class RecommendComicCategoryFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Created in onActivityCreated. It stays null before that, or if there is no window, so the
     * request callbacks check for null.
     */
    private EmptyRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_comic_category, container, false);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.tv_pass).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        view.findViewById(R.id.tv_next).setOnClickListener(RecommendComicCategoryFragment.this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All list setup and the first request sit inside this check, so without an activity
        // window no list is shown and no request is sent.
        Window window = getActivity() != null ? getActivity().getWindow() : null;
        if (window != null) {
            // On API 23 and above the status bar is white with dark icons. On 21–22 it is black,
            // because the light-icon flag needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int option = decor.getSystemUiVisibility();
                option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(option);
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.black));
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // While a placeholder state is shown, its single item spans all four columns.
                    // Otherwise each tag takes one column; for example, 10 tags fill rows of 4, 4
                    // and 2.
                    return adapter != null && adapter.isEmpty() ? 4 : 1;
                }
            });
            // The adapter is created after the span lookup, which is why the lookup guards against
            // a null adapter.
            adapter = new EmptyRecyclerAdapter();
            // Binds each ChannelTag item to the item_comic_category layout through a
            // CategoryHolder.
            adapter.addRegister(new AbsSingleRecyclerRegister<ChannelTag>(R.layout.item_comic_category) {
                @Override
                public Class<? extends ChannelTag> getDataClass() {
                    return ChannelTag.class;
                }

                @Override
                public BaseRecyclerHolder<ChannelTag> onCreateHolder(View view, int layout) {
                    return new CategoryHolder(view, layout);
                }
            });
            // A retry from a placeholder view sends the request again.
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view) {
                    refreshData();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

            refreshData();
        }
    }

    /**
     * Each call first switches the adapter to the loading state, then either replaces the data or
     * shows the no-data or failed state. clearData runs before adding, so retries do not duplicate
     * tags.
     */
    private void refreshData() {
        Request.build(NewSelectTagApi.GET_TAG_LIST)
                .setMethod(0)
                .sendRequest(new SingleListTypeCallback<List<ChannelTag>>(getActivity(), "tag_list") {
                    @Override
                    protected void onStart() {
                        if (adapter != null) {
                            // loading state
                            adapter.setEmpty(0, 0, 0);
                        }
                    }

                    @Override
                    public void onSuccess(List<ChannelTag> data) {
                        if (adapter != null) {
                            adapter.clearData();
                            if (data != null) {
                                adapter.addDataList(data);
                            }
                            // The decision is made on the count after adding, so a null list and
                            // an empty list both end in the no-data state.
                            if (adapter.getSrcDataCount() > 0) {
                                adapter.cancelEmpty();
                            } else {
                                // no data state
                                adapter.setEmpty(2, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (adapter != null) {
                            // load failed state
                            adapter.setEmpty(1, 0, 0);
                        }
                    }
                });
    }

    /**
     * Returns null when the fragment is hosted by any other activity, and then both buttons do
     * nothing.
     */
    private NewRegisterRecommendActivity getNewRegisterRecommendActivity() {
        if (getActivity() != null && getActivity() instanceof NewRegisterRecommendActivity) {
            return (NewRegisterRecommendActivity) getActivity();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pass:
                if (getNewRegisterRecommendActivity() != null) {
                    getNewRegisterRecommendActivity().gotoFollowAuthorPage(null);
                }
                break;
            case R.id.tv_next:
                if (getNewRegisterRecommendActivity() != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Selection flags are read from the data objects. For example, if tags with
                    // ids 3 and 7 are selected, the result is "3,7".
                    List<ChannelTag> list = adapter.getData();
                    for (ChannelTag category : list) {
                        if (category.isSelect()) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(category.getTag_id());
                        }
                    }
                    String categoryStr = stringBuilder.toString();
                    // With nothing chosen, an error message is shown and the fragment stays on
                    // this step.
                    if (TextUtils.isEmpty(categoryStr)) {
                        CreateUtils.trace(this, "no choose comic category", ContextUtil.getApplication().getString(R.string.error_no_choose_comic_category));
                        break;
                    }
                    getNewRegisterRecommendActivity().gotoFollowAuthorPage(categoryStr);
                }
                break;
        }
    }

    private class CategoryHolder extends BaseRecyclerHolder<ChannelTag> implements View.OnClickListener {
        private TextView tvTag;

        public CategoryHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The item layout's root must be a TextView; otherwise tvTag stays null and taps are
            // not registered.
            if (itemView instanceof TextView) {
                tvTag = (TextView) itemView;
                tvTag.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The model flag and the view's selected state flip together, so a later setData on a
            // recycled view shows the same state.
            if (getData() != null) {
                getData().setSelect(!getData().isSelect());
                tvTag.setSelected(getData().isSelect());
            }
        }

        @Override
        public void setData(ChannelTag data) {
            super.setData(data);
            if (data != null) {
                tvTag.setText(data.getTag_name());
                // Selection is reapplied from the model because holders are reused for other tags.
                tvTag.setSelected(data.isSelect());
            }
        }
    }

    private class ComicCategory {
        private String name;
        private String value;
        private boolean isSelected;
    }

}
