/*
 * Manages the list of works picked for a card: a RecyclerView shows a PlaceHolderData row that
 * opens the work selector, plus up to three ArtInfo rows, each with a close button. The add row
 * opens CooperationSelectTwoSerializeActivity with the ids already picked, and each chosen work
 * comes back through onActivityResult into onResultAdd. The add row sits at index 0 only while
 * fewer than three works are listed: onResultAdd drops it when the third work arrives, and the
 * close button puts it back. The bottom button serializes the works as a JSON array and passes it
 * to CreateCardActivity.done. The arguments decide edit mode, in which initData restores the
 * card's saved works.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.CardInfo;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectTwoSerializeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectArtFragment extends BaseFragment {

    /**
     * Holds a mixed list in which PlaceHolderData rows draw the add button and ArtInfo rows draw
     * chosen works; each row is bound by the register whose data class matches it.
     */
    private BaseRecyclerAdapter mAdapter;

    /**
     * Chooses which selector tab the add button opens: 1 opens the comic serialize tab and any
     * other value opens the play tab. It starts at 0 and is changed only through setCurrentType.
     */
    private int mCurrentType;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_card_art, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView =  view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Every row, the last one included, gets a 15 dp bottom gap and no other offset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
            }
        });
        mAdapter = new BaseRecyclerAdapter();
        // Both registers are added before the adapter is attached and before initData fills it, so
        // every row type has a register when it is first bound.
        mAdapter.addRegister(new SelectBtnRegister());
        mAdapter.addRegister(new ArtItemRegister());
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This can be null when the adapter is empty, and done receives it unchanged.
                String selectedArtSkbList = getSelectedArtList();
                ((CreateCardActivity) getActivity()).done(selectedArtSkbList);
            }
        });

        initData();
    }

    /**
     * Serializes only the ArtInfo rows, in list order, and skips the placeholder. For one row with
     * id "a" and type 3 the result is [{"obj_id":"a","obj_type":3}]. If the adapter has rows but
     * none of them are works, the result is "[]"; null is returned only when getSrcDataCount is 0.
     */
    @Nullable
    private String getSelectedArtList() {
        if (mAdapter.getSrcDataCount() > 0) {
            List<Object> data = mAdapter.getData();
            JSONArray array = new JSONArray();
            for (Object o : data) {
                if (o instanceof ArtInfo) {
                    try {
                        JSONObject obj = new JSONObject();
                        ArtInfo info = (ArtInfo) o;
                        obj.put("obj_id", info.id);
                        obj.put("obj_type", info.type);
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return array.toString();
        }
        return null;
    }

    /**
     * Uses the same filtering as getSelectedArtList but returns the ArtInfo objects themselves; it
     * returns null only when getSrcDataCount is 0.
     */
    @Nullable
    private List<ArtInfo> getSelectedArts() {
        if (mAdapter.getSrcDataCount() > 0) {
            List<Object> data = mAdapter.getData();
            List<ArtInfo> arts = new ArrayList<>();
            for (Object o : data) {
                if (o instanceof ArtInfo) {
                    arts.add((ArtInfo) o);
                }
            }
            return arts;
        }
        return null;
    }

    /**
     * Builds the starting rows. In edit mode the card's works follow a placeholder when there are
     * fewer than three; with three or more saved works, no add row is shown. Create mode starts
     * with the placeholder alone. Example: two saved works give [placeholder, w1, w2].
     */
    private void initData() {
        // Clearing first keeps a repeated call from duplicating rows.
        mAdapter.clearData();

        if (isEditMode()) {
            CardInfo info = getCardInfo();
            if (info.artInfos == null || info.artInfos.isEmpty()) {
                mAdapter.addData(new PlaceHolderData(0));
            } else {
                if (info.artInfos.size() < 3) {
                    mAdapter.addData(new PlaceHolderData(0));
                }
                mAdapter.addDataList(info.artInfos);
            }
        } else {
            mAdapter.addData(new PlaceHolderData(0));
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the chosen works by type for the selector. Type 3 ids go to the first array and type
     * 13 ids to the second; any other type goes to neither. An empty group yields null instead of
     * an empty array, and with no works both sides are null. Example: works typed 3, 13, 3 give
     * ([c1, c2], [p1]).
     */
    private Pair<String[], String[]> calculateSelectedItems() {
        Pair<String[],String[]> result= new Pair<>(null, null);
        List<ArtInfo> selectedArts = getSelectedArts();
        // 按类型分组
        if (selectedArts != null && !selectedArts.isEmpty()) {
            List<String> comicIds = new ArrayList<>();
            List<String> playIds = new ArrayList<>();
            for (ArtInfo selectedArt : selectedArts) {
                if (selectedArt == null) {
                    continue;
                }
                if (selectedArt.type == 3) {
                    comicIds.add(selectedArt.id);
                } else if (selectedArt.type == 13) {
                    playIds.add(selectedArt.id);
                }
            }

            String[] playEpisodeIdsArr = null;
            if (!playIds.isEmpty()) {
                playEpisodeIdsArr = new String[playIds.size()];
                playIds.toArray(playEpisodeIdsArr);
            }

            String[] comicEpisodeIdsArr = null;
            if (!comicIds.isEmpty()) {
                comicEpisodeIdsArr = new String[comicIds.size()];
                comicIds.toArray(comicEpisodeIdsArr);
            }
            result = Pair.create(comicEpisodeIdsArr, playEpisodeIdsArr);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are passed on unfiltered; each ArtInfo the callback delivers is
        // appended through onResultAdd.
        CooperationSelectTwoSerializeActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<ArtInfo>() {
            @Override
            public void onResult(ArtInfo artInfo) {
                onResultAdd(artInfo);
            }
        });
    }

    /**
     * Appends the work at the end and then keeps at most three works. With the placeholder at
     * index 0, the third work makes four rows, so row 0 (the add button) is removed. Example:
     * [placeholder, w1, w2] plus w3 becomes [w1, w2, w3]. This relies on the placeholder always
     * being first.
     */
    private void onResultAdd(@NonNull ArtInfo artInfo) {
        mAdapter.addData(artInfo);
        if (mAdapter.getSrcDataCount() == 4) {
            mAdapter.removeDataAt(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts only ArtInfo rows, so the placeholder never adds to the total.
     */
    private int getItemDataCount() {
        List<Object> data = mAdapter.getData();
        int count = 0;
        for (Object o : data) {
            if (o instanceof ArtInfo) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    private CardInfo getCardInfo() {
        if (getArguments() != null) {
            return getArguments().getParcelable("extra_data_card");
        }
        return null;
    }

    private int getType() {
        return mCurrentType;
    }

    public void setCurrentType(int currentType) {
        this.mCurrentType = currentType;
    }

    /**
     * Edit mode depends only on whether newInstances was given a card; a null card leaves the
     * arguments bundle empty.
     */
    private boolean isEditMode() {
        return getCardInfo() != null;
    }

    /**
     * The card is kept in the arguments under the key that getCardInfo reads, so it survives
     * fragment recreation.
     */
    public static Fragment newInstances(CardInfo cardInfo) {
        Bundle bundle = new Bundle();
        if (cardInfo != null) {
            bundle.putParcelable("extra_data_card", cardInfo);
        }
        SelectArtFragment fragment = new SelectArtFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the PlaceHolderData row, which is the add button; a click opens the selector and
     * passes the ids already chosen, grouped by type.
     */
    private class SelectBtnRegister extends AbsSingleRecyclerRegister<PlaceHolderData> {

        SelectBtnRegister() {
            super(R.layout.recycler_item_card_art_add);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        class ViewHolder extends BaseRecyclerHolder<PlaceHolderData> {

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                itemView.findViewById(R.id.add_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The ids are recomputed on each click, so they match the current
                                // list rather than the list at the time the holder was created.
                                Pair<String[], String[]> selectedItems = calculateSelectedItems();
                                String[] comicIds = selectedItems.first;
                                String[] playIds = selectedItems.second;

                                // getType reads mCurrentType when the click happens, not when the
                                // holder is built.
                                if (getType() == 1) {
                                    CooperationSelectTwoSerializeActivity.openComicSerializeTab(SelectArtFragment.this, comicIds, playIds);
                                } else {
                                    CooperationSelectTwoSerializeActivity.openPlayTab(SelectArtFragment.this, comicIds, playIds);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Binds each chosen work row with its cover, type label, work count and close button.
     */
    private class ArtItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {

        ArtItemRegister() {
            super(R.layout.recycler_item_card_art);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtInfo> {

            SimpleDraweeView image;
            TextView type;
            TextView title;
            TextView num;
            View closeBtn;

            ViewHolder(View itemView, int type) {
                super(itemView, type);

                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                this.type = (TextView) itemView.findViewById(R.id.art_type);
                title = (TextView) itemView.findViewById(R.id.title);
                num = (TextView) itemView.findViewById(R.id.art_num);
                closeBtn = itemView.findViewById(R.id.close_btn);
            }

            @Override
            public void setData(final ArtInfo data) {
                super.setData(data);

                if (data == null) {
                    return;
                }

                // The cover is passed through TPUtil.parseImg with the arguments 113 and 72 before
                // loading.
                image.setImageURI(TPUtil.parseImg(data.cover, 113, 72));
                // Type 3 shows the comic label and the count field; every other type, 13 included,
                // shows the drama label and playsCount.
                if (data.type == 3) {
                    type.setTextColor(ContextCompat.getColor(SelectArtFragment.this.getContext(), R.color.color_fc6970));
                    type.setText("漫画");
                    num.setText(String.format(Locale.CHINA, "共%d篇作品", data.count));
                } else {
                    type.setTextColor(ContextCompat.getColor(SelectArtFragment.this.getContext(), R.color.color_ffc440));
                    type.setText("对话剧");
                    num.setText(String.format(Locale.CHINA, "共%d篇作品", data.playsCount));
                }
                title.setText(data.title);
                // The listener is replaced on every bind, so it removes the work currently bound
                // to this holder, not one from an earlier bind.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With three works there is no add row, so one is put back at index 0
                        // before the removal. This restores the placeholder-first layout that
                        // onResultAdd depends on.
                        if (getItemDataCount() == 3) {
                            mAdapter.addData(0, new PlaceHolderData(0));
                        }
                        mAdapter.removeData(data);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
