/*
 * Shows a club's member list in one of two modes, management or transfer, picked by the int given
 * to open(). onCreate builds the title bar and the list for that mode. Each onResume, and each
 * pull-to-refresh, fetches the members through ClubApi and replaces the adapter's contents. Item
 * taps are routed by mode: in management, a tap opens the viewer's own profile page or the member
 * detail screen. In transfer, a tap asks for confirmation in a dialog, then calls
 * exchangeComicClub and starts HomeActivity on success.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SerializeQADialog;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.adapter.MemberRecyclerViewAdapter;
import com.evneren.gugu.modules.club.api.ClubApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 漫画社成员
 */
public class ComicClubMemberActivity extends BaseActivity implements PullToRefreshRecyclerView.PagingableListener, MemberRecyclerViewAdapter.OnItemClickListener {

    /**
     * Mode values compared against `from` in initView, initData and onItemClick; any other value
     * leaves the title unset and makes item taps do nothing.
     */
    public static final int FROM_MANAGEMENT = 1;
    public static final int FROM_TRANSFER = 2;
    /**
     * Static, so each instance sets it again from its own intent in onCreate and onResume.
     */
    private static int from;
    private PullToRefreshRecyclerView refreshRecyclerView;
    private MemberRecyclerViewAdapter adapter;
    private ComicClubQuitDialog dialog;
    private SerializeQADialog mSerializeQADialog;


    /**
     * The mode travels in the static field and in the intent, next to the club id in the extras.
     */
    public static void open(Context context, String comicClubId, int from) {
        ComicClubMemberActivity.from = from;
        Intent intent = new Intent();
        intent.putExtra("comicClubId", comicClubId);
        intent.putExtra("from", from);
        intent.setClass(context, ComicClubMemberActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_member);
        // The intent extra takes priority; the static value is used only when the extra is
        // missing.
        from = getIntent().getIntExtra("from", from);
        initView();
    }

    /**
     * 加载漫画社成员数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        from = getIntent().getIntExtra("from", from);
        // Reloading on every resume means that coming back from the member detail screen, which
        // finishes itself after removing a member, shows the current list.
        initData();
    }

    private void initData() {
        String comicClubId = getIntent().getStringExtra("comicClubId");
        // An unset club id stops here, before any request, so the adapter keeps whatever it showed
        // before.
        if (StringUtils.isUnsetID(comicClubId)) {
            CreateUtils.trace(this, "initData() comicClubId = 0");
            return;
        }

        ClubApi.getClubMemberList(comicClubId, new SingleListTypeCallback<List<ComicClubMember>>(this, null) {
            @Override
            public void onSuccess(List<ComicClubMember> response) {
                // The refresh indicator is stopped in both the success and failure branches, so a
                // pull-to-refresh never stays spinning after a reply.
                refreshRecyclerView.setOnRefreshComplete();
                if (from == FROM_TRANSFER) {
                    // In transfer mode the first element of the server's list is dropped before
                    // display, so it can never be picked as the transfer target.
                    response.remove(0);
                }
                // Clearing before adding replaces the rows instead of appending, so repeated
                // resumes and refreshes never duplicate members.
                adapter.clear();
                adapter.addAll(response);
            }

            @Override
            public void onFail(String msg) {
                refreshRecyclerView.setOnRefreshComplete();
            }
        });
    }

    private void initView() {
        ImageActionTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (from == FROM_MANAGEMENT) {
            titleBar.setTitle(getResources().getString(R.string.comic_club_member_title));
            // Only the management mode gets the help button; its dialog is created on the first
            // tap and reused afterwards.
            titleBar.addImageButton(R.drawable.icon_tb_shiyi, new ImageActionTitleBar.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    CreateUtils.trace(ComicClubMemberActivity.this, "onClickNext() 右上角说明");
                    if(mSerializeQADialog == null) {
                        mSerializeQADialog = new SerializeQADialog(ComicClubMemberActivity.this);
                    }
                    mSerializeQADialog.setImageViewQA(R.drawable.comic_club_member_qa);
                    mSerializeQADialog.setTextViewTitle(R.string.comic_club_member_post_qa);
                    mSerializeQADialog.show();
                }
            });
        } else if (from == FROM_TRANSFER) {
            titleBar.setTitle(getResources().getString(R.string.comic_club_transfer_title));
        }


        refreshRecyclerView = findViewById(R.id.recyclerView);
        configRecyclerView();
    }

    private void configRecyclerView() {
        refreshRecyclerView.removeHeader();
        refreshRecyclerView.setSwipeEnable(true);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload starts 500 ms after the pull gesture; the indicator is stopped in
                // onSuccess and onFail.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initData();
                    }
                }, 500);
            }
        });
        refreshRecyclerView.setPagingableListener(this);

        int count = 50;
        refreshRecyclerView.setLoadMoreCount(count);
        refreshRecyclerView.getRecyclerView().addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        adapter = new MemberRecyclerViewAdapter(this);
        adapter.setOnItemClickListener(this);
        refreshRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMoreItems() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemClick(int position, ComicClubMember member) {
        if (from == FROM_MANAGEMENT) {
            onItemClickFromManagement(member);
        } else if (from == FROM_TRANSFER) {
            onItemClickFromTransfer(member);
        }
    }

    private void onItemClickFromTransfer(final ComicClubMember member) {
        // The dialog object is reused across taps, but its texts, icon and confirm listener are
        // set again each time, so confirming acts on the member tapped last.
        if (dialog == null) {
            dialog = new ComicClubQuitDialog(this);
        }
        String dialogTitle = getResources().getString(R.string.comic_club_member_detail_transfer_title);
        String dialogMsg = getResources().getString(R.string.comic_club_member_detail_transfer_msg);
        String left = getResources().getString(R.string.comic_club_member_management_setting_quit_left);
        String right = getResources().getString(R.string.comic_club_member_detail_transfer_right);
        dialog.setDialogMsg(dialogTitle,dialogMsg,left,right);
        dialog.setMemberIcon(member.getTitle_img(),member.getIdentityLevel());
        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                // The club id comes from SettingsManagement rather than from this screen's intent
                // extra, and the member's numeric user id is sent as a string.
                RepositoryProvider.providerClub().exchangeComicClub(SettingsManagement.getComicClubId(), String.valueOf(member.getUserId()))
                        .compose(ComicClubMemberActivity.this.<JsonElement>bindLoadingAndLife(null, true))
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement response) {
                                ToastUtils.show(R.string.comic_club_dismiss_transfer);
                                Intent intent = new Intent();
                                intent.setClass(ComicClubMemberActivity.this, HomeActivity.class);
                                // On success HomeActivity is started; this activity is not
                                // finished here.
                                startActivity(intent);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Failures are logged and shown as a toast built from
                                // ExceptionUtils.getDescription; nothing else changes on screen.
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        });
        dialog.show();
    }

    private void onItemClickFromManagement(ComicClubMember member) {
        int userId = member.getUserId();
        String userName = member.getName();
        // The stored user id string is compared with the member id converted to a string. Tapping
        // one's own row opens one's own profile page, or the welcome screen if the account is not
        // registered.
        if (SettingsManagement.getUserId().equals(String.valueOf(userId))) {
            if (!Settings.isRegistered()) {
                WelcomeActivity.openWelcome(this, true);
                return;
            }
            AnotherNewActivity.open(this, String.valueOf(userId));
            return;
        }
        CreateUtils.trace(this, "onItemClick() name = " + userName);

        // Any other member opens the detail screen, which loads that member's data from the id
        // alone.
        ComicClubMemberDetailActivity.open(this, userId);
    }
}
