/*
 * Presenter for a screen that splits a channel's members into a recommended group and everyone
 * else, and saves the recommended set. requestData loads the members, sorts them into the two
 * lists and pushes both to the view. onClickAdd and onClickRemove change a member's recommend
 * flag, then rebuild both lists from the adapter's current data. onClickAction sends the
 * recommended user ids and closes the screen on success. requestData should run first, because it
 * stores the channelId that the later calls use.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.channel.ChannelMember;
import com.evneren.gugu.data.model.channel.ChannelMemberBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ChannelAllRecMemberActivityPresenter extends MvpPresenter<ChannelAllRecMemberActivityPresenter.View> {

    /**
     * Both lists are cleared and refilled on every load or regroup, never appended to, so they
     * always match the view's last resetData call.
     */
    private List<ChannelMember> recommendDraftlist = new ArrayList<>();
    private List<ChannelMember> editList = new ArrayList<>();
    private String channelId;
    public ChannelAllRecMemberActivityPresenter(@NonNull View view) {
        super(view);
    }

    public void requestData(String channelId, int memberType) {
        this.channelId = channelId;
        // The loading indicator shows on subscribe and closes on terminate, which covers both
        // success and error. Results arrive on the main thread, where the view can be touched. The
        // fixed 0 and 20 arguments mean this screen only ever asks for that one slice.
        RepositoryProvider.providerChannel().getMemberList(channelId,memberType,0,20)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })

                .compose(bindToLifecycle())
                .subscribe(new Consumer<ChannelMemberBean>() {
            @Override
            public void accept(ChannelMemberBean memberBean) {
                recommendDraftlist.clear();
                editList.clear();
                for (int i = 0; i < memberBean.getList().size(); i++) {
                    ChannelMember member = memberBean.getList().get(i);
                    // A member counts as recommended if type is 1 or is_recommend is 1. So a
                    // type-1 member stays in the recommended list even after onClickRemove sets
                    // is_recommend to 0.
                    if (member.getType() == 1 || member.getIs_recommend() == 1) {
                        recommendDraftlist.add(member);
                    } else {
                        editList.add(member);
                    }
                }
                getView().resetData(recommendDraftlist, editList);
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                getView().showLoadingFail();
            }
        })
        ;
    }

    /**
     * Regroups from the adapter's whole data list, which may hold other kinds of items; only
     * ChannelMember entries are kept, in their adapter order.
     */
    private void recombineData(List<Object> list) {
        recommendDraftlist.clear();
        editList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ChannelMember) {
                ChannelMember member = (ChannelMember) list.get(i);
                if (member.getType() == 1 || member.getIs_recommend() == 1) {
                    recommendDraftlist.add(member);
                } else {
                    editList.add(member);
                }
            }
        }
        getView().resetData(recommendDraftlist, editList);
    }

    public void onClickAction() {

        // Joins recommended user ids with commas, for example ids 5, 8 and 9 become "5,8,9". An
        // empty recommended list sends an empty string.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < recommendDraftlist.size(); i++) {
            builder.append(recommendDraftlist.get(i).getUser_id());
            if (i < recommendDraftlist.size() - 1) {
                builder.append(",");
            }
        }
        RepositoryProvider.providerChannel().addRecommender(channelId,builder.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                }).compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        // On success the screen closes without setting an activity result.
                        getView().getActivity().finish();
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the screen stays open and only the dialog is dismissed, so the
                        // user can try again.
                        getView().dismissLoadingDialog();
                    }
                })

        ;


    }

    public void onClickRemove(ChannelMember member) {
        // Changes the member in place. The same object sits in the adapter data, so recombineData
        // sees the new flag when it rereads that data.
        member.setIs_recommend(0);
        recombineData(getView().getAdapter().getData());
    }

    public void onClickAdd(ChannelMember member) {
        member.setIs_recommend(1);
        recombineData(getView().getAdapter().getData());
    }

    public void onClickIcon(ChannelMember member) {
        // The last argument is true only when the view's current member type is 1.
        ChannelEditorContributeActivity.open(getView().getActivity(), channelId, member.getUser_id(), getView().getCurMemberType() == 1);
    }



    /**
     * Callbacks the presenter needs from the screen: loading states, the two-list refresh, and
     * access to the activity, the adapter and the current member type.
     */
    public interface View extends MvpView {
        void showLoading();
        void resetData(List<ChannelMember> draflist, List<ChannelMember> list);

        void closeLoading();

        Activity getActivity();

        EmptyRecyclerAdapter getAdapter();

        int getCurMemberType();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showLoadingFail();
    }
}
