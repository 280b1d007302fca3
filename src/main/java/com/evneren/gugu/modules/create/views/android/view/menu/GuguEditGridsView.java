/*
 * An abstract grid base for editor resource items. Every item view is a square one fifth of the
 * screen width. The grid keeps the menu pair passed in with its list. On a click, it hands the
 * listener the list element at the clicked position together with that pair. setResDataToView
 * draws either a thumbnail or a built-in icon, chosen by the resource's special ids, and shows or
 * hides the new badge.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

public abstract class GuguEditGridsView<T> extends GuguGridsView<T> implements AdapterView.OnItemClickListener {

    /**
     * With a 1080-pixel-wide screen, each square item is 216 pixels.
     */
    protected final int mWidth = ScreenUtil.getWidthPixels() / 5;

    public boolean _isAddHead = false;
    /**
     * The menu pair bound with the current list; it is only passed along on clicks so the listener
     * knows which menu an item belongs to.
     */
    public int _menu1 = -1;
    public int _menu2 = -1;
    private OnItemGridViewListener mOnItemGridViewListener;


    /**
     * 设置资源图片和newTag
     */
    protected void setResDataToView(View view, res res) {
        SimpleDraweeView mDraweeView = (SimpleDraweeView) view.findViewById(R.id.simpleDraweeView);
        ImageView mNewTag = (ImageView) view.findViewById(R.id.sp_diy_newTag);
        view.findViewById(R.id.gugu_vcd_ll_tvTitle).setVisibility(GONE);
        // db_id -1 and id "-3" show the clear icon, "-2" the back icon and "-99" the add icon.
        // Anything else loads its thumbnail, cropped to a fifth of the screen width in dp.
        if (res.getDb_id() == -1) {
            mDraweeView.setImageURI(TPUtil.getDrawableResUri(R.drawable.gugu_create_clear));
        } else if ("-2".equals(res.getId())) {
            mDraweeView.setImageURI(TPUtil.getDrawableResUri(R.drawable.gugu_create_back));
        } else if ("-3".equals(res.getId())) {
            mDraweeView.setImageURI(TPUtil.getDrawableResUri(R.drawable.gugu_create_clear));
        } else if ("-99".equals(res.getId())) {
            mDraweeView.setImageURI(TPUtil.getDrawableResUri(R.drawable.create_sp_diy_add));
        } else {
            mDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(res.getThumbnail(), DisplayUtils.getWidthDp() / 5,
                    DisplayUtils.getWidthDp() / 5));
        }
        // When the item layout has no badge view, binding stops once the image is set.
        if (mNewTag == null) {
            return;
        }
        if (res.isNewTag()) {
            mNewTag.setVisibility(VISIBLE);
        } else {
            mNewTag.setVisibility(GONE);
        }
    }

    public GuguEditGridsView(Context context) {
        super(context);
        initView();
    }

    public GuguEditGridsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The list goes to the parent first, and only then are the menu pair values stored.
     */
    public void setAdapter(List<T> mList, int _menu1, int _menu2) {
        super.setAdapter(mList);
        this._menu1 = _menu1;
        this._menu2 = _menu2;
    }

    /**
     * 创建条目视图
     */
    @Override
    public View createView(int position, T mData) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_create_view, null);
        // AbsListView parameters are used because the item sits inside an AdapterView; width and
        // height are both mWidth.
        convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
        return convertView;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    protected void initView() {
        setOnItemClickListener(this);
        // 0xffffff has a zero alpha byte, so the selector is fully transparent and a tap draws no
        // highlight.
        setSelector(new ColorDrawable(0xffffff));

    }

    public void setOnItemGridViewListener(OnItemGridViewListener mOnItemGridViewListener) {
        this.mOnItemGridViewListener = mOnItemGridViewListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mOnItemGridViewListener != null) {
            CreateUtils.trace(this, "onItemClick(andyss)==" + getHeaderViewCount());
            if (position < 0) {
                return;
            }
            mOnItemGridViewListener.onItemClick(view, position, getList().get(position), _menu1, _menu2);
        }
    }

    public static interface OnItemGridViewListener {
        /**
         * object 为 res 或 packaget
         */
        void onItemClick(View view, int position, Object object, int menu1, int menu2);
    }
}
