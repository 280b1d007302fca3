/*
 * Shows the details of one honor in a dialog fragment and lets the user act on it from a single
 * button. The setters store each honor bean in a field and also in the arguments bundle, so the
 * data survives when the system recreates the fragment. onCreateView binds the views.
 * onActivityCreated restores any missing bean from the arguments and fills the views by honor
 * type. onClick takes the same type branches to either dismiss or open another screen. Callers set
 * the user honor, plus the match honor for match types, before showing; without a user honor
 * nothing is filled and the button does nothing.
 */
package com.evneren.gugu.modules.user.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.user.domain.MatchHonorBean;
import com.evneren.gugu.modules.user.domain.UserHonorBean;
import com.evneren.lib.app.ContextProxy;

/**
 * 荣誉详情（荣誉）
 */

public class HonorDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView ivIcon;
    private TextView  tvHonorDesc;
    private TextView  tvHonorMedal;
    private TextView  tvHonorRemark;
    private TextView  tvAction;

    private UserHonorBean  mUserHonor;
    private MatchHonorBean mMatchHonor;

    /**
     * Installs an empty arguments bundle while the fragment is not yet attached, so both setters
     * can call getArguments() without a null check.
     */
    public HonorDetailDialog() {
        setArguments(new Bundle());
    }

    /**
     * Only binds views; filling them waits for onActivityCreated, and every tap on the action
     * button goes to onClick.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_honor_detail, container, false);
        ivIcon = (ImageView) layout.findViewById(R.id.iv_icon);
        tvHonorDesc = (TextView) layout.findViewById(R.id.tv_honor_desc);
        tvHonorMedal = (TextView) layout.findViewById(R.id.tv_medal);
        tvHonorRemark = (TextView) layout.findViewById(R.id.tv_remark);
        tvAction = (TextView) layout.findViewById(R.id.tv_action);
        tvAction.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the fields start as null and only the arguments remain; the keys are
        // the simple class names the setters also use.
        if (mUserHonor == null) {
            mUserHonor = (UserHonorBean) getArguments().getSerializable(UserHonorBean.class.getSimpleName());
        }
        if (mMatchHonor == null) {
            mMatchHonor = (MatchHonorBean) getArguments().getSerializable(MatchHonorBean.class.getSimpleName());
        }

        // Types 1, 4 and 5 share one branch and type 3 has its own; any other type shows match
        // data only when a match honor is set, otherwise the views keep their layout defaults.
        if (mUserHonor != null) {
            // types 1, 4 and 5: hot serial honors
            if (mUserHonor.getType() == 1 || mUserHonor.getType() == 5 || mUserHonor.getType() == 4) {
                ivIcon.setImageResource(R.drawable.syjp_120x120);

                // honor_hot_desc is formatted with the group name as its first argument and the
                // creation value as its second.
                tvHonorDesc.setText(getString(R.string.honor_hot_desc, mUserHonor.getGroup_name(), mUserHonor.getCreated()));
                tvHonorDesc.setTextColor(getResources().getColor(R.color.color_222222));
                tvHonorMedal.setVisibility(View.GONE);
                tvHonorRemark.setVisibility(View.GONE);
                // The label depends on whether the honor belongs to the logged-in user; onClick
                // makes the same check so that it matches the label.
                if (SettingsManagement.getUserId().equals(mUserHonor.getUser_id())) {
                    tvAction.setText(R.string.ok);
                } else {
                    tvAction.setText(R.string.read_serial_comic);
                }
            } else if (mUserHonor.getType() == 3) {

                ivIcon.setImageResource(R.drawable.tc_adopt_120);
                // Only the text before the first full-width comma is shown, so "A，B" displays "A";
                // text with no such comma is shown whole.
                String[] replies = mUserHonor.getContent().split("，");
                String content = replies[0];
                tvHonorDesc.setText(content);
                tvHonorDesc.setTextColor(getResources().getColor(R.color.color_999999));
                tvHonorMedal.setVisibility(View.GONE);
                tvHonorRemark.setVisibility(View.GONE);

                tvAction.setText(R.string.honor_reward);
            } else if (mMatchHonor != null) {
                // Ranks 1 to 3 pick the gold, silver or bronze icon and text; any other rank
                // leaves the icon and medal text as in the layout, although the medal view is
                // still made visible below.
                switch (mMatchHonor.getMatch_rank()) {
                    case 1:
                        ivIcon.setImageResource(R.drawable.jin_120x120);
                        tvHonorMedal.setText(R.string.medal_gold);
                        break;
                    case 2:
                        ivIcon.setImageResource(R.drawable.yin_120x120);
                        tvHonorMedal.setText(R.string.medal_silver);
                        break;
                    case 3:
                        ivIcon.setImageResource(R.drawable.tong_120x120);
                        tvHonorMedal.setText(R.string.medal_bronze);
                        break;
                }
                tvHonorDesc.setText(mMatchHonor.getMatch_name());
                tvHonorDesc.setTextColor(getResources().getColor(R.color.color_999999));
                tvHonorMedal.setVisibility(View.VISIBLE);
                // match_win_remark is formatted with the match honor's percent value.
                tvHonorRemark.setText(getString(R.string.match_win_remark, mMatchHonor.getPercent()));
                tvHonorRemark.setVisibility(View.VISIBLE);
                tvHonorRemark.setTextColor(getResources().getColor(R.color.color_dbdbdb));
                // Ownership is checked against the user honor's user id, not the match honor's.
                if (SettingsManagement.getUserId().equals(mUserHonor.getUser_id())) {
                    tvAction.setText(R.string.check_match);
                } else {
                    tvAction.setText(R.string.read_serial_comic);
                }
            }
        }
    }

    /**
     * Must be called before the dialog reaches onActivityCreated; a later call updates the stored
     * data but does not redraw views already filled.
     */
    public void setUserHonor(UserHonorBean mUserHonor) {
        this.mUserHonor = mUserHonor;
        getArguments().putSerializable(UserHonorBean.class.getSimpleName(), mUserHonor);
    }

    /**
     * Same rule as setUserHonor; this value is read only when the user honor's type is not 1, 3, 4
     * or 5.
     */
    public void setMatchHonor(MatchHonorBean mMatchHonor) {
        this.mMatchHonor = mMatchHonor;
        getArguments().putSerializable(MatchHonorBean.class.getSimpleName(), mMatchHonor);
    }

    @Override
    public void onClick(View v) {
        // Every branch ends by dismissing; for types 1, 4 and 5 the owner only dismisses, while
        // others are sent to the matching serial screen for the honor's group id.
        if (v.getId() == R.id.tv_action) {
            if (mUserHonor != null) {
                if (mUserHonor.getType() == 1) {
                    if (SettingsManagement.getUserId().equals(mUserHonor.getUser_id())) {
                        dismiss();
                    } else {
                        ComicSerialsActivity.read(getActivity(), mUserHonor.getGroup_id());
                        dismiss();
                    }
                } else if (mUserHonor.getType() == 5) {
                    if (SettingsManagement.getUserId().equals(mUserHonor.getUser_id())) {
                        dismiss();
                    } else {
                        // A ContextProxy is built from the activity, so nothing is opened if the
                        // fragment is already detached; the dialog still dismisses.
                        if (getActivity() != null) {
                            MoviePresenter.readMovieSerials(new ContextProxy(getActivity()), mUserHonor.getGroup_id());
                        }
                        dismiss();
                    }
                } else if (mUserHonor.getType() == 4) {
                    if (SettingsManagement.getUserId().equals(mUserHonor.getUser_id())) {
                        dismiss();
                    } else {
                        if (getActivity() != null) {
                            DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), mUserHonor.getGroup_id());
                        }
                        dismiss();
                    }
                } else if (mUserHonor.getType() == 3) {
                    // Type 3 opens the reward page with the comic id, the literal "0" and the
                    // author id, whoever owns the honor.
                    CommentActivity.openH5Reward(getActivity(), mUserHonor.getComic_id(), "0", mUserHonor.getAuthor_id());
                    dismiss();
                } else if (mMatchHonor != null) {
                    ComicSerialsActivity.read(getActivity(), mMatchHonor.getGroup_id());
                    dismiss();
                }
            }
        }
    }
}
