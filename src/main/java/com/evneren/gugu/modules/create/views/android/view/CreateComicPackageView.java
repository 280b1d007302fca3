/*
 * Shows a package picker: an optional horizontal strip of packages above a five-column grid of
 * package resources, with a title, a close button and a shared loading widget. Widgets and the
 * resource adapter are built at construction. The strip's adapter comes from the presenter, and
 * setPresenter decides whether the strip is shown and resizes the grid to match. User actions
 * reach the presenter only once it is attached, and the presenter drives redraws and loading
 * states through the interface methods.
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
import com.evneren.gugu.modules.create.views.android.adapter.CreateComicPackageResAdapter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

public class CreateComicPackageView extends LinearLayout implements ICreateComicPackageView{
	private TextView textViewTitle;
	private ImageView imageViewClose;
	private RecyclerView recyclerViewPackageResList,recyclerViewPackageList;
	private ComicLoadingWidget comicLoadingWidget;
	private ICreatePackagePresenter presenter;
	private CreateComicPackageResAdapter createComicPackageResAdapter;

	private LoadMoreHelper loadMoreHelper;
	/**
	 * Grid heights in pixels, computed once per instance. The grid is 175dp tall when the package
	 * strip is shown and 225dp when it is hidden, so it gains 50dp when the strip is gone.
	 */
	private final int HEIGHT_DP175 = ScreenUtil.dpToPx(175);
	private final int HEIGHT_DP225 = ScreenUtil.dpToPx(225);
	public CreateComicPackageView(Context context) {
		super(context);
		initView();
	}

	public CreateComicPackageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CreateComicPackageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Inflating with attachToRoot true puts the layout's widgets under this view, so the
	 * findViewById calls that follow must come after it.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_create_comic_package,this,true);
		setOrientation(LinearLayout.VERTICAL);

		textViewTitle = (TextView) findViewById(R.id.textViewResListTitle);
		imageViewClose = (ImageView) findViewById(R.id.menuViewClose);
		recyclerViewPackageResList = (RecyclerView)findViewById(R.id.recyclerViewPackageResList);
		recyclerViewPackageList = (RecyclerView)findViewById(R.id.recyclerViewPackageList);
		comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.resListLoading);

		// Every callback here null-checks the presenter, because it is installed before
		// setPresenter can run.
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
				if(presenter != null) {
					presenter.onBack();
				}
			}
		});

		// The strip gets only its layout manager here. Its adapter is set later in setPresenter,
		// and only when packages are shown.
		recyclerViewPackageList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
		createComicPackageResAdapter = new CreateComicPackageResAdapter();
		recyclerViewPackageResList.setLayoutManager(new GridLayoutManager(getContext(),5));
		recyclerViewPackageResList.setAdapter(createComicPackageResAdapter);

		// Reaching the end of the grid asks the presenter for more package resources. The view
		// loads nothing itself.
		loadMoreHelper = new LoadMoreHelper(recyclerViewPackageResList);
		loadMoreHelper.setListener(new ILoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(presenter != null){
					presenter.loadMorePackageRes();
				}
			}
		});
		recyclerViewPackageResList.addItemDecoration(new RecyclerView.ItemDecoration() {
			final int size12 = ScreenUtil.dpToPx(12);
			final int size10 = ScreenUtil.dpToPx(10);
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Each cell gets 12dp left, 10dp top and right, and none below. With five columns,
				// neighbouring cells end up 22dp apart horizontally and rows 10dp apart.
				outRect.set(size12,size10,size10,0);
			}
		});
	}

	@Override
	public void setPresenter(ICreatePackagePresenter presenter) {
		this.presenter = presenter;
		this.presenter.setView(this);
		if(presenter.isShowPackage()) {
			recyclerViewPackageList.setAdapter(presenter.getPackageAdapter());
			recyclerViewPackageList.setVisibility(VISIBLE);
			recyclerViewPackageResList.getLayoutParams().height = HEIGHT_DP175;
		}else {
			recyclerViewPackageList.setVisibility(GONE);
			recyclerViewPackageResList.getLayoutParams().height = HEIGHT_DP225;
		}

		createComicPackageResAdapter.setPresenter(presenter);
	}

	@Override
	public ICreatePackagePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void setTitle(String title) {
		textViewTitle.setText(title);
	}

	@Override
	public void refreshPackage() {
		// Notifies only when the strip is visible and has an adapter. When the presenter hid the
		// packages no adapter was set, so this call does nothing.
		if(recyclerViewPackageList.getVisibility() == VISIBLE && recyclerViewPackageList.getAdapter() != null) {
			recyclerViewPackageList.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void refreshPackageRes() {
		createComicPackageResAdapter.notifyDataSetChanged();
	}

	@Override
	public void resetLoadMoreStatus() {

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
	public void onLoadingEmpty(int drawableRes,int stringRes) {
		comicLoadingWidget.setVisibility(VISIBLE);
		comicLoadingWidget.setComicLoading(3,drawableRes,stringRes);
	}
}
