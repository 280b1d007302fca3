/*
 * Turns a tapped DIY character in a character resource menu into a character in the editor.
 * clickMyDIYPerson caches the character, downloads its JSON file from the Qiniu server into the
 * character JSON directory, and on success loadCharacterFile parses the file into CharacterData,
 * resolves it through the editor's QDIYDataManager and posts the result in an EditorEvent on the
 * EventBus. A download error, a parse exception or a failure reported by the manager all end in
 * onCharacterFileFailed, which dismisses the loading dialog and reports the error. refresh loads
 * nothing and only sets the init and updating flags.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsCharacterPackageResMenuModel<T> extends AbsPackageResMenuModel<T> {

    /**
     * Acts only when res is a Character; the cache save happens even when json_data is empty,
     * while the download needs a non-empty json_data.
     */
    protected void clickMyDIYPerson(T res) {
        if (res instanceof com.evneren.gugu.data.model.clothing.Character) {
            final com.evneren.gugu.data.model.clothing.Character character = (com.evneren.gugu.data.model.clothing.Character) res;

            // 缓存人物
            CacheManager.saveCloudCacheDIYRes(character, 1);

            if (!TPUtil.isStrEmpty(character.getJson_data())) {
                // Only the bare file name is kept, so the local target and the server path are
                // built from the same name.
                final String file_name = FileUtil.stripFilename(character.getJson_data());
                final File target = FileUtil.getFile(FileUtil.getCharacterJsonDir(), file_name);

                String url = QiniuApi.getQiniuServerURL() + QiniuApi.newQiniuCharacterJsonPath(file_name);
                FileUtil.downloadFile(url, target.getAbsolutePath(), new Callback() {
                    @Override
                    public void onSuccess(Result result) {
                        File target = result.target;
                        CreateUtils.trace(this, "clickMyDIYPerson() onSuccess responseInfo = " + target.getPath());
                        // Runs when the download finishes; the clicked character's spdiy flag is
                        // carried along and later set on the resolved CharacterData.
                        AbsCharacterPackageResMenuModel.this.loadCharacterFile(target, character.isSpdiy());
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        AbsCharacterPackageResMenuModel.this.onCharacterFileFailed(ex.getLocalizedMessage());
                    }
                });
            }
        }
    }

    @Override
    public boolean refresh() {
        isInit = true;
        isUpdating = true;
        return false;
    }

    private void loadCharacterFile(File target, final boolean isSpDiy) {
        // Special DIY characters also record an analytics click before loading.
        if (isSpDiy) {
            CreateUmengUtil.clickSpCharacter();
        }
        try {
            String json = FileUtil.readStrFromFile(target);
            CreateUtils.trace(this, "onItemCreateProjectClick() " + json);
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(json);
            final CharacterData character_data = CharacterData.fromJSON(el);
            // The parent presenter must be an ICreateMenuPresenter with an editor view; otherwise
            // the method ends without posting an event or calling onCharacterFileFailed.
            if (getPresenter() != null && getPresenter().getParentPresenter() != null
                    && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ICreateMenuPresenter createMenuPresenter = (ICreateMenuPresenter) getPresenter().getParentPresenter();
                if (createMenuPresenter.getEditorView() != null) {
                    createMenuPresenter.getEditorView().getQDIYDataManager()
                            .getQDIYCharacter(character_data.getCharacterDataId(), null, character_data, new QDIYDataManager.IGetQDIYCharacter() {
                                @Override
                                public void onGetQCharacterSuccess(CharacterData characterData) {
                                    // 创建人物
                                    characterData.setSpdiy(isSpDiy);
                                    // The data returned by the manager, not the parsed
                                    // character_data, is posted after its spdiy flag is set from
                                    // the clicked item.
                                    EventBus.getDefault().post(new EditorEvent(8, characterData));
                                }

                                @Override
                                public void onGetQCharacterFail(String msg) {
                                    AbsCharacterPackageResMenuModel.this.onCharacterFileFailed(msg);
                                }
                            });
                }
            }
        } catch (Exception e) {
            // An exception from reading, parsing or starting the lookup goes through the same
            // failure path as a failed download.
            onCharacterFileFailed(e.getLocalizedMessage());
        }
    }

    /**
     * Shared failure path: the dialog is dismissed only if an editor view still exists, and the
     * trace call gets the application context and the diy_failed string to report the error.
     */
    private void onCharacterFileFailed(String message) {
        EditorView editorView = getEditorView();
        if (editorView != null) {
            editorView.dismissLoadingDialog();
        }
        CreateUtils.trace(this, "onItemCreateProjectClick() character json download error " + message, ContextUtil.getApplication(), R.string.diy_failed);
    }
}
