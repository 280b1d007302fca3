/*
 * Binds a titled column with one leading slot for a type 3 or 13 serial, followed by up to two
 * type-21 slots, and sends taps on the cards or the "more" link to the listener. convert stores
 * each slot's views in the instance arrays, builds an ordered filtered list, and hides all slots.
 * It then binds slot 0 with bindComicData and slots 1 and 2 with bindMovieData. The cards and the
 * link keep their serial or entry in view tags, which onClick reads back by view id.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

class RecommendSpecial_1_2AdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    /**
     * These arrays are indexed by slot and are reassigned on every convert, so they refer only to
     * the row bound most recently; the bind methods depend on them being filled first.
     */
    private ViewGroup layouts[] = new ViewGroup[3];
    private SimpleDraweeView sdvCovers[] = new SimpleDraweeView[3];
    private TextView tvTitles[] = new TextView[3];
    private TextView tvDescs[] = new TextView[3];

    private RecommendItemListener listener;

    RecommendSpecial_1_2AdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        helper.setImageURI(R.id.sdv_title_icon, QiniuUtil.fixQiniuServerUrl(data.icon, 19, 19));
        helper.setText(R.id.tv_column_title, data.title);

        helper.setTag(R.id.tv_more, data);
        helper.setOnClickListener(R.id.tv_more, this);

        layouts[0] = helper.getView(R.id.column_item1);
        layouts[1] = helper.getView(R.id.column_item2);
        layouts[2] = helper.getView(R.id.column_item3);

        sdvCovers[0] = helper.getView(R.id.sdv_cover1);
        sdvCovers[1] = helper.getView(R.id.sdv_cover2);
        sdvCovers[2] = helper.getView(R.id.sdv_cover3);

        tvTitles[0] = helper.getView(R.id.tv_title1);
        tvTitles[1] = helper.getView(R.id.tv_title2);
        tvTitles[2] = helper.getView(R.id.tv_title3);

        tvDescs[0] = helper.getView(R.id.tv_desc1);
        tvDescs[1] = helper.getView(R.id.tv_desc2);
        tvDescs[2] = helper.getView(R.id.tv_desc3);

        List<RecommendSerial> filterSerials = new ArrayList<>();
        if (!CollectionUtils.isEmpty(data.serials)) {
            // 漫画
            for (RecommendSerial recommendSerial : data.serials) {
                // Only the first serial of type 3 or 13 is taken, because the size check rejects
                // any later one. The list therefore holds at most one of these, and it comes
                // first.
                if ((recommendSerial.type == 3 || recommendSerial.type == 13) && filterSerials.size() < 1) {
                    filterSerials.add(recommendSerial);
                }
            }

            // 漫剧
            for (RecommendSerial recommendSerial : data.serials) {
                // Type-21 serials then fill the list up to three entries, in their original order.
                // Example: for serials typed 21, 3, 21, 21, 21 the list is the second, first and
                // third serials.
                if (recommendSerial.type == 21) {
                    if (filterSerials.size() < 3) {
                        filterSerials.add(recommendSerial);
                    }
                }
            }
        }

        for (int i=0; i<3; i++) {
            // GONE, unlike INVISIBLE, gives hidden slots no space, so missing cards collapse the
            // row.
            layouts[i].setVisibility(View.GONE);
        }

        if (filterSerials.size() > 0) {
            // Nothing is bound unless the list starts with a type 3 or 13 serial; an entry with
            // only type-21 serials leaves all three slots hidden.
            if (filterSerials.get(0).type == 3 || filterSerials.get(0).type == 13) {
                bindComicData(filterSerials.get(0), 0);

                if (filterSerials.size() > 1) {
                    bindMovieData(filterSerials.get(1), 1);
                }

                if (filterSerials.size() > 2) {
                    bindMovieData(filterSerials.get(2), 2);
                }
            }
        }
    }

    /**
     * Used for slots 1 and 2. The cover is requested at a fixed 112 by 162.
     */
    private void bindMovieData(RecommendSerial recommendSerial, int i) {
        layouts[i].setVisibility(View.VISIBLE);
        sdvCovers[i].setImageURI(QiniuUtil.fixQiniuServerUrl(recommendSerial.image, 112, 162));
        tvTitles[i].setText(recommendSerial.title);
        if (!CollectionUtils.isEmpty(recommendSerial.tags)) {
            tvDescs[i].setText(StringUtils.join(recommendSerial.tags, " · "));
        } else {
            tvDescs[i].setText("");
        }
        layouts[i].setTag(recommendSerial);
        layouts[i].setOnClickListener(this);
    }

    private void bindComicData(RecommendSerial recommendSerial, int i) {
        layouts[i].setVisibility(View.VISIBLE);
        // Unlike the other slots, this cover is sized from what getWidthDp returns on each call,
        // with a height of 0.63 of it: 360 gives 226.
        sdvCovers[i].setImageURI(QiniuUtil.fixQiniuServerUrl(recommendSerial.image, DisplayUtils.getWidthDp(), (int) (DisplayUtils.getWidthDp() * 0.6300)));
        tvTitles[i].setText(recommendSerial.title);
        if (!CollectionUtils.isEmpty(recommendSerial.tags)) {
            tvDescs[i].setText(StringUtils.join(recommendSerial.tags, " · "));
        } else {
            tvDescs[i].setText("");
        }
        layouts[i].setTag(recommendSerial);
        layouts[i].setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_more:
                RecommendContent recommendContent = (RecommendContent) view.getTag();
                listener.openSpecial(recommendContent.jumpId);
                break;
            case R.id.column_item1:
            case R.id.column_item2:
            case R.id.column_item3:
                // Cards tagged by either bind method arrive here, so both kinds of work go through
                // openWork with their own type.
                RecommendSerial recommendSerial = (RecommendSerial) view.getTag();
                listener.analyticsClickNormalWork(recommendSerial.type);
                listener.openWork(recommendSerial.type, recommendSerial.id);
                break;
        }
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_special_1_2;
    }


}
