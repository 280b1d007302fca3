/*
 * Loads and assembles the task list for a view and sends task and box claims to the repository.
 * Request zips three calls (the user's task data, invite progress and special tasks) into one
 * mixed List<Object> of header, newbie, invite, special and daily rows, each TaskInfo tagged with
 * an item view type, and hands it to commitData with reload indicators around it. The three click
 * methods each fire one call and report success through the view; their errors are only traced.
 * All subscriptions are bound to the presenter lifecycle and deliver on the main thread.
 */
package com.evneren.gugu.module.task;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.my_task.OpenBosVal;
import com.evneren.gugu.data.model.my_task.SpecialTaskVal;
import com.evneren.gugu.data.model.my_task.TaskInfo;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.List;

public class TaskPresenter  extends MvpPresenter<TaskPresenter.View>{

    /**
     * commitData receives rows of mixed types: an AssetInfo header, optionally the UserNewTaskInfo
     * itself, and TaskInfo items.
     */
    public interface View extends MvpView{
        void showReloading();
        void hideReloading();
        void commitData(List<Object> list);
        void showReloadError(String errMsg);
        void clickItemResult(TaskInfo item);
        void clickBoxResult(OpenBosVal val);
    }

    public TaskPresenter(@NonNull TaskPresenter.View view) {
        super(view);
    }

    public void Request(){
        // zip waits for one emission from each of the three calls; if any of them errors, no list
        // is built and the error handler shows the message.
        Observable.zip(RepositoryProvider.providerMyTask().GetMyTaskRequest(),
                RepositoryProvider.providerMyTask().myInviteTaskNew(),
                RepositoryProvider.providerMyTask().GetSpecialTaskRequest(), new Function3<UserNewTaskInfo,InviteInfo,SpecialTaskVal, List<Object>>() {

            @Override
            public List<Object> apply(UserNewTaskInfo userNewTaskInfo,InviteInfo info,SpecialTaskVal val) throws Exception {

                List<Object> list = new ArrayList<>();

                UserNewTaskInfo.AssetInfo assetInfo = userNewTaskInfo.getAsset_info();
                // The coin string is parsed to an int and written back as its decimal form, so the
                // header row carries the parsed value.
                int coin = TypeParseUtil.parseInt(assetInfo.getTotal_coin());

                for (int i = 0; i < userNewTaskInfo.getTask_info().size(); i++) {
                    TaskInfo taskInfo = userNewTaskInfo.getTask_info().get(i);
                    // Type 4 marks a regular daily task row; these are appended first and every
                    // other row is inserted in front of them.
                    taskInfo.setItemViewType(4);
                    list.add(taskInfo);
                }
                assetInfo.setTotal_coin(String.valueOf(coin));
                // The asset header goes to index 0 and nothing is later inserted before it; when
                // newbie tasks exist, the UserNewTaskInfo goes to index 1.
                list.add(0, assetInfo);
                if(userNewTaskInfo.getNewbie_task() != null && userNewTaskInfo.getNewbie_task().size() > 0){
                    list.add(1, userNewTaskInfo);
                }
                //邀请好友的信息
                if(info != null ) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.setType_id("");
                    taskInfo.setItemViewType(1);
                    // isActivity == 1 selects the gold-gem figures and reward type 4, otherwise
                    // normal gems and reward type 1; with goldGems 3 and totalGoldGems 10 the
                    // reward text is "3/10".
                    taskInfo.setReward_type(info.isActivity == 1 ? 4 : 1);
                    taskInfo.setStatus("1");
                    taskInfo.setName(info.isActivity == 1 ? "邀好友，送金钻" : "邀好友，送钻石");
                    //如果是活动 就显示当活动进度
                    int tastal = info.isActivity == 1 ? info.totalGoldGems : info.totalGems;
                    int complate = info.isActivity == 1 ? info.goldGems : info.normalGems;
                    taskInfo.setReward_num(complate + "/" + tastal);
                    // The invite row goes right after the newbie row when there is one, otherwise
                    // right after the header.
                    if(userNewTaskInfo.getNewbie_task() != null && userNewTaskInfo.getNewbie_task().size() > 0){
                        list.add(2, taskInfo);
                    } else list.add(1, taskInfo);
                }

                //如果有特别的任务
                if(userNewTaskInfo.getAsset_info().getHas_special() == 1 && val != null && val.list != null && val.list.size() > 0){
                    // Special rows are inserted from index 2 whatever rows sit above. With header,
                    // newbie, invite, tasks t0, t1 and two specials the order becomes header,
                    // newbie, s0, s1, invite, t0, t1; with only header and t0, one special lands
                    // after t0.
                    for(int i = 0; i < val.list.size(); i++){
                        SpecialTaskVal.SpecialTaskItemVal temp_val = val.list.get(i);
                        TaskInfo taskInfo = new TaskInfo();
                        // Special rows keep task_id for onClickSpecial, with status "0", view type
                        // 2 and an empty type_id.
                        taskInfo.task_id = temp_val.task_id;
                        taskInfo.icon = temp_val.icon;
                        taskInfo.jump_url = temp_val.jump_url;
                        taskInfo.setTask_name("");
                        taskInfo.setStatus("0");
                        taskInfo.setName(temp_val.name);
                        taskInfo.setType_id("");
                        taskInfo.setReward_num(temp_val.reward_num);
                        taskInfo.setReward_type(temp_val.reward_type);
                        taskInfo.setItemViewType(2);
                        list.add(i + 2, taskInfo);
                    }
                }
                return list;
            }
        }).compose(this.<List<Object>>bindToLifecycle())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                getView().showReloading();
            }
        }).doOnTerminate(new Action() {
            @Override
            public void run()  {
                // doOnTerminate sits after observeOn, so this runs on the main thread: after
                // commitData on success, and before showReloadError on failure.
                getView().hideReloading();
            }
        }).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> o) {
                getView().commitData(o);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.w(throwable);
                getView().showReloadError(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    /**
     * Passes the server's OpenBosVal to clickBoxResult; on failure the error is traced and the
     * view gets no callback.
     */
    public void onClickBox(){
        RepositoryProvider.providerMyTask().OpenBox().
                observeOn(AndroidSchedulers.mainThread()).compose(this.<OpenBosVal>bindToLifecycle()).subscribe(new Consumer<OpenBosVal>() {
            @Override
            public void accept(OpenBosVal val) {
                getView().clickBoxResult(val);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                CreateUtils.trace(this, ExceptionUtils.getDescription(throwable), ExceptionUtils.getDescription(throwable));
            }
        });
    }

    public void onClickNormal(final TaskInfo item){
        // Claims a regular task by type_id; on success the view gets back the same item that was
        // passed in, not data from the response.
        RepositoryProvider.providerMyTask().TaskReceiveRequest(item.getType_id())
                .observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        getView().clickItemResult(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        CreateUtils.trace(this, ExceptionUtils.getDescription(throwable), ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void onClickSpecial(final TaskInfo item){
        // Special tasks are claimed by task_id through a separate endpoint, with the same success
        // and error handling as onClickNormal.
        RepositoryProvider.providerMyTask().GainTaskReward(item.task_id).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                getView().clickItemResult(item);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                CreateUtils.trace(this, ExceptionUtils.getDescription(throwable), ExceptionUtils.getDescription(throwable));
            }
        });
    }


}
