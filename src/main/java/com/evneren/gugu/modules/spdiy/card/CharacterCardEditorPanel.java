/*
 * Shows a full-screen panel that slides up from the bottom, where the user views their role card,
 * edits it, swaps it or changes its card style. The outer DialogFragment owns the slide animations
 * and closing, and hosts a ContentFragment that builds a grid list of the card, a row of action
 * buttons and the style choices. The panel's mode and optional style id are passed down to the
 * content fragment as arguments. The content fragment loads the role card first, then the styles
 * for that card's sex. Closing is driven by EventBus: a DeleteRoleCardEvent or a CloseSelf event
 * slides the panel down.
 */
package com.evneren.gugu.modules.spdiy.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.card.edit.style.ActiveStyleDialog;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditUserinfoActivity;
import com.evneren.gugu.modules.spdiy.event.CharacterModeChangeEvent;
import com.evneren.gugu.modules.spdiy.event.DeleteRoleCardEvent;
import com.evneren.gugu.modules.spdiy.event.RoleCardChangedEvent;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CharacterCardEditorPanel extends DialogFragment {
    /**
     * Argument keys shared by the panel and ContentFragment, so the panel's mode and style id can
     * be copied into the child's arguments under the same names.
     */
    private static final String ARG_MODE = "arg_mode";
    private static final String ARG_STYLE_ID = "arg_style_id";

    /**
     * MODE_EDITOR shows only the edit button and may auto-apply a launch style; MODE_REPLACE shows
     * both the change and edit buttons and never auto-applies.
     */
    private static final int MODE_EDITOR = 0;
    private static final int MODE_REPLACE = 1;

    public static void showInEditorMode(FragmentManager fragmentManager) {
        CharacterCardEditorPanel panel = new CharacterCardEditorPanel();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MODE, MODE_EDITOR);
        panel.setArguments(bundle);
        panel.show(fragmentManager, panel.getClass().getName());
    }

    /**
     * Same as the plain editor launch, but also passes a style id that the content fragment tries
     * to apply once the styles load. It returns the panel so the caller can attach a dismiss
     * listener.
     */
    public static CharacterCardEditorPanel showInEditorMode(FragmentManager fragmentManager, String styleId) {
        CharacterCardEditorPanel panel = new CharacterCardEditorPanel();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MODE, MODE_EDITOR);
        bundle.putString(ARG_STYLE_ID, styleId);
        panel.setArguments(bundle);
        panel.show(fragmentManager, panel.getClass().getName());
        return panel;
    }

    public static void showInReplaceMode(FragmentManager fragmentManager) {
        CharacterCardEditorPanel panel = new CharacterCardEditorPanel();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_MODE, MODE_REPLACE);
        panel.setArguments(bundle);
        panel.show(fragmentManager, panel.getClass().getName());
    }

    /**
     * With no arguments this yields 0, which is MODE_EDITOR, the same default ContentFragment
     * uses.
     */
    private int getCurrentMode() {
        return getArguments() != null ? getArguments().getInt(ARG_MODE) : 0;
    }

    private String getStyleId() {
        return getArguments() != null ? getArguments().getString(ARG_STYLE_ID) : null;
    }

    private com.evneren.gugu.common.interfaces.OnDismissListener onDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style of 0 (STYLE_NORMAL) with a full-screen theme, so the layout fills the window and
        // can slide in from the bottom edge.
        setStyle(0, R.style.Dialog_FullScreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is intercepted so that closing runs the slide-down animation before dismissing,
        // instead of the dialog vanishing at once. Only a view that does not exist yet falls back
        // to the default back handling.
        Dialog dialog = new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getView() != null) {
                    slideDown(getView());
                } else {
                    super.onBackPressed();
                }
            }
        };
        // Not cancelable, so nothing outside the panel's own close paths dismisses it without the
        // slide-down animation.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_card_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so the event handlers below only run
        // while a view exists to animate.
        EventBus.getDefault().register(this);

        view.findViewById(R.id.close_btn).setOnClickListener(v -> slideDown(view));


        // The view stays hidden until slideUp starts. The 100 ms delay gives it time to be laid
        // out, because slideUp starts at an offset of view.getHeight(), and a height of 0 would
        // make the panel pop in without sliding.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(() -> slideUp(view), 100);

        // On re-creation the child fragment manager restores the existing ContentFragment, so
        // adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_container, ContentFragment.newInstances(getCurrentMode(), getStyleId()))
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRoleCardEvent(DeleteRoleCardEvent event) {
        if (getView() != null) {
            slideDown(getView());
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSelfEvent(CloseSelf closeSelf) {
        if (getView() != null) {
            slideDown(getView());
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipResult(VipPrice me) {
        LoginApi.getUserProfile().observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Moves the panel from its resting place down by its own height over 300 ms, then dismisses
     * it. The state-loss variant allows the dismiss even if the animation ends after the activity
     * has saved its state.
     */
    private void slideDown(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissAllowingStateLoss();
            }
        });
        animator.start();

    }

    /**
     * Reverse of slideDown: starts one view-height below and ends at 0. The view is made visible
     * only when the animation starts, so it is never seen at its final position first.
     */
    private void slideUp(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                // The registered listener is called here, when the slide-up starts, and gets a
                // null argument.
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(null);
                }
            }
        });
        animator.start();
    }

    /**
     * Replaces any earlier listener. Only one is held, and slideUp calls it.
     */
    public void setOnDismissListener(com.evneren.gugu.common.interfaces.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * List body of the panel. Item 0 is the card preview, item 1 the action buttons, and items 2
     * onward the style choices, in a 3-column grid. It reloads the list on every resume and after
     * a successful edit, and applying a style rewrites the cached card info in place.
     */
    public static class ContentFragment extends RefreshListFragment {
        private static final String ARG_CARD_INFO = "arg_card_info";
        /**
         * Mode and style id are stored under the panel's own keys. The card info is added to these
         * same arguments later, once it loads.
         */
        public static ContentFragment newInstances(int mode, String styleId) {
            ContentFragment fragment = new ContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_MODE, mode);
            bundle.putString(ARG_STYLE_ID, styleId);
            fragment.setArguments(bundle);
            return fragment;
        }

        private int getCurrentMode() {
            return getArguments() != null ? getArguments().getInt(ARG_MODE) : MODE_EDITOR;
        }

        private String getStyleId() {
            return getArguments() != null ? getArguments().getString(ARG_STYLE_ID) : null;
        }

        /**
         * Cache of the user's role card. It is filled by getCardInfoData on each load, or read
         * back from the arguments after re-creation. It stays null until the first load succeeds.
         */
        private RoleCardInfo mRoleCardInfo = null;
        @Nullable
        private RoleCardInfo getCardInfo() {
            // The arguments are only read while the cache is empty, so after the first load the
            // in-memory object, which updateRoleStyleInternal changes in place, takes priority
            // over the saved copy.
            if (getArguments() != null && mRoleCardInfo == null) {
                mRoleCardInfo = getArguments().getParcelable(ARG_CARD_INFO);
            }
            return mRoleCardInfo;
        }

        private int getRoleCardSex() {
            RoleCardInfo info = getCardInfo();
            // Falls back to sex 2 when no card is loaded yet, so the style query always has a
            // value.
            return info != null ? info.sex : 2;
        }

        @Override
        protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
            // Pull-to-refresh is turned off. Reloads come only from onResume and from the edit
            // result.
            refreshLayout.setEnabled(false);
        }

        /**
         * Left empty, overriding the base class's post-create step with nothing.
         */
        @Override
        protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        }

        @Override
        public void setupRecyclerView(RecyclerView recyclerView) {
            recyclerView.setBackgroundColor(ResourcesUtils.getColor(R.color.transparent));
            // Three spans, matching the three style columns that the decoration below pads.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view,
                                           RecyclerView parent, RecyclerView.State state) {
                    // The adapter position can be -1 (NO_POSITION) while a view is being removed,
                    // so the fallback keeps the default offsets in that case and for an empty
                    // list.
                    int position = parent.getChildAdapterPosition(view);
                    List<Object> data = mAdapter.getData();
                    if (data == null || data.isEmpty() || position < 0) {
                        super.getItemOffsets(outRect, view, parent, state);
                        return;
                    }
                    Object obj = data.get(position);
                    if (obj instanceof CardStyleInfo) {
                        // Styles start at position 2, after the card and action items, so position
                        // - 2 gives the column. For example, position 2 gets 12/2 dp, position 3
                        // gets 7/7 dp and position 4 gets 2/12 dp. Each column has 14 dp of
                        // horizontal padding in total, so the columns keep equal widths.
                        int mod = (position - 2) % 3;
                        switch (mod) {
                            case 0:
                                outRect.set(DisplayUtils.dp2px(12), 0, DisplayUtils.dp2px(2), 0);
                                break;
                            case 1:
                                outRect.set(DisplayUtils.dp2px(7), 0, DisplayUtils.dp2px(7), 0);
                                break;
                            case 2:
                                outRect.set(DisplayUtils.dp2px(2), 0, DisplayUtils.dp2px(12), 0);
                                break;
                        }
                    } else if (obj instanceof CardData || obj instanceof ActionData) {
                        // The card and action rows get an even 12 dp margin on both sides.
                        outRect.set(DisplayUtils.dp2px(12), 0, DisplayUtils.dp2px(12), 0);
                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
            });
        }

        @Override
        public List<AbsRecyclerRegister> setupDataRegister() {
            // One register per item class: CardData, ActionData and CardStyleInfo each map to
            // their own layout.
            return toList(new CardViewItem(), new ActionItem(), new StyleItem());
        }

        @Override
        protected Observable<List<Object>> createRequest(@Nullable Object param, final int action) {
            // Only action 1 builds the list. Any other action gets an empty list.
            if (action == 1) {
                // The order matters. getCardInfoData stores the card in mRoleCardInfo in doOnNext
                // before flatMap calls cardStyleList, so getRoleCardSex picks the styles for the
                // card just loaded. A failed card request fails the whole load, while a failed
                // style request only leaves the grid empty.
                return getCardInfoData()
                        .flatMap(info -> cardStyleList().map(styles -> Pair.create(info, styles)))
                        .map(infoData -> {
                            // This builds the fixed layout that the item decoration and
                            // updateRoleStyleInternal rely on: CardData at index 0, ActionData at
                            // index 1, then the styles.
                            List<Object> list = new ArrayList<>();
                            list.add(new CardData(infoData.first));
                            list.add(new ActionData(getCurrentMode()));
                            list.addAll(infoData.second);
                            // The launch style is applied only in editor mode, and only while the
                            // style id is still in the arguments. updateRoleStyleInternal removes
                            // it, so this runs at most once per successful apply, not on every
                            // resume. The loop stops only after an apply. A matching style that
                            // the user can't use, such as an event style that isn't unlocked or a
                            // VIP style for a non-VIP user, is skipped without a prompt. The
                            // eligibility rules match the tap handling in StyleItem.
                            if (getCurrentMode() == MODE_EDITOR && !TextUtils.isEmpty(getStyleId())) {
                                String styleId = getStyleId();
                                for (CardStyleInfo style : infoData.second) {
                                    if (style.styleId != null && TextUtils.equals(style.styleId, styleId)) {
                                        if (style.isActive == 1) {
                                            if (style.activeStatus == 2) {
                                                updateRoleStyleInternal(style);
                                                break;
                                            }
                                        } else if (style.isVipInt == 1) {
                                            UserProfile userProfile = Settings.getUserProfile();
                                            if (userProfile != null && userProfile.isVip == 1) {
                                                updateRoleStyleInternal(style);
                                                break;
                                            }
                                        } else {
                                            updateRoleStyleInternal(style);
                                            break;
                                        }
                                    }
                                }
                            }
                            return list;
                        });
            }
            return Observable.just(Collections.emptyList());
        }

        private Observable<List<CardStyleInfo>> cardStyleList() {
            // Errors become an empty style list, so the card and action rows still show.
            return RepositoryProvider.providerCharacterRoleRepo().getCardStyleBySex(getRoleCardSex())
                    .onErrorReturnItem(Collections.<CardStyleInfo>emptyList());
        }

        private Observable<RoleCardInfo> getCardInfoData() {
            return RepositoryProvider.providerCharacterRoleRepo().getMyRoleInfo()
                    .doOnNext(roleCardInfo -> {
                        mRoleCardInfo = roleCardInfo;
                        if (getArguments() != null) {
                            getArguments().putParcelable(ARG_CARD_INFO, mRoleCardInfo);
                        }
                    });
        }

        @Override
        protected boolean isDataItemTheSame(Object data1, Object data2) {
            if (data1 instanceof CardData && data2 instanceof CardData) {
                return true;
            }
            if (data1 instanceof ActionData && data2 instanceof ActionData) {
                return true;
            }
            if (data1 instanceof CardStyleInfo && data2 instanceof CardStyleInfo) {
                CardStyleInfo left = (CardStyleInfo) data1;
                CardStyleInfo right = (CardStyleInfo) data2;
                return TextUtils.equals(left.styleId, right.styleId);
            }
            return false;
        }

        @Override
        protected boolean isDataItemContentsTheSame(Object data1, Object data2) {
            // Only text fields are compared, including styleId. The style object isn't compared,
            // so a style change is seen through styleId.
            if (data1 instanceof CardData && data2 instanceof CardData) {
                RoleCardInfo left = ((CardData) data1).cardInfo;
                RoleCardInfo right = ((CardData) data2).cardInfo;
                return  TextUtils.equals(left.styleId, right.styleId) &&
                        TextUtils.equals(left.characterId, right.characterId) &&
                        TextUtils.equals(left.imageUrl, right.imageUrl) &&
                        TextUtils.equals(left.name, right.name) &&
                        TextUtils.equals(left.birthday, right.birthday) &&
                        TextUtils.equals(left.tags, right.tags) &&
                        TextUtils.equals(left.desc, right.desc);
            }
            if (data1 instanceof ActionData && data2 instanceof ActionData) {
                return ((ActionData) data1).mode == ((ActionData) data2).mode;
            }
            // These are the fields that StyleItem's binding depends on: thumbnail, title, VIP and
            // event badges, and the state label.
            if (data1 instanceof CardStyleInfo && data2 instanceof CardStyleInfo) {
                CardStyleInfo left = (CardStyleInfo) data1;
                CardStyleInfo right = (CardStyleInfo) data2;
                return  TextUtils.equals(left.thumbImage, right.thumbImage) &&
                        TextUtils.equals(left.title, right.title) &&
                        left.isVipInt == right.isVipInt &&
                        left.isActive == right.isActive &&
                        left.activeStatus == right.activeStatus &&
                        left.isDefaultInt == right.isDefaultInt;
            }
            return false;
        }

        /**
         * Wraps the role card as its own list item so the card view register can tell it apart
         * from the styles.
         */
        private static class CardData implements ExpandItem {
            final RoleCardInfo cardInfo;

            CardData(RoleCardInfo cardInfo) {
                this.cardInfo = cardInfo;
            }
        }

        /**
         * Carries the mode into the action row, because the buttons shown depend on it and the
         * holder can't see the fragment's arguments.
         */
        private static class ActionData implements ExpandItem {
            final int mode;

            ActionData(int mode) {
                this.mode = mode;
            }
        }

        private class ActionItem extends AbsSingleRecyclerRegister<ActionData> {
            ActionItem() {
                super(R.layout.recycle_item_edit_card_action);
            }
            @Override
            public Class<? extends ActionData> getDataClass() {
                return ActionData.class;
            }

            @Override
            public BaseRecyclerHolder<ActionData> onCreateHolder(View itemView, int viewType) {
                return new ViewHolder(itemView, viewType);
            }

            class ViewHolder extends BaseRecyclerHolder<ActionData> {
                TextView changeBtn;
                TextView editBtn;

                ViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);

                    changeBtn = (TextView) itemView.findViewById(R.id.change_btn);
                    editBtn = (TextView) itemView.findViewById(R.id.edit_btn);
                }

                @Override
                public void setData(ActionData data) {
                    super.setData(data);
                    // Both buttons are hidden first because holders are reused. A mode other than
                    // the two known ones leaves them both hidden.
                    changeBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                    if (data.mode == MODE_EDITOR) {
                        changeBtn.setVisibility(View.GONE);
                        editBtn.setVisibility(View.VISIBLE);

                        editBtn.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
                        ViewGroup.LayoutParams params = editBtn.getLayoutParams();
                        // Widths are compared before being set, so a holder already at the target
                        // width isn't sent through setLayoutParams again. For example, in editor
                        // mode the single edit button is 175 dp wide. In replace mode each button
                        // is 120 dp wide, and the edit button gets a different background.
                        if (params.width != DisplayUtils.dp2px(175)) {
                            params.width = DisplayUtils.dp2px(175);
                            editBtn.setLayoutParams(params);
                        }
                    } else if (data.mode == MODE_REPLACE) {
                        changeBtn.setVisibility(View.VISIBLE);
                        changeBtn.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
                        ViewGroup.LayoutParams params = changeBtn.getLayoutParams();
                        if (params.width != DisplayUtils.dp2px(120)) {
                            params.width = DisplayUtils.dp2px(120);
                            changeBtn.setLayoutParams(params);
                        }

                        editBtn.setVisibility(View.VISIBLE);
                        editBtn.setBackgroundResource(R.drawable.shape_circle_rect_24a0fc);
                        ViewGroup.LayoutParams params1 = editBtn.getLayoutParams();
                        if (params1.width != DisplayUtils.dp2px(120)) {
                            params1.width = DisplayUtils.dp2px(120);
                            editBtn.setLayoutParams(params1);
                        }
                    }
                    // CloseSelf makes the panel slide down, and then the card picker opens from
                    // this fragment with the current character id.
                    changeBtn.setOnClickListener(v -> {
                        AnalyticsUtil.trackEvent("w209");
                        EventBus.getDefault().post(new CloseSelf());
                        changeRoleCard();
                    });
                    editBtn.setOnClickListener(v -> {
                        AnalyticsUtil.trackEvent("w210");
                        editRoleCard();
                    });

                }
            }

        }

        /**
         * Binds the card preview row, with buttons to cancel the role card or save the rendered
         * card to the gallery.
         */
        private class CardViewItem extends AbsSingleRecyclerRegister<CardData> {

            private CardViewItem() {
                super(R.layout.recycle_item_edit_card_header);
            }

            @Override
            public Class<? extends CardData> getDataClass() {
                return CardData.class;
            }

            @Override
            public BaseRecyclerHolder<CardData> onCreateHolder(View itemView, int viewType) {
                return new ViewHolder(itemView, viewType);
            }

            class ViewHolder extends BaseRecyclerHolder<CardData> {
                View cancelBtn;
                View saveBtn;
                CharacterCardView cardView;

                ViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);

                    cancelBtn = itemView.findViewById(R.id.btn_cancel);
                    cardView = (CharacterCardView) itemView.findViewById(R.id.card_view);
                    saveBtn = itemView.findViewById(R.id.save_btn);
                }

                @Override
                public void setData(final CardData data) {
                    super.setData(data);
                    // This shows the fragment's current card from getCardInfo() rather than
                    // data.cardInfo. After a style change both refer to the cached mRoleCardInfo.
                    cardView.setData(getCardInfo());

                    cancelBtn.setOnClickListener(v -> {
                        AnalyticsUtil.trackEvent("w211");
                        showCancelDialog(v.getContext(), data);
                    });
                    saveBtn.setOnClickListener(v -> cardView.saveCardViewToGallery());
                }

                /**
                 * Shows the card again inside a confirmation dialog. The positive button posts
                 * CharacterModeChangeEvent and opens the card picker. The negative button deletes
                 * the role card.
                 */
                private void showCancelDialog(Context context, CardData data) {
                    View contentView = LayoutInflater.from(context)
                            .inflate(R.layout.cancel_role_dialog, null);
                    CharacterCardView cardView = (CharacterCardView) contentView.findViewById(R.id.card_view);
                    cardView.setData(getCardInfo());
                    new CommentDialogNg.Builder(context)
                            .setContentView(contentView)
                            .setPositiveButton("换个人设", (dialog, which) -> {
                                AnalyticsUtil.trackEvent("w213");
                                dialog.dismiss();

                                EventBus.getDefault().post(new CharacterModeChangeEvent());
                                // 换卡
                                changeRoleCard();
                            })
                            .setNegativeButton("确定", (dialog, which) -> {
                                AnalyticsUtil.trackEvent("w212");
                                dialog.dismiss();

                                deleteRoleSettingInternal(data);
                            })
                            .show();
                }

            }

        }

        /**
         * Binds one style choice. Event styles show a badge, a highlighted title and an unlock
         * state. VIP styles show a VIP badge. Plain styles hide the badge but keep its space.
         */
        private class StyleItem extends AbsSingleRecyclerRegister<CardStyleInfo> {

            private StyleItem() {
                super(R.layout.recycle_item_edit_card_item);
            }

            @Override
            public Class<? extends CardStyleInfo> getDataClass() {
                return CardStyleInfo.class;
            }

            @Override
            public BaseRecyclerHolder<CardStyleInfo> onCreateHolder(View itemView, int viewType) {
                return new ViewHolder(itemView, viewType);
            }

            private class ViewHolder extends BaseRecyclerHolder<CardStyleInfo> {
                SimpleDraweeView thumb;
                ImageView vipIndicator;
                TextView title;
                TextView tvState;

                ViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);

                    thumb = (SimpleDraweeView) itemView.findViewById(R.id.image);
                    vipIndicator = (ImageView) itemView.findViewById(R.id.vip_indicator);
                    tvState = (TextView) itemView.findViewById(R.id.tv_state);
                    title = (TextView) itemView.findViewById(R.id.title);
                }

                @Override
                public void setData(CardStyleInfo data) {
                    super.setData(data);
                    thumb.setImageURI(QiniuUtil.fixQiniuServerUrl(data.thumbImage, 112, 85));
                    // The title color is reset on every bind because holders are reused, and only
                    // event styles change it.
                    title.setTextColor(ResourcesUtils.getColor(R.color.color_222222));

                    tvState.setVisibility(View.GONE);
                    if (data.isActive == 1) {
                        vipIndicator.setImageResource(R.drawable.bq_xianliang);
                        vipIndicator.setVisibility(View.VISIBLE);
                        title.setTextColor(ResourcesUtils.getColor(R.color.color_7653fb));
                        // The state label is shown for every event style except status 2, the
                        // status that lets a style be applied directly. Status 1 and 3 share one
                        // text and status 0 gets another. Any other status shows the label without
                        // setting its text here.
                        tvState.setVisibility(data.activeStatus != 2 ? View.VISIBLE : View.GONE);
                        if (data.activeStatus == 3 || data.activeStatus == 1) {
                            tvState.setText(R.string.card_style_no_get);
                        } else if (data.activeStatus == 0) {
                            tvState.setText(R.string.card_style_ho_start);
                        }
                    } else if (data.isVipInt == 1) {
                        vipIndicator.setImageResource(R.drawable.pic_huiyuanzhuanshu);
                        vipIndicator.setVisibility(View.VISIBLE);
                    } else {
                        vipIndicator.setVisibility(View.INVISIBLE);
                    }

                    title.setText(data.title);
                    // Tapping follows the same rules as the auto-apply in createRequest. An event
                    // style is applied only at status 2, and otherwise opens its event dialog. A
                    // VIP style is applied only for a VIP user, and otherwise opens a preview. Any
                    // other style is applied directly.
                    itemView.setOnClickListener(v -> {
                        if (data.isActive == 1) {
                            AnalyticsUtil.trackEvent("w335");
                            if (data.activeStatus == 2) {
                                updateRoleStyleInternal(data);
                            } else {
                                showActiveStyleDialog(v.getContext(), data);
                            }
                        } else if (data.isVipInt == 1) {
                            UserProfile userProfile = Settings.getUserProfile();
                            if (userProfile != null && userProfile.isVip == 1) {
                                updateRoleStyleInternal(data);
                            } else {
                                showVipPreviewDialog(v.getContext(), data);
                            }
                        } else {
                            updateRoleStyleInternal(data);
                        }
                    });
                }

                /**
                 * Does nothing until the card has loaded. The preview uses the value returned by
                 * clone() with the tapped style set on it. The positive button opens the VIP
                 * purchase dialog.
                 */
                private void showVipPreviewDialog(Context context, CardStyleInfo style) {
                    if (getCardInfo() != null) {
                        View contentView = LayoutInflater.from(context).inflate(R.layout.vio_role_preview_dialog, null);
                        CharacterCardView cardView = (CharacterCardView) contentView.findViewById(R.id.card_view);
                        RoleCardInfo info = getCardInfo().clone();
                        info.style = style;
                        cardView.setData(info);
                        new CommentDialogNg.Builder(context)
                                .setContentView(contentView)
                                .setPositiveButton("开通会员", (dialog, which) -> {
                                    dialog.dismiss();
                                    showBuyVipDialog();
                                })
                                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                                .show();
                    }
                }

                /**
                 * Shows the event dialog for the card with the tapped style. When the dialog
                 * reports status 3, type 1 opens its jump URL in the in-app web page if the URL
                 * isn't empty, and type 2 opens the VIP purchase dialog. Other results do nothing
                 * here.
                 */
                private void showActiveStyleDialog(Context context, CardStyleInfo style) {
                    if (getCardInfo() != null) {
                        RoleCardInfo clone = getCardInfo().clone();
                        clone.style = style;
                        new ActiveStyleDialog(context).show(clone, info -> {
                            if (info.activeStatus == 3) {
                                if (info.activeInfo.activeType == 1 && !TextUtils.isEmpty(info.activeInfo.jumpUrl)) {
                                    GuguWebActivity.open(getContextProxy(), info.activeInfo.jumpUrl);
                                } else if (info.activeInfo.activeType == 2) {
                                    showBuyVipDialog();
                                }
                            }
                        });
                    }
                }
            }

        }

        /**
         * On a true result, posts DeleteRoleCardEvent with the deleted character id, which makes
         * the panel slide down. A false result does nothing, and an error shows its description as
         * a toast.
         */
        private void deleteRoleSettingInternal(CardData data) {
            RepositoryProvider.providerCharacterRoleRepo().deleteMyRoleInfo()
                    .compose(bindLoadingAndLife(null, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            EventBus.getDefault().post(new DeleteRoleCardEvent(data.cardInfo.characterId));
                            ToastUtils.show("删除人设卡成功");
                        }
                    }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
        }

        /**
         * Needs the card info for its character id, so this does nothing before the first load.
         * The gallery is opened from this fragment with a fixed source tag.
         */
        private void changeRoleCard() {
            if (getCardInfo() == null) {
                return;
            }

            SpCharacterGalleryActivity.openForChooseRoleCard(this, "FROM_ROLE_CARD_PANEL", getCardInfo().characterId);
        }

        private void editRoleCard() {
            if (getCardInfo() == null) {
                return;
            }

            // The editor result comes back through onActivityResult, and a successful edit reloads
            // the list.
            EditUserinfoActivity.open(new ContextProxy(this), getCardInfo(), false);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            EditUserinfoActivity.handleOnResult(requestCode, resultCode, data, ok -> loadFirstPageData(false));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so the list also refreshes after the gallery or another
            // screen returns.
            loadFirstPageData(false);
        }

        /**
         * Removing the style argument first means that a style applied by tap also stops any later
         * auto-apply. A request is sent only when the card has loaded and the style differs from
         * the current one, so tapping the current style only clears the argument. All of the
         * card's existing fields are sent along with the new styleId.
         */
        private void updateRoleStyleInternal(CardStyleInfo style) {
            // A style applied here, whether the launch style or a tapped one, ends the launch
            // style's auto-apply, so later reloads don't override it.
            getArguments().remove(ARG_STYLE_ID);
            if (mRoleCardInfo != null && !TextUtils.equals(mRoleCardInfo.styleId, style.styleId)) {
                final String styleId = style.styleId;
                RepositoryProvider.providerCharacterRoleRepo()
                        .updateRoleInfo(styleId, mRoleCardInfo.characterId, mRoleCardInfo.imageUrl, mRoleCardInfo.name, mRoleCardInfo.birthday, mRoleCardInfo.tags, mRoleCardInfo.desc)
                        .doOnNext(booleanResp -> {
                            // The cached card takes the new style only when the server returns
                            // true. Because mRoleCardInfo is the same object CardViewItem binds,
                            // the preview picks it up.
                            if (booleanResp) {
                                mRoleCardInfo.styleId = styleId;
                                mRoleCardInfo.style = style;
                            }
                        })
                        .compose(bindLoadingAndLife(null, false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            ToastUtils.show("更换风格成功");
                            EventBus.getDefault().post(new RoleCardChangedEvent(style));
                            // Index 0 holds CardData by construction. It is replaced with a new
                            // wrapper of the same card and only that row is rebound, so the
                            // preview redraws without reloading the whole list.
                            List<Object> data = mAdapter.getData();
                            if (!data.isEmpty()) {
                                if (data.get(0) instanceof CardData) {
                                    CardData cardData = new CardData(mRoleCardInfo);
                                    mAdapter.getData().set(0, cardData);
                                    mAdapter.notifyItemChanged(0);
                                }
                            }
                        });
            }
        }

        private void showBuyVipDialog() {
            BuyVipDialogFragment.show(getChildFragmentManager());
        }
    }

    /**
     * Empty event that asks the panel to close itself with the slide-down animation.
     */
    public static class CloseSelf {}
}
