/*
 * Lets the user choose how long a blog post is promoted as a headline, from options the server
 * returns together with the user's gem balance. onActivityCreated shows a loading dialog, starts
 * the load and sets up the list. The response fills the balance text and, on the first load only,
 * the options plus an extra "no headline" row with type id -99. With KEY_ITEM_DIALOG set, as
 * showHeadlinesDialogOutside does, tapping an option opens a confirmation dialog, and confirming
 * posts the choice for KEY_BLOG_ID; otherwise a tap records the row and closes. One
 * HtmlStringBuilder serves every rich-text label, so each build is followed by clear.
 */
package com.evneren.gugu.modules.conference.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.conference.model.HeadlinesDurationItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.controllers.DiamondConvertController;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import java.util.List;

/**
 * Desc: 选择微博上头条时长的弹出框
 */
public class HeadlinesDurationChooseDialog extends BaseDialogFragment {

    /**
     * Int argument: the type id to preselect when options load; absent or 0 means no preselection.
     */
    public static final String KEY_DURATION_ID = "key_duration_id";
    /**
     * String argument: the id of the blog post that pushHeadlines sends to the server.
     */
    public static final String KEY_BLOG_ID = "key_blog_id";
    /**
     * Boolean argument that selects the mode: true makes a tap open the confirmation dialog
     * instead of closing.
     */
    public static final String KEY_ITEM_DIALOG = "key_item_dialog";
    private RecyclerView rvItems;
    /**
     * Shared by the balance label, every row and the confirmation text. Each user must clear it
     * after build, or the next label would start with the previous content.
     */
    private HtmlStringBuilder builder;
    private List<HeadlinesDurationItem> lists;
    private BaseRecyclerAdapter durationAdapter;
    private TextView tvGems;
    private View btnAddGems;
    /**
     * Index into lists that dismiss reports. It is set by checkSelect or by a tap in the closing
     * mode, and stays 0 otherwise.
     */
    private int selectPosition;
    private ComicClubQuitDialog itemDialog;
    /**
     * Built on the first call and reused afterwards, including for the reload after returning from
     * the recharge screen.
     */
    private Request wealthAndListRequest;
    private OnDurationInputListener onDurationInputListener;
    /**
     * Type id requested through KEY_DURATION_ID; checkSelect matches it against the loaded
     * options.
     */
    private int inputDurationID;
    private OnHeadlinesResultListener onHeadlinesResultListener;
    private Request pushHeadLinesRequest;

    public void setOnDurationInputListener(OnDurationInputListener onDurationInputListener) {
        this.onDurationInputListener = onDurationInputListener;
    }

    public void setOnHeadlinesResultListener(OnHeadlinesResultListener onHeadlinesResultListener) {
        this.onHeadlinesResultListener = onHeadlinesResultListener;
    }

    /**
     * 外部调用方法，弹出选择框后，直接进行请求上头条操作
     */
    public static void showHeadlinesDialogOutside(FragmentManager fragmentManager, String blogId) {
        // Sets item-dialog mode and the blog id, so taps go through the confirmation dialog and
        // then pushHeadlines.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ITEM_DIALOG, true);
        bundle.putString(KEY_BLOG_ID, blogId);
        HeadlinesDurationChooseDialog dialog = new HeadlinesDurationChooseDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_headlines_duration_choose, container, false);
        rvItems = v.findViewById(R.id.rv_duration);
        tvGems = v.findViewById(R.id.tv_gems);
        btnAddGems = v.findViewById(R.id.btn_add_gems);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //开钻页面回调地址
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // 1005 is the request code passed to DiamondConvertController.openInFragment below. On
            // RESULT_OK the balance is reloaded, and the options already shown are kept because
            // getGemsByApi returns early once lists is set.
            getGemsByApi();
            durationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The builder needs Resources, so it is created here, before getGemsByApi whose response
        // uses it.
        builder = new HtmlStringBuilder(getResources());


