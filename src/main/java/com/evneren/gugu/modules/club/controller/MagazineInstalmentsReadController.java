/*
 * Shows a magazine's instalments as one paged list, starting with a latest-issue block built from
 * the fragment arguments and followed by past instalments fetched from the server. Refresh clears
 * the list, lets initBundle add the heading, title and group rows from the arguments, then appends
 * the fetched page. Load-more appends further pages. getItemViewType works out each row's kind
 * from its instalment id, its position and whether it carries display JSON. Each kind gets its own
 * layout and holder. The holders read the shared mDataList and the fragment arguments, and clicks
 * open either an instalment or a serial.
 */
package com.evneren.gugu.modules.club.controller;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMagazineVolReadActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineDisplayGroupData;
import com.evneren.gugu.modules.club.model.MagazineInstalment;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志往期期数列表fragment的controller
 */

public class MagazineInstalmentsReadController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<MagazineInstalment> {
	/**
	 * Paged request for past instalments, built once in the constructor and driven by onRefresh
	 * and onLoadMore. Its listener rebuilds or extends mDataList.
	 */
	private PagingRequest instalmentsListRequest;
	/**
	 * Rows whose instalment id is 0 are headings (TAG). A row at position 1 is TITLE. Rows
	 * carrying display JSON are DISPLAY. Anything else is a plain past instalment (INSTALMENT).
	 */
	private static final int TYPE_TAG = 0;
	private static final int TYPE_TITLE = 1;
	private static final int TYPE_DISPLAY = 2;
	private static final int TYPE_INSTALMENT = 3;

