/*
 * Declares both sides of the serial-picker list screen. The presenter loads pages of ArtInfo by
 * serialize type and handles clicks, and the view shows loading, failure, empty, full or appended
 * data and toggles load-more.
 */
package com.evneren.gugu.module.cooperation.artselector.contract;

import com.evneren.gugu.data.model.cooperation.ArtInfo;

import java.util.List;

public interface CooperationSelectSerializeFragmentContract {
    interface View {
        void showLoading();
        void showLoadingFail();
        void closeLoading();
        void showEmpty();
        void resetData(List<ArtInfo> data);
        void setEnableLoadmore(boolean b);
        void addData(List<ArtInfo> data);
    }
    interface Presenter {
        void setSerializeType(int type);
        void refresh();
        void loadMore();
        void onClickItem(int position);
    }
}
