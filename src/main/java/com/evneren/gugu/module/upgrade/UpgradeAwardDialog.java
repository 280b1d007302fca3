/*
 * Dialog fragment that shows an upgrade reward, with the reward kind and amount read from the
 * arguments set by newInstance. onCreateView inflates the layout and wires the main button and the
 * later-login link. onActivityCreated then reads the arguments, builds the reward line, and picks
 * the visible views for one of three dialog types. The main button either sends a logged-out user
 * to the welcome screen after storing a flag, or claims the reward from the upgrade repository and
 * records it in global settings. The later-login link only closes the dialog.
 */
package com.evneren.gugu.module.upgrade;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class UpgradeAwardDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Dialog types are passed as spType to newInstance; each one sets the button text, the visible
     * views and the icon's top margin.
     */
    public static final int DIALOG_TYPE_FIRST_OPEN_AFTER_UPGRADE_AND_LOGIN = 1;    // 升级后首次打开并已登录
    public static final int DIALOG_TYPE_FIRST_OPEN_AFTER_UPGRADE_AND_UNLOGIN = 2;    // 升级后首次打开未登录
    public static final int DIALOG_TYPE_AFTER_LOGIN = 3;    // 登录之后

    private ImageView ivTitle;
    private TextView tvContent;
    private ImageView ivAwardType;
    private TextView tvAwardCount;
    private TextView tvLoginAfter;
    private TextView tvAction;

    private int dialogType;
    private int awardType;
    private int awardCount;

    /**
     * spType becomes dialogType, type becomes the reward kind (1 diamonds, 2 coins), and data
     * becomes the reward count.
     */
    public static UpgradeAwardDialog newInstance(int spType, int type, int data){
        UpgradeAwardDialog dialog = new UpgradeAwardDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putInt("extra_data", data);
        bundle.putInt("extra_sp_type", spType);
        dialog.setArguments(bundle);
        return dialog;
    }

    public UpgradeAwardDialog() {
        // This default lasts only while the fragment has no arguments; onActivityCreated
        // overwrites it otherwise.
        dialogType = DIALOG_TYPE_AFTER_LOGIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and clears the window background so only the layout's own drawing
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_upgrade_award, container, false);
        ivTitle = view.findViewById(R.id.iv_title);
        tvContent = view.findViewById(R.id.tv_content);
        ivAwardType = view.findViewById(R.id.iv_award_type);
        tvAwardCount = view.findViewById(R.id.tv_award_count);
        tvAction = view.findViewById(R.id.tv_action);
        tvLoginAfter = view.findViewById(R.id.tv_login_after);
        tvAction.setOnClickListener(this);
        tvLoginAfter.setOnClickListener(this);
        // setFlags replaces the paint's flags with the underline flag so the later-login text
        // reads as a link.
        tvLoginAfter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // A Bundle lacking a key yields 0, which matches no dialog type or reward kind; the
            // views then keep their inflated state.
            dialogType = getArguments().getInt("extra_sp_type");
            awardType = getArguments().getInt("extra_type");
            awardCount = getArguments().getInt("extra_data");
        }

        // Example: type 2 with count 50 gives the reward string, a space, the coin icon, a space,
        // then "50". Any other kind gets no icon and no spaces.
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder.appendStrRes(R.string.match_tab_reward);

        switch (awardType) {
            case 1: // 钻石
                ivAwardType.setImageResource(R.drawable.pic_diamond);
                stringBuilder.appendSpace()
                        .appendDrawable(R.drawable.icon_diamond_30)
                        .appendSpace();
                break;
            case 2: // 金币
                ivAwardType.setImageResource(R.drawable.pic_coin);
                stringBuilder.appendSpace()
                        .appendDrawable(R.drawable.icon_coin_30)
                        .appendSpace();
                break;

            default:
        }
        stringBuilder.appendStr(String.valueOf(awardCount));
        tvAwardCount.setText(stringBuilder.build());


        // Both first-open types show the title image with a 42dp icon margin and differ only in
        // the button text and the later-login link. After login a text tip replaces the title and
        // the margin becomes 49dp.
        switch (dialogType) {
            case DIALOG_TYPE_FIRST_OPEN_AFTER_UPGRADE_AND_LOGIN:
                ivTitle.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                // The margin changes only when the icon's params are RelativeLayout params, since
                // only those can be cast here.
                if (ivAwardType.getLayoutParams() != null && ivAwardType.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams iconTypeParam = (RelativeLayout.LayoutParams) ivAwardType.getLayoutParams();
                    iconTypeParam.topMargin = DisplayUtils.dp2px(42);
                    ivAwardType.setLayoutParams(iconTypeParam);
                }
                tvAction.setText(R.string.dialog_works_gain_user_award_submit);
                tvLoginAfter.setVisibility(View.GONE);
                break;
            case DIALOG_TYPE_FIRST_OPEN_AFTER_UPGRADE_AND_UNLOGIN:
                ivTitle.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                if (ivAwardType.getLayoutParams() != null && ivAwardType.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams iconTypeParam = (RelativeLayout.LayoutParams) ivAwardType.getLayoutParams();
                    iconTypeParam.topMargin = DisplayUtils.dp2px(42);
                    ivAwardType.setLayoutParams(iconTypeParam);
                }
                tvAction.setText(R.string.upgrade_login_to_get_award);
                tvLoginAfter.setVisibility(View.VISIBLE);
                break;
            case DIALOG_TYPE_AFTER_LOGIN:
                ivTitle.setVisibility(View.GONE);
                tvContent.setText(R.string.upgrade_get_award_tips);
                tvContent.setVisibility(View.VISIBLE);
                if (ivAwardType.getLayoutParams() != null && ivAwardType.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams iconTypeParam = (RelativeLayout.LayoutParams) ivAwardType.getLayoutParams();
                    iconTypeParam.topMargin = DisplayUtils.dp2px(49);
                    ivAwardType.setLayoutParams(iconTypeParam);
                }
                tvAction.setText(R.string.dialog_works_gain_user_award_submit);
                tvLoginAfter.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_action:
                // Closes the dialog first; dismissAllowingStateLoss still works after the host's
                // state has been saved.
                dismissAllowingStateLoss();
                // A logged-out user gets a stored flag and the welcome screen, so the claim can
                // happen after login; every other type claims the reward right away.
                if (dialogType == DIALOG_TYPE_FIRST_OPEN_AFTER_UPGRADE_AND_UNLOGIN) {
                    if (getActivity() != null) {
                        SettingsManagement.global().put("is_login_to_get_upgrade_award", true);
                        WelcomeActivity.openWelcome(getActivity(), true);
                    }
                } else {
                    RepositoryProvider.getUpgradeRepository().getUpgradeAward()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UserAsset>() {
                                @Override
                                public void accept(UserAsset userAsset) {
                                    // Only a successful claim writes 88 under
                                    // last_get_upgrade_award_version; a failure only shows the
                                    // error description.
                                    SettingsManagement.global().put("last_get_upgrade_award_version", 88);
                                    ToastUtils.show(R.string.upgrade_has_got_award);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                }
                            });
                }
                break;
            // The later-login link closes the dialog and stores nothing.
            case R.id.tv_login_after:
                dismissAllowingStateLoss();
                break;
            default:
        }
    }
}
