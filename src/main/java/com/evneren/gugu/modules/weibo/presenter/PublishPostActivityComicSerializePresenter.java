/*
 * Presenter for publishing a post that can carry one attached work (comic, drama or movie serial)
 * on top of the image handling it inherits. A work picked in ComicPostSelectSerializeActivity
 * replaces dataList and switches the view's adapter. On the title action the chosen work, or its
 * absence, is written into info. The presenter then either opens post-bar selection or publishes
 * directly, guarded by isCanPublish against repeat submits. The getters and the click handler read
 * dataList by position and fall back to empty values when it holds no work.
 */
package com.evneren.gugu.modules.weibo.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.gugu.modules.weibo.contract.PublishPostActivityContract;
import com.evneren.gugu.modules.weibo.controller.SelectComicPostBarActivityController;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishPostActivityComicSerializePresenter extends PublishPostActivityImgPresenter implements PublishPostActivityContract.ComicSerializePresenter {
    /**
     * The result callback clears the list before adding, so the paths shown keep at most one
     * attached work.
     */
    protected List<VipProductionData> dataList = new ArrayList<>();
    /**
     * Cleared when a publish request starts and set back only on failure; on success the activity
     * finishes, so it stays false.
     */
    private boolean isCanPublish = true;

    public PublishPostActivityComicSerializePresenter(PublishPostActivityContract.View view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isVip comes from the parent presenter and is read once, after the parent's onCreate has
        // run.
        view.setVipHint(isVip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ComicPostSelectSerializeActivity.handlerActivityResult(requestCode, resultCode, data, new OnResultCallback<VipProductionData>() {
            @Override
            public void onResult(VipProductionData result) {
                // Clearing first means a new pick replaces the previous work instead of adding a
                // second one.
                dataList.clear();
                dataList.add(result);
                view.switchAdapter(3);
            }
        });
    }

    @Override
    public void onTitleActionClick() {
        super.onTitleActionClick();
        // Nothing is written or sent unless the parent's isCheckPublish check passes.
        if (isCheckPublish()) {
            if (info != null) {
                // With a work attached, the share object is its JSON and the post type is the
                // work's type; without one, the share object is empty and the type is 1.
                if (dataList.size() > 0) {
                    info.setShareObj(JSONHelper.toJson(dataList.get(0)));
                    info.setType(dataList.get(0).getType());
                } else {
                    info.setShareObj("");
                    info.setType(1);
                }
            }
            // With no post bar id yet, info is handed to the selection controller instead of being
            // published here.
            if (TextUtils.isEmpty(view.getPostBarId())) {
                SelectComicPostBarActivityController.open(activity, info);
            } else {
                publishPost();
            }

        }
    }

    private void publishPost() {
        publishPostApi.showLoadingDialog();
        // A second tap while a request is in flight finds the flag false and sends nothing.
        if (isCanPublish) {
            isCanPublish = false;
            publishPostApi.publishPost(info.getType(), info.getOwnerType(), info.getOwnerId(), info.getTitle(), info.getContent(), info.getShareObj(),
                    info.getImageBean(), new StatusCallback(activity) {
                        @Override
                        public void onSuccess() {
                            publishPostApi.dismissLoadingDialog();
                            ToastUtil.makeToast(activity.getString(R.string.create_publish_success));
                            // 发帖成功
                            UmengTrackUtils.track(UMActionId.UM_20170922_12);
                            // Any type other than 1 means a work was attached, so an extra
                            // tracking event is sent.
                            if (info.getType() != 1) {
                                // 作品帖成功
                                UmengTrackUtils.track(UMActionId.UM_20170922_13);
                            }
                            // The success event is posted before finishing so listeners hear of it
                            // while the activity is still alive.
                            EventBus.getDefault().post(new SelectComicPostBarEvent(SelectComicPostBarEvent.TYPE_PUBLISH_SUCCESS));
                            activity.finish();
                        }

                        @Override
                        public void onFail(String msg) {
                            ToastUtil.makeToast(msg);
                            // Re-enabling publish only after a failure lets the user retry.
                            isCanPublish = true;
                            publishPostApi.dismissLoadingDialog();
                        }
                    });
        }

    }

    @Override
    public void onDeleteComicSerialize(int position) {
        // Removing the work also clears all attachments, turns the add button off and pushes the
        // empty list to the view before switching back to adapter 1.
        dataList.remove(position);
        attachmentDatas.clear();
        addBtn(false);
        setAttachmentList(attachmentDatas);
        view.switchAdapter(1);
    }

    @Override
    public String getComicSerializeImg(int position) {
        // With an empty list this returns ""; otherwise position must be a valid index or get
        // throws.
        return dataList.size() > 0 ? dataList.get(position).getObj_img() : "";
    }

    @Override
    public String getComicSerializeTitle(int position) {
        return dataList.size() > 0 ? dataList.get(position).getObj_title() : "";
    }

    @Override
    public String getComicSerializeContent(int position) {
        return dataList.size() > 0 ? dataList.get(position).getObj_owner() : "";
    }

    @Override
    public int getWorksType(int position) {
        // Returns 0 when no work is attached, mirroring the empty-string fallback of the other
        // getters.
        return dataList.size() > 0 ? dataList.get(position).getType() : 0;
    }

    @Override
    public void onClickComicSerialize(int position) {
        if (dataList.size() > 0) {
            // Type 3 opens the comic reader, 13 drama details and 21 the movie serials; any other
            // type only shows the update message.
            if (dataList.get(position).getType() == 3) {
                ComicSerialsActivity.read(activity, dataList.get(position).getObj_id());
            } else if (dataList.get(position).getType() == 13) {
                DramaSerialsActivity.openDetail(activity, dataList.get(position).getObj_id());
            } else if (dataList.get(position).getType() == 21) {
                MoviePresenter.readMovieSerials(activity, dataList.get(position).getObj_id());
            } else {
                ToastUtils.show(R.string.message_update);
            }
        }
    }

    @Override
    public void onClickDredgeVip() {
        // The string passed here is a fixed label for where the VIP dialog was opened from.
        BuyVipDialogFragment.setView(activity.getSupportFragmentManager(), "评论页");
    }

    @Override
    public int getItemCount() {
        // Always 1, regardless of how many entries dataList holds.
        return 1;
    }
}
