/*
 * Loads the user's notification switches from the contact home page repository and turns them into
 * a fixed nine-entry list for the view. The list holds two header strings and seven ChatSettingVal
 * rows with ids 1 to 7. The loaded model is kept in switchModel. SetUserSwitch flips one row,
 * writes it into that model and sends the whole model back. On success it updates IM notification
 * silence; on failure it flips the row and the model back. GetUserSwitch must succeed before
 * SetUserSwitch is called, because switchModel is only assigned inside the load's map step.
 */
package com.evneren.gugu.module.friend.friend_message_setting;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.model.home_friend.GetUserSwitchModel;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.im.friend.domain.ChatSettingVal;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageSettingPresenter extends MvpPresenter<FriendMessageSettingPresenter.View>{

    interface View extends MvpView{

        void showReloading();
        void hideReloading();

        void commitData(List<Object> list);

        void showReloadError(String msg);

        void onSwitchResult(ChatSettingVal val);
    }

    /**
     * Null until the first successful load; setModelField and SetUserSwitch dereference it.
     */
    private GetUserSwitchModel switchModel;

    public FriendMessageSettingPresenter(@NonNull View view) {
        super(view);
    }


    public void GetUserSwitch(){
        // Results are delivered on the main thread. doOnSubscribe shows the loading state, and
        // doOnTerminate hides it after either success or error. The lifecycle binding ties the
        // request to the presenter's lifecycle.
        RepositoryProvider.providerContactHomePage().GetUserSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showReloading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().hideReloading();
                    }
                })
                .compose(FriendMessageSettingPresenter.this.<GetUserSwitchModel>bindToLifecycle())
                .map(new Function<GetUserSwitchModel, List<Object>>() {
                    @Override
                    public List<Object> apply(@io.reactivex.annotations.NonNull GetUserSwitchModel model) throws Exception {

                        // Kept so that later toggles can resend the complete model, not just one
                        // field.
                        switchModel = model;

                        List<Object> list = new ArrayList<>();

                        // Positions 0 and 5 become header strings. Positions 1 to 4 get ids 1 to
                        // 4, and positions 6, 7 and 8 get ids 5, 6 and 7, one less than their
                        // position. For example, i = 7 yields the row with id 6, backed by
                        // allow_invite.
                        for (int i = 0; i < 9; i++) {
                            if(i == 0 || i == 5){
                                list.add(i == 0?"通知设置":"邀请申请");
                                continue;
                            }
                            ChatSettingVal val = new ChatSettingVal();
                            if(i == 1){
                                val.id = 1;
                                val.name = "聊天消息";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_chat_noti;
                            }else if(i == 2){
                                val.id = 2;
                                val.name =  "新消息通知";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_getui;
                            }else if(i == 3){
                                val.id = 3;
                                val.name =  "接收好友语音连麦的通知";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_friend_phone;
                            }else if(i == 4){
                                // This row has no switch, so is_on_off keeps its default and
                                // setModelField ignores id 4.
                                val.id = 4;
                                val.name =  "管理直播通知";
                                val.has_on_off = false;
                                val.show_right_arrow = true;
                            }else if(i == 6){
                                val.id = 5;
                                val.name =  "允许频道邀请";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_group_greet;
                            }else if(i == 7){
                                val.id = 6;
                                val.name =  "允许社团邀请";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_invite;
                            }else if(i == 8){
                                val.id = 7;
                                val.name =  "允许添加好友";
                                val.has_on_off = true;
                                val.is_on_off = model.allow_user_greet;
                            }
                            list.add(val);
                        }

                        return list;
                    }
                })
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        getView().commitData(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The exception is logged, and its description goes to the view's error
                        // state, which offers a retry.
                        LogUtils.w(e);
                        getView().showReloadError(ExceptionUtils.getDescription(e));
                    }
                });
    }

    public void SetUserSwitch(ChatSettingVal val){

        // Flips optimistically before the request: 0 becomes 1 and any other value becomes 0. For
        // example, 1 becomes 0.
        val.is_on_off = val.is_on_off == 0 ? 1 : 0;

        // The changed value must be in switchModel before the request, because the whole model is
        // sent.
        setModelField(val);

        RepositoryProvider
                .providerContactHomePage()
                .SetUserSwitch(switchModel)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(FriendMessageSettingPresenter.this.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                        // Chat notifications are silenced when allow_chat_noti is 0. This is
                        // re-applied after every successful save, whichever row changed.
                        IM.get().setNotificationSilent(switchModel.allow_chat_noti == 0);

                        getView().onSwitchResult(val);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // revert the local toggle on failure
                        val.is_on_off = val.is_on_off == 0 ? 1 : 0;
                        // The model is restored as well, so the next save does not resend the
                        // failed value. The view then redraws the row in its old state.
                        setModelField(val);
                        getView().onSwitchResult(val);
                    }
                });
    }

    /**
     * Maps a row id to its model field, for example id 6 to allow_invite. Id 4 and any unknown id
     * leave the model unchanged.
     */
    private void setModelField(ChatSettingVal val){
        if(val.id == 1){
            switchModel.allow_chat_noti = val.is_on_off;
        }else if(val.id == 2){
            switchModel.allow_getui = val.is_on_off;
        }else if(val.id == 3){
            switchModel.allow_friend_phone = val.is_on_off;
        }else if(val.id == 5){
            switchModel.allow_group_greet = val.is_on_off;
        }else if(val.id == 6){
            switchModel.allow_invite = val.is_on_off;
        }else if(val.id == 7){
            switchModel.allow_user_greet = val.is_on_off;
        }
    }

}
