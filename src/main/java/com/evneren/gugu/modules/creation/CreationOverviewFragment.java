/*
 * Shows a creation's blocks as two linked lists: a large vertical preview list and a thumbnail
 * strip, both backed by the same block list. The preview adapter's onDataChanged hook hands its
 * data to the thumbnail adapter, whose selectPosition is the one selection that both lists read.
 * Scrolling the preview is turned into a throttled stream that moves the thumbnail selection.
 * Tapping a thumbnail scrolls the preview instead, with isSmoothScroller set so the stream ignores
 * that scroll. A long-press drag on a thumbnail reorders it, and the presenter swaps the block
 * orders on drop; opening, copying, inserting and deleting blocks also go through the presenter
 * taken from the host activity.
 */
package com.evneren.gugu.modules.creation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.guide.EditorManageBlockGuide;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's OverviewView, so the presenter can push a new block list through
 * updateBlockList and ask isShow.
 */
public class CreationOverviewFragment extends BaseFragment implements CreationPresenter.OverviewView, View.OnClickListener {
    private View viewSubmit;
    private RecyclerView rvThumbnail;
    private RecyclerView rvPreview;

    /**
     * Filled lazily by getPresenter from the host activity when setPresenter has not been called.
     */
    private CreationPresenter presenter;
    /**
     * Its selectPosition is the selection shared by both lists; -1 means nothing is selected.
     */
    private ThumbnailAdapter adapterThumbnail;
    private QuickRecyclerAdapter<BlockData> adapterPreview;
    /**
     * True while the preview list is being scrolled from code (a thumbnail tap or drop), so those
     * scroll events don't move the thumbnail selection back. It is reset when the scroll goes idle
     * or the user starts dragging the list.
     */
    private boolean isSmoothScroller = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_creation_overview, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSubmit = view.findViewById(R.id.iv_submit);
        viewSubmit.setOnClickListener(this);

