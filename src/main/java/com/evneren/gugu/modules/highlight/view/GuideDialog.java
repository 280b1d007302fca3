/*
 * setView builds the dialog, copies the id, user, context and optional callback into its fields,
 * and calls show. onViewCreated then fills the shared layout for that id and wires the close
 * button, the go button and a key listener. Back presses and taps outside the dialog are both
 * ignored, so it closes through its own buttons or a call to dismiss.
 */
package com.evneren.gugu.modules.highlight.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

/**
 * The content depends on mId: 0 is the drawing-learned tip, 1 is first fan, 2 is first like. Any
 * other id keeps the default layout and a go button that does nothing. State lives in plain
 * fields, not arguments, so it exists only on the instance built by setView; a rebuilt one closes.
 */
public class GuideDialog extends BaseDialogFragment {

    private int mId;
    /**
     * Must be non-null for ids 1 and 2, because the nickname, level and user id are read from it
     * without any null check.
     */
    private ComicProjectUserVal mUserVal;
    /**
     * Used for starting comic creation, and its absence in onCreate is what marks an instance that
     * setView did not build.
     */
    private Context mContext;
    private IDialogCallback mIDialogCallback;

    public GuideDialog() {

    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setUserVal(ComicProjectUserVal userVal) {
        this.mUserVal = userVal;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setIDialogCallback(IDialogCallback callback) {
        this.mIDialogCallback = callback;
    }

    /**
     * Same as the five-argument form with no callback, so the close button and the id 0 go button
     * only dismiss.
     */
    public static GuideDialog setView(final Context context, FragmentManager fragmentManager, int id, ComicProjectUserVal userVal) {
        return setView(context, fragmentManager, id, userVal, null);
    }

    public static GuideDialog setView(final Context context, FragmentManager fragmentManager, int id, ComicProjectUserVal userVal, IDialogCallback callback) {
        GuideDialog dialog = new GuideDialog();
        dialog.setId(id);
        dialog.setUserVal(userVal);
        dialog.setContext(context);
        dialog.setIDialogCallback(callback);
        // show commits a fragment transaction with an empty tag. The dialog is returned before its
        // views exist.
        dialog.show(fragmentManager, "");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after a rotation or a restored process, the dialog has none of the fields
        // setView gives it. The removal runs before any view is made.
        if (mContext == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, and here the
        // content view has not been attached yet.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog don't close it.
        getDialog().setCanceledOnTouchOutside(false);

        if (getDialog().getWindow() != null) {
            // Replaces the window's default background with the color_transparent_100 resource.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color_transparent_100)));
        }
        // Inflated without a parent, so the layout_* attributes on the root of the layout are not
        // applied.
        return inflater.inflate(R.layout.guide_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback runs before dismiss, so closing the dialog counts as a confirm, just like
        // the id 0 go button.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            if (mIDialogCallback != null) {
                mIDialogCallback.onClickConfirm();
                dismiss();
            } else {
                dismiss();
            }
        });

        //non visible
        UserAvatar avatar = view.findViewById(R.id.user_avatar);
        // The avatar and user area start hidden; only ids 1 and 2 make them visible again.
        avatar.setVisibility(View.GONE);
        View userArea = view.findViewById(R.id.user_area);
        userArea.setVisibility(View.GONE);

        TextView desc = view.findViewById(R.id.desc);
        TextView go = view.findViewById(R.id.btn_go);
        ImageView titleImage = view.findViewById(R.id.view_title);
        TextView userName = view.findViewById(R.id.user_name);
        UserLevelView userLevel = view.findViewById(R.id.user_level);

        switch (mId) {
            case 0: { //学会画漫画
                // Both BeginnerSettings calls run as soon as the id 0 view is built, whether or
                // not the user taps any button.
                BeginnerSettings.notShouldGuide("HL_45");
                BeginnerSettings.shouldShowFirstWorksTips();
                desc.setText("真棒！你已经学会画漫画啦！\n触漫学院还有更多技巧秘籍噢！");
                go.setText("前往");
                titleImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_title_paperwork));
                break;
            }
            case 1: { //第一位粉丝：
                desc.setText("有人关注你啦！快去更新大作吸引更多粉丝！");
                go.setText("去创作");
                titleImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_title_fans));
                avatar.setVisibility(View.VISIBLE);
                userArea.setVisibility(View.VISIBLE);
                // The avatar is set only when its URL is non-null, but the name and level below
                // are set either way.
                if (mUserVal.avatar != null) {
                    // The VIP flag is true only when is_vip equals 1; the avatar URL is requested
                    // at a size of 53 dp converted to pixels.
                    avatar.setUserAvatar(mUserVal.is_vip == 1, TPUtil.parseAvatarForSize(mUserVal.avatar, ScreenUtil.dpToPx(53)));
                    avatar.setIdentity(mUserVal.identityLevel);
                }
                userName.setText(mUserVal.nickname);
                userLevel.setLevel(mUserVal.userLevel);
                break;
            }
            case 2: { //第一次获赞：
                desc.setText("第一个人赞赏你的人，不想勾搭一下嘛？");
                go.setText("关注");
                titleImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_title_like));
                avatar.setVisibility(View.VISIBLE);
                userArea.setVisibility(View.VISIBLE);
                if (mUserVal.avatar != null) {
                    avatar.setUserAvatar(mUserVal.is_vip == 1, TPUtil.parseAvatarForSize(mUserVal.avatar, ScreenUtil.dpToPx(53)));
                    avatar.setIdentity(mUserVal.identityLevel);
                }
                userName.setText(mUserVal.nickname);
                userLevel.setLevel(mUserVal.userLevel);
                break;
            }
        }

        // mId is read again when the button is tapped, so it picks the same case that was used to
        // fill the view.
        go.setOnClickListener(v -> {
            switch (mId) {
                case 0: { //前往首页
                    if (mIDialogCallback != null) {
                        mIDialogCallback.onClickConfirm();
                    }

                    Bundle bundle = new Bundle();
                    // The callback runs first; then HomeActivity is started with extra_index set
                    // to 0, and the dialog closes.
                    bundle.putInt("extra_index", 0);
                    IntentUtil.startActivity(getContext(), HomeActivity.class, bundle);
                    dismiss();
                    break;
                }
                case 1: { //去创作
                    // Uses the context stored by setView, wrapped in a ContextProxy, rather than
                    // the fragment's own context; the dialog closes right after without waiting
                    // for creation to start.
                    CreationPresenter.createComic(new ContextProxy(mContext));
                    dismiss();
                    break;
                }
                case 2: { //关注
                    UserFollowUserApi api = new UserFollowUserApi(getActivity());
                    // The numeric user_id is sent as a string.
                    api.followOne(String.valueOf(mUserVal.user_id), "0",
                            new UserFollowUserApi.iUserFollowUserCallback() {

                                @Override
                                public void onFollowUserAlerts(Alerts alerts) {
                                }

                                @Override
                                public void onUnFollow() {
                                }

                                @Override
                                public void onFollow() {
                                    // The dialog closes only when the follow succeeds; alerts, an
                                    // unfollow, or no reply leave it open so the user can tap
                                    // again or use close.
                                    ToastUtils.show(R.string.success_follow);
                                    dismiss();
                                }
                            });
                    break;
                }
            }

        });

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Consumes every back-key event, both down and up, so the system never sees a back
            // press while the dialog is shown.
            if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键
                return true;
            }
            return false;
        });

    }

    /**
     * Invoked by the close button and by the id 0 go button, before the dialog is dismissed.
     */
    public interface IDialogCallback {
        /**
         * 点击确定的事件
         */
       void onClickConfirm();
    }

}