        // The loading dialog is dismissed in both the success and failure callbacks of
        // getGemsByApi.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).showLoadingDialog();
        getGemsByApi();
        btnAddGems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开钻Controller
                DiamondConvertController.openInFragment(HeadlinesDurationChooseDialog.this, 1005, 1, DiamondConvertController.class);
            }
        });

        // Missing arguments are treated like a missing key: 0, so there is no preselection.
        if (getArguments() != null) {
            inputDurationID = getArguments().getInt(KEY_DURATION_ID, 0);
        } else {
            inputDurationID = 0;
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 1dp gap above each row.
                outRect.set(0, ScreenUtil.dpToPx(1), 0, 0);
            }
        });
        durationAdapter = new BaseRecyclerAdapter();
        durationAdapter.addRegister(new AbsSingleRecyclerRegister<HeadlinesDurationItem>(R.layout.item_headlines_duration_choose) {
            @Override
            public Class<? extends HeadlinesDurationItem> getDataClass() {
                return HeadlinesDurationItem.class;
            }

            @Override
            public BaseRecyclerHolder<HeadlinesDurationItem> onCreateHolder(View root, int layout) {
                return new DurationChooseHolder(root, layout);
            }
        });
        rvItems.setAdapter(durationAdapter);
    }

    //调用接口获取头条支付方式和钻石值
    private void getGemsByApi() {
        // Runs on the first load and again after a recharge, each time reusing the same Request.
        if (wealthAndListRequest == null) {
            wealthAndListRequest = Request.build("?m=Api&c=Weibo&a=get_headline_type_list");
        }
        wealthAndListRequest
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (getActivity() instanceof BaseActivity)
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        // The response's data object carries my_wealth, parsed as an Asset for the
                        // balance, and type_list, the duration options.
                        Asset asset = JSONHelper.fromJson(result.getData().getAsJsonObject().get("my_wealth"), new TypeToken<Asset>() {
                        }.getType());
                        builder.appendDrawable(R.drawable.zs_28x28).appendSpace().appendInt(asset.getGems());
                        tvGems.setText(builder.build());
                        builder.clear();
                        // Only the first successful response fills the list. Later calls refresh
                        // just the balance, so the options and their selection are not added a
                        // second time.
                        if (lists != null) return;
                        lists = JSONHelper.fromJson(result.getData().getAsJsonObject().get("type_list"), new TypeToken<List<HeadlinesDurationItem>>() {
                        }.getType());
                        // Appends a sentinel row whose payable flag and type id are -99. setData
                        // renders it with the no-headline label, and showItemDialog closes the
                        // dialog for it because its type id is not positive.
                        HeadlinesDurationItem item = new HeadlinesDurationItem();
                        item.setSelect(false);
                        item.setIs_payable(-99);
                        item.setType_id(-99);
                        lists.add(item);
                        // Preselection runs before the list is handed to the adapter, so the first
                        // bind already shows the chosen row.
                        checkSelect();
                        durationAdapter.addDataList(lists);
                        durationAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (getActivity() instanceof BaseActivity)
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        dismiss();
                    }
                });
    }

    /**
     * Selects the first option whose type id equals inputDurationID. For example, input 3 with
     * type ids [1, 3, 5, -99] sets selectPosition to 1 and marks that row. With input 0, or with
     * no match, nothing changes.
     */
    private void checkSelect() {
        if (inputDurationID != 0) {
            for (int i = 0; i < lists.size(); i++) {
                HeadlinesDurationItem item = lists.get(i);
                if (inputDurationID == item.getType_id()) {
                    selectPosition = i;
                    item.setSelect(true);
                    break;
                }
            }
        }
    }

    class DurationChooseHolder extends BaseRecyclerHolder<HeadlinesDurationItem> implements View.OnClickListener {
        private TextView tvDuration;
        private TextView tvValue;
        private ImageView checkbox;
        private View item;

        public DurationChooseHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            item = itemView;
            itemView.setOnClickListener(this);
            tvDuration = getView(R.id.tv_duration);
            tvValue = getView(R.id.tv_duration_value);
            checkbox = getView(R.id.checkbox);
        }

        @Override
        public void setData(HeadlinesDurationItem data) {
            super.setData(data);
            // Payable flags 0 and 1 both mark a real option, with a price and a time. Any other
            // flag, such as the -99 sentinel, hides the price and shows the no-headline label.
            if (data.getIs_payable() == 1 || data.getIs_payable() == 0) {
                tvValue.setVisibility(View.VISIBLE);
                // res_type 1 puts the zs_26x26 icon before the value and res_type 0 puts gold_26
                // there. Any other type leaves the builder empty, so the value text is blank.
                if (data.getRes_type() == 1) {
                    builder.appendDrawable(R.drawable.zs_26x26).appendSpace().appendStr(String.valueOf(data.getRes_value()));
                } else if (data.getRes_type() == 0) {
                    builder.appendDrawable(R.drawable.gold_26).appendSpace().appendStr(String.valueOf(data.getRes_value()));
                }
                tvValue.setText(builder.build());
                builder.clear();
                // Formats the option's time into the blog_headlines_time string.
                tvDuration.setText(getString(R.string.blog_headlines_time, getData().getTime()));
            } else { //其他值时不上头条
                tvValue.setVisibility(View.GONE);
                tvDuration.setText("不上头条");
            }


            // Both branches set the background because holders are recycled: a row reused after
            // showing a selected item would otherwise keep the tinted color.
            if (data.isSelect()) {
                item.setBackgroundColor(getResources().getColor(R.color.color_fbfbfb));
            } else {
                item.setBackgroundColor(getResources().getColor(R.color.white));
            }

            checkbox.setSelected(data.isSelect());
        }

        @Override
        public void onClick(View v) {
            if (getData() != null) {
                boolean isShowItemDialog = false;
                if (getArguments() != null) {
                    isShowItemDialog = getArguments().getBoolean(KEY_ITEM_DIALOG);
                }
                // In item-dialog mode the tapped row becomes the only selected one before the
                // confirmation opens. Otherwise its position is recorded, and dismiss reports it
                // to the duration listener.
                if (isShowItemDialog) {
                    for (HeadlinesDurationItem item : lists) {
                        item.setSelect(false);
                    }
                    getData().setSelect(true);
                    durationAdapter.notifyDataSetChanged();
                    showItemDialog(getData());
                } else {
                    selectPosition = getAdapterPosition();
                    dismiss();
                }

            }
        }
    }

    private void showItemDialog(final HeadlinesDurationItem item) {
        // Created once and reused. Its button listeners are set again on every show, replacing
        // those bound to the previously tapped item.
        if (itemDialog == null) {
            itemDialog = new ComicClubQuitDialog(getContext());
        }

        // Only items with a positive type id get a confirmation. A null item or the -99 sentinel
        // closes the dialog instead.
        if (item != null && item.getType_id() > 0) {

            // The message is the cost, then a new line with the hours of promotion. res_type 1
            // shows the zs_26x26 icon and 2 shows gold_26, each followed by the amount; for other
            // types the icon and amount are left out.
            builder.appendStr("将花费").appendSpace();
            if (item.getRes_type() == 1) {
                builder.appendDrawable(R.drawable.zs_26x26).appendSpace().appendStr("×" + item.getRes_value()).appendStr(",");
            } else if (item.getRes_type() == 2) {
                builder.appendDrawable(R.drawable.gold_26).appendSpace().appendStr("×" + item.getRes_value()).appendStr(",");
            }
            builder.appendNewLine().appendStr("帮他上头条" + item.getTime() + "小时！");
            CharSequence msg = builder.build();
            String leftText = getResources().getString(R.string.gugu_customdialog_cancel);
            String rightText = getResources().getString(R.string.confirm);
            itemDialog.setDialogMsg("", msg, leftText, rightText);
            // Cleared right after build and setDialogMsg, so the shared builder starts empty for
            // the next label.
            builder.clear();
            itemDialog.show();
            itemDialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
                @Override
                public void onRightBtn() {
                    //确认后请求服务器上头条，成功后关闭页面
                    pushHeadlines(item);
                }
            });
            itemDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    // Cancelling clears every selection, so no row stays highlighted after the
                    // confirmation closes.
                    for (HeadlinesDurationItem tempItem : lists) {
                        tempItem.setSelect(false);
                    }
                    durationAdapter.notifyDataSetChanged();
                }
            });
        } else {
            dismiss();
        }
    }

    private void pushHeadlines(final HeadlinesDurationItem headlinesDurationItem) {
        String blogID = getArguments().getString(KEY_BLOG_ID, "");
        // An empty id or "0" is never posted; that case is only traced.
        if (!TextUtils.isEmpty(blogID) && !"0".equals(blogID)) {
            if (pushHeadLinesRequest == null) {
                pushHeadLinesRequest = Request.build("?m=Api&c=Weibo&a=set_weibo_headline");
            }
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).showLoadingDialog();
            // Posts the blog id together with the chosen type id, reusing one Request object
            // across confirmations.
            pushHeadLinesRequest.setMethod(1)
                    .addBodyParams("weibo_id", blogID)
                    .addBodyParams("headline_type_id", String.valueOf(headlinesDurationItem.getType_id()))
                    .sendRequest(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (getActivity() instanceof BaseActivity)
                                ((BaseActivity) getActivity()).dismissLoadingDialog();
                            // On success it traces the result, notifies the results listener and
                            // then calls dismiss. dismiss also reports the recorded item to any
                            // duration listener.
                            CreateUtils.trace(HeadlinesDurationChooseDialog.this, "上头条" + headlinesDurationItem.getTime() + "小时成功", getString(R.string.blog_headlines_time_success, headlinesDurationItem.getTime()));
                            if (onHeadlinesResultListener != null) {
                                onHeadlinesResultListener.onHeadlinesSuccess();
                            }
                            dismiss();
                        }

                        @Override
                        protected boolean isGlobalHandleUnknownErrorCode() {
                            return false;
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (getActivity() instanceof BaseActivity)
                                ((BaseActivity) getActivity()).dismissLoadingDialog();
                            // A failure leaves the dialog open so another option can be confirmed,
                            // and passes the exception to DiamondLackUtils.onShowDialog.
                            DiamondLackUtils.onShowDialog(getActivity(), e);
                        }
                    });
        } else {
            CreateUtils.trace(this, "showItemDialog() blogID 异常");
        }
    }

    @Override
    public void dismiss() {
        // Every close goes through here, including the one after a failed load. The item at
        // selectPosition is reported only when a listener is set and options have loaded, so a
        // failed load closes without reporting.
        if (onDurationInputListener != null && lists != null) {
            onDurationInputListener.getDuration(lists.get(selectPosition));
        }
        super.dismiss();
    }

    /**
     * Receives the option at selectPosition when the dialog closes.
     */
    public interface OnDurationInputListener {
        void getDuration(HeadlinesDurationItem item);
    }

    /**
     * Called after the server accepts a headline request, just before the dialog closes.
     */
    public interface OnHeadlinesResultListener {
        void onHeadlinesSuccess();
    }
}
