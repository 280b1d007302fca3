/*
 * Shows comment-task works in a two-column staggered grid with a full-width header, loading pages
 * from the assessment repository. The first page loads from onPostCreate and replaces all content,
 * including re-adding the single header. Later pages append, and an empty page turns load-more
 * off. A null CommentArt requests the first page, and a CommentArt handed back by load-more is
 * passed to the repository for the next one. Item cards choose label, color, image height and
 * click target from artType.
 */
package com.evneren.gugu.module.assessment.commenttask;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.model.assessment.CommentArt;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CommentTaskFragment extends ListFragment {

  public static CommentTaskFragment newInstance() {
    return new CommentTaskFragment();
  }

  /**
   * Created once in the constructor and re-added on each first-page bind, so the header item is
   * the same object across refreshes.
   */
  private PlaceHolderData headerHolder;

  public CommentTaskFragment() {
    headerHolder = new PlaceHolderData(R.layout.item_comment_task_header);
  }

  @Override
  public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
    recyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
    // The 7dp side padding plus the 5dp side offsets set below gives 12dp at the outer edges and 5
    // + 5 = 10dp between the two columns.
    recyclerView.setPadding(ScreenUtil.dpToPx(7), 0, ScreenUtil.dpToPx(7), 0);
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
        StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      final int dp10 = ScreenUtil.dpToPx(10);
      final int dp5 = ScreenUtil.dpToPx(5);

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state) {
        // With no adapter or no items the default offsets apply, so empty or loading views are not
        // pushed inward; otherwise each item gets 5dp on each side and 10dp above, none below.
        if (mAdapter == null || mAdapter.isEmpty()) {
          super.getItemOffsets(outRect, view, parent, state);
        } else {
          outRect.set(dp5, dp10, dp5, 0);
        }
      }
    });
  }

  @Override
  public void onPostCreate(@Nullable Bundle savedInstanceState) {
    // Starts the first load with auto-loading on, so the forced loading view shows before data
    // arrives.
    loadFirstPageData(true);
  }

  @NonNull
  @Override
  public List<AbsRecyclerRegister> setupDataRegister() {
    // The header and item registers each declare the data class they bind: PlaceHolderData for the
    // header, CommentArt for works.
    return toList(new HeaderRegister(), new ItemRegister());
  }

  @Override
  public void loadFirstPageData(boolean isAutoLoading) {
    // Only automatic loads show the forced loading view; a call with false loads without it.
    if (isAutoLoading) {
      showForceLoading();
    }
    loadPageData(null);
  }

  @Override
  public void loadNextPageData(@Nullable Object loadMoreData) {
    // Any other load-more value, null included, is ignored, so no request is made and load-more is
    // not finished here.
    if (loadMoreData instanceof CommentArt) {
      CommentArt commentArt = (CommentArt) loadMoreData;
      loadPageData(commentArt);
    }
  }

  private void loadPageData(@Nullable final CommentArt item) {
    final CommentArt data = item;

    RepositoryProvider.providerAssessmentRepository()
        .getCommentTaskArtList(item)
        .compose(this.<List<CommentArt>>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<CommentArt>>() {
          @Override
          public void accept(@NonNull List<CommentArt> list) {
            mSwipeRefreshLayout.finishRefreshing();
            // A null cursor marks this response as the first page.
            bindUIData(list, data == null);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable throwable) {
            throwable.printStackTrace();
            // Only a failed first page shows the error view. Errors on later pages are logged
            // and the load-more state is finished.
            if (data == null) {
              showLoadingError();
            } else {
              mAdapter.finishLoadMore();
            }
          }
        });
  }

  private void bindUIData(List<CommentArt> list, boolean isFirstPage) {
    if (isFirstPage) {
      // An empty first page shows the empty state and leaves existing adapter content untouched.
      if (list.size() == 0) {
        showLoadingEmpty();
      } else {
        showLoadingFinish();
        // Data and head are cleared before the header is re-added, so a refresh replaces content
        // instead of duplicating it.
        mAdapter.clearData();
        mAdapter.clearHead();
        mAdapter.addHead(headerHolder);
        mAdapter.addDataList(list);
        mAdapter.setLoadMoreEnable(true);
        mAdapter.checkLoadMore(mRecyclerView);
      }
    } else {
      mAdapter.finishLoadMore();
      // An empty later page is treated as the end of the list and disables further load-more.
      if (list.size() == 0) {
        mAdapter.setLoadMoreEnable(false);
      } else {
        mAdapter.addDataList(list);
        mAdapter.setLoadMoreEnable(true);
      }
    }
  }

  private class ItemRegister extends AbsSingleRecyclerRegister<CommentArt> {

    ItemRegister() {
      super(R.layout.item_comment_task_item);
    }

    @Override public Class<? extends CommentArt> getDataClass() {
      return CommentArt.class;
    }

    @Override public BaseRecyclerHolder<CommentArt> onCreateHolder(View root, int type) {
      return new ViewHolder(root, type);
    }


    private class ViewHolder extends BaseRecyclerHolder<CommentArt> {
      SimpleDraweeView simpleDraweeView;
      TextView artType;
      TextView artTitle;
      UserAvatar userAvatar;
      TextView userName;

      public ViewHolder(View itemView, int type) {
        super(itemView, type);
        simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        artType = (TextView) itemView.findViewById(R.id.art_type);
        artTitle = (TextView) itemView.findViewById(R.id.title);
        userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
        userName = (TextView) itemView.findViewById(R.id.type_text);
      }

      @Override public void setData(final CommentArt data) {
        super.setData(data);
        if (data == null) {
          return;
        }

        // Types 4 and 14 use a 107dp tall image requested at 170 by 107; every other type, 22
        // included, gets the comic_drama label and a 247dp tall image requested at 170 by 247.
        if (data.artType == 4) {
          artType.setTextColor(
              ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
          artType.setText(getString(R.string.channel_works_type_comic));
          simpleDraweeView.setImageURI(TPUtil.parseImg(data.image, 170, 107));
          // Height is set on every bind because RecyclerView reuses holders across items of
          // different types.
          simpleDraweeView.getLayoutParams().height = ScreenUtil.dpToPx(107f);
        } else if (data.artType == 14) {
          artType.setTextColor(
              ContextCompat.getColor(itemView.getContext(), R.color.color_ffc440));
          artType.setText(getString(R.string.movie_tab_drama));
          simpleDraweeView.setImageURI(TPUtil.parseImg(data.image, 170, 107));
          simpleDraweeView.getLayoutParams().height = ScreenUtil.dpToPx(107f);
        } else {
          artType.setTextColor(
              ContextCompat.getColor(itemView.getContext(), R.color.color_35b87f));
          artType.setText(getString(R.string.comic_drama));
          simpleDraweeView.setImageURI(TPUtil.parseImg(data.image, 170, 247));
          simpleDraweeView.getLayoutParams().height = ScreenUtil.dpToPx(247f);
        }
        artTitle.setText(data.title);
        if (data.author != null) {
          userAvatar.setUserAvatar(false, TPUtil.parseImg(data.author.avatar, 25, 25));
          userAvatar.setIdentity(data.author.identityLevel);
          userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AnotherNewActivity.open(v.getContext(), data.author.userId);
            }
          });
          userName.setText(data.author.nickname);
        } else {
          // Every author field is reset when author is null, since a reused holder would otherwise
          // keep the previous item's avatar, name and click target.
          userAvatar.setUserAvatar(false, (Uri) null);
          userAvatar.setIdentity(-1);
          userAvatar.setOnClickListener(null);
          userAvatar.setClickable(false);
          userName.setText(null);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Types other than 4, 14 and 22 have no click action.
            if (data.artType == 4) {
              ReadComicUtil.openForCommentTask(view.getContext(), data.artId);
            } else if (data.artType == 14) {
              H5PlaysActivity.readDramaByIDForCommentTask(view.getContext(), data.artId);
            } else if (data.artType == 22) {
              // getContextProxy is the fragment's method, reached from this inner class.
              MoviePresenter.readMovieSingleForProfessionComment(getContextProxy(), data.artId);
            }
          }
        });
      }
    }
  }

  private class HeaderRegister extends AbsSingleRecyclerRegister<PlaceHolderData> {

    HeaderRegister() {
      super(R.layout.item_comment_task_header);
    }

    @Override
    public Class<? extends PlaceHolderData> getDataClass() {
      return PlaceHolderData.class;
    }

    @Override
    public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View root, int type) {
      // the header spans both columns of the staggered grid
      StaggeredGridLayoutManager.LayoutParams params
          = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setFullSpan(true);
      root.setLayoutParams(params);
      // The header gets 5dp side padding on top of the item offsets and the list padding.
      root.setPadding(ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5), 0);
      return super.onCreateHolder(root, type);
    }
  }
}
