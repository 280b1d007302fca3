/*
 * RecyclerView adapter for a strip of package category icons in which the tapped entry is marked
 * selected. onBindViewHolder writes each item's adapter position into the item. setData then shows
 * a bundled drawable for built-in category types, or loads the title image for any other type.
 * onClick marks the tapped package as selected and every other entry as unselected, rebinds all
 * rows, scrolls to the stored position and then notifies the callback. The selection flag lives in
 * the MyPackageCategoryData objects, so it stays in the caller's list that getmDataList returns.
 * The layout manager and callback are optional; a null one is skipped.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.CreateComicResDataManager;

import java.util.ArrayList;

public class CreateComicResTypeAdapter extends RecyclerView.Adapter<CreateComicResTypeAdapter.ViewHolder> {

    private ICreateComicResTypeAdapter mCallBack;
    private ArrayList<MyPackageCategoryData> mDataList;
    private Context mContext;
    /**
     * Public, and also settable through setmLayoutManagerResType. When it is null, a tap changes
     * the selection without scrolling.
     */
    public LinearLayoutManager mLayoutManagerResType;


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView simpleDraweeViewResItem;

        public ViewHolder(View itemView) {
            super(itemView);
            simpleDraweeViewResItem = (SimpleDraweeView) itemView.findViewById(R.id.emoji_image);
            itemView.setOnClickListener(this);
        }

        public void setData(MyPackageCategoryData myPackageCategoryData) {
            itemView.setTag(myPackageCategoryData);

            ((View) simpleDraweeViewResItem.getParent()).setBackgroundResource(myPackageCategoryData.isSelect() ? R.color.color_f8f8f8 : R.color.white);

            // Built-in category types map to bundled drawables. Only a type matching none of these
            // constants loads a remote image.
            if (CreateComicResDataManager.DEFAULTICONTYPE_CACHE.equals(myPackageCategoryData.getDefaulticontype())) {
                simpleDraweeViewResItem.setImageResource(R.drawable.icon_recent_normal);
            } else if (CreateComicResDataManager.DEFAULTICONTYPE_SPDIY.equals(myPackageCategoryData.getDefaulticontype())) {
                simpleDraweeViewResItem.setImageResource(R.drawable.create_icon_wmjs);
            } else if (CreateComicResDataManager.DEFAULTICONTYPE_QDIY.equals(myPackageCategoryData.getDefaulticontype()) ||CreateComicResDataManager.DEFAULTICONTYPE_BASE.equals(myPackageCategoryData.getDefaulticontype())) {
                // QDIY and BASE share this branch, which compares the type with the literal "3" to
                // pick the drawable. Any other value here gets create_jichubao.
                simpleDraweeViewResItem.setImageResource(myPackageCategoryData.getDefaulticontype().equals("3")?R.drawable.create_icon_qbjs:R.drawable.create_jichubao);
            } else if (CreateComicResDataManager.DEFAULTICONTYPE_PLAN_CHARACTER.equals(myPackageCategoryData.getDefaulticontype())){//计划角色
                simpleDraweeViewResItem.setImageResource(R.drawable.create_icon_plan);
            }
            else {
                // Requests a square image one fifth of the screen width on each side. For example,
                // a 1080px-wide screen gives 1080 / 5 = 216 by 216.
                String imageUrl = QiniuApi.getImagePressUrl(TPUtil.cloudSpliceUrl(myPackageCategoryData.getTitle_image()), ScreenUtil.getWidthPixels()/5, ScreenUtil.getWidthPixels()/5);
                CreateUtils.trace(this, "getView==" + imageUrl);
                simpleDraweeViewResItem.setImageURI(Uri.parse(imageUrl));
            }
        }

        @Override
        public void onClick(View v) {
            MyPackageCategoryData myPackageCategoryData = (MyPackageCategoryData) v.getTag();
            CreateUtils.trace(this, "onClick===" + myPackageCategoryData);
            // The tapped item comes from this list, so it is already marked selected when the
            // scroll and callback run.
            setSelectBtnStyle(myPackageCategoryData);
            if (mLayoutManagerResType != null) {
                // Uses the position stored by onBindViewHolder and places the item a third of the
                // screen width from the start edge. For example, that is 360px on a 1080px screen.
                mLayoutManagerResType.scrollToPositionWithOffset(myPackageCategoryData.getPosition(), ScreenUtil.getWidthPixels()/3);
            }
            if (mCallBack != null) {
                mCallBack.onResTypeMenuViewClick(myPackageCategoryData);
            }
        }

        private void setSelectBtnStyle(MyPackageCategoryData myPackageCategoryData) {
            for (MyPackageCategoryData temp : mDataList) {
                // Matching uses package_id equality, so every entry that shares the tapped id
                // becomes selected.
                if (temp.getPackage_id().equals(myPackageCategoryData.getPackage_id())) {
                    temp.setSelect(true);
                } else {
                    temp.setSelect(false);
                }
            }
            ((View) simpleDraweeViewResItem.getParent()).setBackgroundResource(myPackageCategoryData.isSelect() ? R.color.color_f8f8f8 : R.color.white);
            notifyDataSetChanged();
        }
    }


    public interface ICreateComicResTypeAdapter {
        void onResTypeMenuViewClick(MyPackageCategoryData myPackageCategoryData);
    }


    public CreateComicResTypeAdapter(Context context, ArrayList<MyPackageCategoryData> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_cmoic_adapter_item_view, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    public ArrayList<MyPackageCategoryData> getmDataList() {
        return this.mDataList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyPackageCategoryData myPackageCategoryData = mDataList.get(position);
        // The position is refreshed on every bind and read back by onClick for scrolling. It is
        // only as current as the item's last bind.
        myPackageCategoryData.setPosition(position);
        holder.setData(myPackageCategoryData);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public void setmLayoutManagerResType(LinearLayoutManager mLayoutManagerResType) {
        this.mLayoutManagerResType = mLayoutManagerResType;
    }

    public void setmCallBack(ICreateComicResTypeAdapter mCallBack) {
        this.mCallBack = mCallBack;
    }


}
