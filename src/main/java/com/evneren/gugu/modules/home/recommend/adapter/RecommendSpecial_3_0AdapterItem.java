/*
 * Renders a recommended column as a header plus three slots, each filled with a serial of type 3
 * or 13. convert looks up the slot views into arrays that bindComicData uses within the same call.
 * It hides every slot and then shows only as many as there are matching serials, in list order.
 * Slots and the "more" view carry their model as a tag, which onClick reads and forwards to the
 * listener.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

class RecommendSpecial_3_0AdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
	/**
	 * Index i holds the views of slot i+1. These arrays are rebound on every convert, so they only
	 * describe the row currently being bound.
	 */
	private ViewGroup[] layouts = new ViewGroup[3];
	private SimpleDraweeView[] sdvCovers = new SimpleDraweeView[3];
	private TextView[] tvTitles = new TextView[3];
	private TextView[] tvDescs = new TextView[3];
	@Nullable
	private RecommendItemListener listener;
	RecommendSpecial_3_0AdapterItem(@Nullable RecommendItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutResId(@NonNull RecommendContent item) {
		return R.layout.item_recommend_special_3_0;
	}

	@Override
	public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendContent item, int position) {
		holder.setImageURI(R.id.sdv_title_icon, QiniuUtil.fixQiniuServerUrl(item.icon, 19, 19));
		holder.setText(R.id.tv_column_title, item.title);
		holder.setTag(R.id.tv_more, item);
		holder.setOnClickListener(R.id.tv_more, this);
		layouts[0] = holder.getView(R.id.column_item1);
		layouts[1] = holder.getView(R.id.column_item2);
		layouts[2] = holder.getView(R.id.column_item3);
		sdvCovers[0] = holder.getView(R.id.sdv_cover1);
		sdvCovers[1] = holder.getView(R.id.sdv_cover2);
		sdvCovers[2] = holder.getView(R.id.sdv_cover3);
		tvTitles[0] = holder.getView(R.id.tv_title1);
		tvTitles[1] = holder.getView(R.id.tv_title2);
		tvTitles[2] = holder.getView(R.id.tv_title3);
		tvDescs[0] = holder.getView(R.id.tv_desc1);
		tvDescs[1] = holder.getView(R.id.tv_desc2);
		tvDescs[2] = holder.getView(R.id.tv_desc3);
		// Keeps the first three serials of type 3 or 13. Other types are skipped, so five serials
		// of types 3, 21, 13, 13, 3 give the 3, 13 and 13.
		List<RecommendSerial> serials = new ArrayList<>();
		if (!CollectionUtils.isEmpty(item.serials)) {
			for (RecommendSerial serial : item.serials) {
				if ((serial.type == 3 ||
						serial.type == 13) &&
						serials.size() < 3) {
					serials.add(serial);
				}
			}
		}
		// All slots are hidden first so a recycled row shows none of the earlier item's slots.
		// Pick i then fills slot i.
		for (int i = 0; i < 3; i++) {
			layouts[i].setVisibility(View.GONE);
		}
		if (serials.size() > 0) {
			bindComicData(serials.get(0), 0);
		}
		if (serials.size() > 1) {
			bindComicData(serials.get(1), 1);
		}
		if (serials.size() > 2) {
			bindComicData(serials.get(2), 2);
		}
	}

	/**
	 * The cover size is half the screen width in dp, with height 0.63 of that after integer
	 * halving: 360 gives 180 by 113. Null or empty tags clear the description.
	 */
	private void bindComicData(RecommendSerial item, int index) {
		layouts[index].setVisibility(View.VISIBLE);
		sdvCovers[index].setImageURI(QiniuUtil.fixQiniuServerUrl(item.image, DisplayUtils.getWidthDp() / 2, (int) (DisplayUtils.getWidthDp() / 2 * 0.63)));
		tvTitles[index].setText(item.title);
		if (!CollectionUtils.isEmpty(item.tags)) {
			tvDescs[index].setText(StringUtils.join(item.tags, " · "));
		} else {
			tvDescs[index].setText("");
		}
		layouts[index].setTag(item);
		layouts[index].setOnClickListener(RecommendSpecial_3_0AdapterItem.this);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.column_item1:
			case R.id.column_item2:
			case R.id.column_item3:
				RecommendSerial serial = (RecommendSerial) v.getTag();
				listener.analyticsClickNormalWork(serial.type);
				listener.openWork(serial.type, serial.id);
				break;
			case R.id.tv_more:
				RecommendContent recommendContent = (RecommendContent) v.getTag();
				listener.openSpecial(recommendContent.jumpId);
				break;
		}
	}
}
