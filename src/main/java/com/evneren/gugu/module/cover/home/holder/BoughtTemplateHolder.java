/*
 * Binds one home-page section: a header that opens MyCoverActivity with 1011, and a three-column
 * grid of the section's covers. The constructor sets up the grid and its spacing once per holder.
 * Each setData builds a fresh adapter with a MyTempletRegister carrying data.type.
 * TempletItemHolder uses that type to size each image, and a tap on an image opens the cover
 * editor with that template.
 */
package com.evneren.gugu.module.cover.home.holder;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverHomepageData;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.MyCoverActivity;
import com.evneren.lib.app.ContextProxy;

public class BoughtTemplateHolder extends BaseRecyclerHolder<CoverHomepageData> {
    private RecyclerView rvMyTemplet;
    private BaseRecyclerAdapter adapter;

    public BoughtTemplateHolder(View itemView, int viewType) {
        super(itemView, viewType);

        View view = itemView.findViewById(R.id.v_dash_line);
        // Draws this view on a software layer. In pencil mode it is made INVISIBLE, which hides it
        // but, unlike GONE, keeps its space in the layout.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (CoverOpenConfig.getInstance().isFromPencil()) {
            view.setVisibility(View.INVISIBLE);
        }

        rvMyTemplet = (RecyclerView) itemView.findViewById(R.id.rv_bought_templet);
        rvMyTemplet.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        rvMyTemplet.setHasFixedSize(true);
        rvMyTemplet.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives each of the three columns 10/3 dp of horizontal offset in total, split as
                // right-only, half on each side, and left-only. Cells therefore stay equal width,
                // and each gap between neighbours is 10/3 + 10/6 = 5 dp. A view with no adapter
                // position gives -1 % 3 = -1 and gets only the 15 dp bottom offset.
                rect.bottom = ScreenUtil.dpToPx(15);
                int position = (parent.getChildAdapterPosition(view)) % 3;
                if (position == 0) {
                    rect.right = ScreenUtil.dpToPx(10f / 3f);
                }
                if (position == 1) {
                    rect.left = ScreenUtil.dpToPx(10f / 6f);
                    rect.right = ScreenUtil.dpToPx(10f / 6f);
                }
                if (position == 2) {
                    rect.left = ScreenUtil.dpToPx(10f / 3f);
                }
            }
        });
    }

    @Override
    public void setData(final CoverHomepageData data) {
        super.setData(data);
        itemView.findViewById(R.id.ll_bought_templet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) {
                    return;
                }
                // Records the analytics event, then opens MyCoverActivity for a result, with the
                // bought-templates title string and the value 1011.
                AnalyticsUtil.trackEvent("xqb160");
                MyCoverActivity.openForResult(itemView.getContext(), itemView.getContext().getResources().getString(R.string.cover_home_bought_templet), 1011);
            }
        });
        // Building a new adapter on every bind replaces whatever a reused holder showed before, so
        // clearData on it only makes the reset explicit. The register gets data.type, so every
        // child row uses this section's sizing.
        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new MyTempletRegister(data.type));
        rvMyTemplet.setAdapter(adapter);
        adapter.clearData();
        adapter.addDataList(data.covers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps CoverTemplate items to item_my_cover rows and passes the section's show type to each
     * holder it creates.
     */
    private class MyTempletRegister extends AbsRecyclerRegister<CoverTemplate> {

        private int showType;

        MyTempletRegister(int type) {
            super(R.layout.item_my_cover);
            showType = type;
        }

        @Override
        public Class<? extends CoverTemplate> getDataClass() {
            return CoverTemplate.class;
        }

        @Override
        public BaseRecyclerHolder<CoverTemplate> onCreateHolder(View itemView, int viewType) {
            return new TempletItemHolder(itemView, viewType, showType);
        }

        @Override
        public int getLayoutRes(CoverTemplate data) {
            return R.layout.item_my_cover;
        }
    }

    private class TempletItemHolder extends BaseRecyclerHolder<CoverTemplate> {
        private int showType;

        TempletItemHolder(View itemView, int viewType, int type) {
            super(itemView, viewType);
            showType = type;
        }

        @Override
        public void setData(final CoverTemplate data) {
            super.setData(data);
            SimpleDraweeView sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
            // Show type 2 uses ratio 0.6911197 and requests a 169x244 image; every other type uses
            // ratio 1.6 and 169x107.
            if (showType == 2) {
                sdv.setAspectRatio(0.6911197f);
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 244));
            } else {
                sdv.setAspectRatio(1.6f);
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 107));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) {
                        return;
                    }

                    if (data.authorInfo == null) {
                        data.inflateEmptyUserInfo();
                    }

                    // Casts the item view's context to Activity, so this row must be inflated with
                    // an Activity context or the tap throws ClassCastException. Before this, a
                    // fast repeated tap is ignored, and a missing authorInfo is filled by
                    // inflateEmptyUserInfo.
                    CoverEditorActivity.createCoverWithTemplate(new ContextProxy((Activity) itemView.getContext())
                            , data
                            , CoverOpenConfig.getInstance().getWorkTitle()
                            , SettingsManagement.user().getString("KeyUserfragmentNickname"));
                }
            });
        }
    }

}
