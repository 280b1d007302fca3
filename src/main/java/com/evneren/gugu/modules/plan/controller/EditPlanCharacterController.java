/*
 * Shows an existing plan character, fetched by role id, and lets the user delete it or copy it
 * into their own library. The detail request fills planCharacterDetailBean and the settings list,
 * then builds the head from them. Adding to the library takes four steps: download the character
 * JSON, collect its resource ids into currentResIDs, ask the server for the price, then submit on
 * confirmation. A recharge started from the price dialog comes back through onActivityResult and
 * refreshes the shown wealth.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.plan.model.PlanCharacterDetailBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterSettingBean;
import com.evneren.gugu.modules.plan.view.EditPlanCharacterActivityView;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditPlanCharacterController extends AbsEditPlanCharacterController {
    private Request planCharacterDetailApi;
    private Request deleteCharacterApi;
    private Request countPlanCharacterPriceApi;
    private Request addPlanCharacterToLibApi;
    /**
     * A comma-joined list of resource ids, built by parseCharacterJson and sent with both the
     * price request and the confirm request; it is null until a download has been parsed.
     */
    private String currentResIDs;
    public EditPlanCharacterController(EditPlanCharacterActivityView view, String roleID, String clubID) {
        super(view, roleID, clubID);
        view.setTitleBar(GuGuContextUtil.getApplication().getString(R.string.plan_check_character));
        // The retry action resets the empty state and sends the detail request again; that request
        // is assigned just below, before any retry can fire.
        view.getAdapter().setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                viewHolder.getAdapter().setEmpty(0, 0, 0);
                planCharacterDetailApi.sendRequest();
            }
        });
        planCharacterDetailApi = Request.build("?m=Api&c=Work&a=get_role_info")
                .setMethod(0)
                .addUrlParams("role_id", roleID)
                .setRequestCallback(new LoadingCallback(viewHolder.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        PlanCharacterDetailBean detail = result.getSuccess(PlanCharacterDetailBean.class);
                        if (detail != null) {
                            // The detail is stored before settings are parsed, so the head can
                            // still be built from it when parsing fails.
                            planCharacterDetailBean = detail;
                            try {
                                // role_setting holds a JSON string that is parsed into the
                                // settings list. A parse error is logged only, and the screen
                                // still leaves its empty state.
                                List<PlanCharacterSettingBean> list = JSONHelper.fromJson(detail.getRole_setting(),
                                        new TypeToken<List<PlanCharacterSettingBean>>(){}.getType());
                                if (list != null) {
                                    // The inherited list is appended to, while the adapter is
                                    // cleared and refilled with just this result.
                                    planCharacterSettingList.addAll(list);
                                    viewHolder.getAdapter().clearData();
                                    viewHolder.getAdapter().addDataList(list);
                                }
                            } catch (Exception e) {
                                CreateUtils.traceError(this, "parse plan character settings fail", e);
                            }

                        }
                        viewHolder.getAdapter().cancelEmpty();
                        viewHolder.initHead();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        CreateUtils.traceError(this, msg, e);
                        // Puts the adapter into an empty state, which offers the retry action set
                        // up above.
                        viewHolder.getAdapter().setEmpty(1, 0, 0);
                    }
                });
        deleteCharacterApi = Request.build("?m=Api&c=Work&a=get_role_del").setMethod(0).setRequestCallback(new LoadingCallback(view.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                CreateUtils.trace(this, "deleteFile character success", GuGuContextUtil.getApplication().getString(R.string.plan_delete_success));
                // Hands RESULT_OK back to the launching activity before closing.
                viewHolder.getActivity().setResult(Activity.RESULT_OK);
                viewHolder.getActivity().finish();
            }

            @Override
            protected void onFail(Exception e, String msg) {

            }
        });
        countPlanCharacterPriceApi = Request.build("?m=Api&c=Work&a=cal_role_price").setMethod(0).addUrlParams("version", "1").setRequestCallback(new LoadingCallback(view.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                JsonObject data = result.getData().getAsJsonObject();
                // Runs only when coins_cost is present; gems_cost is then read without its own
                // check.
                if (data.has("coins_cost")) {
                    int coins_cost = data.get("coins_cost").getAsInt();
                    int gems_cost = data.get("gems_cost").getAsInt();
                    // Wealth is fetched again so the dialog shows the user's current balance
                    // alongside the two costs.
                    updateWealth();
                    viewHolder.showAddPlanCharacterDialog(coins_cost, gems_cost);
                }

            }

            @Override
            protected void onFail(Exception e, String msg) {
                CreateUtils.traceError(this, msg, e);
            }
        });
        addPlanCharacterToLibApi = Request.build("?m=Api&c=Work&a=add_work_character").setMethod(1).addBodyParams("version", "1").setRequestCallback(new LoadingCallback(view.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                CreateUtils.trace(this, "add plan character to my lib success", GuGuContextUtil.getApplication().getString(R.string.plan_add_success));
                viewHolder.dismissAddPlanCharacterDialog();
            }

            @Override
            protected void onFail(Exception e, String msg) {
                CreateUtils.traceError(this, msg, e);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        viewHolder.getAdapter().setEmpty(0, 0, 0);
        planCharacterDetailApi.sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1005 matches the one passed to the recharge screen in onAddCoins.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            updateWealth();
        }
    }

    /**
     * The subscription is bound to the view's lifecycle and delivers on the main thread, because
     * setMyCoins updates the UI.
     */
    private void updateWealth () {
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(viewHolder.<MyWealthBean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> viewHolder.setMyCoins(bean));
    }

    @Override
    public void onInitHeadContent() {
        // Reads planCharacterDetailBean directly, so it needs the detail request to have succeeded
        // first.
        viewHolder.setShowDeleteBtn(true)
                .setFinishBtn(GuGuContextUtil.getApplication().getString(R.string.plan_save_edit))
                .setShowAddedUser(true)
                .setShowIWantUseBtn(true)
                .setShowAvatarExample(false)
                .setShowSettingExample(false)
                .setAddUser(planCharacterDetailBean.getUser_nickname(),
                        planCharacterDetailBean.getRole_time())
                .setCharacterName(planCharacterDetailBean.getRole_name())
                .setCharacterPreview(planCharacterDetailBean.getRole_title_thumb())
                .setCharacterDest(planCharacterDetailBean.getDesc())
                .setCharacterAvatar(planCharacterDetailBean.getRole_avatar());
    }

    @Override
    public void onDeleteCharacter() {
        deleteCharacter(roleID);
    }

    private void deleteCharacter(String roleID) {
        deleteCharacterApi.addUrlParams("role_id", roleID).sendRequest();
    }

    @Override
    public void onAddCoins() {
        // Request code 1005 brings the result back to onActivityResult, which refreshes wealth.
        WealthRechargeActivity.open(new ContextProxy(viewHolder
                .getActivity()), 1005, 1);
    }

    @Override
    public void onAddCharacterToMyLib() {
        // The local cache path comes from the server directory plus the data_json value, and the
        // download URL comes from the same value.
        File file = FileUtil.getFile(FileUtil.getServerDir(), planCharacterDetailBean.getData_json());
        String url = QiniuUtil.fixQiniuServerUrl(planCharacterDetailBean.getData_json());
        viewHolder.showLoadingDialog();
        // A successful download goes on to parsing; a failure reports an error and closes the
        // loading dialog.
        FileDownloader.downloadFile(url, file.getAbsolutePath(), new Callback() {
            @Override
            public void onSuccess(Result result) {
                if (result.target != null) {
                    parseCharacterJson(result.target);
                }
            }

            @Override
            public void onFailed(Exception e) {
                CreateUtils.trace(this, "add plan character but download json fail", GuGuContextUtil.getApplication().getString(R.string.plan_add_fail));
                viewHolder.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onConfirmAddCharacterToMyLib() {
        // Relies on currentResIDs from the last parsed download, so confirming before a successful
        // parse sends a null id list.
        addPlanCharacterToLibApi.addBodyParams("role_id", planCharacterDetailBean.getRole_id())
                .addBodyParams("json_data", planCharacterDetailBean.getData_json())
                .addBodyParams("res_id_list", currentResIDs)
                .addBodyParams("name", planCharacterDetailBean.getRole_name())
                .addBodyParams("sex", planCharacterDetailBean.getRole_sex())
                .addBodyParams("title_thumb", planCharacterDetailBean.getRole_title_thumb())
                .sendRequest();
    }

    /**
     * Reads the downloaded character JSON, builds currentResIDs from it, and sends the price
     * request, whose callback opens the cost dialog.
     */
    private void parseCharacterJson(File jsonFile) {
        try {
            String json = FileUtil.readStrFromFile(jsonFile);
            CreateUtils.trace(this, "parseCharacterJson() " + json);
            CharacterData data = CharacterData.fromJSON(new JsonParser().parse(json));
            // Ids are kept unique in first-seen order, parts first and original data second. For
            // example, parts a, b, a plus original b, c gives a, b, c.
            ArrayList<String> resIDsList = new ArrayList<>();
            for(PartData partData : data.getPartsData()) {
                if (!resIDsList.contains(partData.getDbId())) {
                    resIDsList.add(partData.getDbId());
                }
            }
            for(PartData partData : data.getOriginalData()) {
                if (!resIDsList.contains(partData.getDbId())) {
                    resIDsList.add(partData.getDbId());
                }
            }
            // Joins with commas and no trailing separator, so a, b, c becomes "a,b,c" and an empty
            // list becomes "".
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : resIDsList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",").append(s);
                } else {
                    stringBuilder.append(s);
                }

            }
            currentResIDs = stringBuilder.toString();
            // Stored first so that onConfirmAddCharacterToMyLib sends the same ids that were
            // priced.
            countPlanCharacterPriceApi.addUrlParams("res_id_list", currentResIDs).sendRequest();
        } catch (IOException | JsonParseException e) {
            CreateUtils.traceError(this, "add plan character but parse json fail", e);
            CreateUtils.trace(this, "add plan character but parse json fail", GuGuContextUtil.getApplication().getString(R.string.plan_add_fail));
            viewHolder.dismissLoadingDialog();

        }
    }

}
