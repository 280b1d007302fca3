/*
 * Binds the header row of the fans-group task list. It shows the viewer's avatar, fans badge,
 * nickname and intimacy, the current and next level with their thresholds, a progress marker
 * placed after layout, and a nested list of privileges. onViewCreated sets up the nested privilege
 * adapter once per created view. convert later reuses that adapter by casting the RecyclerView's
 * adapter, so convert relies on onViewCreated having run. The marker needs measured widths, so
 * convert defers placing it to a one-shot global layout listener kept in fields of this item, and
 * each new bind replaces the previous listener.
 */
package com.evneren.gugu.module.live.host.view.fans.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansTaskList;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

public class FansTaskHeaderAdapterItem extends AdapterItem<FansTaskList> {
    @NonNull
    String hostId;
    /**
     * Set to false on each bind and to true once the deferred layout has run, so the listener does
     * its work at most once per bind even if more layout passes fire before it is removed.
     */
    private boolean hasLayoutProgress;
    /**
     * The last installed listener. convert removes it from the progress bar's observer before
     * installing a new one, so rebinding does not stack listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener progressLayoutListener;

    public FansTaskHeaderAdapterItem(@NonNull String hostId) {
        this.hostId = hostId;
    }

    @Override
    protected void onViewCreated(@NonNull View self) {
        super.onViewCreated(self);
        RecyclerView rvPrivilege = self.findViewById(R.id.rv_privilege);
        MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(rvPrivilege.getContext())
                .register(new FansPrivilegeAdapterItem(hostId, true));

        rvPrivilege.setAdapter(adapter);
        rvPrivilege.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(35)));
        rvPrivilege.setHasFixedSize(true);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FansTaskList data, int position) {
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 40, 40));
        userAvatar.setIdentity(data.userInfo.identityLevel);
        userAvatar.setVip(data.userInfo.isVip == 1);

        LiveFansLevelView fansLevelView = helper.getView(R.id.v_fans_level);
        fansLevelView.setData(data.fansInfo.level, data.fansInfo.name);
        helper.setText(R.id.tv_nickname, data.userInfo.nickname);
        helper.setText(R.id.tv_intimacy, "亲密度 " + LiveNumberFormatter.formatW(data.fansInfo.intimacy));
        // When intimacy is above the next threshold, the shown level is one below fansInfo.level.
        // For example, level 3 with intimacy 500 and nextIntimacy 400 shows Lv2 and Lv3; otherwise
        // it would show Lv3 and Lv4.
        int currentLevel = data.fansInfo.intimacy > data.fansInfo.nextIntimacy ? (data.fansInfo.level - 1) : (data.fansInfo.level);
        helper.setText(R.id.tv_current_level, new HtmlStringBuilder()
                .appendStr("Lv").appendInt(currentLevel)
                .appendColorStr("#d6974d", "(" + data.fansInfo.baseIntimacy + ")").build());
        helper.setText(R.id.tv_next_level, new HtmlStringBuilder()
                .appendStr("Lv").appendInt(currentLevel + 1)
                .appendColorStr("#d6974d", "(" + data.fansInfo.nextIntimacy + ")").build());

        long baseTotalIntimacy = data.fansInfo.nextIntimacy - data.fansInfo.baseIntimacy;
        // Fraction of the way from baseIntimacy to nextIntimacy, clamped to 0..1 on the next line.
        // For example, base 100, next 300 and intimacy 150 give 50 / 200 = 0.25.
        float rawProgress = (data.fansInfo.intimacy - data.fansInfo.baseIntimacy) / (float) baseTotalIntimacy;
        float progress = Math.max(0f, Math.min(1f, rawProgress));

        hasLayoutProgress = false;
        View progressBar = helper.getView(R.id.level_progress_bar);
        if (progressLayoutListener != null) {
            progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(progressLayoutListener);
        }
        progressLayoutListener = () -> {
            if (!hasLayoutProgress) {
                View progressIcon = helper.getView(R.id.level_progress_icon);
                TextView tvIntimacy = helper.getView(R.id.tv_intimacy);

                // The icon's left margin runs from 25dp at progress 0 up to 25dp plus the bar
                // width less 17dp at progress 1. For example, at one pixel per dp, a 300px bar and
                // progress 0.25 give 25 + (int)(0.25 * 283) = 95.
                int maxProgressOffset = progressBar.getWidth() - DisplayUtils.dp2px(17);
                int minOffset = DisplayUtils.dp2px(25);
                ViewGroup.MarginLayoutParams progressIconLP = (ViewGroup.MarginLayoutParams) (progressIcon.getLayoutParams());
                int leftMargin = minOffset + (int) (progress * maxProgressOffset);
                progressIconLP.leftMargin = leftMargin;

                int padding = DisplayUtils.dp2px(5);
                // The label is pulled left by a target offset. The offset is at least half the
                // label width less half the icon width, and at least maxTvIntimacyOffset, which
                // rises as leftMargin nears the screen's right edge. It is never more than
                // leftMargin minus 5dp. For example, with label 80, icon 20, screen 360 and
                // leftMargin 95: min 30, max 80 - 260 = -180, target min(90, max(-180, 30)) = 30,
                // so leftMargin becomes -30.
                int minTvIntimacyOffset = tvIntimacy.getWidth() / 2 - progressIcon.getWidth() / 2;
                int maxTvIntimacyOffset = tvIntimacy.getWidth() - (DisplayUtils.getWidthPixels() - padding - leftMargin);
                int targetTvIntimacyOffset = Math.min(leftMargin - padding, Math.max(maxTvIntimacyOffset, minTvIntimacyOffset));
                ViewGroup.MarginLayoutParams tvIntimacyLP = (ViewGroup.MarginLayoutParams) (tvIntimacy.getLayoutParams());
                tvIntimacyLP.leftMargin = -targetTvIntimacyOffset;

                progressIcon.requestLayout();
                hasLayoutProgress = true;
                // Removes itself after the first run; together with hasLayoutProgress this keeps
                // the margins from being recomputed on later layout passes.
                progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(progressLayoutListener);
            }
        };
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(progressLayoutListener);


        RecyclerView rvPrivilege = helper.getView(R.id.rv_privilege);
        MultipleTypeRecyclerAdapter privilegeAdapter = (MultipleTypeRecyclerAdapter) rvPrivilege.getAdapter();
        // Replaces the whole privilege list and refreshes it in full on every bind.
        privilegeAdapter.getContents().setAll(data.privileges);
        privilegeAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId(@NonNull FansTaskList data) {
        return R.layout.item_fans_group_task_header;
    }
}
