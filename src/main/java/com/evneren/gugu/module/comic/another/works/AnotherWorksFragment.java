/*
 * Shows a user's works as a two-column staggered grid, with a loading or error overlay on top. The
 * fragment reads the user id from its arguments and passes it to AnotherWorksPresenter, then
 * starts a refresh. The presenter sends its results back through the View callbacks (resetData,
 * appendData, setEnableLoadMore and the show* methods), which change the adapter's contents or the
 * overlay. Clicks on grid cells come in through the two item listeners. Open-page clicks start a
 * screen through a ContextProxy, and like clicks go to presenter methods.
 */
package com.evneren.gugu.module.comic.another.works;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.IRefreshFragment;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import java.util.List;

/**
 * Acts as the presenter's View and as a refreshable page. Its state is the adapter, the list and
 * the overlay, which are all created in onViewCreated, so the callbacks assume the view has been
 * built.
 */
public class AnotherWorksFragment extends MvpFragment<AnotherWorksPresenter>
    implements AnotherWorksPresenter.View, IRefreshFragment {
  private RecyclerView recyclerView;
  private MultipleTypeRecyclerAdapter adapter;
  private ComicLoadingWidget loadingWidget;

  /**
   * The "user_id" key written here is the one read back in onViewCreated. A fragment built without
   * this factory has no arguments, and onViewCreated would then fail.
   */
  public static AnotherWorksFragment newInstance(String user_id) {
    AnotherWorksFragment fragment = new AnotherWorksFragment();
    Bundle args = new Bundle();
    args.putString("user_id", user_id);
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  protected AnotherWorksPresenter createPresenter() {
    return new AnotherWorksPresenter(this);
  }

  @Nullable
  @Override
  public String getPageName() {
    return "trzyzp";
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_another_works, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The user id must reach the presenter before refresh() at the end of this method, because the
    // presenter's loadData queries with that id.
    String user_id = getArguments().getString("user_id");
    getPresenter().setUserId(user_id);
    recyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
    recyclerView.setHasFixedSize(true);
    // Registers two item types in one adapter. Group entries bind through AnotherWorksSerialItem
    // and single entries through AnotherWorksSingleItem, so the mixed List<Object> from the
    // presenter can be shown in one list.
    adapter =
        MultipleTypeRecyclerAdapter.create(view.getContext())
            .register(
                new AnotherWorksSerialItem(
                    new AnotherWorksSerialItem.ComicAnotherGroupClickListener() {
                      @Override
                      public void onClickComicGroup(String group_id) {
                        // The three group-open callbacks share one analytics event. Only the drama
                        // and movie paths check getActivity() for null before opening.
                        AnalyticsUtil.trackEvent("ryy25");
                        ComicSerialsActivity.read(getActivity(), group_id);
                      }

                      @Override
                      public void onClickDramaGroup(String group_id) {
                        AnalyticsUtil.trackEvent("ryy25");
                        if (getActivity() != null) {
                          DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), group_id);
                        }
                      }

                      @Override
                      public void onClickMovieGroup(String group_id) {
                        AnalyticsUtil.trackEvent("ryy25");
                        if (getActivity() != null) {
                          MoviePresenter.readMovieSerials(new ContextProxy(getActivity()), group_id);
                        }
                      }

                      // Like clicks only forward the group's type and id. The cell has already
                      // updated its own liked state and count.
                      @Override
                      public void onClickLikeGroup(int type, String id) {
                        getPresenter().likeGroup(type, id);
                      }
                    }))
            .register(
                new AnotherWorksSingleItem(
                    new AnotherWorksSingleItem.ComicAnotherComicListener() {
                      @Override
                      public void onClickComic(String single_id) {
                        AnalyticsUtil.trackEvent("ryy26");
                        if (getActivity() != null) {
                          ReadComicUtil.open(new ContextProxy(getActivity()), single_id);
                        }
                      }

                      @Override
                      public void onClickDrama(String single_id) {
                        AnalyticsUtil.trackEvent("ryy26");
                        if (getActivity() != null) {
                          H5PlaysActivity.readDramaByID(
                              new ContextProxy(getActivity()), single_id);
                        }
                      }

                      @Override
                      public void onClickLikeComic(String single_id) {
                        getPresenter().likeComicSingle(single_id);
                      }

                      @Override
                      public void onClickLikeDrama(String single_id) {
                        getPresenter().likeDramaSingle(single_id);
                      }
                    }));
    // Load-more starts off. It is turned on only when the presenter calls setEnableLoadMore(true),
    // and from then on, reaching the end of the list asks the presenter for the next page.
    adapter.setEnableLoadMore(false);
    adapter.setOnLoadMoreListener(() -> getPresenter().loadMore());
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    loadingWidget = view.findViewById(R.id.loading_layout);
    // The overlay starts in the same state that setLoadingDialog(true) uses. Its retry click runs
    // the same refresh as the first load.
    loadingWidget.setComicLoading(0, 0, 0);
    loadingWidget.setVisibility(View.VISIBLE);
    loadingWidget.setOnLoadingAgainClickListener(v -> refresh());
    refresh();
  }

  @Override
  public void setEnableLoadMore(boolean isMore) {
    adapter.setEnableLoadMore(isMore);
  }

  @Override
  public void setLoadingDialog(boolean isShow) {
    // Showing the overlay resets it to the loading state, in case an earlier no-data or error
    // state is still displayed.
    if (isShow) {
      loadingWidget.setComicLoading(0, 0, 0);
      loadingWidget.setVisibility(View.VISIBLE);
    } else {
      loadingWidget.setVisibility(View.GONE);
    }
  }

  @Override
  public void setLoadingMore(boolean isShow) {}

  @Override
  public void setRefreshing(boolean isShow) {}

  /**
   * The no-data and error states differ only in the first argument (2 and 1). Both keep the
   * overlay visible over the list.
   */
  @Override
  public void showRefreshNoData() {
    loadingWidget.setComicLoading(2, 0, 0);
    loadingWidget.setVisibility(View.VISIBLE);
  }

  @Override
  public void showRefreshError(String errorMessage) {
    loadingWidget.setComicLoading(1, 0, 0);
    loadingWidget.setVisibility(View.VISIBLE);
  }

  @Override
  public void showLoadMoreNoData() {}

  /**
   * Load-more failures only show a toast, so the items already loaded stay visible.
   */
  @Override
  public void showLoadMoreError(String errorMessage) {
    toast(errorMessage);
  }

  @Override
  public void resetData(List<Object> data) {
    // Replaces the whole list in place, through the adapter's own contents, and then rebinds every
    // cell.
    adapter.getContents().clear();
    adapter.getContents().addAll(data);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void appendData(List<Object> data) {
    // Adds the next page after the items already shown.
    adapter.getContents().addAll(data);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void refresh() {
    getPresenter().refresh();
  }
}
