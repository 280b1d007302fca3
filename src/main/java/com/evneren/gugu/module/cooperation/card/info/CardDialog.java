/*
 * Shows a user's card in a dialog: avatar, name, level, tag rows, up to three artwork thumbnails,
 * and a red and a gray action button. The state given to setButtonState decides which buttons
 * show, what the red button says, and whether avatar and artwork taps open other screens. setData
 * then fills the views; in the view-other state it also sets the follow and chat labels, so
 * setButtonState must run first. Both buttons dispatch on their current label text. A red-button
 * click dismisses the dialog without notifying the outside dismiss listener.
 */
package com.evneren.gugu.module.cooperation.card.info;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UserCardInfo;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

public class CardDialog extends BaseDialog implements DialogInterface.OnDismissListener{
    /**
     * View states for setButtonState. Publish and apply show only the red button, with a fixed
     * label, and the success image. Myself hides the whole action area. Other shows both buttons.
     */
    static final int STATE_PUBLISH_COOPERATION = 1;

    static final int STATE_VIEW_MYSELF = 2;
    static final int STATE_VIEW_OTHER = 3;

    static final int STATE_APPLY_COOPERATION = 4;

    /**
     * Content block whose top margin setShowSuccessImage switches between 0 and 31dp.
     */
    private View mainContentView;

    private UserAvatar userAvatarView;
    private TextView userNameView;
    private UserLevelView userLevelView;
    private CardTagView userTagView;
    private RecyclerView userArtListView;
    private ImageView userArtEmptyView;

    private View buttonActionArea;
    private ImageView createCardSuccessView;
    private TextView buttonRed;
    private TextView buttonWhite;

    private BaseRecyclerAdapter mArtAdapter;

    private OnDismissListener outsideDismissListener;
    /**
     * Cleared just before a red-button click dismisses the dialog, so onDismiss skips
     * outsideDismissListener for that close; nothing sets it back to true.
     */
    private boolean dismissOutside = true;

    private OnActionListener onActionListener;

    private UserFollowUserApi userFollowUserApi;

    /**
     * Read at click time by the avatar and artwork handlers, so a later setButtonState changes how
     * taps already wired behave.
     */
    private int mButtonState = STATE_PUBLISH_COOPERATION;

