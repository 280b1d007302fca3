/*
 * Shows a full-screen tag picker as a view laid over an activity's content area, not in a separate
 * Dialog window. The constructor inflates the layout, wires the close and submit buttons and the
 * tag grid, starts loading the tags, and records the instance in a static list; show attaches the
 * view, and dismiss removes it and drops it from the list. Loaded tags are wrapped in KeyValue
 * pairs whose Boolean marks selection. Tapping a tile flips that flag, and submit sends at least
 * three selected tags to the user repository before the callback receives them.
 */
package com.evneren.gugu.modules.home.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ChooseLikeTagDialog {
    /**
     * Every instance that has been constructed and not yet dismissed; dismissAll empties it.
     * Because it is static, each entry keeps its views and activity reachable until dismiss runs.
     */
    private static List<ChooseLikeTagDialog> chooseLikeTagDialogs = new ArrayList<ChooseLikeTagDialog>();
    @NonNull
    private Activity activity;
    private RecyclerView rvTags;
    private MultipleTypeRecyclerAdapter adapterTags;
    private View containerView;
    private OnResultCallback<List<Tag>> callback;

    public static ChooseLikeTagDialog show(@NonNull View anchor, @NonNull OnResultCallback<List<Tag>> callback) {
        final Context context = anchor.getContext();
        Activity act = null;
        Context c = context;
        // Steps through wrapping contexts with getBaseContext until one is an Activity; reaching a
        // context that is not a ContextWrapper ends the loop with act still null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                act = (Activity) c;
                break;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        // The overlay is added to an activity's window, so an anchor with no Activity in its
        // context chain cannot be used.
        if (act == null) throw new IllegalStateException("Cannot find attached activity");
        return show(act, callback);
    }

    public static ChooseLikeTagDialog show(@NonNull Activity activity, @NonNull OnResultCallback<List<Tag>> callback) {
        // The overlay goes into the android.R.id.content frame, on top of the activity's own
        // layout.
        ViewGroup windowDecor = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        ChooseLikeTagDialog chooseLikeTagDialog = new ChooseLikeTagDialog(activity);
        // Set after the constructor has already started loading tags; the callback is only read on
        // a successful submit.
        chooseLikeTagDialog.callback = callback;
        windowDecor.addView(chooseLikeTagDialog.containerView);
        return chooseLikeTagDialog;
    }

    public static boolean dismissAll() {
        boolean result = false;
        while (!chooseLikeTagDialogs.isEmpty()) {
            // dismiss removes the instance from the list, so taking index 0 again and again
            // empties it; the result is true if at least one overlay was closed.
            chooseLikeTagDialogs.get(0).dismiss();
            result = true;
        }
        return result;
    }

    private ChooseLikeTagDialog(@NonNull Activity activity) {
        this.activity = activity;
        containerView = LayoutInflater.from(activity).inflate(R.layout.dialog_home_follow_choose_like_tag, null);
        // On Lollipop and later the overlay gets the highest Z so it draws above sibling views,
        // and top padding equal to the status bar height so its content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setZ(containerView, Integer.MAX_VALUE);
            containerView.setPadding(0, DisplayUtils.getStatusHeightPx(), 0, 0);
        }
        // Clickable so touches do not reach the activity beneath, and focusable so the key
        // listener can receive events.
        containerView.setClickable(true);
        containerView.setFocusable(true);
        containerView.setFocusableInTouchMode(true);
        containerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Consumes the back key while the overlay has focus, so back does not close it;
                // closing goes through dismiss.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        initView();
        initData();
        chooseLikeTagDialogs.add(this);
    }

    private void initView() {
        containerView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        containerView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Tag> newItems = new ArrayList<>();
                // Gathers the tags whose flag is true, in list order.
                for (int i = 0; i < adapterTags.getContents().size(); i++) {
                    Object item = adapterTags.getContents().get(i);
                    if (item instanceof KeyValue) {
                        KeyValue<Tag, Boolean> keyValue = (KeyValue<Tag, Boolean>) item;
                        if (keyValue.value) {
                            newItems.add(keyValue.key);
                        }
                    }
                }
                // With fewer than three tags chosen, a toast is shown and the overlay stays open
                // without calling the server.
                if (newItems.size() < 3) {
                    ToastUtils.show(R.string.error_no_choose_comic_category);
                    return;
                }
                RepositoryProvider.providerUser().settingUserTag(newItems).compose(new ObservableTransformer<Boolean, Boolean>() {
                    @Override
                    public ObservableSource<Boolean> apply(Observable<Boolean> upstream) {
                        // When the host is a BaseActivity, the request shows its loading UI and is
                        // tied to the activity's lifecycle up to DESTROY; any other host gets the
                        // plain stream.
                        return activity instanceof BaseActivity ? upstream.compose(((BaseActivity) activity).<Boolean>bindLoadingAndLife(null, false, ActivityEvent.DESTROY)) : upstream;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The dialog closes only after the server accepts, and then reports the
                        // chosen tags; on failure it stays open with the error shown.
                        dismiss();
                        callback.onResult(newItems);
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
        rvTags = (RecyclerView) containerView.findViewById(R.id.rv_tags);
        // A tile click flips its selection flag in place and redraws only that position.
        adapterTags = MultipleTypeRecyclerAdapter.create(containerView.getContext()).register(new TagAdapterItem().itemClick(new OnItemClickListener<KeyValue<Tag, Boolean>>() {
            @Override
            public void onItemClick(KeyValue<Tag, Boolean> keyValue, int pos) {
                keyValue.value = !keyValue.value;
                adapterTags.notifyItemChanged(pos);
            }
        }));
        // The adapter is still empty here; initData fills it when the tag request returns.
        adapterTags.notifyDataSetChanged();
        rvTags.setAdapter(adapterTags);
    }

    private void initData() {
        // Every fetched tag starts unselected; the stream is then bound to the overlay view
        // through RxUtil.bindToLifecycle.
        RepositoryProvider.providerSubscribed().listTags().map(new Function<List<Tag>, List<KeyValue<Tag, Boolean>>>() {
            @Override
            public List<KeyValue<Tag, Boolean>> apply(List<Tag> tags) {
                List<KeyValue<Tag, Boolean>> list = new ArrayList<>();
                for (Tag tag : tags) {
                    list.add(new KeyValue<>(tag, false));
                }
                return list;
            }
        }).compose(RxUtil.<List<KeyValue<Tag, Boolean>>>bindToLifecycle(containerView)).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shown on subscribe and hidden in doFinally, which runs on success, on
                        // error and on disposal.
                        if (containerView.getContext() instanceof BaseActivity) {
                            ((BaseActivity) containerView.getContext()).showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (containerView.getContext() instanceof BaseActivity) {
                            ((BaseActivity) containerView.getContext()).dismissLoadingDialog();
                        }
                    }
                })
                .subscribe(new Consumer<List<KeyValue<Tag, Boolean>>>() {
            @Override
            public void accept(List<KeyValue<Tag, Boolean>> keyValues) throws Exception {
                // Replaces all adapter contents, so any earlier selections are lost.
                adapterTags.getContents().clear();
                adapterTags.getContents().addAll(keyValues);
                adapterTags.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    @UiThread
    public void dismiss() {
        // The parent is null once the view has been removed, so a second dismiss leaves the view
        // alone, and removing an instance that is not in the list changes nothing.
        ViewGroup decorView = (ViewGroup) containerView.getParent();
        if (decorView != null) {
            decorView.removeView(containerView);
        }
        chooseLikeTagDialogs.remove(this);
    }

    /**
     * Draws one tag tile. Clicks are taken on the image rather than the row and passed to the
     * registered item listener with the tile's position.
     */
    private static class TagAdapterItem extends AdapterItem<KeyValue<Tag, Boolean>> implements View.OnClickListener {

        @Override
        protected int getLayoutResId(@NonNull KeyValue<Tag, Boolean> item) {
            return R.layout.item_home_follow_choose_like_tag;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull KeyValue<Tag, Boolean> item, int position) {
            helper.setText(R.id.tv_name, item.key.name);
            SimpleDraweeView sdvBg = (SimpleDraweeView) helper.getView(R.id.sdv_bg);
            sdvBg.setImageURI(QiniuUtil.fixQiniuServerUrl(item.key.image, 100, 100));
            // A selected tile gets a frame overlay, and an unselected one clears it so a reused
            // view does not keep an old frame.
            if (item.value) {
                sdvBg.getHierarchy().setOverlayImage(ResourcesUtils.getDrawable(R.drawable.lxxz_img_bk));
            } else {
                sdvBg.getHierarchy().setOverlayImage(null);
            }
            // Clears any row-level listener so only the image handles taps.
            helper.itemView.setOnClickListener(null);
            // Position and item are kept as view tags because this one listener object serves
            // every tile.
            sdvBg.setTag(R.id.id_tag_position, position);
            sdvBg.setTag(R.id.id_tag_data, item);
            sdvBg.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads back the position and item stored in convert, so the click reports the tile
            // that was last bound to this view.
            int pos = (int) view.getTag(R.id.id_tag_position);
            KeyValue<Tag, Boolean> keyValue = (KeyValue<Tag, Boolean>) view.getTag(R.id.id_tag_data);
            onItemClick(keyValue, pos);
        }
    }
}
