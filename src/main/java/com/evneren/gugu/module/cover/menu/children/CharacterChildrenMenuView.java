/*
 * Lists the user's characters as tiles, with an add-character tile as the only header. Tapping a
 * character applies it to the cover. The result is a replace when the hosting classify menu is a
 * CharacterClassifyMenuView and an append otherwise. Each load fetches the whole list, rewrites
 * every thumbnail URL to a resized image sized from the screen width, and then swaps the list
 * contents on the main thread. Both the header tile and the empty state lead to the character
 * gallery through the same GOTO_CHARACTER_GALLERY selection.
 */
package com.evneren.gugu.module.cover.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.classify.CharacterClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.adapters.items.AddCharacterAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.CharacterAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

@SuppressLint("ViewConstructor")
public class CharacterChildrenMenuView extends BaseChildrenMenuView {

    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;

    public CharacterChildrenMenuView(@NonNull Context context, @Px int width) {
        super(context, width);
        // This layout supplies the rv_content list that the code below looks up.
        View.inflate(context, R.layout.view_cover_menu_children_character, contentLayout);
        ((ImageView) titleLayout.findViewById(R.id.iv_title_close)).setImageResource(R.drawable.ic_menu_shouqi);
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only collapses the menu.
                setExpanded(false);
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new AddCharacterAdapterItem()
                        .itemClick(new OnItemClickListener<Integer>() {
                            @Override
                            public void onItemClick(Integer data, int position) {
                                // The add tile opens the character gallery through the
                                // not-collapsed selection path and passes true as the payload.
                                selectResourceNotCollapsed(ResourceType.GOTO_CHARACTER_GALLERY, true);
                            }
                        }))
                .register(new CharacterAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull CharacterInfo character, int index) {
                        // The same tap means different things by host: a replace under the
                        // character classify menu, and an append under any other.
                        if (getClassifyMenuView() instanceof CharacterClassifyMenuView) {
                            selectResourceCollapsed(ResourceType.COVER_CHARACTER_REPLACE, character);
                        } else {
                            selectResourceCollapsed(ResourceType.COVER_CHARACTER_APPEND, character);
                        }
                    }
                });
        rvContent.setAdapter(resourcePackageAdapter);
        // The headers are cleared before one is added, so exactly one add tile exists. The value 0
        // is the Integer the add item receives on click.
        resourcePackageAdapter.getHeaders().clear();
        resourcePackageAdapter.getHeaders().add(0);
        update();
    }

    @Override
    public void update() {
        // There is no paging, so every update reloads the full list.
        loadData();
    }

    private void loadData() {
        RepositoryProvider.providerMenuRepository().listSpCharacter()
                .map(new Function<List<CharacterInfo>, List<CharacterInfo>>() {
                    // Computed once per loadData call, because each call builds a new Function.
                    // For example, on a 360 dp wide screen this is 72, and thumbnails are
                    // requested with 72 and 144.
                    private final int widthDp = DisplayUtils.getWidthDp() / 5;
                    @Override
                    public List<CharacterInfo> apply(List<CharacterInfo> characterInfoList) throws Exception {
                        // The CharacterInfo objects are changed in place. This runs before
                        // observeOn, so it happens on whatever thread the repository emits on.
                        for (CharacterInfo characterInfo : characterInfoList) {
                            // The URL is first passed through fixQiniuServerUrl, and the
                            // image-processing URL is then built from that corrected address.
                            String url = QiniuUtil.fixQiniuServerUrl(characterInfo.thumbnail);
                            characterInfo.thumbnail = QiniuUtil.getImagePressUrl(url, widthDp, widthDp * 2);
                        }
                        return characterInfoList;
                    }
                })
                .compose(RxUtil.<List<CharacterInfo>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Each load, including a retry, replaces the list with the loading state.
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .subscribe(new Consumer<List<CharacterInfo>>() {
                    @Override
                    public void accept(List<CharacterInfo> dataList) throws Exception {
                        // The old items are dropped first, so an empty result leaves nothing
                        // behind.
                        resourcePackageAdapter.getContents().clear();
                        if (dataList.size() == 0) {
                            // An empty list gets an empty state with an action button that opens
                            // the character gallery, the same path as the add tile.
                            StatefulWidget.from(rvContent).showEmpty("没有角色呢，快去新建一个吧！", "创建角色", new StatefulWidget.OnJumpListener() {
                                @Override
                                public void onJump() {
                                    selectResourceNotCollapsed(ResourceType.GOTO_CHARACTER_GALLERY, true);
                                }
                            });
                            return;
                        }
                        resourcePackageAdapter.getContents().addAll(dataList);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // The error is logged, shown as a toast, and left as an error state whose
                        // retry reloads the whole list.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadData();
                            }
                        });
                    }
                });
    }

    @Override
    public String getTitle() {
        // This title is the text BaseChildrenMenuView shows for this menu.
        return ResourcesUtils.getString(R.string.cover_menu_make_character);
    }
}