    /**
     * userId is captured by the button handlers for the follow call and the chat and greeting
     * screens, while avatar and artwork taps use the ids inside the info passed to setData.
     */
    CardDialog(Context context, final String userId) {
        super(context);
        setContentView(R.layout.dialog_card_info);
        // The dialog listens to its own dismissals so onDismiss can decide whether to forward them
        // to the outside listener.
        setOnDismissListener(this);

        userFollowUserApi = new UserFollowUserApi(context);
        createCardSuccessView = findViewById(R.id.card_success);
        mainContentView = findViewById(R.id.content);

        userAvatarView = findViewById(R.id.user_avatar);

        userNameView = findViewById(R.id.user_name);
        userLevelView = findViewById(R.id.user_level);
        userTagView = findViewById(R.id.tag_list);

        userArtListView = findViewById(R.id.recycler_view);
        userArtListView.setHasFixedSize(true);
        // Three-column grid with 5dp spacing; setData never adds more than three items, so the
        // works fill at most one row.
        userArtListView.setLayoutManager(new GridLayoutManager(context, 3));
        userArtListView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(5)));

        mArtAdapter = new BaseRecyclerAdapter();
        mArtAdapter.addRegister(new ArtItemRegister());
        userArtListView.setAdapter(mArtAdapter);

        userArtEmptyView = findViewById(R.id.art_empty);

        buttonActionArea = findViewById(R.id.action_area);

        buttonWhite = findViewById(R.id.button_gray);

        buttonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gray button acts on its own label, which setFollowState keeps in step with
                // the follow state; an empty or unknown label does nothing.
                String titleText = buttonWhite.getText().toString();
                if (TextUtils.isEmpty(titleText)) {
                    return;
                }
                if (TextUtils.equals(titleText, "已关注")) {
                    // A currently followed user gets "1" and an unfollowed one "0"; the label
                    // flips right after the call is issued, not after any result comes back.
                    userFollowUserApi.followOne(userId, "1", null);
                    setFollowState(false);
                } else if (TextUtils.equals(titleText, "关注")) {
                    userFollowUserApi.followOne(userId, "0", null);
                    setFollowState(true);
                }
            }
        });

        buttonRed = findViewById(R.id.button_red);

        buttonRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red button dispatches on the label set by setButtonState or setData. Each
                // known label is passed to onActionListener; chat and greeting first open their
                // screen for userId.
                String titleText = buttonRed.getText().toString();
                if (TextUtils.isEmpty(titleText)) {
                    return;
                }
                if (TextUtils.equals(titleText, "找人合作")) {
                    if (onActionListener != null) {
                        onActionListener.onActionClick("找人合作");
                    }
                } else if (TextUtils.equals(titleText, "立即合作")) {
                    if (onActionListener != null) {
                        onActionListener.onActionClick("立即合作");
                    }
                } else if (TextUtils.equals(titleText, "聊天")) {
                    ChatActivity.openSingleChat(v.getContext(), userId);
                    if (onActionListener != null) {
                        onActionListener.onActionClick("聊天");
                    }
                } else if (TextUtils.equals(titleText, "打招呼")) {
                    NewApplyAsFriendActivity.openNormal(new ContextProxy(v.getContext()), userId, false);
                    if (onActionListener != null) {
                        onActionListener.onActionClick("打招呼");
                    }
                }
                // Any non-empty label, even one that matched no branch, reaches this point and
                // closes the dialog without notifying the outside listener.
                dismissOutside = false;
                dismiss();
            }
        });
    }

    /**
     * true shows 已关注 in gray with a gray border; false shows 关注 in #fc6970. The gray button's
     * handler compares against these exact strings.
     */
    private void setFollowState(boolean follow) {
        if (follow) {
            buttonWhite.setText("已关注");
            buttonWhite.setTextColor(Color.parseColor("#999999"));
            buttonWhite.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_999999);
        } else {
            buttonWhite.setText("关注");
            buttonWhite.setTextColor(Color.parseColor("#fc6970"));
            buttonWhite.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_fc6970);
        }
    }

    /**
     * Reads mButtonState, so call setButtonState first. Each call replaces the art list, but
     * CardTagView.setData appends views rather than replacing them.
     */
    public void setData(@NonNull final UserCardInfo info) {
        userAvatarView.setUserAvatar(info.isVip(), TPUtil.parseImg(info.avatar, 30, 30));
        userAvatarView.setIdentity(info.identityLevel);
        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish and apply states leave the avatar inert; every other state opens the
                // user's page for info.userId.
                if (mButtonState == STATE_PUBLISH_COOPERATION
                        || mButtonState == STATE_APPLY_COOPERATION){
                    return;
                }
                AnotherNewActivity.open(v.getContext(), info.userId);
            }
        });
        userNameView.setText(info.nickname);
        userLevelView.setLevel(info.userLevel);
        // Only the view-other state takes button labels from info: follow state for the gray
        // button, and 聊天 for friends or 打招呼 otherwise on the red one.
        if (mButtonState == STATE_VIEW_OTHER) {
            //设置关注状态
            setFollowState(info.hasFollow());
            if (info.isFriend()) {
                buttonRed.setText("聊天");
            } else {
                buttonRed.setText("打招呼");
            }
        }

        // A null or isNull card skips both the tags and the art views, leaving them as the layout
        // defines them.
        if (info.cardInfo != null && !info.cardInfo.isNull()) {
            userTagView.setData(info.cardInfo);

            if (info.cardInfo.artInfos != null && !info.cardInfo.artInfos.isEmpty()) {
                userArtEmptyView.setVisibility(View.GONE);
                userArtListView.setVisibility(View.VISIBLE);

                mArtAdapter.clearData();
                // Caps the grid at three works: with five artInfos, only indexes 0 to 2 are added,
                // as a subList view of the original list.
                mArtAdapter.addDataList(info.cardInfo.artInfos.size() > 3
                        ? info.cardInfo.artInfos.subList(0, 3) : info.cardInfo.artInfos);
                mArtAdapter.notifyDataSetChanged();
            } else {
                // A null or empty art list swaps the grid for the empty placeholder image.
                userArtEmptyView.setVisibility(View.VISIBLE);
                userArtListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing the success image drops the content's top margin to 0, and hiding it restores 31dp.
     * The cast requires the content view's parent to be a RelativeLayout, otherwise it throws
     * ClassCastException.
     */
    private void setShowSuccessImage(boolean show) {
        if (show) {
            createCardSuccessView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainContentView.getLayoutParams();
            layoutParams.topMargin = 0;
            mainContentView.setLayoutParams(layoutParams);
        } else {
            createCardSuccessView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainContentView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dpToPx(31);
            mainContentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * An unmatched value, such as the builder's default -1, changes no button but still hides the
     * success image through the last line.
     */
    void setButtonState(int state) {
        this.mButtonState = state;
        if (mButtonState == STATE_APPLY_COOPERATION) {
            buttonActionArea.setVisibility(View.VISIBLE);
            buttonRed.setVisibility(View.VISIBLE);
            buttonRed.setText("立即合作");
            buttonWhite.setVisibility(View.GONE);
        } else if (mButtonState == STATE_PUBLISH_COOPERATION) {
            buttonActionArea.setVisibility(View.VISIBLE);
            buttonRed.setVisibility(View.VISIBLE);
            buttonRed.setText("找人合作");
            buttonWhite.setVisibility(View.GONE);
        }else if (mButtonState == STATE_VIEW_MYSELF) {
            buttonActionArea.setVisibility(View.GONE);
        } else if (mButtonState == STATE_VIEW_OTHER) {
            buttonActionArea.setVisibility(View.VISIBLE);
            buttonRed.setVisibility(View.VISIBLE);
            buttonWhite.setVisibility(View.VISIBLE);
        }

        setShowSuccessImage(mButtonState == STATE_PUBLISH_COOPERATION || mButtonState == STATE_APPLY_COOPERATION);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards every dismissal except one triggered by a red-button click.
        if (dismissOutside && this.outsideDismissListener != null) {
            this.outsideDismissListener.onDismiss(dialog);
        }
    }

    void setOnOutsideDismissListener(OnDismissListener outsideDismissListener) {
        this.outsideDismissListener = outsideDismissListener;
    }

    void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Binds ArtInfo items to grid cells. As an inner class, its holders read the dialog's current
     * mButtonState when clicked.
     */
    private class ArtItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {

        ArtItemRegister() {
            super(R.layout.recycler_item_card_dialog_art);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtInfo> {
            SimpleDraweeView image;
            ImageView mask;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                mask = (ImageView) itemView.findViewById(R.id.mask);
            }

            @Override
            public void setData(final ArtInfo data) {
                super.setData(data);
                if (data != null) {
                    // Cover URL is built by TPUtil.parseImg with 90 and 57.
                    image.setImageURI(TPUtil.parseImg(data.cover, 90, 57));

                    // Types 3 and 13 get their badge images; any other type gets a plain gray
                    // mask.
                    if (data.type == 3) {
                        mask.setImageResource(R.drawable.biaoqian_manhua);
                    } else if (data.type == 13) {
                        mask.setImageResource(R.drawable.manqian_duihuaju);
                    } else {
                        mask.setImageDrawable(new ColorDrawable(Color.GRAY));
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same gate as the avatar: taps do nothing while the dialog is in the
                            // publish or apply state.
                            if (mButtonState == STATE_PUBLISH_COOPERATION
                                    || mButtonState == STATE_APPLY_COOPERATION){
                                return;
                            }
                            // Type 3 opens ComicSerialsActivity and 13 opens DramaSerialsActivity,
                            // both by data.id; other types only show a toast.
                            if (data.type == 3) {
                                ComicSerialsActivity.read(CardDialog.this.getContext(), data.id);
                            } else if (data.type == 13) {
                                DramaSerialsActivity.openDetail(new ContextProxy(CardDialog.this.getContext()), data.id);
                            } else {
                                ToastUtil.makeToast("未知作品类型，升级新版本查看");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the red button's label text on click; it is called before the dialog dismisses.
     */
    public interface OnActionListener {
        void onActionClick(String title);
    }
}
