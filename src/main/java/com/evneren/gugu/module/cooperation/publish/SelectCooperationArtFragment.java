/*
 * Step 2 of the publish flow lets the user pick one of their serialized works through a separate
 * chooser screen, plus an optional update rate from a server-supplied grid. The chosen work comes
 * back through onActivityResult and replaces the add area with a card showing it. The rate choice
 * is kept in the inner adapter. The next button hands both to the hosting
 * PublishCooperationActivity, which moves on to step 3. The cooperation type arrives as a fragment
 * argument and decides the labels and which chooser opens.
 */
package com.evneren.gugu.module.cooperation.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UpdateRate;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectOnlySerializeActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SelectCooperationArtFragment extends BaseFragment {

	/**
	 * Bundle key for the cooperation type, read back by getCooperationType.
	 */
	private static final String ARG_TYPE = "arg_type";
	private View artAreaView;
	private View artAddAreaView;
	private RateAdapter mAdapter;
	private View artChangeView;

	private View artAddBtn;
	private SimpleDraweeView artCover;
	private TextView artTitle;
	private TextView artNum;

	/**
	 * Null until the chooser returns a work; the next button refuses to continue while it is null.
	 */
	private ArtInfo selectedArt;

	/**
	 * The type is stored in the arguments so it survives fragment recreation.
	 */
	public static Fragment newInstances(int cooperationType) {
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_TYPE, cooperationType);
		Fragment fragment = new SelectCooperationArtFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_cooperation_art, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		artAreaView = view.findViewById(R.id.art_area);
		artAddAreaView = view.findViewById(R.id.add_btn_view);
		artChangeView = view.findViewById(R.id.change_btn);
		artAddBtn = view.findViewById(R.id.add_btn);
		artCover = view.findViewById(R.id.image);
		artTitle = view.findViewById(R.id.title);
		artNum = view.findViewById(R.id.art_num);

		((TextView) view.findViewById(R.id.tip_text_view)).setText(getString(getCooperationType() == 1 ? R.string.select_cooperation_type_comic : R.string.select_cooperation_type_drama));
		((TextView) view.findViewById(R.id.add_btn_text)).setText(String.format("%s连载", getCooperationType() == 1 ? "漫画" : "对话剧"));
		TextView recyclerTitleView = view.findViewById(R.id.recycler_view_title);
		HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
		htmlStringBuilder.appendColorStr("#666666", "作品更新周期：")
			.appendColorStr("#999999", "选一个能说到做到的更新周期！");
		recyclerTitleView.setText(htmlStringBuilder.build());
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		// Rates are laid out four per row.
		recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
		recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(13), ScreenUtil.dpToPx(15)));
		mAdapter = new RateAdapter();
		recyclerView.setAdapter(mAdapter);

		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A work is required but the rate is optional: getSelected() returns null when no
				// cell was tapped.
				if (selectedArt == null) {
					ToastUtil.makeToast(String.format("添加你想要合作的%s连载！", getCooperationType() == 1 ? "漫画" : "对话剧"));
				} else {
					UpdateRate updateRate = mAdapter.getSelected();
					((PublishCooperationActivity) getActivity()).nextToWriteMessage(selectedArt, updateRate);
				}
			}
		});

		// Starts with the add area shown and the work card hidden.
		showAddArtView();

		// Bound to the fragment lifecycle; rates arrive on the main thread and replace the
		// adapter's list.
		fetchUpdateRates()
			.compose(this.<List<UpdateRate>>bindToLifecycle())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Consumer<List<UpdateRate>>() {
				@Override
				public void accept(List<UpdateRate> updateRates) {
					mAdapter.setData(updateRates);
				}
			});
	}

	/**
	 * A failed request maps to an empty list, so the grid stays empty and the flow can still
	 * continue without a rate.
	 */
	private Observable<List<UpdateRate>> fetchUpdateRates() {
		return Request.build("?m=Api&c=Cooperation&a=cooperation_update_rate_list")
			.setMethod(1)
			.rx()
			.map(new Function<ApiResult, List<UpdateRate>>() {
				@Override
				public List<UpdateRate> apply(@io.reactivex.annotations.NonNull ApiResult apiResult) {
					// Rates are read from the "list" field of the success payload.
					return apiResult.getSuccessList(new TypeToken<List<UpdateRate>>() {}.getType(), "list");
				}
			})
			.onErrorReturnItem(Collections.<UpdateRate>emptyList());
	}

	/**
	 * Also stores the work as selectedArt, so calling this again replaces both the shown work and
	 * the one sent on.
	 */
	private void showSelectedArt(@NonNull ArtInfo selected) {
		artAddAreaView.setVisibility(View.GONE);
		artAreaView.setVisibility(View.VISIBLE);
		artChangeView.setVisibility(View.VISIBLE);
		artChangeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectNewArt();
			}
		});
		this.selectedArt = selected;
		artCover.setImageURI(TPUtil.parseImg(selected.cover, 113, 72));
		artTitle.setText(selected.title);
		// Type 3 works report their total in count and others in playsCount; both use the same
		// label.
		if (selected.type == 3) {
			artNum.setText(String.format(Locale.CHINA, "共%d篇作品", selected.count));
		} else {
			artNum.setText(String.format(Locale.CHINA, "共%d篇作品", selected.playsCount));
		}
	}

	/**
	 * Type 1 opens the comic chooser and any other value opens the plays chooser. Both are opened
	 * with this fragment, and the result is handled in onActivityResult below.
	 */
	private void selectNewArt() {
		if (getCooperationType() == 1) {
			CooperationSelectOnlySerializeActivity.openComicSerialize(this);
		} else {
			CooperationSelectOnlySerializeActivity.openPlays(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser's helper reads the result, and its callback shows the returned work.
		CooperationSelectOnlySerializeActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<ArtInfo>() {
			@Override
			public void onResult(ArtInfo result) {
				showSelectedArt(result);
			}
		});
	}

	private void showAddArtView() {
		artAddAreaView.setVisibility(View.VISIBLE);
		artAreaView.setVisibility(View.GONE);
		artChangeView.setVisibility(View.GONE);
		artAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectNewArt();
			}
		});
	}

	/**
	 * Falls back to 1 when the arguments or the key are missing.
	 */
	private int getCooperationType() {
		if (getArguments() != null) {
			return getArguments().getInt(ARG_TYPE, 1);
		}
		return 1;
	}

	/**
	 * Grid adapter holding the rate list and the one tapped rate. The selection is a field of the
	 * adapter, so it survives setData.
	 */
	private class RateAdapter extends RecyclerView.Adapter<RateAdapter.ViewHolder> {

		/**
		 * Compared with equals when binding, so after a new list arrives an equal item is still
		 * highlighted.
		 */
		private UpdateRate selected;
		private List<UpdateRate> data = new ArrayList<>();

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_cooperation_art_rate, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.setData(data.get(position));
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		/**
		 * A null list is ignored. A non-null list is kept as the same object, not copied, and all
		 * cells are redrawn.
		 */
		public void setData(List<UpdateRate> data) {
			if (data != null) {
				this.data = data;
				notifyDataSetChanged();
			}
		}

		@Nullable
		public UpdateRate getSelected() {
			return selected;
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView textView;

			public ViewHolder(View itemView) {
				super(itemView);
				// The item layout's root must be a TextView, because itemView is cast directly.
				textView = (TextView) itemView;
			}

			public void setData(final UpdateRate data) {
				if (data != null) {
					textView.setText(data.name);
					// For example, with rates A, B and C where B was tapped, only B gets the
					// highlight color and bordered background, while A and C get the plain look.
					if (selected != null && data.equals(selected)) {
						textView.setTextColor(Color.parseColor("#fc6970"));
						textView.setBackgroundResource(R.drawable.shape_rect_radius_2dp_bg_ffffff_border_1px_fc6970);
					} else {
						textView.setTextColor(Color.parseColor("#666666"));
						textView.setBackgroundResource(R.drawable.shape_rect_radius_2dp_bg_f2f2f2);
					}
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// There is no deselect: a tap always selects its cell, and the full
							// refresh re-runs this binding to move the highlight.
							selected = data;
							notifyDataSetChanged();
						}
					});
				}
			}
		}
	}
}
