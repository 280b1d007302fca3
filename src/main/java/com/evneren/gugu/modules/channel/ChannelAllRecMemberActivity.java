/*
 * Shows a channel's member list, fetched from the server, in a RecyclerView. The list supports
 * retrying a failed load and lets members be removed or opened. Control runs from open through
 * intent extras, then onCreate builds the views and adapter, and onStart reads the extras and
 * requests the list. The request's callbacks either fill the adapter or put it in its empty state,
 * whose retry listener requests again. Rows are bound by MemberHolder: tapping a row opens the
 * contribution screen, and the remove icon calls the removal API and then drops the row. The
 * isEditMain field is written while rows bind and read when a row is opened.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

@Deprecated
public class ChannelAllRecMemberActivity extends BaseActivity {
    /**
     * Channel whose members are listed and edited; null until onStart has read the intent.
     */
    private String channelID;
    /**
     * Member type passed by the caller; only the value 1 makes the remove icon appear and respond
     * on ordinary rows.
     */
    private int curMemberType;
    private TextView tvDesc;
    private BackTitleBar backTitleBar;
    private RecyclerView rvContent;
    private EmptyRecyclerAdapter memberListAdapter;
    /**
     * Set while binding type-1 rows to whether the signed-in user is that member, then passed to
     * the contribution screen.
     */
    private boolean isEditMain;

    /**
     * The extra keys must match the ones onStart reads; a missing member type later defaults to 2.
     */
    public static void open(Context context, String channelID, int curMemberType) {
        Intent intent = new Intent(context, ChannelAllRecMemberActivity.class);
        intent.putExtra("extra_channel_id", channelID);
        intent.putExtra("extra_member_type", curMemberType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found here because configRecyclerView and onStart both use rvContent and
        // the adapter.
        setContentView(R.layout.activity_edit_rec_member);

        tvDesc = findView(R.id.tv_comic_name);
        backTitleBar = findView(R.id.titleBar);
        rvContent = findView(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        backTitleBar.setTitle(R.string.channel_all_rec_member_tab_title);
        backTitleBar.setActionText("");
        tvDesc.setVisibility(View.GONE);

        configRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Extras are read on every start, before initData, so the request always carries the
        // current channel id.
        channelID = getIntent().getStringExtra("extra_channel_id");
        curMemberType = getIntent().getIntExtra("extra_member_type", 2);
        // Runs on each onStart, so the list reloads whenever the screen becomes visible again, not
        // only on first creation.
        initData();
    }

    private void configRecyclerView() {
        memberListAdapter = new EmptyRecyclerAdapter();
        // One register maps ChannelMember items to item_channel_member_list rows built by
        // MemberHolder.
        memberListAdapter.addRegister(new AbsSingleRecyclerRegister<ChannelMember>(R.layout.item_channel_member_list) {
            @Override
            public Class getDataClass() {
                return ChannelMember.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelMember> onCreateHolder(View root, int layout) {
                return new MemberHolder(root, layout);
            }
        });
        // The adapter's empty-state retry reuses the same load, so a failed request can be
        // repeated from the list itself.
        memberListAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                initData();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 1dp gap below every row and no other offset.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(1));
            }
        });
        rvContent.setAdapter(memberListAdapter);
    }

    private void initData() {
        Request.build("?m=Api&c=Channel&a=get_member_list")
                .setMethod(0)
                .addUrlParams("channel_id", channelID)
                .addUrlParams("type", "1")
                .addUrlParams("page", "0")
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // Reads the "list" field of the response as ChannelMember objects.
                        List<ChannelMember> memberList = apiResult.getSuccessList(new TypeToken<List<ChannelMember>>() {}.getType(), "list");
                        // Clearing before adding makes each successful load replace the rows
                        // rather than append duplicates on every onStart.
                        memberListAdapter.clearData();
                        memberListAdapter.addDataList(memberList);
                        // Drops any empty or error state left by an earlier failure before the new
                        // rows are shown.
                        memberListAdapter.cancelEmpty();
                        memberListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFail(Exception exception, String errorMessage) {
                        // On failure the adapter switches to its empty state, where the retry
                        // listener set in configRecyclerView can call initData again.
                        memberListAdapter.setEmpty(1, 0, 0);
                    }
                });
    }

    /**
     * Binds one member row and is the click listener for both the whole row and the remove icon.
     */
    private class MemberHolder extends BaseRecyclerHolder<ChannelMember> implements View.OnClickListener {
        private UserAvatar uaAvatar;
        private TextView tvName, tvSign;
        private UserLevelView ulvLevel;
        private ImageView ivRemove;

        public MemberHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            uaAvatar = getView(R.id.userAvatar);
            tvName = getView(R.id.tv_name);
            tvSign = getView(R.id.tv_sign);
            ulvLevel = getView(R.id.user_level);
            ivRemove = getView(R.id.iv_checkbox);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelMember data) {
            super.setData(data);
            uaAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
            tvName.setText(data.getNickname());
            ulvLevel.setLevel(data.getUserLevel());
            // Made visible by default; setRemoveBtn then decides the final visibility from the
            // member type.
            ivRemove.setVisibility(View.VISIBLE);
            setRemoveBtn(data);
        }

        private void setRemoveBtn(ChannelMember data) {
            // Type 1 rows get the editor badge and never a remove icon. Every other type gets a
            // remove icon only when curMemberType is 1, and type 4 additionally gets the secondary
            // editor badge.
            switch (data.getType()) {
                case 1:
                    ivRemove.setVisibility(View.GONE);
                    tvSign.setText(R.string.channel_editor);
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setBackgroundResource(R.drawable.bg_comic_club_president);
                    // Writes the shared activity field, so each bound type-1 row overwrites the
                    // value used later by onClickAvatar.
                    isEditMain = SettingsManagement.getUserId().equals(data.getUser_id());
                    break;
                default:
                    tvSign.setVisibility(View.GONE);
                    if (curMemberType == 1) {
                        ivRemove.setVisibility(View.VISIBLE);
                        ivRemove.setImageResource(R.drawable.icon_member_delete);
                        ivRemove.setOnClickListener(this);
                    } else {
                        ivRemove.setVisibility(View.GONE);
                        // The listener is cleared explicitly because holders are recycled and may
                        // still carry the one set for an earlier row.
                        ivRemove.setOnClickListener(null);
                    }

                    if (data.getType() == 4) {
                        tvSign.setVisibility(View.VISIBLE);
                        tvSign.setText(R.string.channel_editor_second);
                        tvSign.setBackgroundResource(R.drawable.bg_comic_club_administrator);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The two views are told apart by identity; a row tap opens the member, and a
            // remove-icon tap removes it.
            if (v == itemView) {
                onClickAvatar(getData());
            } else if (v == ivRemove) {
                // getAdapterPosition returns -1 when the holder is no longer bound to a position,
                // which onRemoveMember handles.
                onRemoveMember(getData(), getAdapterPosition());
            }
        }
    }

    /**
     * Shows a loading dialog and asks the server to remove the member. Both callbacks dismiss the
     * dialog and log the outcome with the user id.
     */
    private void onRemoveMember(final ChannelMember data, final int position) {
        showLoadingDialog();
        ChannelApi.removeRecommender(channelID, data.getUser_id(), new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                dismissLoadingDialog();
                CreateUtils.trace(ChannelAllRecMemberActivity.this, "移除成功，id = " + data.getUser_id(), getString(R.string.channel_rec_member_delete_success));
                // The item is removed by object, so the position is used only for the change
                // animation.
                memberListAdapter.removeData(data);
                // With a valid position only that row animates out; with -1 the whole list is
                // refreshed instead.
                if (position > -1) {
                    memberListAdapter.notifyItemRemoved(position);
                } else {
                    memberListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFail(Exception exception, String errorMessage) {
                dismissLoadingDialog();
                CreateUtils.trace(ChannelAllRecMemberActivity.this, "移除失败，id = " + data.getUser_id(), errorMessage);
            }
        });
    }

    private void onClickAvatar(ChannelMember member) {
        // Opens the member's contribution screen with the isEditMain value from the most recent
        // type-1 row binding.
        ChannelEditorContributeActivity.open(this, channelID, member.getUser_id(), isEditMain);
    }

}
