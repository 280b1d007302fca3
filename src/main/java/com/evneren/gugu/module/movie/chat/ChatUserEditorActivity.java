/*
 * Lets the user pick chat characters for the left or right side of a chat window and hands the
 * picks back to the caller as a result. `open` packs the side, a maximum count, an initial
 * selection and disabled character ids into the intent, and `onCreate` unpacks them into fields.
 * The screen has two 5-column grids: the current selection on top, and below it the candidates,
 * which start with an add tile. Each tap on a candidate appends a new `ChatCharacter` with its own
 * random `idCopy`, and removal finds entries by that value. Confirming returns the list; leaving
 * with changes asks first through the overridden `finish`.
 */
package com.evneren.gugu.module.movie.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.ChatCharacter;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatUserEditorActivity extends BaseActivity {
    /**
     * Key under which the caller reads back the ArrayList of `ChatCharacter` when the result is
     * `RESULT_OK`.
     */
    public static final String EXTRA_SELECTED_RESULT_DATA = "extra_selected_result_data";

    private static final String EXTRA_TYPE = "extra_type";
    /**
     * The side only chooses the tip text in `onCreate`; the selection limit travels separately
     * under `EXTRA_COUNT`.
     */
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_RIGHT = 1;

    private static final String EXTRA_COUNT = "extra_count";
    private static final String EXTRA_SELECTED_DATA = "extra_selected_data";
    private static final String EXTRA_DISABLE_DATA = "extra_disable_data";

    /**
     * The left side has no practical limit, since `Integer.MAX_VALUE` is never reached by
     * `selected.size()`.
     */
    public static void openForLeftSide(ContextProxy proxy, @Nullable List<ChatCharacter> originalSelectedData, @Nullable List<String> disableData, int requestCode) {
        open(proxy, TYPE_LEFT, Integer.MAX_VALUE, originalSelectedData, disableData, requestCode);
    }

    /**
     * The right side is capped at one character, so a second tap on a candidate is ignored while
     * one is selected.
     */
    public static void openForRightSide(ContextProxy proxy, @Nullable List<ChatCharacter> originalSelectedData, @Nullable List<String> disableData, int requestCode) {
        open(proxy, TYPE_RIGHT, 1, originalSelectedData, disableData, requestCode);
    }

    /**
     * Null or empty lists are left out of the intent, so `hasExtra` is false for them in
     * `onCreate` and the activity starts with no selection and no disabled ids. The lists are
     * copied into ArrayLists because the intent extras take that type.
     */
    public static void open(ContextProxy proxy, int type, int maxCount, @Nullable List<ChatCharacter> originalSelectedData, @Nullable List<String> disableData, int requestCode) {
        Intent intent = new Intent(proxy.getContext(), ChatUserEditorActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_COUNT, maxCount);
        if (!CollectionUtils.isEmpty(originalSelectedData)) {
            intent.putParcelableArrayListExtra(EXTRA_SELECTED_DATA, new ArrayList<>(originalSelectedData));
        }
        if (!CollectionUtils.isEmpty(disableData)) {
            intent.putStringArrayListExtra(EXTRA_DISABLE_DATA, new ArrayList<>(disableData));
        }
        proxy.startActivityForResult(intent, requestCode);
    }

    /**
     * `originalSelected` is the starting snapshot used by `checkSelectDataIsDirty`. `selected` is
     * the working list and must stay index-aligned with `selectedAdapter`'s data, because removal
     * uses one index for both.
     */
    private final List<ChatCharacter> originalSelected = new ArrayList<>();
    private final List<ChatCharacter> selected = new ArrayList<>();
    /**
     * Stays null when no disabled ids were passed; the mapping in `fetchCharacterList` checks for
     * that.
     */
    @Nullable
    private List<String> disableIds;
    private int maxCount;
    private RecyclerView selectedList;
    private BaseRecyclerAdapter selectedAdapter;
    private BaseRecyclerAdapter toSelectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat_scene_user_editor);
        // The fallbacks match `openForLeftSide`: left side with an effectively unlimited count.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LEFT);
        maxCount = getIntent().getIntExtra(EXTRA_COUNT, Integer.MAX_VALUE);
        if (getIntent().hasExtra(EXTRA_SELECTED_DATA)) {
            ArrayList<ChatCharacter> selectedData = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_DATA);
            // Both lists receive the same objects in the same order, so the dirty check reports no
            // change until the user edits.
            originalSelected.addAll(selectedData);
            selected.addAll(selectedData);
        }
        if (getIntent().hasExtra(EXTRA_DISABLE_DATA)) {
            disableIds = getIntent().getStringArrayListExtra(EXTRA_DISABLE_DATA);
        }
        TextActionTitleBar titleBar = findViewById(R.id.title_bar);
        // Back goes through `cancelSelect` and then `finish`, so unsaved changes still trigger the
        // save prompt.
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelect();
            }
        });
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                notifySelectResult();
            }
        });
        TextView tip = findViewById(R.id.tip_text_view);
        tip.setText(type == TYPE_LEFT ? "选择一个或多个角色位于聊天窗口左边" : "选择一个角色位于聊天窗口右边");
        selectedList = findViewById(R.id.selected_list);
        // The selected grid has 5 columns, which is the per-row count that
        // `notifySelectdDataChange` divides by when sizing it.
        selectedList.setLayoutManager(new GridLayoutManager(this, 5));
        selectedList.setHasFixedSize(true);
        selectedAdapter = new BaseRecyclerAdapter();
        selectedAdapter.addRegister(new SelectedItemRegister());
        selectedList.setAdapter(selectedAdapter);

        RecyclerView toSelectedList = findViewById(R.id.to_selected_list);
        toSelectedList.setLayoutManager(new GridLayoutManager(this, 5));
        toSelectedList.setHasFixedSize(true);
        toSelectedAdapter = new BaseRecyclerAdapter();
        // Each register handles one data class, so the `AddImage` marker and the `SelectItem`
        // entries share one adapter.
        toSelectedAdapter.addRegister(new AddItemRegister());
        toSelectedAdapter.addRegister(new ToSelectItemRegister());
        toSelectedList.setAdapter(toSelectedAdapter);

        // Runs only after both adapters are attached, because it writes into them.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A `RESULT_OK` returned for request 1005 reloads the candidate grid; any other request or
        // result is ignored.
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                fetchCharacterList();
            }
        }
    }

    private void initData() {
        // Fills the top grid only when an initial selection was passed. The candidates are loaded
        // in either case.
        if (!selected.isEmpty()) {
            selectedAdapter.clearData();
            selectedAdapter.addDataList(selected);
            selectedAdapter.notifyDataSetChanged();
            notifySelectdDataChange();
        }
        fetchCharacterList();
    }

    /**
     * Flattens the fetched card list into single characters and maps each one to a `SelectItem`,
     * with `disable` set when its id is in `disableIds`. The items are then collected back into
     * one list. The subscriber replaces the whole candidate grid, so each reload starts from
     * scratch, and `bindToLifecycle` ties the stream to the activity's lifecycle.
     */
    private void fetchCharacterList() {
        RepositoryProvider.getClothingStore()
                .characterCardList()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CharacterCardList, ObservableSource<Character>>() {
                    @Override
                    public ObservableSource<Character> apply(CharacterCardList characterCardList) {
                        return Observable.fromIterable(characterCardList.getCharacters());
                    }
                }).map(new Function<Character, SelectItem>() {

            @Override
            public SelectItem apply(Character character) {
                boolean disable;
                disable = disableIds != null && disableIds.contains(character.getCharacter_id());
                return new SelectItem(character.getCharacter_id(), disable, character.getAvatar(), character.getName());
            }
        }).toList()
                .subscribe(new Consumer<List<SelectItem>>() {
                    @Override
                    public void accept(List<SelectItem> selectItems) {
                        toSelectedAdapter.clearData();
                        // The add tile is always inserted first, so it sits at position 0 ahead of
                        // every candidate.
                        toSelectedAdapter.addData(new AddImage());
                        toSelectedAdapter.addDataList(selectItems);
                        toSelectedAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Uses `superFinish` rather than `finish`, so confirming does not raise the save prompt again.
     * With an empty selection it only shows a toast and the activity stays open; this holds even
     * when reached from the dialog's confirm button.
     */
    private void notifySelectResult() {
        if (selected.isEmpty()) {
            ToastUtils.show("请至少选择一个角色！");
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECTED_RESULT_DATA, new ArrayList<>(selected));
            setResult(Activity.RESULT_OK, data);
            superFinish();
        }
    }

    /**
     * `RESULT_CANCELED` is set before `finish`. If the dialog then appears and the user confirms,
     * `notifySelectResult` replaces it with `RESULT_OK` and the list.
     */
    private void cancelSelect() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        // Any close while the selection differs from the start shows a dialog instead. The
        // negative button closes without returning the selection, and the positive button goes
        // through `notifySelectResult`.
        if (checkSelectDataIsDirty()) {
            new CommandDialog.Builder(this)
                    .setMessage("是否保存修改？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            superFinish();
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            notifySelectResult();
                        }
                    })
                    .show();
        } else {
            super.finish();
        }
    }

    // Compares the current selection with the initial one by the per-selection idCopy
    private boolean checkSelectDataIsDirty() {
        // The comparison is by position, so the same characters in another order, or a character
        // removed and picked again, count as changed. Example: starting with [A, B], removing A
        // and tapping A again gives [B, A'], where A' has a new `idCopy`, so the first pair
        // already differs.
        if (originalSelected.size() != selected.size()) {
            return true;
        }
        int size = originalSelected.size();
        // Both lists are empty here, which means nothing changed.
        if (size == 0) {
            return false;
        }
        boolean isDirty = false;

        for (int i = 0; i < size; i++) {
            ChatCharacter original = originalSelected.get(i);
            ChatCharacter selected = this.selected.get(i);
            if (!TextUtils.equals(original.idCopy, selected.idCopy)) {
                isDirty = true;
                break;
            }
        }
        return isDirty;
    }

    /**
     * Closes without the dirty check; both result paths call this directly.
     */
    public void superFinish() {
        super.finish();
    }

    /**
     * Sizes the selected grid to its rows: `ceil(size / 5)` capped at 3, times 65dp plus 15dp,
     * with a 107dp minimum. For 1 item, 1 × 65 + 15 = 80dp, which rises to 107dp. For 7 items, 2
     * rows give 145dp. For 16 items, 4 rows are capped to 3, giving 210dp. An empty list also gets
     * 107dp.
     */
    private void notifySelectdDataChange() {
        if (selected.isEmpty()) {
            ViewGroup.LayoutParams params = selectedList.getLayoutParams();
            params.height = ScreenUtil.dpToPx(107);
            selectedList.setLayoutParams(params);
        } else {
            int rowCount = (int) Math.ceil(selected.size() / 5f);
            if (rowCount > 3) {
                rowCount = 3;
            }
            ViewGroup.LayoutParams params = selectedList.getLayoutParams();
            params.height = Math.max(rowCount * ScreenUtil.dpToPx(65) + ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(107));
            selectedList.setLayoutParams(params);
            // The scroll to the newest entry runs 200 ms later, after the height change and the
            // adapter update have been issued.
            selectedList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectedList.smoothScrollToPosition(selected.size() - 1);
                }
            }, 200);
        }
    }

    /**
     * Disabled candidates do nothing. Each pick gets a fresh random `idCopy`, so picking the same
     * character twice yields two separate entries that can be removed one by one. The empty case
     * rebuilds the adapter; otherwise the entry is appended only while below `maxCount`, and
     * further taps are silently ignored.
     */
    private void selectNewUserItem(SelectItem item) {
        if (item.disable) {
            return;
        }
        ChatCharacter character = new ChatCharacter();
        character.avatar = item.avatar;
        character.name = item.name;
        character.id = item.id;
        character.idCopy = UUID.randomUUID().toString();
        if (selected.isEmpty()) {
            selected.add(character);
            selectedAdapter.clearData();
            selectedAdapter.addDataList(selected);
            selectedAdapter.notifyDataSetChanged();

            notifySelectdDataChange();
        } else {
            if (selected.size() < maxCount) {
                int position = selected.size();
                selected.add(character);
                selectedAdapter.addData(character);
                selectedAdapter.notifyItemInserted(position);
                notifySelectdDataChange();
            }
        }
    }

    /**
     * Looks the entry up by `idCopy` and removes the same index from `selected` and from the
     * adapter, keeping the two aligned. A missing entry returns -1 and changes nothing.
     */
    private void notifySelectedRemoved(@NonNull ChatCharacter character) {
        int index = findChatUserIndex(character);
        if (index != -1) {
            selected.remove(index);
            selectedAdapter.removeDataAt(index);
            selectedAdapter.notifyItemRemoved(index);
            notifySelectdDataChange();
        }
    }

    /**
     * Linear search by `idCopy`; returns the first match, or -1.
     */
    private int findChatUserIndex(@NonNull ChatCharacter character) {
        for (int i = 0; i < selected.size(); i++) {
            ChatCharacter item = selected.get(i);
            if (TextUtils.equals(item.idCopy, character.idCopy)) {
                return i;
            }
        }
        return -1;
    }

    private class SelectedItemRegister extends AbsSingleRecyclerRegister<ChatCharacter> {

        public SelectedItemRegister() {
            super(R.layout.recycle_item_chat_user_selected);
        }

        @Override
        public Class<? extends ChatCharacter> getDataClass() {
            return ChatCharacter.class;
        }

        @Override
        public BaseRecyclerHolder<ChatCharacter> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<ChatCharacter> {

            final SimpleDraweeView avatar;
            final View close;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                avatar = itemView.findViewById(R.id.avatar);
                close = itemView.findViewById(R.id.close_btn);
            }

            @Override
            public void setData(final ChatCharacter data) {
                super.setData(data);
                // The close handler captures the bound object. Removal finds it by `idCopy`, so a
                // position that has shifted since binding does not matter.
                avatar.setImageURI(TPUtil.parseAvatarForSize50(data.avatar));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifySelectedRemoved(data);
                    }
                });
            }
        }
    }

    private class ToSelectItemRegister extends AbsSingleRecyclerRegister<SelectItem> {

        public ToSelectItemRegister() {
            super(R.layout.recycle_item_chat_user_unselected);
        }

        @Override
        public Class<? extends SelectItem> getDataClass() {
            return SelectItem.class;
        }

        @Override
        public BaseRecyclerHolder<SelectItem> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<SelectItem> {

            final SimpleDraweeView avatar;
            final TextView name;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                avatar = itemView.findViewById(R.id.avatar);
                name = itemView.findViewById(R.id.name);
            }

            @Override
            public void setData(final SelectItem data) {
                super.setData(data);
                // Disabled candidates get a half-transparent black overlay (alpha 127) and lighter
                // text. The else branch clears both, because holders are reused for other items.
                if (data.disable) {
                    avatar.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb(127, 0, 0, 0)));
                    name.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_999999));
                } else {
                    avatar.getHierarchy().setOverlayImage(null);
                    name.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                }
                avatar.setImageURI(TPUtil.parseAvatarForSize50(data.avatar));
                name.setText(data.name);
                // The click is attached even for disabled items; `selectNewUserItem` turns those
                // taps away.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectNewUserItem(data);
                    }
                });
            }
        }
    }


    private class AddItemRegister extends AbsSingleRecyclerRegister<AddImage> {

        AddItemRegister() {
            super(R.layout.recycle_item_chat_user_unselected_add);
        }

        @Override
        public Class<? extends AddImage> getDataClass() {
            return AddImage.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<AddImage> holder, AddImage data) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the character gallery from the add tile, passing this activity through
                    // a new `ContextProxy`.
                    SpCharacterGalleryActivity.open(new ContextProxy(ChatUserEditorActivity.this));
                }
            });
            super.bindData(holder, data);
        }
    }

    /**
     * Candidate row model: the character's id, avatar and name, plus whether it may be picked.
     */
    private class SelectItem {

        final String id;
        final boolean disable;
        final String avatar;
        final String name;

        public SelectItem(String id, boolean disable, String avatar, String name) {
            this.id = id;
            this.disable = disable;
            this.avatar = avatar;
            this.name = name;
        }
    }

    /**
     * Field-less marker type; its only role is to make the adapter use `AddItemRegister` for the
     * add tile.
     */
    private class AddImage {
    }
}
