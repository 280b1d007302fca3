/*
 * Binds a user's group (series) entries in the works grid. It picks the cover size and placeholder
 * from the entry type and shows the update count, the like count and a featured mark. A like click
 * checks login, plays an SVGA animation, updates the bound model in place, and then reports the
 * like through ComicAnotherGroupClickListener. A cover click sends the group id to the listener
 * method that matches the type.
 */
package com.evneren.gugu.module.comic.another.works;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.BasicViewHolder;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Every cell uses the same layout, and the listener passed in is shared by all holders.
 */
class AnotherWorksSerialItem extends AdapterItem<ComicUserGroupListInfo> {
  private ComicAnotherGroupClickListener mListener;

  AnotherWorksSerialItem(ComicAnotherGroupClickListener listener) {
    this.mListener = listener;
  }

  @NonNull
  @Override
  protected BasicViewHolder<ComicUserGroupListInfo> onCreateViewHolder(@NonNull View itemView) {
    return new ComicAnotherGroupHolder(itemView);
  }

  @Override
  protected int getLayoutResId(@NonNull ComicUserGroupListInfo data) {
    return R.layout.item_another_serial;
  }

  @Override
  public void convert(@NonNull ViewHolderHelper helper, @NonNull ComicUserGroupListInfo item, int position) {

  }

  /**
   * Callbacks that the fragment implements. The three open methods are chosen by entry type, and
   * the like method receives the raw type together with the group id.
   */
  interface ComicAnotherGroupClickListener {
    void onClickComicGroup(String groupId);

    void onClickDramaGroup(String groupId);

    void onClickMovieGroup(String groupId);

    void onClickLikeGroup(int type, String groupId);
  }

  /**
   * The view fields are looked up once, when the holder is created, and are reused on each bind.
   */
  class ComicAnotherGroupHolder extends BasicViewHolder<ComicUserGroupListInfo> {
    private SimpleDraweeView mSdvTitle = (SimpleDraweeView) getView(R.id.title_img);
    private TextView mTvTitle = (TextView) getView(R.id.tv_title);
    private TextView mTvTime = (TextView) getView(R.id.tv_time);
    TextView mTvLike = (TextView) getView(R.id.tv_like);
    ImageView mIvLike = (ImageView) getView(R.id.iv_like);
    SVGAImageView mSvgaLike = (SVGAImageView) getView(R.id.svga_like);
    private ImageView ivImgSelection = (ImageView) getView(R.id.iv_img_selection);

    ComicAnotherGroupHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void onBindData(@NonNull ComicUserGroupListInfo item) {
      super.onBindData(item);
      // The default cover is 169x107 dp, and 169/107 ≈ 1.58. Type 21 switches to 224x324 dp, and
      // 224/324 ≈ 0.69. The dp sizes are turned into pixels for the image URL, and the ratio sets
      // the cover's shape.
      int width = 169;
      int height = 107;
      float aspectRatio = 1.58F;
      int resId = R.drawable.img5;
      if (item.type == 13) {
        resId = R.drawable.mrt;
      } else if (item.type == 21) {
        resId = R.drawable.pic_morentu;
        width = 224;
        height = 324;
        aspectRatio = 0.69F;
      }
      mSdvTitle.getHierarchy().setFailureImage(resId);
      mSdvTitle.getHierarchy().setPlaceholderImage(resId);
      mSdvTitle.setImageURI(QiniuUtil.fixQiniuServerUrl(item.title_image, DisplayUtils.dp2px(width), DisplayUtils
          .dp2px(height)));
      mSdvTitle.setAspectRatio(aspectRatio);
      mTvTitle.setText(item.title);
      // Types 13 and 21 use one unit suffix and all other types use the other. For example,
      // latest_index 12 gives "更至12" plus the suffix. A latest_index of 0 or less then replaces
      // that text with "未更新".
      String title = item.type == 13 || item.type == 21 ? "章" : "话";
      mTvTime.setText("更至" + item.latest_index + title);
      if (item.latest_index <= 0) {
        mTvTime.setText("未更新");
      }
      mTvLike.setText(StringUtils.formatUnit(item.like_num));
      mIvLike.setSelected(item.hasLike == 1);
      // The listener is cleared on purpose for liked entries. Holders are recycled, so a click
      // handler left from an unliked entry would otherwise stay on this view.
      if (item.hasLike == 1) {
        mIvLike.setOnClickListener(null);
      } else {
        mIvLike.setOnClickListener(v -> {
          // Users who are not logged in are sent to the welcome screen. No animation plays,
          // nothing changes and no request is sent.
          if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(new ContextProxy(getContext()), false);
            return;
          }
          SvgaUtils.startAnim(mSvgaLike, ResourcesUtils.getString(R.string.svga_works_like), new SvgaUtils.OnStartAnimCallback() {
            @Override
            public void onReady() {
              mIvLike.setVisibility(View.GONE);
              mSvgaLike.setVisibility(View.VISIBLE);
              item.hasLike = 1;
              item.like_num = item.like_num + 1;
              mIvLike.setSelected(true);
              mIvLike.setOnClickListener(null);
              mTvLike.setText(StringUtils.formatUnit(item.like_num));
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
          // The request is sent right after the animation starts, without waiting for its
          // callbacks.
          if (mListener != null) {
            mListener.onClickLikeGroup(item.type, item.group_id);
          }
        });
      }
      // The featured mark is shown only when has_featured is greater than 0.
      ivImgSelection.setVisibility(item.has_featured > 0 ? View.VISIBLE : View.GONE);
      // Type 3 opens a comic group, 13 opens a drama group and 21 opens a movie group. Any other
      // type ignores the click.
      mSdvTitle.setOnClickListener(v -> {
        if (mListener != null) {
          if (item.type == 3) {
            mListener.onClickComicGroup(item.group_id);
          } else if (item.type == 13) {
            mListener.onClickDramaGroup(item.group_id);
          } else if (item.type == 21) {
            mListener.onClickMovieGroup(item.group_id);
          }
        }
      });
    }

  }
}
