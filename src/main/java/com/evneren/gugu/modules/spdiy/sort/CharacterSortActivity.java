/*
 * Lets the user reorder a grid of characters by dragging and then saves the new order to the
 * server. onCreate wires the title bar's done action, the adapter and an ItemTouchHelper, then
 * calls loadData. A long press on a cell starts a drag, onMove rewrites the adapter's contents and
 * sets hasChanged, and the done action sends the ids in their current order before finishing. The
 * caller starts the screen with open and reads back whether anything moved through handleOnResult,
 * which matches on REQUEST_CODE.
 */
package com.evneren.gugu.modules.spdiy.sort;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class CharacterSortActivity extends BaseActivity {
    private final static int REQUEST_CODE = 46910;

    private static final String EXTRA_HAS_CHANGED = "extra_has_changed";

    private TitleBar titleBar;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Set on the first move and never reset, so it reports any drag that changed positions, even
     * if the items end up in their original order.
     */
    private boolean hasChanged = false;

    public static void open(@NonNull ContextProxy contextProxy) {
        contextProxy.startActivityForResult(new Intent(contextProxy.getContext(), CharacterSortActivity.class),
                REQUEST_CODE);
    }

    /**
     * Returns true whenever the request code matches, so the caller can stop checking other
     * handlers. The callback runs only when an Intent came back, as it does after the done action.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data,
                                         @NonNull OnResultCallback<Boolean> resultCallback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (data != null) {
            resultCallback.onResult(data.getBooleanExtra(EXTRA_HAS_CHANGED, false));
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_sort);
        titleBar = findViewById(R.id.title_bar);

        ImageAction doneAction = new ImageAction("action_img", this);
        doneAction.setImage(R.drawable.nav_wancheng_black);
        doneAction.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before the early finish and before the network call, so it is
                // already in place whichever branch below finishes the activity.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_HAS_CHANGED, hasChanged);
                setResult(RESULT_OK, intent);
                // With one item or none there is no order to save, so the activity closes without
                // calling the server.
                if (adapter.getContents().size() <= 1) {
                    finish();
                    return;
                }

                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < adapter.getContents().size(); i++) {
                    ids.append(((CharacterInfo) adapter.getContents().get(i)).id).append(',');
                }
                // Drops the trailing comma; the list holds at least two items here, so the builder
                // is never empty. For ids 3, 7 and 9 the loop builds "3,7,9," and this step leaves
                // "3,7,9".
                ids.deleteCharAt(ids.length() - 1);

                LogUtils.d("ids: " + ids);

                // The activity finishes only after the server accepts the order. On failure it
                // logs the error, shows it and stays open, so the user can tap done again. The
                // subscription is bound to DESTROY.
                RepositoryProvider.providerCharacterRoleRepo().setCharactersSort(ids.toString())
                        .compose(CharacterSortActivity.this.<Object>bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        });
        titleBar.addRightAction(doneAction);

        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        ((GridLayoutManager) rvContent.getLayoutManager()).setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Placeholder rows such as loading or error take 5 spans so they stretch
                        // across the row, while each character takes one cell.
                        return adapter.getItemData(position) instanceof EmptyHolderData ? 5 : 1;
                    }
                });

        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new CharacterAdapterItem() {

                    @Override
                    public boolean onItemLongClick(@NonNull ViewHolderHelper helper, @NonNull CharacterInfo data, int position) {
                        // Clears any selected look before the drag starts; onSelectedChanged then
                        // marks the cell selected. itemTouchHelper is assigned later in onCreate,
                        // but a long press can only arrive after onCreate returns, so the field is
                        // set by then.
                        helper.setSelected(R.id.root_view, false);
                        itemTouchHelper.startDrag(helper);
                        return true;
                    }
                })
                .register(new EmptyAdapterItem().<Object>onLoadingAgain(new OnLoadingAgainListener() {
                    @Override
                    public void onLoadingAgain(View v) {
                        loadData();
                    }
                }))
        ;
        rvContent.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A grid allows dragging in all four directions and any other layout only up and
                // down. The swipe flags are 0, so a swipe never starts and onSwiped stays empty.
                boolean isGroup = recyclerView.getLayoutManager() instanceof GridLayoutManager;
                int dragFlags = isGroup ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                        | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Either holder may report a negative position while the adapter is updating, and
                // the move is then skipped.
                if (fromPosition < 0 || toPosition < 0) {
                    return true;
                }
                // Remove then insert mirrors notifyItemMoved: with [A, B, C], moving 0 to 2 first
                // gives [B, C] and then [B, C, A]. This list order is what the done action later
                // sends.
                adapter.getContents().add(toPosition, adapter.getContents().remove(fromPosition));
                adapter.notifyItemMoved(fromPosition, toPosition);
                hasChanged = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the cell while it is being dragged; clearView removes the highlight
                // when the user lets go.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ((ViewHolderHelper) viewHolder).setSelected(R.id.root_view, true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((ViewHolderHelper) viewHolder).setSelected(R.id.root_view, false);
            }
        });
        itemTouchHelper.attachToRecyclerView(rvContent);

        loadData();
    }

    private void loadData() {
        // Loads the character list, rewrites every thumbnail URL, then switches the adapter
        // between its loading, content and error states on the main thread.
        RepositoryProvider.providerMenuRepository().listSpCharacter()
                .map(new Function<List<CharacterInfo>, List<CharacterInfo>>() {
                    // One fifth of the screen width in dp. On a 360 dp wide screen the thumbnail
                    // is requested at 72 by 144, because shifting the width left by one doubles
                    // it.
                    private final int widthDp = DisplayUtils.getWidthDp() / 5;

                    @Override
                    public List<CharacterInfo> apply(List<CharacterInfo> characterInfos) throws Exception {
                        for (CharacterInfo characterInfo : characterInfos) {
                            String thumbnail = QiniuUtil.fixQiniuServerUrl(characterInfo.thumbnail);
                            characterInfo.thumbnail = QiniuUtil.getImagePressUrl(thumbnail, widthDp, widthDp <<1);
                        }
                        return characterInfos;
                    }
                })
                .compose(this.<List<CharacterInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Runs at subscription time, before any data arrives, to show the loading
                    // placeholder.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        EmptyAdapterItem.showLoading(adapter);
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(new Consumer<List<CharacterInfo>>() {
                    @Override
                    public void accept(List<CharacterInfo> characterInfos) throws Exception {
                        EmptyAdapterItem.hideLoading(CharacterSortActivity.this.adapter);
                        // The contents are replaced rather than appended, so a reload after an
                        // error does not duplicate items.
                        adapter.getContents().clear();
                        adapter.getContents().addAll(characterInfos);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Shows the error placeholder in place of the list.
                        EmptyAdapterItem.showError(CharacterSortActivity.this.adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
