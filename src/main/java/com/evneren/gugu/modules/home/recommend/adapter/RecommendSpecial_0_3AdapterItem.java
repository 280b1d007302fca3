/*
 * Binds a titled column of up to three work cards, keeping only serials of type 21, and sends taps
 * on the cards or the "more" link to the listener. convert first fetches the three slots' views
 * into the instance arrays, hides every slot, and then fills one slot per filtered serial through
 * bindMovieData. bindMovieData reads those arrays, so the arrays must be filled before any bind.
 * Each slot's tag holds its serial and the "more" link's tag holds the entry; onClick reads these
 * back by view id.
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
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

class RecommendSpecial_0_3AdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    /**
     * These are parallel arrays indexed by slot 0 to 2. Each convert call overwrites them, so they
     * only hold the views of the row bound most recently.
     */
    private ViewGroup layouts[] = new ViewGroup[3];
    private SimpleDraweeView sdvCovers[] = new SimpleDraweeView[3];
    private TextView tvTitles[] = new TextView[3];
    private TextView tvDescs[] = new TextView[3];

    private RecommendItemListener listener;

    RecommendSpecial_0_3AdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        // The column icon is requested at a fixed 19 by 19.
        helper.setImageURI(R.id.sdv_title_icon, QiniuUtil.fixQiniuServerUrl(data.icon, 19, 19));
        helper.setText(R.id.tv_column_title, data.title);

        // The entry is kept on the link so onClick can read its jumpId without needing the
        // position.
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

        // Every type-21 serial is kept in its original order. The list has no cap, and serials
        // past the third are simply never bound.
        List<RecommendSerial> filterSerials = new ArrayList<>();
        if (!CollectionUtils.isEmpty(data.serials)) {
            // 漫剧
            for (RecommendSerial recommendSerial : data.serials) {
                if (recommendSerial.type == 21) {
                    filterSerials.add(recommendSerial);
                }
            }
        }

        // All slots are hidden first so a reused row keeps no stale cards. INVISIBLE keeps their
        // space, so with two matches the third slot leaves a gap instead of collapsing.
        for (int i=0; i<3; i++) {
            layouts[i].setVisibility(View.INVISIBLE);
        }

        // Example: serials of types 21, 3 and 21 filter down to two, so slots 0 and 1 are bound
        // and slot 2 stays hidden.
        if (filterSerials.size() > 0) {
            bindMovieData(filterSerials.get(0), 0);
        }

        if (filterSerials.size() > 1) {
            bindMovieData(filterSerials.get(1), 1);
        }

        if (filterSerials.size() > 2) {
            bindMovieData(filterSerials.get(2), 2);
        }

    }

    private void bindMovieData(RecommendSerial recommendSerial, int i) {
        layouts[i].setVisibility(View.VISIBLE);
        sdvCovers[i].setImageURI(QiniuUtil.fixQiniuServerUrl(recommendSerial.image, 112, 162));
        tvTitles[i].setText(recommendSerial.title);
        // Tags are joined with a spaced middle dot. With no tags the text is cleared so a reused
        // slot shows nothing stale.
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
            // All three card ids share one branch: each slot's tag, set in bindMovieData, carries
            // the serial whose type is reported and which is then opened by type and id.
            case R.id.column_item1:
            case R.id.column_item2:
            case R.id.column_item3:
                RecommendSerial recommendSerial = (RecommendSerial) view.getTag();
                listener.analyticsClickNormalWork(recommendSerial.type);
                listener.openWork(recommendSerial.type, recommendSerial.id);
                break;
        }
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_special_0_3;
    }
}
