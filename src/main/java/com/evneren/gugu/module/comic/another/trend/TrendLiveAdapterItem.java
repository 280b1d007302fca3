/*
 * Binds a live-stream trend row and opens the live room when its entrance button is tapped.
 * convert shows the message only when content is non-empty, takes the live title from shareObj,
 * hides the source area, and stores the item as the button's tag so onClick can read it back.
 * onClick drops taps with no tag, a non-Activity context, too-fast repeats or status 0, then opens
 * LiveAudienceActivity with shareObj's objId.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 直播贴
 */
public class TrendLiveAdapterItem extends AbsTrendAdapterItem implements View.OnClickListener {

    public TrendLiveAdapterItem(RecyclerView recyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        super(recyclerView, adapter, trendType);
    }

    @Override
    protected int getLayoutResId(@NonNull TrendInfo item) {
        if (trendType == TrendAdapterItemGroup.TYPE_SELF) {
            return R.layout.item_self_trend_live;
        }
        return R.layout.item_another_trend_live;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TrendInfo item, int position) {
        super.convert(helper, item, position);
        helper.setVisible(R.id.tv_message, !TextUtils.isEmpty(item.content));
        helper.setText(R.id.tv_message, item.content);
        if (item.shareObj != null) {
            // The live title comes from shareObj and is cleared when shareObj is absent.
            helper.setText(R.id.tv_live_title, item.shareObj.getObjTitle());
        } else {
            helper.setText(R.id.tv_live_title, "");
        }
        helper.setVisible(R.id.source_area, false);
        // The tag and listener are set again on every bind, so a recycled button always refers to
        // its current item.
        helper.setTag(R.id.btn_entrance, item);
        helper.setOnClickListener(R.id.btn_entrance, this);
    }

    private void enterLive(Context context, String liveId) {
        // The context is wrapped in a ContextProxy before it is passed to
        // LiveAudienceActivity.open with the live id.
        LiveAudienceActivity.open(new ContextProxy(context), liveId);
    }

    @Override
    public void onClick(View v) {
        final TrendInfo item = (TrendInfo) v.getTag();
        final Context context = v.getContext();
        if (item == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (item.status == 0) {
            ToastUtils.show("该内容已被删除或隐藏");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_entrance:
                // With no shareObj there is no live id, so the tap does nothing.
                if (item.shareObj != null) {
                    enterLive(context, item.shareObj.getObjId());
                }
                break;
        }
    }
}
