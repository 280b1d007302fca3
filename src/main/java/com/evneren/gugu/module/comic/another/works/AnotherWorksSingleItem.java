/*
 * Binds single works, the per-episode entries, in the works grid. Each entry has a 1.58 cover, a
 * title, a last-update text and a like count. A like click plays an SVGA animation, marks the
 * bound model as liked with one more like, and sends the like to the listener method for the
 * work's type. A cover click opens the work through the listener in the same type-based way.
 */
package com.evneren.gugu.module.comic.another.works;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.BasicViewHolder;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Every single entry uses the same layout, and all holders share the listener passed in.
 */
class AnotherWorksSingleItem extends AdapterItem<UserSingleComic> {
  private ComicAnotherComicListener mListener;

  AnotherWorksSingleItem(ComicAnotherComicListener listener) {
    this.mListener = listener;
  }

  @NonNull
  @Override
  protected BasicViewHolder<UserSingleComic> onCreateViewHolder(@NonNull View itemView) {
    return new ComicAnotherComicHolder(itemView);
  }

  @Override
  protected int getLayoutResId(@NonNull UserSingleComic data) {
    return R.layout.item_another_single;
  }

  @Override
  public void convert(@NonNull ViewHolderHelper helper, @NonNull UserSingleComic item, int position) {

  }

  /**
   * Callbacks that the fragment implements. The type of the bound work decides which open or like
   * method is called.
   */
  interface ComicAnotherComicListener {
    void onClickComic(String single_id);

    void onClickDrama(String single_id);

    void onClickLikeComic(String single_id);

    void onClickLikeDrama(String single_id);
  }

  class ComicAnotherComicHolder extends BasicViewHolder<UserSingleComic> {
    private SimpleDraweeView mSdvTitle = (SimpleDraweeView) getView(R.id.title_img);
    private TextView mTvTitle = (TextView) getView(R.id.tv_title);
    private TextView mTvTime = (TextView) getView(R.id.tv_time);
    TextView mTvLike = (TextView) getView(R.id.tv_like);
    ImageView mIvLike = (ImageView) getView(R.id.iv_like);
    SVGAImageView mSvgaLike = (SVGAImageView) getView(R.id.svga_like);

    ComicAnotherComicHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void onBindData(@NonNull UserSingleComic comic) {
      super.onBindData(comic);
      // Type 14 gets its own placeholder and failure image. The cover is always requested at
      // 169x107 dp.
      int resId = R.drawable.img5;
      if (comic.getType() == 14) {
        resId = R.drawable.mrt;
      }
      mSdvTitle.getHierarchy().setFailureImage(resId);
      mSdvTitle.getHierarchy().setPlaceholderImage(resId);
      mSdvTitle.setImageURI(QiniuUtil.fixQiniuServerUrl(comic.getTitle_image(), DisplayUtils.dp2px(169), DisplayUtils
          .dp2px(107)));
      mSdvTitle.setAspectRatio(1.58F);
      mTvTitle.setText(comic.getTitle());
      // The last-update value is shown as given, with "更新" after it.
      mTvTime.setText(comic.getLast_update() + "更新");
      mTvLike.setText(StringUtils.formatUnit(comic.getLike_num()));
      mTvLike.setText(StringUtils.formatUnit(comic.getLike_num()));
      mIvLike.setSelected(comic.getHasLike() == 1);

      // The listener is cleared for liked entries because holders are recycled. Without this, a
      // handler from an earlier unliked binding could remain on the view.
      if (comic.getHasLike() == 1) {
        mIvLike.setOnClickListener(null);
      } else {
        mIvLike.setOnClickListener(v -> {
          SvgaUtils.startAnim(mSvgaLike, ResourcesUtils.getString(R.string.svga_works_like), new SvgaUtils.OnStartAnimCallback() {
            @Override
            public void onReady() {
              mIvLike.setVisibility(View.GONE);
              mSvgaLike.setVisibility(View.VISIBLE);
              comic.setHasLike(1);
              comic.setLike_num(comic.getLike_num() + 1);
              mIvLike.setSelected(true);
              mIvLike.setOnClickListener(null);
              mTvLike.setText(StringUtils.formatUnit(comic.getLike_num()));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinished() {
              mSvgaLike.setVisibility(View.GONE);
              mIvLike.setVisibility(View.VISIBLE);
            }
          });
          // Type 4 goes to the comic like and type 14 to the drama like. For any other type, the
          // view and model still change, but no listener method is called.
          if (mListener != null) {
            if (comic.getType() == 4) {
              mListener.onClickLikeComic(comic.getSingle_id());
            } else if (comic.getType() == 14) {
              mListener.onClickLikeDrama(comic.getSingle_id());
            }
          }
        });
      }

      // A cover click opens a comic for type 4 and a drama for type 14. Any other type ignores the
      // click.
      mSdvTitle.setOnClickListener(v -> {
        if (mListener != null) {
          if (comic.getType() == 4) {
            mListener.onClickComic(comic.getSingle_id());
          } else if (comic.getType() == 14) {
            mListener.onClickDrama(comic.getSingle_id());
          }
        }
      });
    }

  }
}
