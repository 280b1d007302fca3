/*
 * Shows a vertical, page-snapping list of video posts: the post passed in the arguments sits at
 * index 0 and the presenter appends recommended posts after it. When scrolling settles, the last
 * completely visible row becomes current, the previous holder is stopped and the new one starts if
 * the device is on Wi-Fi or the user has accepted mobile data. Two static flags carry that prompt
 * state across instances: showWifi marks that the prompt was shown, withOutWifi that it was
 * accepted. Lifecycle callbacks pause and stop the current holder, and EventBus events and
 * presenter callbacks patch follow, like and comment values into the list.
 */
package com.evneren.gugu.module.post.detail.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostRegionInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.comment.PostCommentListDialog;
import com.evneren.gugu.module.school.shortvideo.event.RefreshCommentCountEvent;
import com.evneren.gugu.module.search.SearchResultEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostDetailVideoFragment extends MvpFragment<PostDetailVideoPresenter> implements
		PostDetailVideoPresenter.View {

	/**
	 * Whether the first autoplay in initView may start; cleared once it runs or when a comment
	 * list is requested, so the video stays still under the comment sheet.
	 */
	private volatile boolean                               mShouldPlay      = true;
	/**
	 * Static, so once the prompt has been shown in this process, later fragments skip the
	 * automatic prompt in initView and in onCheckWifi.
	 */
	public static boolean showWifi;

	@Nullable
	private PostDetail.Permission    permission;
	/**
	 * Set only when the user confirms the mobile-data prompt; after that, playback starts off
	 * Wi-Fi and the pause overlay is no longer forced.
	 */
	public static  boolean withOutWifi;
	private static final String EXTRA_POST_INFO = "EXTRA_POST_INFO";
	private final static String EXTRA_PERMISSION = "EXTRA_PERMISSION";
	@NonNull
	private              SquarePostInfo              postInfo;
	private              RecyclerView                rvVideo;
	private              VideoAdapterItem            videoAdapterItem;
	private              MultipleTypeRecyclerAdapter videoAdapter;
	/**
	 * Adapter position of the current video, -1 before any lookup; startCurVideoView does nothing
	 * while this equals the snapped position.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Cached holder; a failed lookup leaves the earlier value in place, which stopCurVideoView
	 * relies on to stop the old video.
	 */
	private VideoAdapterItem.VideoHolder currentVideoHolder;
	/**
	 * Comment id held when showCommentDetail runs before the fragment is attached, replayed at the
	 * end of onViewCreated.
	 */
	private String         locationCommentId;

	public static PostDetailVideoFragment getInstance(
			@NonNull SquarePostInfo postInfo,
			@Nullable PostDetail.Permission permission) {
		PostDetailVideoFragment fragment = new PostDetailVideoFragment();
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_POST_INFO, postInfo);
		args.putParcelable(EXTRA_PERMISSION, permission);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Before attach there is no host to show a dialog on, so the id is stored and autoplay
	 * cancelled; after attach an empty id does nothing.
	 */
	public void showCommentDetail(@NonNull String locationCommentId) {
		if (getHost() == null) {
			this.locationCommentId = locationCommentId;
			mShouldPlay = false;
			return;
		}
		if(!TextUtils.isEmpty(locationCommentId)) {
			mShouldPlay = false;
			showBottomListComment(postInfo.id, locationCommentId, postInfo.commentNum);
		}

	}

	@NonNull
	@Override
	protected PostDetailVideoPresenter createPresenter() {
		return new PostDetailVideoPresenter(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_post_detail_video, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and unregistered in onDestroyView, so events are handled only while the
		// view exists; a pending sticky follow event can be delivered during this call.
		EventBus.getDefault().register(this);
		Bundle arguments = getArguments();
		if (arguments != null) {
			postInfo = arguments.getParcelable(EXTRA_POST_INFO);
			permission = arguments.getParcelable(EXTRA_PERMISSION);
		}
		// Without a post there is nothing to show, so finish() is called and setup stops here.
		if (postInfo == null) {
			finish();
			return;
		}
		rvVideo = view.findViewById(R.id.recycler_view);
		// The presenter gets the post before initView, whose listeners call presenter methods with
		// it.
		getPresenter().setPostInfo(postInfo);
		initView();
		// A post without a region asks for recommendations without one.
		getPresenter().getNextRecommendVideoPost(postInfo.id, postInfo.regionInfo == null ? null : postInfo.regionInfo.id);
		// The id is copied and the field cleared before the call; the host now exists, so
		// showCommentDetail opens the list instead of storing the id again.
		if(!TextUtils.isEmpty(locationCommentId)) {
			String locationCommentId = this.locationCommentId;
			this.locationCommentId = null;
			showCommentDetail(locationCommentId);
		}
	}

	private void initView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL,
				false);
		rvVideo.setLayoutManager(layoutManager);
		rvVideo.setHasFixedSize(true);

		// With the snap helper each fling settles on a single item, so the last completely visible
		// position identifies the page on screen.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(rvVideo);

		videoAdapterItem = new VideoAdapterItem(new VideoAdapterItem.Listener() {

			@Override
			public void onClickBack() {
				requireActivity().finish();
			}

			@Override
			public void onClickMore(@NonNull final SquarePostInfo postInfo) {
				// Texts come from the map's key set in insertion order, so a tapped index maps
				// back to its action type through the same key.
				LinkedHashMap<String, Integer> actionTypes = getPresenter().getActionTypes(postInfo, permission);
				final List<String> actionTexts = new ArrayList<>(actionTypes.keySet());
				new ActionSheet.Builder(requireActivity())
						.setAction(actionTexts)
						.setCancelText(ResourcesUtils.getString(R.string.cancel))
						.setActionListener(new ActionSheet.ActionListener() {
							@Override
							public void onActionClick(ActionSheet dialog, int itemIndex) {
								// Indexes past the action list are ignored, keeping the get below
								// in range.
								if(itemIndex >= actionTexts.size()) {
									return;
								}
								String actionText = actionTexts.get(itemIndex);
								//noinspection ConstantConditions
								int actionType = actionTypes.get(actionText);
								getPresenter().clickActionType(postInfo, permission, actionType);
							}

							@Override
							public void onCancel(ActionSheet dialog) {
								dialog.hide();
							}
						})
						.show();

			}

			@Override
			public void onClickLike(String postId) {
				// The local like state and count change before the request is sent, so the update
				// shows without waiting for the server.
				updateLikeStatus(postId, true);
				getPresenter().likePost(postId);
			}

			@Override
			public void onClickFollow(@NonNull UserInfo data) {
				getPresenter().toggleFollowUserStatus(data);

			}

			@Override
			public void onClickSource(@NonNull SquarePostRegionInfo regionInfo) {
				// Region types other than 1 and 2 open nothing.
				if (regionInfo.type == 1) {
					RegionDetailNormalActivity.open(getContextProxy(), regionInfo.id);
				} else if (regionInfo.type == 2) {
					RegionDetailOfficialActivity.open(getContextProxy(), regionInfo.id);
				}
			}

			@Override
			public void onClickUser(String userId) {
				AnotherNewActivity.open(getContextProxy(), userId, 2);
			}

			@Override
			public void onClickShare(@NonNull final SquarePostInfo item) {
				pauseCurVideoView();
				new ShareAndSubscribeDialog.Builder(requireActivity())
						.setRefData(ShareAndSubscribeDialog.RefData.fromPost(item.id))
						.setShareData(ShareUtil.ShareModel.createPostShareModel(item))
						.setCallback(channel -> {
							// A share reported through the callback is tracked in analytics and
							// sent to the post repository; the returned stream is subscribed with
							// no result handling.
							AnalyticsUtil.trackEvent("gc341", "share", channel);
							RepositoryProvider.providerPost().sharePostSuccess(item.id).subscribe();
						})
						.build();
			}

			@Override
			public void onClickComment(String postId, int commentNum) {
				showBottomListComment(postId, "", commentNum);
			}

			@Override
			public void onCheckWifi() {
				// Prompts only if no prompt has been shown in this process and the device is off
				// Wi-Fi, whereas onShowWifi below prompts every time.
				if (!showWifi && !isWifi()) {
					pauseCurVideoView();
					showIsNotWifi();
				}
			}

			@Override
			public void onShowWifi() {
				showIsNotWifi();
			}
		});
		// Only the video item is registered, so every row is bound by VideoAdapterItem.
		videoAdapter = MultipleTypeRecyclerAdapter.create(requireContext()).register(videoAdapterItem);
		rvVideo.setAdapter(videoAdapter);
		// The opened post is placed at index 0 before any recommendations arrive.
		appendCurrentVideoPost(postInfo);

		rvVideo.addOnScrollListener(mOnScrollListener);
		rvVideo.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				RecyclerView.ViewHolder viewHolder = rvVideo.getChildViewHolder(view);
				if (!(viewHolder instanceof VideoAdapterItem.VideoHolder)) {
					return;
				}
				// Once a holder is current, attachments leave overlays alone; before that, each
				// attached video row gets its cover shown and its pause overlay set from the
				// network state.
				if (currentVideoHolder != null) {
					return;
				}
				view.findViewById(R.id.cover_image).setVisibility(View.VISIBLE);
				VideoAdapterItem.VideoHolder holder = (VideoAdapterItem.VideoHolder) viewHolder;
				if(isShouldShowPauseView()) {
					holder.showPausePlayView();
				} else {
					holder.hidePausePlayView();
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				// A video row leaving the window is stopped here.
				RecyclerView.ViewHolder viewHolder = rvVideo.getChildViewHolder(view);
				if (!(viewHolder instanceof VideoAdapterItem.VideoHolder)) {
					return;
				}
				((VideoAdapterItem.VideoHolder) viewHolder).stop();
			}
		});
		// Autoplay needs mShouldPlay plus Wi-Fi, or a prompt already shown and accepted; post()
		// waits for the first layout so the snapped position is known. Example: a first open on
		// mobile data has showWifi false, so the else branch only shows the pause overlay and the
		// prompt below follows.
		if (mShouldPlay && (isWifi() || (showWifi && withOutWifi))) {
			rvVideo.post(() -> {
				startCurVideoView();
				mShouldPlay = false;
			});
		} else {
			rvVideo.post(this::resumeVideoView);
		}

		// From here the prompt shows at most once per process, since showIsNotWifi sets showWifi.
		if (!isWifi() && !showWifi) {
			showIsNotWifi();
		}
	}

	@Override
	public void showConfirmDialog(@NonNull String title, @NonNull String content, @NonNull String confirmButtonText, @NonNull final Runnable confirmCallback) {
		CommonDialog.setView(requireActivity(),
				title,
				content,
				confirmButtonText,
				confirmCallback::run);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the current holder and shows its pause overlay rather than starting playback.
		resumeVideoView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen is kept on only while resumed; onPause clears the flag and pauses the video.
		requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pauseCurVideoView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the cached holder without a fresh lookup.
		stopCurVideoView();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Runs after the first layout and whenever scrolling goes idle. A position of -1 means no row
	 * is fully visible yet; an unchanged position means the page did not move, so the video is not
	 * restarted.
	 */
	private void startCurVideoView() {
		LinearLayoutManager layoutManager = (LinearLayoutManager) rvVideo.getLayoutManager();
		int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
		if (lastVisibleItemPosition < 0) {
			return;
		}
		if (mCurrentPosition == lastVisibleItemPosition) {
			return;
		}
		// The old holder is stopped before the lookup replaces it.
		stopCurVideoView();
		findCurrentVideoHolder();
		if (isWifi() || withOutWifi) {
			if (currentVideoHolder != null && !currentVideoHolder.isPlaying()) {
				currentVideoHolder.resetVideoPath();
				currentVideoHolder.start();
			}
		} else {
			// Off Wi-Fi without consent, the new row only gets its pause overlay and a reloaded
			// path.
			resumeVideoView();
		}
	}

	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Only the idle state triggers playback, once the snap helper has settled the list.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				startCurVideoView();
			}
		}
	};

	/**
	 * 获取当前播放的视频Id
	 */
	public String getCurrentPostId() {
		// An empty string means no holder has been found yet.
		if (currentVideoHolder != null) {
			return currentVideoHolder.getPostId();
		}
		return "";
	}

	/**
	 * 获取当前播放的videoHolder
	 */
	private void findCurrentVideoHolder() {
		LinearLayoutManager layoutManager = (LinearLayoutManager) rvVideo.getLayoutManager();
		int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
		if (lastVisibleItemPosition < 0) {
			return;
		}
		// The position is saved even when no holder is then found for it.
		mCurrentPosition = lastVisibleItemPosition;
		// Rows are found by a tag equal to their adapter position, boxed as an Integer; the parent
		// check keeps only direct children of the list, so a nested view carrying the same tag is
		// ignored.
		View view = rvVideo.findViewWithTag(mCurrentPosition);
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent != null && parent != rvVideo) {
			return;
		}

		RecyclerView.ViewHolder viewHolder = rvVideo.getChildViewHolder(view);
		if (viewHolder instanceof VideoAdapterItem.VideoHolder) {
			currentVideoHolder = (VideoAdapterItem.VideoHolder) viewHolder;
		}
	}

	public void resumeVideoView() {
		findCurrentVideoHolder();
		// Does not start playback; it shows the pause overlay and reloads the path.
		if (currentVideoHolder != null && !currentVideoHolder.isPlaying()) {
			currentVideoHolder.showPausePlayView();
			currentVideoHolder.resetVideoPath();
		}
	}

	public void pauseCurVideoView() {
		findCurrentVideoHolder();
		if (currentVideoHolder != null) {
			currentVideoHolder.pause();
			currentVideoHolder.showPausePlayView();
		}
	}

	/**
	 * Acts on the cached holder without a lookup, which is what lets startCurVideoView stop the
	 * old row before moving to the new one.
	 */
	public void stopCurVideoView() {
		if (currentVideoHolder != null) {
			currentVideoHolder.stop();
			if(isShouldShowPauseView()) {
				currentVideoHolder.showPausePlayView();
			}
		}
	}

	public void setCurVideoViewFollow() {
		// Only the current row's holder changes here; other rows take the value from their data
		// when rebound.
		findCurrentVideoHolder();
		if (currentVideoHolder != null) {
			currentVideoHolder.setFollowUser(true);
		}
	}

	public void setCurVideoViewUnFollow() {
		findCurrentVideoHolder();
		if (currentVideoHolder != null) {
			currentVideoHolder.setFollowUser(false);
		}
	}

	public void setCurVideoCommentNum(int commentNum) {
		findCurrentVideoHolder();
		if (currentVideoHolder != null) {
			currentVideoHolder.changeCommentNum(commentNum);
		}
	}

	/**
	 * True only when the device is off Wi-Fi and the user has not accepted mobile data.
	 */
	public boolean isShouldShowPauseView() {
		return !isWifi() && !withOutWifi;
	}

	/**
	 * 判断WiFi网络是否可用
	 */
	public static boolean isWifi() {

		Context context = AppUtils.getApplication().getApplicationContext();
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			return false;
		}
		// Only the active network's type is checked, so no active network, or an active one that
		// is not Wi-Fi, gives false.
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		//noinspection RedundantIfStatement
		if (mWiFiNetworkInfo != null) {
			if (mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}

		return false;
	}

	private void showIsNotWifi() {
		// The flag is set when the dialog is shown, not on a choice, so cancelling still
		// suppresses later automatic prompts.
		PostDetailVideoFragment.showWifi = true;
		CommonDialog.setView(requireActivity(), "当前非wifi环境，是否使用流量观看？",
				"观看",
				"取消",
				() -> {
					withOutWifi = true;
					// Resetting to -1 defeats the same-position check: with the user still on row
					// 0, startCurVideoView would otherwise compare 0 with 0 and return.
					mCurrentPosition = -1;
					startCurVideoView();
				});
	}

	private void showBottomListComment(@NonNull final String postId, @Nullable String commentId, int commentNum) {
		// The video is paused before the comment sheet covers it.
		pauseCurVideoView();
		PostCommentListDialog.showDialog(getChildFragmentManager(), postId, commentNum);
	}

	private void appendCurrentVideoPost(@NonNull SquarePostInfo postInfo) {
		int itemCount = videoAdapter.getContents().size();
		// Existing rows are removed and announced first, so the post lands at index 0 with
		// notifications matching the adapter contents.
		if (itemCount > 0) {
			videoAdapter.getContents().clear();
			videoAdapter.notifyItemRangeRemoved(0, itemCount);
		}
		videoAdapter.getContents().add(postInfo);
		videoAdapter.notifyItemInserted(0);
	}

	@Override
	public void appendVideoPostList(@NonNull List<SquarePostInfo> data) {
		videoAdapter.getContents().addAll(data);
		// The inserted range starts at 1, right after the opened post at index 0.
		videoAdapter.notifyItemRangeInserted(1, data.size());
	}



	/**
	 * Sticky, so an event posted before registration is still delivered, and it is removed once
	 * handled so it is not delivered again.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onUpdateFollowStatus(SearchResultEvent searchResultEvent) {
		// Only a non-empty String payload is used as the user id; type 5 means followed, any other
		// type unfollowed.
		if (!(searchResultEvent.getData() instanceof String) || TextUtils.isEmpty((String) searchResultEvent.getData())) {
			return;
		}
		updateFollowStatusByUserId((String) searchResultEvent.getData(), searchResultEvent.getType() == 5);
		EventBus.getDefault().removeStickyEvent(searchResultEvent);
	}

	@Override
	public void updateCurrentAuthorFollowState(@NonNull UserInfo userInfo, boolean hasFollow) {
		updateFollowStatusByUserId(userInfo.id, hasFollow);
	}

	private void updateFollowStatusByUserId(@NonNull String userId, boolean hasFollow) {
		// Every post by that author is updated, not only the current one; the current row is not
		// rebound, leaving its playback alone, and its holder is updated through the follow
		// setters below.
		int itemCount = videoAdapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			Object object = videoAdapter.getItemData(i);
			if (object instanceof SquarePostInfo) {
				SquarePostInfo data = (SquarePostInfo) object;
				//noinspection ConstantConditions
				if (data.userInfo != null && TextUtils.equals(data.userInfo.id, userId)) {
					data.userInfo.hasFollow = hasFollow ? 1 : 0;
					if (i != mCurrentPosition) {
						videoAdapter.notifyItemChanged(i);
					}
				}
			}
		}
		if (hasFollow) {
			setCurVideoViewFollow();
		} else {
			setCurVideoViewUnFollow();
		}

	}

	/**
	 * Only the like branch is used from this fragment. Example: likeNum 10 becomes 11 with hasLike
	 * set to 1.
	 */
	private void updateLikeStatus(@NonNull String postId, boolean isLike) {
		int itemCount = videoAdapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			Object object = videoAdapter.getItemData(i);
			if (object instanceof SquarePostInfo) {
				SquarePostInfo data = (SquarePostInfo) object;
				if (TextUtils.equals(data.id, postId)) {
					if (isLike) {
						data.hasLike = 1;
						data.likeNum++;
					} else {
						data.hasLike = 0;
						data.likeNum--;
					}
					// Skipping the current row keeps its playing video from being rebound.
					if (i != mCurrentPosition) {
						videoAdapter.notifyItemChanged(i);
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	private void onUpdateCommentCount(RefreshCommentCountEvent event) {
		int count = event.count;
		int itemCount = videoAdapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			Object object = videoAdapter.getItemData(i);
			if (object instanceof SquarePostInfo) {
				SquarePostInfo data = (SquarePostInfo) object;
				// The new count goes only to the post matching the current holder's id; every
				// other row except the current one is rebound, and the current holder receives the
				// count directly below.
				if (TextUtils.equals(data.id, getCurrentPostId())) {
					data.commentNum = count;
				}

				if (i != mCurrentPosition) {
					videoAdapter.notifyItemChanged(i);
				}
			}
		}
		setCurVideoCommentNum(count);
	}
}
