/*
 * Renders a card for a post that shares another work: the share object's title, owner, type name
 * and cover image fill the inflated views, and the cover's height depends on the work's type.
 * setData stores the item, and when it is non-null, init binds the views and replaces the click
 * listener. A click routes first on the item's numeric type, then on the shared work's WorksType,
 * and opens the matching reader or detail screen.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoSpecialVal;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

public class WeiboInfoSpecialItem extends LinearLayout {

    /**
     * Expected to be a WeiboInfoItemVal, which init casts without checking.
     */
    private Object mData;

    private SimpleDraweeView img;
    private TextView tvTitle;
    private TextView tvAuthor;
    private TextView tvType;

    public WeiboInfoSpecialItem(Context context) {
        this(context, null);
    }

    public WeiboInfoSpecialItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboInfoSpecialItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.weibo_info_special_item, this);
        // The child views are looked up once here and reused by every later init.
        img = (SimpleDraweeView) findViewById(R.id.img);
        tvTitle = (TextView) findViewById(R.id.weibo_special_title);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvType = (TextView) findViewById(R.id.tv_type);
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
        if (data != null) {
            init();
        }
    }

    private void init() {
        // Final so that the click listener below can capture this item. getShare_obj must return
        // non-null here, because it is dereferenced on the next line.
        final WeiboInfoItemVal data = (WeiboInfoItemVal) mData;
        WeiboInfoSpecialVal val = new WeiboInfoSpecialVal(data.getShare_obj().getObjTitle(),
                data.getShare_obj().getObjOwner(), data.getShare_obj().getObjTypeName(), data.getShare_obj().getObjImg());
        // Each value replaces the view's existing text, so an empty value clears an earlier binding.
        if (tvTitle != null) {
            tvTitle.setText(val.getTitle());
        }

        if (tvAuthor != null) {
            tvAuthor.setText(val.getAuthor());
        }

        if (tvType != null) {
            tvType.setText(val.getType());
        }

        // With no image value, the cover, the placeholders and both heights keep whatever an
        // earlier binding set.
        if (val.getImg() != null) {
            if (data.getShare_obj() != null) {
                WorksType type = WorksType.valueOf(data.getShare_obj().getObjType());
                Uri uri;
                // Plays, comics and any other type get a 112x71 landscape request with a 71dp
                // cover in a 101dp parent. Movies get a 112x162 portrait request with a 162dp
                // cover in a 192dp parent, so in every branch the parent is 30dp taller than the
                // cover.
                if (type == WorksType.PlaysSerials || type == WorksType.PlaysSingle) {
                    // Failure and placeholder drawables are set for each type, so the slot shows a
                    // default for that type while loading or after an error.
                    img.getHierarchy().setFailureImage(R.drawable.mrt);
                    img.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    img.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    uri = TPUtil.parseImg(val.getImg(), 112, 71);
                    ((View) img.getParent()).getLayoutParams().height = ScreenUtil.dpToPx(101);
                } else if (type == WorksType.ComicSerials || type == WorksType.ComicSingle) {
                    img.getHierarchy().setFailureImage(R.drawable.img5);
                    img.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    img.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    uri = TPUtil.parseImg(val.getImg(), 112, 71);
                    ((View) img.getParent()).getLayoutParams().height = ScreenUtil.dpToPx(101);
                } else if (type == WorksType.MovieSerials || type == WorksType.MovieSingle) {
                    img.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                    img.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    img.getLayoutParams().height = ScreenUtil.dpToPx(162);
                    uri = TPUtil.parseImg(val.getImg(), 112, 162);
                    ((View) img.getParent()).getLayoutParams().height = ScreenUtil.dpToPx(192);
                }else {
                    img.getHierarchy().setFailureImage(R.drawable.img5);
                    img.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    img.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    uri = TPUtil.parseImg(val.getImg(), 112, 71);
                    ((View) img.getParent()).getLayoutParams().height = ScreenUtil.dpToPx(101);
                }
                img.setImageURI(uri);
            }
        }

        // Each init installs a new listener that replaces the earlier one, so clicks act on the
        // item bound last.
        setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getType() == 2) {
                    //此类型不跳转
                } else if (data.getType() == 3) {
                    //漫画详情
                    ComicSerialsActivity.read(getContext(), String.valueOf(data.getShare_obj().getObjId()));
                } else if (data.getType() == 4) {
                    //单部漫画详情
                    ReadComicUtil.open(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                } else if (data.getType() == 10) {
                    // Only this route takes a numeric id, so the object id is parsed with
                    // TypeParseUtil.
                    ComicProjectReadActivity.open(getContext(), TypeParseUtil.parseInt(data.getShare_obj().getObjId()));
                } else {
                    // Any other item type falls back to the shared work's WorksType. Each match
                    // returns, so the trace call below runs only when the share object or its type
                    // is null or the type is none of the six handled here.
                    if (data.getShare_obj() != null) {
                        WorksType type = WorksType.valueOf(data.getShare_obj().getObjType());
                        if (type != null) {
                            if (type == WorksType.PlaysSerials) {
                                //系列剧本
                                DramaSerialsActivity.openDetail(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            } else if (type == WorksType.PlaysSingle) {
                                //单部剧本
                                H5PlaysActivity.readDramaByID(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            } else if (type == WorksType.ComicSerials) {
                                //系列漫画
                                ComicSerialsActivity.read(getContext(), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            } else if (type == WorksType.ComicSingle) {
                                //单部漫画
                                ReadComicUtil.open(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            } else if (type == WorksType.MovieSerials) {
                                //系列漫剧
                                MoviePresenter.readMovieSerials(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            } else if (type == WorksType.MovieSingle) {
                                //单部漫剧
                                MoviePresenter.readMovieSingle(new ContextProxy(getContext()), String.valueOf(data.getShare_obj().getObjId()));
                                return;
                            }
                        }
                    }
                    // Passes a message asking the user to upgrade to CreateUtils.trace, for shared
                    // works this code has no screen for.
                    CreateUtils.trace(this, "请升级到新版查看！", "请升级到新版查看！");
                }
            }
        });
    }
}
