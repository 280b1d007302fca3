/*
 * Shows a bottom-anchored dialog for editing one subtitle label's text and color, with a tab strip
 * that swaps between a text field and a color grid. The starting text and color come from the
 * serialized action in the arguments, and the list of colors is loaded from the menu repository.
 * Tapping done sends the typed text through the common repository's content filter. On success it
 * hands the returned text and the chosen color to the input listener, then dismisses. Both
 * listeners are set by the caller; when the input listener is unset, done still filters and
 * dismisses but reports nothing.
 */
package com.evneren.gugu.module.movie.menu.operation;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.modules.creation.menu.adapters.ColorAdapter;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SubtitleLabelChildrenEditDialog extends BaseDialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnTextInputListener {
        /**
         * The pair holds the filtered text first and the ARGB color second.
         */
        void onTextInput(Pair<String, Integer> pair);
    }

    private EditText etInput;
    /**
     * Kept in ARGB form, as converted in setData; it stays white until the arguments or a grid tap
     * change it.
     */
    @ColorInt
    private int selectedColor = 0xFFFFFFFF;
    private ViewGroup layoutInput;
    private RecyclerView rvContent;
    private ColorAdapter colorAdapter;
    private OnTextInputListener onTextInputListener;
    private OnDismissListener mOnDismissListener;
    /**
     * Longest text the field accepts: 200 unless the arguments or restored state supply another
     * value.
     */
    private int maxCount = 200;

    /**
     * Stores the action under arg_data; a null action is allowed and leaves the field empty and
     * the color white.
     */
    public static SubtitleLabelChildrenEditDialog newInstance(SubtitlesDialogueNAction data) {
        SubtitleLabelChildrenEditDialog dialog = new SubtitleLabelChildrenEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", data);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a value written in
        // onSaveInstanceState survives recreation; with neither present, the default stays.
        if (savedInstanceState != null) {
            maxCount = savedInstanceState.getInt("extra_max_count", maxCount);
        } else if (getArguments() != null) {
            maxCount = getArguments().getInt("extra_max_count", maxCount);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal, including the one after a successful done, and runs before the
        // superclass handling.
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_max_count", maxCount);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.movie_menu_children_label, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = view.findViewById(R.id.root_view);
        TabLayout tab = view.findViewById(R.id.tab_classify);
        // The tabs are added before the listener is attached, so the automatic selection of the
        // first tab does not reach the listener while layoutInput and etInput are still
        // unassigned.
        tab.addTab(tab.newTab().setText("内容"));
        tab.addTab(tab.newTab().setText("颜色"));
        TabLayoutHelper.updateIndicatorWidth(tab, DisplayUtils.dp2px(19));
        tab.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by label, so this string must equal the first tab's text; any
                // other label routes to the color branch.
                if (TextUtils.equals("内容", tab.getText())) {
                    layoutInput.setVisibility(View.VISIBLE);
                    rvContent.setVisibility(View.GONE);
                    KeyboardUtils.show(etInput);
                } else {
                    layoutInput.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                    KeyboardUtils.hide(etInput);
                }
            }
        });
        ImageView doneView = view.findViewById(R.id.iv_done);
        layoutInput = view.findViewById(R.id.layout_input);
        etInput = view.findViewById(R.id.et_text);
        rvContent = view.findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        colorAdapter = new ColorAdapter(view.getContext(), new ColorAdapter.Listener() {
            @Override
            public void onItemClick(@ColorInt int color) {
                // Only the local selection changes here; the color reaches the caller only when
                // done succeeds.
                selectedColor = color;
                colorAdapter.setSelectColor(selectedColor);
                colorAdapter.notifyDataSetChanged();
            }
        });
        rvContent.setAdapter(colorAdapter);
        GridLayoutManager layoutManager = (GridLayoutManager) rvContent.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first two grid items span three columns each, and every other item spans
                // one.
                return position == 0 || position == 1 ? 3 : 1;
            }
        });
        // throttleFirst drops further taps within one second of the first, and the map then
        // disables the root view and shows a non-cancelable loading dialog before the filter
        // request starts.
        RxView.clicks(doneView).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object o) {
                        rootView.setEnabled(false);
                        showLoadingDialog(null, false, false);
                        return o;
                    }
                }).flatMap(new Function<Object, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Object o) {
                String content = etInput.getText().toString();
                // The string returned by the repository, not the raw field text, is what gets
                // reported to the listener.
                return RepositoryProvider.providerCommon().filterContent(content);
            }
        })
                .compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> observable) {
                        // On an error this restores the UI and emits a value, which makes
                        // retryWhen resubscribe to the click stream; without it the error would
                        // end the chain, and later taps on done would do nothing.
                        return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) {
                                LogUtils.e(throwable.getClass().getName() + ": " + throwable.getMessage());
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                dismissLoadingDialog();
                                rootView.setEnabled(true);
                                return Observable.just(0);
                            }
                        });
                    }
                }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String content) {
                if (onTextInputListener != null) {
                    onTextInputListener.onTextInput(Pair.create(content, selectedColor));
                }
                // The listener runs before dismiss, and the loading dialog and root view are
                // restored afterwards.
                dismiss();
                dismissLoadingDialog();
                rootView.setEnabled(true);
            }
        });
        setData((SubtitlesDialogueNAction) getArguments().getSerializable("arg_data"));
        update();
    }

    private void update() {
        // On failure the error is only logged and shown as a toast, and the grid stays empty.
        RepositoryProvider.providerMenuRepository().listPureColor()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Integer>>bindToLifecycle())
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> integers) {
                        colorAdapter.setData(integers);
                        colorAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void setData(SubtitlesDialogueNAction data) {
        if (data != null) {
            etInput.setText(data.text);
            etInput.setSelection(etInput.getText().length());
            // The action stores its color as RGBA, while the adapter and the listener use ARGB, so
            // the value is converted once here.
            selectedColor = CreationUtil.convertRGBAToARGBColor(data.color);
            colorAdapter.setSelectColor(selectedColor);
            colorAdapter.notifyDataSetChanged();
        }
        // Runs whether or not data was given: 50 ms later it reapplies the text, puts the cursor
        // at the end and opens the keyboard.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInput.setText(etInput.getText());
                etInput.setSelection(etInput.getText().length());
                KeyboardUtils.show(etInput);
            }
        }, 50);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The length limit uses maxCount as resolved in onCreate.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        // The hint and cursor placement apply only on first creation; after recreation the field
        // keeps its restored state.
        if (savedInstanceState == null) {
            etInput.setHint(R.string.gugu_text_input_hint);
            etInput.setSelection(etInput.getText().length());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Pins the dialog to the bottom at full width with no dim and a transparent
            // background, and keeps the soft keyboard shown while the window has focus.
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            windowParams.dimAmount = 0f;
            window.setAttributes(windowParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        this.onTextInputListener = onTextInputListener;
    }
}
