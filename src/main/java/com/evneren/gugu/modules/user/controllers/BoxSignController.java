/*
 * Loads the daily sign-in record of a purchased box and shows it in a list inside the box-sign
 * dialog. Each onStart sends a request that is built once and then reused, carrying the purchase
 * id. A successful reply is parsed into a BoxSignBean. Its counts and date range go to the view
 * handler, and its first 30 days replace the adapter's contents. Each cell shows the day part of
 * its date, styled by status.
 */
package com.evneren.gugu.modules.user.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.dialog.BoxSignDialog;
import com.evneren.gugu.modules.user.domain.BoxSignBean;

public class BoxSignController extends BoxSignDialog.AbsBoxSignController {

    /**
     * Created lazily by getAdapter and then kept, so every getAdapter call, including those in the
     * request callback, returns this one instance.
     */
    private BoxSignAdapter adapter;
    private Request boxSignRequest;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request is built only on the first onStart, so later starts resend it with the
        // purchase id that was read at that first build.
        if (boxSignRequest == null) {
            boxSignRequest = Request.build("?m=Api&c=UserExtend&a=get_box_use_list")
                            .setMethod(1)
                            .addBodyParams("purchase_id", String.valueOf(mViewHandler.getPurchaseId()))
                            .setRequestCallback(new RequestCallback(mViewHandler.getFgActivity()) {
                                @Override
                                protected void onSuccess(ApiResult apiResult) {
                                    // Only a success result is parsed, and a null parse result is
                                    // also skipped; in both cases the title, dates and list stay
                                    // as they were.
                                    if (apiResult.isSuccess()) {
                                        BoxSignBean boxSignBean = JSONHelper.fromJson(apiResult.getData().toString(), BoxSignBean.class);
                                        if (boxSignBean != null) {
                                            mViewHandler.setBoxSignTitle(boxSignBean.getClock_num(), boxSignBean.getGain_gems());
                                            mViewHandler.setBoxDate(boxSignBean.getEffective_date(), boxSignBean.getExpiry_date());
                                            // Clearing first means a resend on a later onStart
                                            // replaces the days instead of appending a second
                                            // copy.
                                            getAdapter(mViewHandler.getFgActivity()).clear();
                                            // Precondition: the clock list holds at least 30
                                            // entries, because subList(0, 30) throws
                                            // IndexOutOfBoundsException on a shorter list. A
                                            // longer list is cut to its first 30.
                                            getAdapter(mViewHandler.getFgActivity()).addAll(boxSignBean.getClock_list().subList(0, 30));
                                            CreateUtils.trace(BoxSignController.this, "onSuccess() data.list size = " + boxSignBean.getClock_list().size());
                                        }
                                    }
                                }

                                // Failures are ignored, so the dialog keeps whatever it showed
                                // before.
                                @Override
                                protected void onFail(Exception e, String errorMsg) {
                                }
                            });
        }

        boxSignRequest.sendRequest();
    }

    @Override
    public BaseRecyclerViewAdapter<RecyclerView.ViewHolder, BoxSignBean.BoxSign> getAdapter(FragmentActivity context) {
        // The context from the first call builds the adapter; contexts passed to later calls are
        // not used.
        if (adapter == null) {
            adapter = new BoxSignAdapter(context);
        }
        return adapter;
    }

    public class BoxSignAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, BoxSignBean.BoxSign> {

        public BoxSignAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mViewHandler.getFgActivity()).inflate(R.layout.view_box_sign_day, parent, false);
            return new BoxSignHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BoxSignBean.BoxSign boxSign = getList().get(position);
            BoxSignHolder boxSignHolder = (BoxSignHolder) holder;
            // Status picks the look: 0 uses colour 666666 with no background, 1 uses the same
            // colour on the box_sign_select background, and 2 uses the lighter 999999. Any other
            // value sets nothing, so a recycled holder keeps its previous style.
            switch (boxSign.getStatus()) {
                case 0:
                    boxSignHolder.tvSignNum.setTextColor(mViewHandler.getFgActivity().getResources().getColor(R.color.color_666666));
                    boxSignHolder.tvSignNum.setBackgroundResource(0);
                    break;
                case 1:
                    boxSignHolder.tvSignNum.setTextColor(mViewHandler.getFgActivity().getResources().getColor(R.color.color_666666));
                    boxSignHolder.tvSignNum.setBackgroundResource(R.drawable.box_sign_select);
                    break;
                case 2:
                    boxSignHolder.tvSignNum.setTextColor(mViewHandler.getFgActivity().getResources().getColor(R.color.color_999999));
                    boxSignHolder.tvSignNum.setBackgroundResource(0);
                    break;
            }
            // Shows the third dash-separated part of the date, so a year-month-day string shows
            // only its day part. The date must contain at least two dashes, or indexing [2]
            // throws.
            boxSignHolder.tvSignNum.setText(boxSign.getDate().split("-")[2]);

        }

        public class BoxSignHolder extends RecyclerView.ViewHolder {
            public TextView tvSignNum;
            public View bgSelect;

            public BoxSignHolder(View itemView) {
                super(itemView);
                // The root of the item layout must itself be a TextView, because itemView is cast
                // directly.
                tvSignNum = (TextView) itemView;
                Typeface typeface = null;
                // The font asset is loaded again for every new holder. If loading fails, the error
                // is logged and the default typeface is kept.
                try {
                    typeface = Typeface.createFromAsset(mViewHandler.getFgActivity().getAssets(), "Fonts/zcool-gdh_numbers.ttf");
                } catch (Exception e) {
                    CreateUtils.traceError(this, "boxSign 宝箱打卡 字体更换失败 ", e);
                }
                if (typeface != null) {
                    tvSignNum.setTypeface(typeface);
                }
            }
        }
    }

}