	public MagazineInstalmentsReadController(Fragment f) {
		super(f);
		if (instalmentsListRequest == null) {
			// Comes from the arguments bundle that MagazineReadController fills, together with
			// total_instalments and new_instalments.
			String magazineId = f.getArguments().getString("magazine_id");
			instalmentsListRequest = new PagingRequest(f.getActivity(), "?m=Api&c=Magazine&a=old_instalments_list");
			// The page size of 20 also decides whether load-more stays enabled once each page has
			// arrived.
			instalmentsListRequest.setMethod(0)
					.setPageSize(20)
					.addUrlParams("magazine_id", magazineId)
					.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

						@Override
						public void onStartRefresh() {
							mViewHandler.setEmptyViewLoading(0, 0);
						}

						@Override
						public void onStartLoadMore() {

						}

						@Override
						public void onRefreshSuccess(ApiResult bean) {
							if (bean.isSuccess()) {
								// The list is cleared first so that the argument rows added by
								// initBundle always come before the fetched page. Position-based
								// view types and DisplayHolder's index arithmetic depend on this
								// order.
								mDataList.clear();
								initBundle();
								ArrayList<MagazineInstalment> list = JSONHelper.getList(bean.getData().getAsJsonObject().get("instalments_list").toString(), MagazineInstalment.class);
								CreateUtils.trace(MagazineInstalmentsReadController.this, "instalmentsListRequest onRefreshSuccess() list size = " + list.size());
								if (list.size() != 0) {
									// A blank instalment has id 0, so it renders as a TAG row.
									// Because it is not at position 0, it shows the generic
									// past-instalments heading. It is added only when the page has
									// items.
									mDataList.add(new MagazineInstalment());
								}
								mDataList.addAll(list);
								mAdapter.notifyDataSetChanged();
								mViewHandler.finishRefreshData();
								// The empty state appears only when the argument rows and the
								// fetched page are all empty.
								if (mDataList.size() == 0) {
									mViewHandler.emptyData(0, R.string.null_data);
								}
								// A short page is taken as the last one. For example, 13 items
								// against a page size of 20 disables load-more, while exactly 20
								// keeps it on.
								if (list.size() < instalmentsListRequest.getPageSize()) {
									mViewHandler.setLoadMoreEnable(false);
								} else {
									mViewHandler.setLoadMoreEnable(true);
								}
							}
						}

						@Override
						public void onLoadMoreSuccess(ApiResult bean) {
							if (bean.isSuccess()) {
								// Later pages are appended as they are, with no heading or
								// argument rows.
								ArrayList<MagazineInstalment> list = JSONHelper.getList(bean.getData().getAsJsonObject().get("instalments_list").toString(), MagazineInstalment.class);
								mDataList.addAll(list);
								mAdapter.notifyDataSetChanged();
								mViewHandler.finishLoadMoreData();
								if (list.size() < instalmentsListRequest.getPageSize()) {
									mViewHandler.setLoadMoreEnable(false);
								} else {
									mViewHandler.setLoadMoreEnable(true);
								}
							}
						}

						@Override
						public void onFail(Exception e, String msg) {
							// The callback does not say whether a refresh or a load-more failed,
							// so both spinners are stopped before the failure view is shown.
							mViewHandler.finishRefreshData();
							mViewHandler.finishLoadMoreData();
							mViewHandler.refreshDataFail();
						}

						@Override
						public void onFinally() {

						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Adds the rows that come before the fetched list. First comes a TAG row holding the
	 * instalment count. Then come a TITLE row and one DISPLAY row per group, taken from the
	 * new_instalments JSON. The TITLE row is added only when the count is positive.
	 */
	private void initBundle() {
		Bundle bundle = fragment.getArguments();
		int total_instalments = bundle.getInt("total_instalments");
		if (total_instalments != 0) {
			MagazineInstalment instalment = new MagazineInstalment();
			instalment.setNum(total_instalments);
			mDataList.add(instalment);
		}
		String new_instalments = bundle.getString("new_instalments");
		MagazineDisplayGroupData fromJson = JSONHelper.fromJson(new_instalments, MagazineDisplayGroupData.class);
		if (fromJson != null) {
			List<MagazineDisplayGroupData.MagazineDisplayGroup> group_list = fromJson.getGroup_list();
			if (total_instalments > 0) {
				MagazineInstalment instalment = new MagazineInstalment();
				instalment.setInstalments_id(fromJson.getInstalments_id());
				instalment.setDisplayData(new_instalments);
				mDataList.add(instalment);
			}
			// Every group row carries the whole display JSON and the same instalment id.
			// DisplayHolder later picks its own group by subtracting 2 from the adapter position.
			for (int i = 0; i < group_list.size(); i++) {
				MagazineInstalment instalment = new MagazineInstalment();
				instalment.setInstalments_id(fromJson.getInstalments_id());
				instalment.setDisplayData(new_instalments);
				mDataList.add(instalment);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Trace for a count of 5 and two groups: position 0 (id 0) is TAG, position 1 is TITLE,
		// positions 2 and 3 are DISPLAY, position 4 (the blank row) is TAG, and the fetched rows
		// are INSTALMENT.
		return mDataList.get(position).getInstalments_id() == 0 ? TYPE_TAG : (position == 1 ? TYPE_TITLE : (!TPUtil.isStrEmpty(mDataList.get(position).getDisplayData()) ? TYPE_DISPLAY : TYPE_INSTALMENT));
	}

	@Override
	public int getItemLayoutRes(int viewType) {
		// An unknown view type returns 0 as the layout resource.
		int res = 0;
		switch (viewType) {
			case TYPE_TAG:
				res = R.layout.listview_user_production_tag;
				break;
			case TYPE_INSTALMENT:
				res = R.layout.view_magazine_instalments_item;
				break;
			case TYPE_DISPLAY:
				res = R.layout.view_magazine_instalments_item;
				break;
			case TYPE_TITLE:
				res = R.layout.view_magazine_instalment_title;
				break;
		}
		return res;
	}

	@Override
	public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
		RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder holder = null;
		switch (viewType) {
			case TYPE_TAG:
				holder = new TagHolder(view);
				break;
			case TYPE_TITLE:
				holder = new TitleHolder(view);
				break;
			case TYPE_DISPLAY:
				holder = new DisplayHolder(view);
				break;
			case TYPE_INSTALMENT:
				holder = new InstalmentHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public void onRefresh() {
		instalmentsListRequest.refresh();
	}

	@Override
	public void onLoadMore() {
		instalmentsListRequest.loadMore();
	}

	public class TagHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment> {
		private TextView textView;

		public TagHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.tagName);
		}

		@Override
		public void setData(MagazineInstalment data) {
			String str;
			// Only the first heading shows the instalment count. Later headings, such as the blank
			// separator, use the plain past-instalments text.
			if (getAdapterPosition() == 0) {
				str = String.format(mViewHandler.getActivity().getResources().getString(R.string.magazine_edit_instalments_tag), data.getNum());
			} else {
				str = mViewHandler.getActivity().getResources().getString(R.string.magazine_instalments_tag);
			}
			textView.setText(str);
		}
	}

	public class TitleHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment>
			implements View.OnClickListener {
		private TextView tvTitle;
		private MagazineInstalment data;

		public TitleHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.title_date);
			itemView.setOnClickListener(this);
		}

		@Override
		public void setData(MagazineInstalment data) {
			// When there is no display JSON, only a trace is written and the stored data field is
			// left as it was.
			if (TPUtil.isStrEmpty(data.getDisplayData())) {
				CreateUtils.trace(MagazineInstalmentsReadController.this, "TitleHolder display str = null");
			} else {
				this.data = data;
				String displayData = data.getDisplayData();
				MagazineDisplayGroupData fromJson = JSONHelper.fromJson(displayData, MagazineDisplayGroupData.class);
				if (fromJson != null) {
					// Builds text such as "VOL.5  " followed by the issue title, using the count
					// from the arguments rather than from the row.
					String str = "VOL." + fragment.getArguments().getInt("total_instalments") + "  " + fromJson.getTitle();
					tvTitle.setText(str);
				}
			}
		}

		@Override
		public void onClick(View view) {
			ComicClubMagazineVolReadActivity.open(mViewHandler.getActivity(), data.getInstalments_id());
		}
	}


	public class DisplayHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment>
			implements View.OnClickListener {
		private SimpleDraweeView sdvTitleImg;
		private TextView tvTitle;
		private TextView tvDes;
		private TextView tvLabel;
		private View itemView;

		public DisplayHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_magazine_serial_icon);
			tvTitle = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_title);
			tvDes = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_author);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
			itemView.findViewById(R.id.tv_views).setVisibility(View.GONE);
			itemView.findViewById(R.id.tv_like).setVisibility(View.GONE);
			itemView.setOnClickListener(this);
		}

		@Override
		public void setData(MagazineInstalment data) {
			if (TPUtil.isStrEmpty(data.getDisplayData())) {
				CreateUtils.trace(MagazineInstalmentsReadController.this, "DisplayHolder display str = null");
			} else {

				String displayData = data.getDisplayData();
				MagazineDisplayGroupData fromJson = JSONHelper.fromJson(displayData, MagazineDisplayGroupData.class);
				if (fromJson != null) {
					List<MagazineDisplayGroupData.MagazineDisplayGroup> group_list = fromJson.getGroup_list();
					// 前两项为标签和标题
					int position = getAdapterPosition() - 2;
					// Positions outside the group list are skipped, so the row keeps whatever it
					// last showed.
					if (position >= 0 && position <= group_list.size() - 1) {
						MagazineDisplayGroupData.MagazineDisplayGroup magazineDisplayGroup = group_list.get(position);
						// The group is stored on the view so that onClick can find which serial to
						// open.
						itemView.setTag(magazineDisplayGroup);
						// Requests an image scaled to 132 by 82 dp for the thumbnail.
						String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(magazineDisplayGroup.getTitle_image()), ScreenUtil.dpToPx(132), ScreenUtil.dpToPx(82), 90);
						sdvTitleImg.setImageURI(Uri.parse(img));
						tvTitle.setText(magazineDisplayGroup.getTitle());
						String str = magazineDisplayGroup.getAuthor();
						if (TPUtil.isStrEmpty(magazineDisplayGroup.getAuthor())) {
							// A fixed placeholder name is used when the group has no author.
							str = "无名氏";
						}
						str = String.format(mViewHandler.getActivity().getString(R.string.comic_club_add_magazine_serial_author), str);
						tvDes.setText(str);
						// The label is hidden only when neither flag is set. When both are 1, the
						// update text and background win because they are applied last.
						if (magazineDisplayGroup.getIs_update() == 0 && magazineDisplayGroup.getIs_new() == 0) {
							tvLabel.setVisibility(View.GONE);
						} else {
							tvLabel.setVisibility(View.VISIBLE);
						}
						if (magazineDisplayGroup.getIs_new() == 1) {
							tvLabel.setText(mViewHandler.getActivity().getResources().getString(R.string.magazine_instalments_new));
							tvLabel.setBackgroundResource(R.drawable.magazine_label_new);
						}
						if (magazineDisplayGroup.getIs_update() == 1) {
							tvLabel.setText(mViewHandler.getActivity().getResources().getString(R.string.magazine_instalments_update));
							tvLabel.setBackgroundResource(R.drawable.magazine_label_update);
						}
					}
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (view.getTag() instanceof MagazineDisplayGroupData.MagazineDisplayGroup) {
				CreateUtils.trace(MagazineInstalmentsReadController.this, "DisplayHolder display 跳转连载 position = " + (getAdapterPosition() - 2));
				MagazineDisplayGroupData.MagazineDisplayGroup group = (MagazineDisplayGroupData.MagazineDisplayGroup) view.getTag();
				// Groups without a valid id open nothing.
				if (group == null || StringUtils.isUnsetID(group.getGroup_id())) {
					return;
				}
				ComicSerialsActivity.read(mViewHandler.getActivity(), group.getGroup_id());
			}
		}
	}

	public class InstalmentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<MagazineInstalment>
			implements View.OnClickListener {
		private SimpleDraweeView sdvTitleImg;
		private TextView tvTitle;
		private TextView tvDes;
		private TextView tvLike, tvViews;
		private TextView tvLabel;

		public InstalmentHolder(View itemView) {
			super(itemView);
			sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_magazine_serial_icon);
			tvTitle = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_title);
			tvDes = (TextView) itemView.findViewById(R.id.comic_club_magazine_serial_author);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
			tvLike = (TextView) itemView.findViewById(R.id.tv_like);
			tvViews = (TextView) itemView.findViewById(R.id.tv_views);
			itemView.setOnClickListener(this);
		}

		@Override
		public void setData(MagazineInstalment data) {
			String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(data.getTitle_image()), ScreenUtil.dpToPx(132), ScreenUtil.dpToPx(82), 90);
			sdvTitleImg.setImageURI(Uri.parse(img));
			tvTitle.setText(data.getTitle());
			// The description shows the instalment number, formatted through a string resource.
			String str = String.format(mViewHandler.getActivity().getResources().getString(R.string.magazine_edit_instalments), data.getNum());
			tvDes.setText(str);
			if (data.getIs_update() == 1) {
				tvLabel.setVisibility(View.VISIBLE);
				tvLabel.setBackgroundResource(R.drawable.magazine_label_update);
				tvLabel.setText(R.string.magazine_instalments_update);
			} else {
				tvLabel.setVisibility(View.GONE);
			}
			tvLike.setText(String.valueOf(data.getLike()));
			tvViews.setText(String.valueOf(data.getViews()));
		}

		@Override
		public void onClick(View view) {
			// The row is looked up again in mDataList using the current adapter position, not a
			// value cached in setData.
			MagazineInstalment magazineInstalment = mDataList.get(this.getAdapterPosition());
			CreateUtils.trace(this, "onItemClick() vol = VOL." + magazineInstalment.getInstalments_id());
			// Rows whose id is 0 are headings, so clicking them does nothing.
			if (magazineInstalment.getInstalments_id() != 0) {
				ComicClubMagazineVolReadActivity.open(mViewHandler.getActivity(), magazineInstalment.getInstalments_id());
			}
		}
	}
}