        rvThumbnail = (RecyclerView) view.findViewById(R.id.rv_thumbnail);
        rvPreview = (RecyclerView) view.findViewById(R.id.rv_content);
        adapterPreview = new QuickRecyclerAdapter<BlockData>(getContext()) {
            @Override
            protected void convert(int type, ViewHolderHelper helper, final BlockData item, final int position) {
                SimpleDraweeView sdv = helper.getView(R.id.sdv_image);
                // Width is 0 until the view has been laid out, so the height is only fixed on
                // rebinds; for example a 1080 px wide view showing a 640x800 block gets 1080 * 800
                // / 640 = 1350 px.
                if (sdv.getWidth() > 0) {
                    sdv.getLayoutParams().height = (int)(sdv.getWidth() * item.getHeight() / item.getWidth());
                }
                loadImage(sdv, item);
                // One-based, zero-padded label: position 0 shows "01" and position 11 shows "12".
                helper.setText(R.id.tv_position, String.format(Locale.getDefault(), "%02d", position + 1));

                helper.setOnClickListener(R.id.sdv_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb34");
                        // Selects the tapped block directly so that done opens that block's
                        // editor.
                        adapterThumbnail.selectPosition = position;
                        done();
                    }
                });
                helper.setOnClickListener(R.id.iv_remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last remaining block cannot be removed; the tap is ignored.
                        if (getItemCount() == 1) {
                            return;
                        }
                        // Blocks are addressed by their order value, not by adapter position.
                        getPresenter().deleteBlock(item.getOrder());
                        AnalyticsUtil.trackEvent("xqb37");
                    }
                });

                helper.setOnClickListener(R.id.iv_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().copyBlock(item.getOrder());
                        AnalyticsUtil.trackEvent("xqb35");
                    }
                });
                helper.setOnClickListener(R.id.iv_insert, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds a new 640x800 block of type "block" right after this one, at order
                        // + 1.
                        getPresenter().insertNewBlockToOrder("block", 640.0F, 800.0F, item.getOrder() + 1);
                        AnalyticsUtil.trackEvent("xqb36");
                    }
                });

            }

            @Override
            protected void onDataChanged(List<BlockData> dataList) {
                // Keeps the thumbnails in step with the preview list, with a full rebind on each
                // change.
                adapterThumbnail.setData(dataList);
                adapterThumbnail.notifyDataSetChanged();
            }

            @Override
            protected int getLayoutResId(int type) {
                return R.layout.item_creation_overview_preview;
            }
        };
        rvPreview.setAdapter(adapterPreview);
        // The custom manager makes smoothScrollToPosition put the target at the top of the list,
        // not just into view.
        rvPreview.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        // Wraps the scroll listener in an Observable; each onScrolled emits a dummy 0, since only
        // the fact that a scroll happened matters.
        Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(0);
                                }
                            }

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // A programmatic scroll ends at idle, and a user drag takes over
                                // from it; both re-enable selection updates from scrolling.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    isSmoothScroller = false;
                                }
                            }
                        });
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs when the lifecycle binding disposes the stream; it removes every
                        // scroll listener on rvPreview, not only the one added above.
                        rvPreview.clearOnScrollListeners();
                    }
                })
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) throws Exception {
                        // Scroll events have already been cut by throttleLast to the last one in
                        // each 100 ms window; this drops them while a scroll started from code is
                        // running.
                        return !isSmoothScroller;
                    }
                })
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The selected block is normally the first visible preview item.
                        int position = ((LinearLayoutManager) rvPreview.getLayoutManager()).findFirstVisibleItemPosition();
                        // The last item can never become first visible, so when the second-to-last
                        // item is first and the list is within 50 dp of its end, the last item is
                        // chosen. With 5 items and first visible position 3, 3 + 1 == 4, so
                        // reaching the bottom selects 4.
                        if (position + 1 == adapterPreview.getItemCount() - 1) {
                            boolean isReachBottom = rvPreview.computeVerticalScrollExtent() + rvPreview.computeVerticalScrollOffset() >=
                                            rvPreview.computeVerticalScrollRange() - DisplayUtils.dp2px(50);
                            if (isReachBottom) {
                                return adapterPreview.getItemCount() - 1;
                            }
                        }
                        return position;
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // changeSelected returns false when the selection is unchanged, which
                        // skips the thumbnail scroll and the full rebinds.
                        if (adapterThumbnail.changeSelected(integer)) {
                            rvThumbnail.smoothScrollToPosition(integer);
                        }
                    }
                });

        // Must exist before updateBlockList below, because the preview adapter's onDataChanged
        // writes into adapterThumbnail.
        adapterThumbnail = new ThumbnailAdapter(getContext());
        rvThumbnail.setAdapter(adapterThumbnail);
        // Drags start only from the long-press handler in convert, because long-press dragging is
        // turned off in the callback.
        adapterThumbnail.itemTouchHelper.attachToRecyclerView(rvThumbnail);
        // First load of the blocks; earlier updateBlockList calls were skipped while
        // adapterPreview was null.
        updateBlockList(getPresenter().getAllBlocks());
    }

    private class ThumbnailAdapter extends QuickRecyclerAdapter<BlockData> {
        /**
         * Set to -1 while a drag is in progress; done then falls back to the block list editor.
         */
        private int selectPosition = 0;
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only up and down drags are allowed, and swiping is disabled.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Moves only the views while dragging. The data is swapped once, in clearView; a
                // NO_POSITION (-1) index on either side is skipped.
                if (fromPosition >= 0 && toPosition >= 0) {
                    adapterThumbnail.notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Highlights the thumbnail being dragged for as long as the drag lasts.
                    setSelect((ViewHolderHelper) viewHolder, true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // The spot where the thumbnail was dropped becomes the new selection.
                selectPosition = viewHolder.getAdapterPosition();
                try {
                    // The tag still holds the position from the last bind, which is where the drag
                    // started, and the adapter data has not been reordered. So getItem(tag) is the
                    // dragged block and getItem(adapterPosition) is the block at the drop spot.
                    // For example, a drag from 1 to 3 swaps the orders of items 1 and 3. Any
                    // exception, such as a -1 position, is logged and the swap is skipped.
                    int fromOrder = getItem((Integer) viewHolder.itemView.getTag()).getOrder();
                    int toOrder = getItem(viewHolder.getAdapterPosition()).getOrder();
                    getPresenter().swapBlockData(fromOrder, toOrder);
                } catch (Exception e) {
                    LogUtils.e(e);
                }

                // Jumps the preview to the dropped block, flagged as a scroll from code so the
                // stream does not re-select during it.
                if (selectPosition >= 0) {
                    isSmoothScroller = true;
                    rvPreview.scrollToPosition(selectPosition);
                }
            }
        });

        ThumbnailAdapter(Context context) {
            super(context);
        }

        @Override
        protected void convert(int type, final ViewHolderHelper helper, BlockData data, final int position) {
            SimpleDraweeView simpleDraweeView = helper.getView(R.id.sdv_image);
            loadImage(simpleDraweeView, data);
            // Applies the selected or dimmed look on each bind, so notifyDataSetChanged is enough
            // to move the highlight.
            setSelect(helper, position == selectPosition);
            // Stores the bind-time position, which the click handler and clearView read back.
            helper.itemView.setTag(position);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a tap, the preview scrolls smoothly with the flag set, so the stream
                    // does not re-select the first visible item on the way.
                    changeSelected((Integer) v.getTag());
                    isSmoothScroller = true;
                    rvPreview.smoothScrollToPosition(selectPosition);
                }
            });
            helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removes the old highlight (a null holder for an off-screen item is ignored).
                    // No thumbnail stays selected until the drop sets selectPosition again.
                    setSelect((ViewHolderHelper) rvThumbnail.findViewHolderForLayoutPosition(selectPosition), false);
                    selectPosition = -1;
                    isSmoothScroller = true;
                    rvPreview.scrollToPosition(position);
                    itemTouchHelper.startDrag(helper);
                    return true;
                }
            });
        }

        /**
         * A selected thumbnail is 56 dp wide with a 3 dp rounded yellow border and a clear
         * overlay. An unselected one is 8 dp narrower, with no rounding and a half-transparent
         * overlay that dims it. Null holders or views are ignored.
         */
        private void setSelect(ViewHolderHelper helper, boolean select) {
            if (helper == null) {
                return;
            }
            SimpleDraweeView simpleDraweeView = helper.getView(R.id.sdv_image);
            if (simpleDraweeView == null) {
                return;
            }
            if (select) {
                simpleDraweeView.getLayoutParams().width = DisplayUtils.dp2px(56);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtils.dp2px(3));
                roundingParams.setBorder(Color.parseColor("#FCF369"), DisplayUtils.dp2px(3));
                simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                simpleDraweeView.getHierarchy().setOverlayImage(ResourcesUtils.getDrawable(R.color.transparent));
            } else {
                simpleDraweeView.getLayoutParams().width = DisplayUtils.dp2px(56) - DisplayUtils.dp2px(8);
                simpleDraweeView.getHierarchy().setRoundingParams(null);
                simpleDraweeView.getHierarchy().setOverlayImage(ResourcesUtils.getDrawable(R.color.color_transparent_50));
            }
            // Setting the changed params again asks for a new layout with the new width.
            simpleDraweeView.setLayoutParams(simpleDraweeView.getLayoutParams());
            simpleDraweeView.postInvalidate();
        }

        boolean changeSelected(int position) {
            if (selectPosition == position) {
                return false;
            }
            selectPosition = position;
            // Both lists rebind in full, so the highlight moves without any per-item tracking.
            adapterThumbnail.notifyDataSetChanged();
            adapterPreview.notifyDataSetChanged();
            return true;
        }

        @Override
        protected int getLayoutResId(int type) {
            return R.layout.item_creation_overview_thumbnail;
        }
    }

    /**
     * Builds a remote request and a local file request for the block and gives them to Fresco as
     * first-available requests, remote first. On failure it retries itself after a delay.
     */
    private static void loadImage(final SimpleDraweeView sdv, final BlockData data) {
        //强制图片长宽比
        sdv.setAspectRatio(data.getWidth() / data.getHeight());

        ImageRequest remoteRequest;
        ImageRequest localRequest = null;
        // With known dimensions the decode width is capped at the screen width and the height
        // keeps the block's ratio; for example, a 2000x1000 block on a 1080 px screen becomes
        // 1080x540.
        if (data.getWidth() > 0 && data.getHeight() > 0) {
            int imageWidth = (int) data.getWidth();
            if (imageWidth > DisplayUtils.getWidthPixels()) {
                imageWidth = DisplayUtils.getWidthPixels();
            }
            int imageHeight = (int) (imageWidth * data.getHeight() / data.getWidth());

            // Asks QiniuUtil for a URL of the image sized to those pixels.
            remoteRequest = ImageRequest.fromUri(QiniuUtil.getImagePressUrlByPx(data.getAbsoluteFileUrl(), imageWidth, imageHeight));
            // The local file is decoded at the same size; if building this request throws,
            // localRequest stays null.
            try {
                localRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(data.getLocalFile()))
                        .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                        .build();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } else {
            // Without usable dimensions, both sources are requested at full size.
            remoteRequest = ImageRequest.fromUri(data.getAbsoluteFileUrl());
            localRequest = ImageRequest.fromFile(data.getLocalFile());
        }

        final PipelineDraweeControllerBuilder draweeControllerBuilder =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(sdv.getController())
                        .setFirstAvailableImageRequests(new ImageRequest[]{remoteRequest, localRequest})
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // After 300 ms on the main thread, clears both URIs from the
                                // memory cache and loads the same view again; this repeats for
                                // each failure.
                                Observable.timer(300, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                                imagePipeline.evictFromMemoryCache(Uri.parse(data.getAbsoluteFileUrl()));
                                                imagePipeline.evictFromMemoryCache(Uri.fromFile(data.getLocalFile()));
                                                loadImage(sdv, data);
                                            }
                                        });
                            }
                        });
        DraweeController controller = draweeControllerBuilder.build();
        sdv.setController(controller);

    }

    @Override
    public void onClick(View v) {
        // The submit button opens the selected block, or the block list when nothing valid is
        // selected.
        if (v.getId() == R.id.iv_submit) {
            AnalyticsUtil.trackEvent("xqb38");
            done();
        }
    }

    private void done() {
        // selectPosition can be -1 during a drag, or past the end after blocks were deleted; both
        // cases open the block list editor instead.
        if (adapterThumbnail.selectPosition >= 0 && adapterThumbnail.selectPosition < adapterThumbnail.getItemCount()) {
            getPresenter().editBlock(adapterThumbnail.getItem(adapterThumbnail.selectPosition).getOrder());
        } else {
            getPresenter().gotoBlockListEditor();
        }

    }

    @Override
    public void setPresenter(CreationPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        // Taken from the host activity only if it implements CreationPresenter.View; otherwise
        // presenter is still null when returned.
        if (presenter == null) {
            if (getActivity() instanceof CreationPresenter.View) {
                setPresenter(((CreationPresenter.View) getActivity()).getPresenter());
            }
        }
        return presenter;
    }

    @Override
    public boolean isShow() {
        return isVisible();
    }

    @Override
    public void updateBlockList(List<BlockData> blocks) {
        // Before onViewCreated the adapter does not exist and the call is dropped; onViewCreated
        // loads the blocks itself.
        if (adapterPreview != null) {
            adapterPreview.setData(blocks);
            adapterPreview.notifyDataSetChanged();
            showUserGuide();
        }
    }

    private void showUserGuide() {
        // Shown once: the flag is cleared only when showGuide reports success, so a failed attempt
        // is retried on a later update.
        if (BeginnerSettings.isShouldGuide("HL_OLD_007")) {
            if (getView() != null) {
                // The 100 ms delay gives the thumbnail list time to lay out its first item. If
                // that holder is still missing, the exception is caught and the guide is skipped
                // this time.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RecyclerView.ViewHolder holder = rvThumbnail.findViewHolderForAdapterPosition(0);
                            View view = holder.itemView;
                            boolean result = showGuide(new EditorManageBlockGuide(view));
                            if (result) {
                                BeginnerSettings.notShouldGuide("HL_OLD_007");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }

        }
    }

    /**
     * Used by the preview list so smooth scrolls end with the target block aligned to the top of
     * the list.
     */
    private class CustomLinearLayoutManager extends LinearLayoutManager {
        CustomLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            CustomSmoothScroller smoothScroller = new CustomSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class CustomSmoothScroller extends LinearSmoothScroller {
            CustomSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the outer layout manager, since the scroller is built
                // outside it.
                return CustomLinearLayoutManager.super.computeScrollVectorForPosition(targetPosition);
            }

            // Aligns the target's start with the start of the list
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // For example, with a target top at 900 px and a box start of 0, dt is -900, which
                // moves the target up to the top.
                return boxStart - viewStart;
            }
        }

    }
}
