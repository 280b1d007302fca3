/*
 * Shows the clubs, channels and topics a user has joined in a pull-to-refresh list, and lets the
 * viewer open each one or toggle following it. The user id arrives through the intent and is
 * handed to the presenter, which loads the pages. This activity builds a single adapter group
 * whose Listener implements every action. Each follow toggle first requires login, then calls the
 * matching repository endpoint. On success it flips the item's follow flag in place and redraws
 * the list; on failure it logs the error and shows a toast without changing the flag.
 */
package com.evneren.gugu.module.comic.another.userjoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class UserJoinListActivity extends RvMvpActivity<UserJoinListPresenter, UserJoinItem>
        implements UserJoinListPresenter.View {
    /**
     * Key shared by open and onCreate; both must use the same name for the id to arrive.
     */
    private static String EXTRA_USER_ID = "user_id";

    /**
     * Builds the launch intent from the proxy's context and carries the user id as a string extra.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull String userId) {
        Intent intent = new Intent(contextProxy.getContext(), UserJoinListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        contextProxy.startActivity(intent);
    }

    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String userId;

    @NonNull
    @Override
    protected UserJoinListPresenter createPresenter() {
        return new UserJoinListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_join_list);
        // Read before the presenter loads anything, since the presenter's page requests use this
        // id; if the extra is missing, the id is null.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        getPresenter().setUserId(userId);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Adds a divider between rows, half a dp thick converted to pixels, drawn in the given
        // color.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(
                1,
                DisplayUtils.dp2px(0.5f),
                R.color.color_f2f2f2
        ));

        // Only one group is registered, so every row type is decided inside
        // UserJoinAdapterItemGroup.
        List<UserJoinAdapterItemGroup> adapterItemGroups = Collections.singletonList(
                new UserJoinAdapterItemGroup(new UserJoinAdapterItemGroup.Listener() {
                    @Override
                    public void openClub(@NonNull UserJoinItem item) {
                        // Opens the club page by the entry's id; the channel and topic variants
                        // below do the same for their own screens.
                        OtherComicClubMainActivity.open(getContextProxy(), item.id);
                    }

                    @Override
                    public void onClickFollowClub(@NonNull UserJoinItem item) {
                        // Guests are sent to the welcome screen instead and no request is made;
                        // the same check guards the channel and topic toggles.
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContextProxy(), false);
                            return;
                        }
                        // The current flag decides the direction: any value but 1 follows, and
                        // exactly 1 unfollows.
                        if (item.hasFollow != 1) {
                            // Only follows are tracked, tagged with the entry kind; unfollows send
                            // no event.
                            AnalyticsUtil.trackEvent("ryy582", "type", "社团");
                            // Clubs are followed through the post repository's region endpoint,
                            // with 1 as its first argument, as the unfollow call also uses.
                            // Results are observed on the main thread because the success handler
                            // touches the adapter.
                            RepositoryProvider.providerPost().followPostRegion(1, item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            o -> {
                                                // The flag changes locally only after the server
                                                // call succeeds. notifyDataSetChanged then rebinds
                                                // every row, so the button label and selected state
                                                // follow the new flag.
                                                item.hasFollow = 1;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                // On failure the flag stays as it was, so the button
                                                // keeps its old state.
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        } else {
                            RepositoryProvider.providerPost().unfollowPostRegion(1, item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            o -> {
                                                // Mirrors the follow case: the flag is cleared only
                                                // on success.
                                                item.hasFollow = 0;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        }
                    }

                    @Override
                    public void openChannel(@NonNull UserJoinItem item) {
                        ChannelReadMainActivity.open(getContextProxy(), item.id);
                    }

                    @Override
                    public void onClickFollowChannel(@NonNull UserJoinItem item) {
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContextProxy(), false);
                            return;
                        }
                        if (item.hasFollow != 1) {
                            AnalyticsUtil.trackEvent("ryy582", "type", "频道");
                            // Channels use the channel repository. Its subscribe result carries no
                            // value, so the success handler takes no argument, unlike the club and
                            // topic calls.
                            RepositoryProvider.providerChannel().subscribe(item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            () -> {
                                                item.hasFollow = 1;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        } else {
                            RepositoryProvider.providerChannel().unSubscribe(item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            () -> {
                                                item.hasFollow = 0;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        }
                    }

                    @Override
                    public void openTopic(@NonNull UserJoinItem item) {
                        // Topics open the official region detail screen with the entry id.
                        RegionDetailOfficialActivity.open(getContextProxy(), item.id);
                    }

                    @Override
                    public void onClickFollowTopic(@NonNull UserJoinItem item) {
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContextProxy(), false);
                            return;
                        }
                        if (item.hasFollow != 1) {
                            AnalyticsUtil.trackEvent("ryy582", "type", "话题");
                            // Topics use dedicated follow and unfollow endpoints that take only
                            // the id.
                            RepositoryProvider.providerPost().followTopic(item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            o -> {
                                                item.hasFollow = 1;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        } else {
                            RepositoryProvider.providerPost().unfollowTopic(item.id)
                                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            o -> {
                                                item.hasFollow = 0;
                                                getAdapter().notifyDataSetChanged();
                                            },
                                            e -> {
                                                LogUtils.e(e);
                                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                            }
                                    );
                        }
                    }
                })
        );

        // Connects the refresh layout and the list with the single item group; the two middle
        // arguments are passed as null.
        bindRefreshLayout(
                refreshLayout,
                recyclerView,
                null,
                null,
                adapterItemGroups
        );
    }
}
