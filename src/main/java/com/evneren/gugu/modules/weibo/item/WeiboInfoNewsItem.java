/*
 * List row that shows a shared news or match item and opens it on tap. setData stores an untyped
 * object and, when it is not null, init casts it to WeiboInfoItemVal. It then binds a
 * WeiboInfoNewsVal built from the shared object's title and image and loads a resized thumbnail. A
 * click handler is also installed that routes by the item's type.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.databinding.WeiboInfoNewsItemBinding;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoNewsVal;
import com.evneren.lib.core.common.TypeParseUtil;

public class WeiboInfoNewsItem extends LinearLayout {


    /**
     * Held as Object and cast in init, so anything passed to setData must be a WeiboInfoItemVal or
     * the cast throws.
     */
    private Object mData;

    /**
     * 资讯数据绑定
     */
    private WeiboInfoNewsItemBinding mWeiboInfoNewsItemBinding;

    public WeiboInfoNewsItem(Context context) {
        this(context, null);
    }

    public WeiboInfoNewsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboInfoNewsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWeiboInfoNewsItemBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.weibo_info_news_item, this, true);
    }

    private void init() {
        final WeiboInfoItemVal val = (WeiboInfoItemVal) mData;
        // Only the title and image of the shared object reach the binding; the id and the type are
        // read later, inside the click handler.
        WeiboInfoNewsVal sVal = new WeiboInfoNewsVal(val.getShare_obj().getObjTitle(), val.getShare_obj().getObjImg());
        mWeiboInfoNewsItemBinding.setVal(sVal);

        // With no image path the image view is left alone, so it keeps whatever it showed before.
        if (sVal.getImg() != null) {
            // The stored path is relative and is prefixed with the Qiniu server URL; the requested
            // size is 233 by 133 dp, converted to pixels for the current screen.
            Uri uri = Uri.parse(QiniuUtil.getImagePressUrl(QiniuApi.getQiniuServerURL() + sVal.getImg(), ScreenUtil.dpToPx(233f), ScreenUtil.dpToPx(133f)));
            mWeiboInfoNewsItemBinding.newsImg.setImageURI(uri);
        }
        mWeiboInfoNewsItemBinding.getRoot().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 5 opens a news page with the id as a string, type 7 opens match details
                // with the id parsed to an int. Any other type is sent to CreateUtils.trace with a
                // message asking the user to upgrade.
                if (val.getType() == 5) {
                    NewsActivity.open(getContext(), String.valueOf(val.getShare_obj().getObjId()));
                } else if (val.getType() == 7) {
                    ComicMatchDetailActivity.open(getContext(), val.getShare_obj().getObjTitle(), TypeParseUtil.parseInt(val.getShare_obj().getObjId()));
                } else {
                    CreateUtils.trace(this, "请升级到新版查看！", "请升级到新版查看！");
                }
            }
        });
    }

    /**
     * A null argument skips init, so the previous binding and click handler stay in place.
     */
    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
