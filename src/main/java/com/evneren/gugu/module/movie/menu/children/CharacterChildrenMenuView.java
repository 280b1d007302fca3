/*
 * Lets the user pick a character for the current movie scene. Each update rebuilds the list as two
 * fixed entries followed by the user's character cards: an add entry (the Integer 0) at position 0
 * and a dismiss entry (the String "消失") at position 1. The add entry and the sort header route to
 * MovieDialogueMenuView when that is the classify menu. The dismiss entry and the character items
 * report the choice through selectResourceCollapsed. Guides depend on those fixed positions:
 * create-role when the list holds only the two fixed entries, and remove-role on the dismiss entry
 * when the scene already has three or more characters.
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
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.guide.MovieAddRoleEventGuide;
import com.evneren.gugu.module.movie.guide.MovieCreateRoleGuide;
import com.evneren.gugu.module.movie.guide.MovieRemoveRoleGuide;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.adapters.AddAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.CharacterAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.CharacterSpaceAdapterConvert;
import com.evneren.gugu.module.movie.menu.classify.MovieDialogueMenuView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CharacterChildrenMenuView extends BaseChildrenMenuView {

    private View ivClose;
    private RecyclerView rvContent;
    private TextView tvHeader;
    private MultipleRecyclerAdapter resourcePackageAdapter;
    public CharacterChildrenMenuView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.movie_menu_children_dialogue, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tvHeader = (TextView) findViewById(R.id.tv_header);
        // The header shows an icon followed by "角色排序". It stays invisible until the list contains
        // at least one character, since there is nothing to sort before then.
        CharSequence spannableStringBuilder = new HtmlStringBuilder()
                .appendDrawable(R.drawable.icon_guanli)
                .appendSpace()
                .appendStr("角色排序").build();
        tvHeader.setText(spannableStringBuilder);
        tvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so the sort screen is not opened twice.
                if (TPUtil.isFastClick()) {
                    return;
                }
                if (getClassifyMenuView() instanceof MovieDialogueMenuView) {
                    ((MovieDialogueMenuView)getClassifyMenuView()).gotoCharacterSort();
                }
            }
        });
        tvHeader.setVisibility(INVISIBLE);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // One converter is registered for each kind of item that update appends: Integer for add,
        // String for dismiss, Character for the cards.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new AddAdapterConvert() {
                    @Override
                    protected void onItemClick(Integer integer, int position) {
                        if (getClassifyMenuView() instanceof MovieDialogueMenuView) {
                            ((MovieDialogueMenuView)getClassifyMenuView()).gotoCharacterGallery();
                        }
                    }
                })
                .register(new CharacterSpaceAdapterConvert() {
                    @Override
                    protected void onItemClick(String s, int position) {
                        // Dismissal is reported with the literal "dismiss" as its payload rather
                        // than with a character.
                        selectResourceCollapsed(ResourceType.MOVIE_CHARACTER_DISMISS, "dismiss");
                    }
                })
                .register(new CharacterAdapterConvert() {
                    @Override
                    protected void onItemClick(com.evneren.gugu.data.model.clothing.Character character, int position) {
                        selectResourceCollapsed(ResourceType.MOVIE_CHARACTER, character);
                        // After a character is chosen, the user is guided toward adding an event
                        // for it.
                        MovieAddRoleEventGuide.show(CharacterChildrenMenuView.this);
                    }
                })
                ;
        // The whole card list arrives in one response, so paging is off.
        resourcePackageAdapter.setEnableLoadMore(false);
        rvContent.setAdapter(resourcePackageAdapter);
    }

    @Override
    protected void onInitData() {
        update();
    }

    @Override
    public void update() {
        // If the request is disposed while the list is still empty, for example when the lifecycle
        // ends, it shows the error state with a retry that calls update again.
        RepositoryProvider.getClothingStore().characterCardList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (resourcePackageAdapter.getItemCount() == 0) {
                            StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    update();
                                }
                            });
                        }
                    }
                })
                .subscribe(new Consumer<CharacterCardList>() {
                    @Override
                    public void accept(CharacterCardList characterCardList) throws Exception {
                        // Clearing and re-appending the fixed entries on every load keeps add at
                        // position 0 and dismiss at position 1, which both guides rely on.
                        resourcePackageAdapter.clearData();
                        resourcePackageAdapter.append(0);
                        resourcePackageAdapter.append("消失");
                        if (!CollectionUtils.isEmpty(characterCardList.getCharacters())) {
                            resourcePackageAdapter.addData(characterCardList.getCharacters());
                            tvHeader.setVisibility(VISIBLE);
                        } else {
                            tvHeader.setVisibility(INVISIBLE);
                        }
                        resourcePackageAdapter.notifyDataSetChanged();

                        StatefulWidget.from(rvContent).showContent();
                        showRoleGuide();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                update();
                            }
                        });
                    }
                })
        ;
    }

    // 显示创建角色引导
    private void showRoleGuide() {
        // A count of 2 means only the fixed entries are present, so the user has no characters
        // yet. The 300ms delay gives the add item time to be laid out.
        if (resourcePackageAdapter.getItemCount() == 2) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder itemHolder = rvContent.findViewHolderForAdapterPosition(0);
                    if (itemHolder != null && itemHolder.itemView != null) {
                        MovieCreateRoleGuide.show(CharacterChildrenMenuView.this, itemHolder.itemView);
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onStateChanged(boolean collapsed) {
        ivClose.setVisibility(collapsed ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_character);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // Runs only when the menu becomes visible under MovieMenuRootView and the scene has an
        // action list.
        if (isVisible && getMenuRootView() instanceof MovieMenuRootView) {
            BaseScene scene = (((MovieMenuRootView) getMenuRootView()).getScene());
            if (scene != null && scene.actions != null) {
                List<BaseAction> actionList = scene.actions;
                // Counts the CharacterAction entries in the current scene. For example, a scene
                // with three character actions and one other action gives 3, which triggers the
                // remove-role guide on the dismiss entry at position 1.
                int roleNum = 0;
                for (int i = 0; i < actionList.size(); i++) {
                    if (actionList.get(i) instanceof CharacterAction) {
                        roleNum++;
                    }
                }
                if (roleNum >= 3) {
                    postDelayed(() -> {
                        RecyclerView.ViewHolder itemHolder = rvContent.findViewHolderForAdapterPosition(1);
                        if (itemHolder != null && itemHolder.itemView != null) {
                            MovieRemoveRoleGuide.show(itemHolder.itemView);
                        }
                    }, 300);
                }
            }
        }
    }
}
