/*
 * Builds a two-pane picker: a vertical list of category columns beside a four-column grid of
 * resources, with a title, a close button and a loading widget. All widgets and both adapters are
 * created at construction, before any presenter exists, so each callback checks for a null
 * presenter. Once setPresenter has run, taps on close, retry or jump and reaching the end of the
 * grid are forwarded to the presenter. The presenter calls back the refresh and loading methods to
 * redraw the lists or switch the widget's state.
 */
package com.evneren.gugu.modules.create.views.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnLoadingJumpListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreHelper;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicCategoryColumnAdapter;
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicCategoryResAdapter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public class CreateCategoryMenuView extends LinearLayout implements ICreateCategoryMenuView{
	private TextView textViewTitle;
	private ImageView imageViewClose;
	private RecyclerView recyclerViewCategoryColumn;
	private RecyclerView recyclerViewCategoryRes;
	private ComicLoadingWidget comicLoadingWidget;
	private CreateComicCategoryColumnAdapter createComicCategoryColumnAdapter;
	private CreateComicCategoryResAdapter createComicCategoryResAdapter;
	/**
	 * Null until setPresenter runs. The listeners installed in initView read it when an event
	 * fires, so they do nothing before then.
	 */
	private ICreateCategoryMenuPresenter presenter;
	private LoadMoreHelper loadMoreHelper;
	public CreateCategoryMenuView(Context context) {
		super(context);
		initView();
	}

	public CreateCategoryMenuView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CreateCategoryMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Shared by all three constructors. Inflating with attachToRoot true makes the layout's
	 * widgets children of this LinearLayout, so the findViewById calls below must come after the
	 * inflate.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_create_comic_select2,this,true);
		setOrientation(LinearLayout.VERTICAL);
		textViewTitle = (TextView) findViewById(R.id.textViewResListTitle);
		imageViewClose = (ImageView) findViewById(R.id.menuViewClose);
		recyclerViewCategoryColumn = (RecyclerView)findViewById(R.id.recyclerViewCategoryColumn);
		recyclerViewCategoryRes = (RecyclerView)findViewById(R.id.recyclerViewCategoryRes);
		comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.categoryLoading);

		// A retry or jump tap before setPresenter is ignored rather than throwing.
		comicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
			@Override
			public void onLoadingAgain(View v) {
				if(presenter != null){
					presenter.onClickReload();
				}
			}
		});
		comicLoadingWidget.setOnLoadingJumpListener(new OnLoadingJumpListener() {
			@Override
			public void onLoadingJump(View v) {
				if(presenter != null){
					presenter.onClickJumpShop();
				}
			}
		});

		imageViewClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getPresenter() != null) {
					getPresenter().onBack();
				};
			}
		});

		recyclerViewCategoryColumn.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
		recyclerViewCategoryColumn.addItemDecoration(new RecyclerView.ItemDecoration() {
			// Pixel sizes are converted once per decoration, not on every layout pass. Each column
			// item gets 5dp on both sides, 15dp above and none below, so consecutive items sit
			// 15dp apart.
			final int size5 = ScreenUtil.dpToPx(5);
			final int size15 = ScreenUtil.dpToPx(15);
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(size5,size15,size5,0);
			}
		});
		createComicCategoryColumnAdapter = new CreateComicCategoryColumnAdapter();
		recyclerViewCategoryColumn.setAdapter(createComicCategoryColumnAdapter);


		// Four resources per row. Each cell gets 10dp left, top and right, so neighbouring cells
		// end up 20dp apart horizontally (10 right plus 10 left) and rows 10dp apart.
		recyclerViewCategoryRes.setLayoutManager(new GridLayoutManager(getContext(),4));
		recyclerViewCategoryRes.addItemDecoration(new RecyclerView.ItemDecoration() {
			final int size10 = ScreenUtil.dpToPx(10);
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(size10,size10,size10,0);
			}
		});
		// When the helper asks for more items, this view only forwards the request to
		// loadMoreCategoryRes.
		loadMoreHelper = new LoadMoreHelper(recyclerViewCategoryRes);
		loadMoreHelper.setListener(new ILoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(getPresenter() != null) {
					getPresenter().loadMoreCategoryRes();
				}
			}
		});
		createComicCategoryResAdapter = new CreateComicCategoryResAdapter();
		recyclerViewCategoryRes.setAdapter(createComicCategoryResAdapter);
	}

	@Override
	public void setPresenter(ICreateCategoryMenuPresenter presenter) {
		this.presenter = presenter;
		this.presenter.setView(this);
		createComicCategoryColumnAdapter.setPresenter(presenter);
		createComicCategoryResAdapter.setPresenter(presenter);
	}

	@Override
	public ICreateCategoryMenuPresenter getPresenter() {
		return presenter;
	}

	@Override
	public void setTitle(String title) {
		textViewTitle.setText(title);
	}

	@Override
	public void refreshCategoryColumn() {
		createComicCategoryColumnAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshCategoryRes() {
		createComicCategoryResAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoading() {
		comicLoadingWidget.setVisibility(VISIBLE);
		comicLoadingWidget.setComicLoading(0,0,0);
	}

	@Override
	public void onLoadingFail() {
		comicLoadingWidget.setVisibility(VISIBLE);
		comicLoadingWidget.setComicLoading(4,R.drawable.loading_fail2,0);
	}

	@Override
	public void onLoadingFinish() {
		comicLoadingWidget.setVisibility(GONE);
	}

	@Override
	public void onJumpShop() {
		comicLoadingWidget.setVisibility(VISIBLE);
		comicLoadingWidget.setComicLoading(5,R.drawable.create_open_shop,0);
	}

	@Override
	public void onLoadingEmpty() {
		// Unlike the package view, the empty state always uses a fixed drawable and passes 0 as
		// the last argument.
		comicLoadingWidget.setVisibility(VISIBLE);
		comicLoadingWidget.setComicLoading(3,R.drawable.create_comic_history_empty,0);
	}
}
