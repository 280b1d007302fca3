/*
 * Binds MatchList entries to MatchMoreListItemView rows inside a BucketListAdapter and opens the
 * detail screen of a tapped match. The banner size is computed once in the constructor and reused
 * for every row. Each bind sets the title, group count, banner URL, shared timer and state on the
 * row view.
 */
package com.evneren.gugu.modules.match.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TimerUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.adapterView.MatchMoreListItemView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.match.domain.MatchList;

import java.util.List;

/**
 * 评分首页列表适配器
 */
public class MatchMoreListAdapter extends BucketListAdapter<MatchList> implements AdapterView.OnItemClickListener {

    private int mWidth ;
    private int mHeight ;

    public MatchMoreListAdapter(Context ctx, List<MatchList> elements) {
        super(ctx, elements);

        // The banner spans the screen width minus 21 dp, and its height is that width divided by
        // 2.5. For example, a 1080 px screen at 3x density gives 1080 - 63 = 1017 and (int) 406.8
        // = 406.
        mWidth = ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(21.0F);
        mHeight = (int) (mWidth/2.5);
    }

    @Override
    protected View newView(int position, MatchList element) {
        View view = new MatchMoreListItemView(getmContext());
        return view;
    }

    @Override
    protected void bindView(View view, int position, MatchList element) {
        MatchMoreListItemView itemView = (MatchMoreListItemView) view;
        itemView.setTitle(element.getMatch_name());
        itemView.setNum(element.getGroup_num());

        // The banner is stored as a key, and the server URL prefix from QiniuApi is added in front
        // of it.
        String titleImg = QiniuApi.getQiniuServerURL()+element.getBanner();
        itemView.setTitleImg(QiniuUtil.getImagePressUrl(titleImg, mWidth, mHeight, 95));
        // The timer comes from the TimerUtils singleton, so every row receives the same value.
        itemView.setTimer(TimerUtils.getInstance().getTimer());

        //控制状态显示
        itemView.setState(element);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Opens ComicMatchDetailActivity with the name and id of the entry at the tapped position
        // in getList.
        MatchList matchList = getList().get(position);
        ComicMatchDetailActivity.open(getmContext(), matchList.getMatch_name(), matchList.getMatch_id());
    }
}
