/*
 * Child menu panel that lists a chat scene's settings entries and its characters, and forwards
 * taps to the surrounding menus. The constructor builds the header, the close button and a
 * two-type adapter; update() rebuilds the rows from mScene on the main thread and switches
 * StatefulWidget between loading, content and error states. A tap on a row closes every child menu
 * through the root view. It then either selects a collapsed resource or hands the scene to
 * MovieMenuRootView. setScene swaps the scene and reloads, but a null scene leaves the current
 * rows in place.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.movie.data.ChatCharacter;
import com.evneren.gugu.module.movie.data.ChatCharacterMenu;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.adapters.ChatCharacterAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.ChatSettingAdapterConvert;
import com.evneren.gugu.module.movie.menu.classify.MovieChatMenuView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ChatChildrenMenuView extends BaseChildrenMenuView {
    private View ivClose;
    private RecyclerView rvContent;
    private MultipleRecyclerAdapter resourcePackageAdapter;

    /**
     * Scene whose characters fill the list. It is read on every update and passed to the
     * chat-setting handler, so replacing it without calling update leaves stale rows.
     */
    private ChatScene mScene;

    public ChatChildrenMenuView(@NonNull Context context, @NonNull ChatScene scene) {
        super(context);
        mScene = scene;
        // The layout goes into contentLayout from the base class, and every findViewById below
        // depends on this inflation having run first.
        inflate(context, R.layout.movie_menu_children_dialogue, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The header text is styled, with an icon, a space and the label, and tapping it opens the
        // character gallery.
        TextView tvHeader = findViewById(R.id.tv_header);
        tvHeader.setText(new HtmlStringBuilder()
                .appendDrawable(R.drawable.icon_guanli)
                .appendSpace()
                .appendStr("管理")
                .build());
        tvHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so the gallery is not opened twice.
                if (TPUtil.isFastClick()) {
                    return;
                }
                // Only a MovieChatMenuView parent can open the gallery; with any other classify
                // menu the tap does nothing.
                if (getClassifyMenuView() instanceof MovieChatMenuView) {
                    ((MovieChatMenuView)getClassifyMenuView()).gotoCharacterGallery();
                }
            }
        });

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // Two converters let one adapter hold mixed rows. String items render as setting entries
        // and ChatCharacterMenu items as characters, which matches what update appends.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new ChatSettingAdapterConvert() {
                    @Override
                    protected void onItemClick(String item, int position) {
                        // Child menus are dismissed before the selection is made; without a root
                        // view this step is simply skipped.
                        if (getMenuRootView() != null) {
                            getMenuRootView().closeAllChildrenMenu();
                        }
                        // Only the system-message string selects a resource. Any other setting
                        // string, which in the rows built by update is the chat-settings entry,
                        // opens the scene settings with the current mScene.
                        if ("系统消息".equals(item)) {
                            selectResourceCollapsed(ResourceType.MOVIE_CHAT_SYS, item);
                        } else {
                            if (getMenuRootView() instanceof MovieMenuRootView) {
                                ((MovieMenuRootView)getMenuRootView()).onClickChatSetting(mScene);
                            }
                        }
                    }
                })
                .register(new ChatCharacterAdapterConvert() {
                    @Override
                    protected void onItemClick(ChatCharacterMenu item, int position) {
                        if (getMenuRootView() != null) {
                            getMenuRootView().closeAllChildrenMenu();
                        }
                        selectResourceCollapsed(ResourceType.MOVIE_CHAT_USER, item);
                    }
                });
        // update builds the whole list in one pass, so paging is turned off.
        resourcePackageAdapter.setEnableLoadMore(false);
        rvContent.setAdapter(resourcePackageAdapter);
    }

    @Override
    protected void onInitData() {
        update();
    }

    @Override
    public void update() {
        // With a null scene nothing happens: no loading state, no error and no change to the rows.
        if (mScene != null) {
            // just emits the scene at once. Observing on the main thread keeps adapter changes on
            // the UI thread, and the lifecycle transformer may dispose the subscription, which
            // triggers doOnDispose below.
            Observable.just(mScene)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ChatScene>bindLifecycle())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    })
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            // If the subscription is disposed while the adapter is still empty, an
                            // error state with retry replaces the loading state, so the loading
                            // state is not left showing.
                            if (resourcePackageAdapter.getItemCount() == 0) {
                                StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        update();
                                    }
                                });
                            }
                        }
                    }).subscribe(new Consumer<ChatScene>() {
                @Override
                public void accept(ChatScene scene) throws Exception {
                    // Rows are rebuilt from scratch, so repeated updates never duplicate entries.
                    // The order is the two setting strings, then right-side characters, then
                    // left-side ones. For example, two right and one left character give five
                    // rows.
                    resourcePackageAdapter.clearData();
                    resourcePackageAdapter.append("聊天设置");
                    resourcePackageAdapter.append("系统消息");
                    if (!CollectionUtils.isEmpty(scene.rightCharacters)) {
                        final List<ChatCharacterMenu> list = new ArrayList<>();
                        for (ChatCharacter character : scene.rightCharacters) {
                            // Each ChatCharacter is copied into a menu item tagged with its side,
                            // and that item is what later goes to selectResourceCollapsed as
                            // MOVIE_CHAT_USER.
                            ChatCharacterMenu chatCharacterMenu = new ChatCharacterMenu();
                            chatCharacterMenu.avatar = character.avatar;
                            chatCharacterMenu.id = character.id;
                            chatCharacterMenu.idCopy = character.idCopy;
                            chatCharacterMenu.name = character.name;
                            chatCharacterMenu.side = "right";

                            list.add(chatCharacterMenu);
                        }

                        resourcePackageAdapter.addData(list);
                    }
                    if (!CollectionUtils.isEmpty(scene.leftCharacters)) {
                        final List<ChatCharacterMenu> list = new ArrayList<>();
                        for (ChatCharacter character : scene.leftCharacters) {
                            ChatCharacterMenu chatCharacterMenu = new ChatCharacterMenu();
                            chatCharacterMenu.avatar = character.avatar;
                            chatCharacterMenu.id = character.id;
                            chatCharacterMenu.idCopy = character.idCopy;
                            chatCharacterMenu.name = character.name;
                            chatCharacterMenu.side = "left";
                            list.add(chatCharacterMenu);
                        }
                        resourcePackageAdapter.addData(list);
                    }
                    // All appends are followed by a single full refresh, and only then does the
                    // widget switch to its content state.
                    resourcePackageAdapter.notifyDataSetChanged();
                    StatefulWidget.from(rvContent).showContent();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failure is logged, toasted and shown as an error state whose retry calls
                    // update again with the same scene.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            update();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onStateChanged(boolean isCollapsed) {
        // The close button is only offered while the panel is expanded.
        ivClose.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the scene and reloads. Passing null keeps the previous rows, because update returns
     * early.
     */
    public void setScene(ChatScene scene) {
        mScene = scene;
        update();
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_chat_text);
    }
}
