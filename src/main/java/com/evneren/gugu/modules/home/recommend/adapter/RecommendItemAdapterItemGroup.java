/*
 * Chooses which AdapterItem renders each RecommendContent in the recommend list. getSubType maps a
 * content to a view type code, and onCreateSubItem builds the matching AdapterItem for that code.
 * Every item except the live one receives the shared listener. Contents of type 4 and 10 get
 * derived codes based on how many serials have type 3 or 13, and all other contents use their own
 * type as the code.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

import java.util.List;

public class RecommendItemAdapterItemGroup extends AdapterItemGroup<RecommendContent> {
    /**
     * Derived codes for type 10 and type 4 contents. Each is larger than every raw type handled in
     * onCreateSubItem, so none is taken for one of them.
     */
    private static final int TYPE_SPECIAL_0_3 = 203;
    private static final int TYPE_SPECIAL_1_2 = 212;
    private static final int TYPE_SPECIAL_2_1 = 221;
    private static final int TYPE_SPECIAL_3_0 = 230;
    private static final int TYPE_FEED_MOVIE = 302;
    private static final int TYPE_FEED_COMIC = 320;

    private RecommendItemListener listener;
    public RecommendItemAdapterItemGroup(RecommendItemListener listener) {
        this.listener = listener;
    }

    /**
     * For example, type 10 with serial types [3, 21, 13] counts 2 and returns 221. Type 10 with
     * four type-3 serials counts 4 and returns 230, as any count above 2 does. Type 4 returns 302
     * when no serial is type 3 or 13, and 320 for any nonzero count.
     */
    @Override protected int getSubType(@NonNull RecommendContent data) {
        if (data.type == 4) {
            if (getComicSerialsCount(data.serials) == 0) {
                return TYPE_FEED_MOVIE;
            }
            return TYPE_FEED_COMIC;
        } else if (data.type == 10) {
            int comicSerialCount = getComicSerialsCount(data.serials);
            if (comicSerialCount == 0) {
                return TYPE_SPECIAL_0_3;
            } else if (comicSerialCount == 1) {
                return TYPE_SPECIAL_1_2;
            } else if (comicSerialCount == 2) {
                return TYPE_SPECIAL_2_1;
            }
            return TYPE_SPECIAL_3_0;
        }
        return data.type;
    }

    @NonNull
    @Override protected AdapterItem<RecommendContent> onCreateSubItem(int type) {
        switch (type) {
            case 6:
                return new RecommendSingleComicAdapterItem(listener);
            case 7:
                return new RecommendSingleMovieAdapterItem(listener);
            case 9:
                return new RecommendSpecialHorizontalAdapterItem(listener);
            case 8:
                return new RecommendAdHorizontalAdapterItem(listener);
            case 5:
                return new RecommendHotWorkAdapterItem(listener);
            case 3:
                return new RecommendChannelAdapterItem(listener);
            case 2:
                return new RecommendMultiMovieAdapterItem(listener);
            case 1:
                return new RecommendOfficialChannelAdapterItem(listener);
            case 11:
                return new RecommendLiveAdapterItem();
            case TYPE_SPECIAL_0_3:
                return new RecommendSpecial_0_3AdapterItem(listener);
            case TYPE_SPECIAL_1_2:
                return new RecommendSpecial_1_2AdapterItem(listener);
            case TYPE_SPECIAL_2_1:
                return new RecommendSpecial_2_1AdapterItem(listener);
            case TYPE_SPECIAL_3_0:
                return new RecommendSpecial_3_0AdapterItem(listener);
            case TYPE_FEED_MOVIE:
                return new RecommendFeed_Movie_AdapterItem(listener);
            case TYPE_FEED_COMIC:
                return new RecommendFeed_Comic_AdapterItem(listener);
            // Any code without a case, including a raw type value not listed above, falls back to
            // the default item.
            default:
                return new RecommendDefaultAdapterItem(listener);
        }
    }

    /**
     * Counts serials of type 3 or 13; a null or empty list gives 0.
     */
    private static int getComicSerialsCount(@Nullable List<RecommendSerial> serials) {
        int count = 0;
        if (!CollectionUtils.isEmpty(serials)) {
            for (RecommendSerial serial : serials) {
                if (serial.type == 3 || serial.type == 13) {
                    count++;
                }
            }
        }
        return count;
    }
}
