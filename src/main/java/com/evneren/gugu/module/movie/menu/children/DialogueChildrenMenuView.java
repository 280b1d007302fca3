/*
 * Child menu panel for dialogue creation that lists an add entry, a narrator entry and the user's
 * character cards, and routes taps to the parent menus. The constructor wires the close button, a
 * sort header hidden until characters exist, and a three-type adapter. update() fetches the card
 * list from the clothing store repository, rebuilds the rows on the main thread and may then show
 * a first-use guide. Narrator and character taps close every child menu and select a collapsed
 * resource. The add row and the header open the gallery or sort screens through
 * MovieDialogueMenuView.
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
import com.evneren.gugu.module.movie.guide.MovieCreateDialogueRoleGuide;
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

public class DialogueChildrenMenuView extends BaseChildrenMenuView {
    private RecyclerView rvContent;

    private MultipleRecyclerAdapter resourcePackageAdapter;
    private View ivClose;
    /**
     * Kept as a field because update toggles its visibility based on whether characters exist.
     */
    private TextView tvHeader;

    public DialogueChildrenMenuView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.movie_menu_children_dialogue, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        tvHeader = findViewById(R.id.tv_header);
        tvHeader.setText(new HtmlStringBuilder()
                .appendDrawable(R.drawable.icon_guanli)
                .appendSpace()
                .appendStr("角色排序")
                .build());
        tvHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) {
                    return;
                }

                if (getClassifyMenuView() instanceof MovieDialogueMenuView) {
                    ((MovieDialogueMenuView)getClassifyMenuView()).gotoCharacterSort();
                }
            }
        });
        // INVISIBLE rather than GONE keeps the header's space, so showing it later does not change
        // the layout size.
        tvHeader.setVisibility(INVISIBLE);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // Three converters split the rows that update appends: the Integer 0 becomes the add row,
        // the narrator string the narrator row, and Character objects the character cards.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new AddAdapterConvert() {
                    @Override
                    protected void onItemClick(Integer item, int position) {
                        // Unlike the other rows, the add row leaves child menus open and only asks
                        // a MovieDialogueMenuView parent to open the gallery.
                        if (getClassifyMenuView() instanceof MovieDialogueMenuView) {
                            ((MovieDialogueMenuView)getClassifyMenuView()).gotoCharacterGallery();
                        }
                    }
                })
                .register(new CharacterSpaceAdapterConvert() {
                    @Override
                    protected void onItemClick(String item, int position) {
                        if (getMenuRootView() != null) {
                            getMenuRootView().closeAllChildrenMenu();
                        }
                        // The narrator selection always passes the fixed key dialogue_n, not the
                        // tapped string.
                        selectResourceCollapsed(ResourceType.MOVIE_DIALOGUE_NARRATOR, "dialogue_n");
                    }
                })
                .register(new CharacterAdapterConvert() {
                    @Override
                    protected void onItemClick(com.evneren.gugu.data.model.clothing.Character item, int position) {
                        if (getMenuRootView() != null) {
                            getMenuRootView().closeAllChildrenMenu();
                        }
                        selectResourceCollapsed(ResourceType.MOVIE_DIALOGUE_CHARACTER, item);
                    }
                });
        resourcePackageAdapter.setEnableLoadMore(false);
        rvContent.setAdapter(resourcePackageAdapter);
    }

    @Override
    protected void onInitData() {
        update();
    }

    @Override
    public void update() {
        // Each call starts a new repository request. If the lifecycle binding disposes it while
        // the adapter is empty, doOnDispose shows an error with retry.
        RepositoryProvider.getClothingStore()
                .characterCardList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CharacterCardList>bindLifecycle())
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
                }).subscribe(new Consumer<CharacterCardList>() {
            @Override
            public void accept(CharacterCardList characterCardList) throws Exception {
                // Rows are rebuilt in a fixed order: the add row at position 0, the narrator at 1,
                // then characters from 2 on. showRoleGuide relies on position 0 being the add row.
                resourcePackageAdapter.clearData();
                resourcePackageAdapter.append(0);
                resourcePackageAdapter.append("旁白");
                // The sort header is only visible when there are characters to sort. For example,
                // three characters give five rows and a visible header, while none leave two rows
                // and a hidden header.
                if (!CollectionUtils.isEmpty(characterCardList.getCharacters())) {
                    resourcePackageAdapter.addData(characterCardList.getCharacters());
                    tvHeader.setVisibility(VISIBLE);
                } else {
                    tvHeader.setVisibility(INVISIBLE);
                }
                resourcePackageAdapter.notifyDataSetChanged();
                StatefulWidget.from(rvContent).showContent();
                // Called after showContent so the guide targets the list as it is displayed.
                showRoleGuide();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are logged, toasted and shown with a retry that reruns update and so
                // fetches the list again.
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

    /**
     * Shows the role guide on the add item when the list holds only the add and narrator items.
     */
    private void showRoleGuide() {
        // A count of 2 means no characters were added. The 300 ms delay leaves time for layout,
        // and if position 0 still has no view holder, no guide is shown.
        if (resourcePackageAdapter.getItemCount() == 2) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder = rvContent.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null && viewHolder.itemView != null) {
                        MovieCreateDialogueRoleGuide.show(DialogueChildrenMenuView.this, viewHolder.itemView);
                    }
                }
            }, 300);
        }
    }

    @Override
    protected void onStateChanged(boolean isCollapsed) {
        // The close button is hidden while collapsed and shown when expanded.
        ivClose.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_dialogue);
    }
}
