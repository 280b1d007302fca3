/*
 * Loads a user's works for the list screen and sends the like actions to the repositories. The
 * first page joins the user's groups with the first page of single works. Later pages fetch single
 * works only. The like methods fire a request, are bound to the view's lifecycle, and only log the
 * result.
 */
package com.evneren.gugu.module.comic.another.works;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

class AnotherWorksPresenter extends ListMvpPresenter<AnotherWorksPresenter.View, Object> {
  /**
   * Set by the fragment before the first load. Every repository query in loadData uses it.
   */
  private String userId;

  AnotherWorksPresenter(@NonNull View view) {
    super(view);
  }

  void setUserId(String user_id) {
    this.userId = user_id;
  }

  @Override
  protected Observable<List<Object>> loadData(int page) {
    if (page == 1) {
      return Observable.zip(
          RepositoryProvider.getComicRepository().getUserGroupList(userId),
          RepositoryProvider.getComicRepository()
              .getUserSingleList(userId, page, 1),
          (userGroupListBean, userSingleListBean) -> {
            List<Object> list = new ArrayList<>();
            // A null bean or list on page 1 adds nothing and does not fail, so an empty result is
            // an empty list rather than an error.
            if (userGroupListBean != null && userGroupListBean.getList() != null) {
              list.addAll(userGroupListBean.getList());
            }
            if (userSingleListBean != null && userSingleListBean.list != null) {
              list.addAll(userSingleListBean.list);
            }
            return list;
          });
    }
    return RepositoryProvider.getComicRepository()
        .getUserSingleList(userId, page, 1)
        .map(
            userSingleListBean -> {
              List<Object> list = new ArrayList<>();
              // A null or empty single list turns into an empty page.
              if (!CollectionUtils.isEmpty(userSingleListBean.list)) {
                list.addAll(userSingleListBean.list);
              }
              return list;
            });
  }

  void likeGroup(int type, String id) {
    // Success and failure are only logged. Nothing here reverts the optimistic update that the
    // cell already made.
    RepositoryProvider.providerSubscribeRepository()
        .likeSerial(type, id)
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(data -> LogUtils.i("连载点赞成功"), LogUtils::e);
  }

  void likeComicSingle(String singleId) {
    RepositoryProvider.getComicRepository()
        .comicLike(singleId)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(data -> LogUtils.i("漫画点赞成功"), LogUtils::e);
  }

  void likeDramaSingle(String singleId) {
    RepositoryProvider.providerSubscribed()
        .likePlaysSingle(singleId)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(data -> LogUtils.i("漫剧点赞成功"), LogUtils::e);
  }

  interface View extends ListMvpView<Object> {
  }
}
