/*
 * A dialog fragment that loads and lists the resources contained in a package, given a title and a
 * resource id. Callers set the title, id and suit flag, then show it; onViewCreated creates the
 * model and calls onRequest. Without the suit flag the request goes through ShopPackageModel and
 * its result comes back as a ShopPackageEvent to onResult, which only arrives while the fragment
 * is registered with EventBus between onStart and onStop. With the flag, ClothingPackageInfoApi
 * returns clothing, hair and phiz actions in a callback, which are regrouped into the same value
 * types. Both paths end in onCreateList, which flattens the groups into one list of header strings
 * and resource items shown in a three-column grid.
 */
package com.evneren.gugu.modules.shop_package.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.shop_package.ShopPackageModel;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.item.ShopPackageSourceItem;
import com.evneren.gugu.modules.shop_package.item.ShopPackageSourceTitle;
import com.evneren.gugu.modules.shop_package.val.ShopPackageSourceInfoResVal;
import com.evneren.gugu.modules.shop_package.val.ShopPackageSourceInfoVal;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.ClothingPackageInfoApi;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopPackageSourceDialog extends BaseDialogFragment {

    private String mTitle;
    private String mResId;
    /**
     * Selects the data source in onRequest: false uses the gift-pack model, true the clothing
     * package API.
     */
    private boolean mSuitFlag = false;
    /**
     * Created in onViewCreated, so onRequest must not run before the view exists.
     */
    private ShopPackageModel model;

    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingLayout;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public void setSuitFlag(boolean suit) {
        mSuitFlag = suit;
    }

    public static ShopPackageSourceDialog setView(FragmentManager fm, String title, String resId) {

        // The setters run before show, so the title, id and flag are in place by the time
        // onViewCreated calls onRequest; the fragment tag is empty.
        ShopPackageSourceDialog dialog = new ShopPackageSourceDialog();
        dialog.setTitle(title);
        dialog.setResId(resId);
        dialog.show(fm, "");
        return dialog;
    }

    /**
     * suit is true show clothing package info
     */
    public static ShopPackageSourceDialog setView(FragmentManager fm, String title, String resId, boolean suit) {

        ShopPackageSourceDialog dialog = new ShopPackageSourceDialog();
        dialog.setTitle(title);
        dialog.setResId(resId);
        dialog.setSuitFlag(suit);
        dialog.show(fm, "");
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed here, before the inflated view is returned to the fragment.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        assert window != null;
        // The window gets a half-transparent colour from resources in place of the default dialog
        // background.
        ColorDrawable colorDrawable = new ColorDrawable(getActivity().getResources().getColor(R.color.color_transparent_50));
        window.setBackgroundDrawable(colorDrawable);
        return inflater.inflate(R.layout.shop_package_source_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        model = new ShopPackageModel(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        // The list stays hidden until onCreateList makes it visible.
        recyclerView.setVisibility(View.GONE);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setComicLoading(0, 0, 0);
        // Retry repeats the same request path, chosen again by mSuitFlag.
        loadingLayout.setOnLoadingAgainClickListener(v -> onRequest());

        onRequest();
    }

    private void onRequest() {
        if (!mSuitFlag) {
            // The result does not come back here; it is delivered through EventBus to onResult.
            model.GetGiftPackResListRequest(mResId);
        } else {
            ClothingPackageInfoApi api = new ClothingPackageInfoApi(getActivity());
            api.getInfoData(mResId, new ClothingPackageInfoApi.OnClothingDataCallback() {
                @Override
                public void onSuccess(ClothingPackageInfoApi.SpDiySuitAllData data) {
                    // Each non-empty action list becomes one group, type 1 for clothing, 2 for
                    // hair and 3 for phiz. For 4 clothing, 0 hair and 2 phiz actions the list
                    // holds two groups, types 1 and 3, with counts 4 and 2.
                    List<ShopPackageSourceInfoVal> infoList = new ArrayList<>();
                    ShopPackageSourceInfoVal dataVal1 = new ShopPackageSourceInfoVal();
                    dataVal1.type = 1;
                    dataVal1.count = data.getClothingActions().size();
                    dataVal1.res_list = onSetInfoVal(data.getClothingActions());
                    if (data.getClothingActions().size() > 0) {
                        infoList.add(dataVal1);
                    }

                    ShopPackageSourceInfoVal dataVal2 = new ShopPackageSourceInfoVal();
                    dataVal2.type = 2;
                    dataVal2.count = data.getHairActions().size();
                    dataVal2.res_list = onSetInfoVal(data.getHairActions());
                    if (data.getHairActions().size() > 0) {
                        infoList.add(dataVal2);
                    }

                    ShopPackageSourceInfoVal dataVal3 = new ShopPackageSourceInfoVal();
                    dataVal3.type = 3;
                    dataVal3.count = data.getPhizActions().size();
                    dataVal3.res_list = onSetInfoVal(data.getPhizActions());
                    if (data.getPhizActions().size() > 0) {
                        infoList.add(dataVal3);
                    }
                    onCreateList(infoList);
                }

                @Override
                public void onFail(String msg, Exception e, String code) {
                    // On failure the list is hidden and the loading widget gets the same first
                    // argument of 1 used by every failure path in this class.
                    recyclerView.setVisibility(View.INVISIBLE);
                    loadingLayout.setComicLoading(1, 0, 0);
                }

                @Override
                public void onKeyFail(String keyCode) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    loadingLayout.setComicLoading(1, 0, 0);
                }
            });
        }
    }

    /**
     * Maps each action to its id, thumbnail and title, keeping order; an empty list yields an
     * empty list.
     */
    private List<ShopPackageSourceInfoResVal> onSetInfoVal(List<ClothingAction> list) {
        List<ShopPackageSourceInfoResVal> valList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ShopPackageSourceInfoResVal val = new ShopPackageSourceInfoResVal();
            val.res_id = list.get(i).getId();
            val.thumbnail = list.get(i).getTitle_thumb();
            val.title = list.get(i).getTitle();
            valList.add(val);
        }
        return valList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows the visible lifetime, so gift-pack results posted while the
        // fragment is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The argument must be an ArrayList of ShopPackageSourceInfoVal, as both callers pass; the
     * cast fails on any other list type. The flattened list starts with the dialog title, then for
     * each group a header string followed by that group's items, e.g. title, "发型,2", item, item.
     */
    private void onCreateList(Object obj) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        ArrayList list = new ArrayList();
        list.add(mTitle);
        ArrayList data = (ArrayList) obj;
        for (int i = 0; i < data.size(); i++) {
            ShopPackageSourceInfoVal val = (ShopPackageSourceInfoVal) data.get(i);
            // A type outside 1 to 7 leaves the header empty, but that empty string is still added
            // as a row.
            String length = "";
            switch (val.type) {
                case 1:
                     length = "服装动作," + val.count;
                    break;
                case 2:
                    length = "发型," + val.count;
                    break;
                case 3:
                    length = "表情," + val.count;
                    break;
                case 4:
                    length = "背景," + val.count;
                    break;
                case 5:
                    length = "角色," + val.count;
                    break;
                case 6:
                    length = "道具," + val.count;
                    break;
                case 7:
                    length = "前景," + val.count;
                    break;
            }
            list.add(length);
            //循环添加物种列表
            List<ShopPackageSourceInfoResVal> infoVals = val.res_list;
            for (int j = 0; j < infoVals.size(); j++) {
                list.add(infoVals.get(j));
            }
        }

        ShopPackageSourceAdapter adapter = new ShopPackageSourceAdapter(list);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // Only resource items (type 2) take one of the three columns; title and header
                // strings fill the whole row. With title, header and four items the grid shows two
                // full-width rows, then three items, then one.
                return type == 2 ? 1 : gridLayoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    @Subscribe
    public void onResult(ShopPackageEvent event) {
        // Only a successful gift-pack result builds the list. A failed result, or any other event
        // type, switches to the retry state.
        if (event.type.equals(ShopPackageModel.GET_GIFTPACK_RES_LIST) && event.actionResult) {
            onCreateList(event.data);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            loadingLayout.setComicLoading(1, 0, 0);
        }
    }


    /**
     * Rows are told apart by runtime type: ShopPackageSourceInfoResVal becomes an item cell and
     * anything else becomes a title row.
     */
    private class ShopPackageSourceAdapter extends RecyclerView.Adapter {
        private static final int SOURCE_TITLE = 1;
        private static final int SOURCE_ITEM = 2;
        private ArrayList mList;


        ShopPackageSourceAdapter(ArrayList list) {
            mList = list;
        }

        @Override
        public int getItemViewType(int position) {
            // Header strings and the dialog title both fall here, so they share the title view.
            if (mList.get(position) instanceof ShopPackageSourceInfoResVal) {
                return SOURCE_ITEM;
            } else {
                return SOURCE_TITLE;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == SOURCE_TITLE) {
                return new ShopPackageSourceTitleHolder(new ShopPackageSourceTitle(parent.getContext()));
            } else {
                return new ShopPackageSourceItemHolder(new ShopPackageSourceItem(parent.getContext()));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed so the holder cast matches the holder onCreateViewHolder made
            // for this view type.
            if (getItemViewType(position) == SOURCE_ITEM) {
                ((ShopPackageSourceItemHolder) holder).bind(mList.get(position));
            } else {
                ((ShopPackageSourceTitleHolder) holder).bind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty instead of failing.
            return mList != null ? mList.size() : 0;
        }

        private class ShopPackageSourceTitleHolder extends RecyclerView.ViewHolder {
            private ShopPackageSourceTitle item;

            ShopPackageSourceTitleHolder(View itemView) {
                super(itemView);
                // The holder's view is the custom title widget itself, so it is cast back to bind
                // data.
                item = (ShopPackageSourceTitle) itemView;
            }

            public void bind(Object data) {
                item.setData(data);
            }
        }

        private class ShopPackageSourceItemHolder extends RecyclerView.ViewHolder {
            private ShopPackageSourceItem item;

            ShopPackageSourceItemHolder(View itemView) {
                super(itemView);
                // Same pattern as the title holder: the item widget is the holder's root view.
                item = (ShopPackageSourceItem) itemView;
            }

            public void bind(Object data) {
                item.setData(data);
            }
        }


    }


}
