/*
 * Full-screen dialog shown when a live broadcast ends. It uses an anchor layout with viewer, gem
 * and follow counts, or a viewer layout with a viewer count and a horizontal row of recommended
 * lives. The static show methods put the live id and the anchor flag into the arguments, which
 * onCreate reads back, and pass the callback through a field. onViewCreated binds the views,
 * builds the recommendation adapter, routes the back key and the close button to onBackPressed,
 * then calls initData, which loads the summary and fills one of the two panels.
 */
package com.evneren.gugu.module.live.host.view.finish;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveBaseInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LiveFinishDialog extends BaseDialogFragment {

    private TextView tvViewer;
    private TextView tvDiamond;
    private TextView tvFans;
    private TextView tvName;
    private TextView tvTime;
    private ImageView ivCharacter;
    private String liveId;
    /**
     * True selects the anchor layout and false the viewer layout; read from the arguments in
     * onCreate.
     */
    private boolean fromAnchor;
    /**
     * Receives the close and jump events. It is null after onDestroyView, and every use checks for
     * null first.
     */
    private ActionCallback mCallback;
    private View vAnchorPanel;
    private View vViewerPanel;
    private View vRecommendTitle;
    private TextView tvViewerViewer;
    private RecyclerView rvRecommend;
    /**
     * Adapter of the recommendation row; initData adds to its contents only in the viewer layout.
     */
    private MultipleTypeRecyclerAdapter mAdapter;

    public static void showByAnchor(FragmentManager manager, String id, ActionCallback callback) {
        showDialog(manager, id, true, callback);
    }

    public static void showByViewer(FragmentManager manager, String id, ActionCallback callback) {
        showDialog(manager, id, false, callback);
    }

    private static void showDialog(FragmentManager manager, String id, boolean fromAnchor, ActionCallback callback) {
        LiveFinishDialog finishDialog = new LiveFinishDialog();
        // The callback is kept in a field, not in the arguments. An instance that is not created
        // through showDialog therefore has no callback, and close and back then only dismiss.
        finishDialog.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", id);
        bundle.putBoolean("extra_boolean", fromAnchor);
        finishDialog.setArguments(bundle);
        finishDialog.show(manager, "finish_live");
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogHelper.setFullScreen2(new Dialog(requireContext(), R.style.DialogNoAnim));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that showDialog sets; liveId and fromAnchor come only from
        // it.
        liveId = getArguments().getString("extra_id");
        fromAnchor = getArguments().getBoolean("extra_boolean");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root view are not
        // applied.
        return inflater.inflate(R.layout.dialog_live_finish, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivCharacter = view.findViewById(R.id.iv_character);
        tvName = view.findViewById(R.id.tv_name);
        tvTime = view.findViewById(R.id.tv_time);
        vAnchorPanel = view.findViewById(R.id.anchor_panel);
        tvViewer = view.findViewById(R.id.tv_viewer_count);
        tvDiamond = view.findViewById(R.id.tv_diamond_count);
        tvFans = view.findViewById(R.id.tv_fans_count);

        vViewerPanel = view.findViewById(R.id.viewer_panel);
        vRecommendTitle = view.findViewById(R.id.recommend_live_title);
        tvViewerViewer = view.findViewById(R.id.tv_viewer_count_viewer);
        rvRecommend = view.findViewById(R.id.rv_recommend);

        mAdapter = MultipleTypeRecyclerAdapter.create(getContext()).register(new AdapterItem<LiveBaseInfo>() {
            // Created lazily on the first bind and then shared by every row this item binds.
            SVGAParser parser;

            @Override
            public void convert(@NonNull ViewHolderHelper holder, @NonNull final LiveBaseInfo data, int position) {
                holder.<LiveItemTagDarkContainer>getView(R.id.tag_container).setTagData(data.tags);
                holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(data.cover, 145, 91));
                holder.setText(R.id.tv_title, data.title);
                holder.setText(R.id.tv_nickname, data.anchorName);
                holder.setText(R.id.tv_heat_count, LiveNumberFormatter.formatW(data.viewerCount));
                SVGAImageView svgaImg = holder.getView(R.id.svga_image);
                if (parser == null) {
                    parser = new SVGAParser(holder.getContext());
                }
                // Each bind parses the same asset again and starts the animation on that row's
                // SVGA view when parsing completes; on error the view is left as it was.
                parser.parse("anim/live_volumn_anim.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                        svgaImg.setVideoItem(svgaVideoEntity);
                        svgaImg.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
                // A click does nothing once the callback is gone. Otherwise it tracks an analytics
                // event, asks the callback to switch to the clicked live, and dismisses the
                // dialog.
                holder.itemView.setOnClickListener(v -> {
                    if(null!=mCallback){
                        AnalyticsUtil.trackEvent("ryy351");
                        mCallback.jumpToAnother(data.id);
                        dismiss();
                    }
                });
            }

            @Override
            protected int getLayoutResId(@NonNull LiveBaseInfo data) {
                return R.layout.item_finish_dialog_recommend_live;
            }
        });
        rvRecommend.setAdapter(mAdapter);

        // Horizontal, non-reversed layout, so the recommended lives scroll sideways.
        rvRecommend.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvRecommend.addItemDecoration(new SpaceItemDecoration(
                DisplayUtils.dp2px(10),
                0,
                DisplayUtils.dp2px(10),
                0,
                0,
                DisplayUtils.dp2px(10)
        ));

        // Acts only on the down event of the back key, so one press calls onBackPressed once, and
        // returns true to consume that event.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
            return false;
        });

        // Clicks within 500 ms of an accepted one are dropped, so a double tap does not call
        // onClose twice. bindToLifecycle ends the subscription with the fragment's lifecycle.
        RxView.clicks(view.findViewById(R.id.btn_close))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    onBackPressed();
                });
        // Runs last, so every view and the adapter exist before data arrives.
        initData();
    }

    private void initData() {
        // Shows the loading dialog when the request is subscribed; both the success and the error
        // paths dismiss it.
        RepositoryProvider.providerLiveRepo().getFinishDialogInfo(liveId)
                .doOnSubscribe(disposable -> showLoadingDialog())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    dismissLoadingDialog();
                    tvName.setText(data.anchor.nickname);
                    tvTime.setText(data.info.time);

                    CharacterDrawable drawable =
                            new CharacterDrawable(new GlideBitmapManager(GlideApp.with(LiveFinishDialog.this))
                                    .scale(-2.1474836E9f));
                    MaxScenesCamera camera = (MaxScenesCamera) drawable.getCamera();
                    camera.setContentFocus(256, 146);
                    camera.setAutoScaleOffset(1f, 0.35f);
                    final com.evneren.gugu.data.model.clothing.Character character = data.character;

                    final String json_data = character.getJson_data();
                    // The character is drawn only when its JSON data is non-empty; otherwise the
                    // image view is left untouched.
                    if (!TextUtils.isEmpty(json_data)) {
                        // Character data loads in a separate stream, so a failure there only logs
                        // and shows a toast, and the panels below are filled regardless.
                        CharacterDrawable.loadCharacterData(json_data).compose(bindToLifecycle()).subscribe(characterData -> {
                            drawable.setCharacter(characterData);
                            ivCharacter.setImageDrawable(drawable);
                        }, (e) -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
                    }
                    // Only one of the two panels is visible: the anchor panel when fromAnchor is
                    // set, the viewer panel otherwise.
                    if (fromAnchor) {
                        vViewerPanel.setVisibility(View.GONE);
                        vAnchorPanel.setVisibility(View.VISIBLE);
                        tvViewer.setText(StringUtils.formatUnit(data.info.viewerCount));
                        tvDiamond.setText(StringUtils.formatUnit(data.info.gemsCount));
                        tvFans.setText(StringUtils.formatUnit(data.info.followCount));
                    } else {
                        vViewerPanel.setVisibility(View.VISIBLE);
                        vAnchorPanel.setVisibility(View.GONE);
                        tvViewerViewer.setText(StringUtils.formatUnit(data.info.viewerCount));
                        // The recommendation row and its title are hidden when the list is null or
                        // empty.
                        if (data.recommendList != null && data.recommendList.size() > 0) {
                            rvRecommend.setVisibility(View.VISIBLE);
                            vRecommendTitle.setVisibility(View.VISIBLE);
                            mAdapter.getContents().addAll(data.recommendList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            rvRecommend.setVisibility(View.GONE);
                            vRecommendTitle.setVisibility(View.GONE);
                        }
                    }
                }, e -> {
                    dismissLoadingDialog();
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * 点击返回键
     */
    private void onBackPressed() {
        // Notifies the callback, if it is still set, before dismissing, so the caller gets onClose
        // from both the back key and the close button.
        if (mCallback != null) {
            mCallback.onClose();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so the dialog keeps no reference to the caller
        // past this point.
        mCallback = null;
        super.onDestroyView();
    }

    /**
     * Implemented by whoever shows the dialog. jumpToAnother receives the id of a tapped
     * recommended live, and onClose is called on back or close before dismissal.
     */
    public interface ActionCallback {
        void jumpToAnother(String liveId);

        void onClose();
    }
}
