/*
 * Dialog that lets the user pick one dislike reason for a post and submit it. show() fetches the
 * reason list; the loading widget shows while the request runs, hides on success and switches to
 * its error state, with retry, on failure. Confirm sends the post id, the selected reason id and
 * the type. On success it toasts the server message, calls the listener and dismisses; on failure
 * it toasts the error. Both requests join one CompositeDisposable, which dismiss() disposes.
 */
package com.evneren.gugu.modules.home.square.hot.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.subscribe.DislikeReason;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ClosePostDialog extends BaseDialog {
    private ComicLoadingWidget loadingWidget;
    private ReasonAdapter mAdapter;
    private CompositeDisposable disposables;
    private OnDialogClick mOnDialogClick;

    public ClosePostDialog(@NonNull Context context, @NonNull final String postId, final int type, OnDialogClick listener) {
        super(context);
        setContentView(R.layout.dialog_close_post_reason);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // A 1-pixel bottom offset leaves a one-pixel gap below every row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        mAdapter = new ReasonAdapter();
        recyclerView.setAdapter(mAdapter);

        findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.textViewConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reasonId = mAdapter.getSelectedReasonId();
                String reason = mAdapter.getSelectedReasonName();
                // Nothing selected gives a null id, so the toast asks for a reason and no request
                // is sent.
                if (TextUtils.isEmpty(reasonId)) {
                    ToastUtils.show("请选择理由");
                } else {
                    reportDislike(type, postId, reasonId);
                }
            }
        });

        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // Retry re-runs the reason list fetch with the same loading and error handling as on show.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                fetchDataOnCreate();
            }
        });

        mOnDialogClick = listener;
        disposables = new CompositeDisposable();
    }

    @Override
    public void show() {
        super.show();
        // The fetch runs on each show, after super.show has displayed the dialog.
        fetchDataOnCreate();
    }

    @Override
    public void dismiss() {
        // Disposing cancels any in-flight request, so its callbacks no longer toast or dismiss
        // once the dialog is closed.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
        super.dismiss();
    }

    private void reportDislike(int type, @NonNull final String postId, @NonNull String reasonId) {
        // Results are observed on the main thread because both callbacks show toasts and success
        // also dismisses the dialog.
        Disposable disposable = report(type, postId, reasonId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String alertMessage) throws Exception {
                        reportSuccess(alertMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        reportFaile(throwable.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    protected Observable<String> report(int type, @NonNull String postId, @NonNull String reasonId) {
        // The three values go out as URL parameters, with the type number turned into a string;
        // the result maps to the nested message text that reportSuccess shows.
        return Request.build("?m=Api&c=Post&a=add_dislike_post")
                .setMethod(0)
                .addUrlParams("post_id", postId)
                .addUrlParams("reason_id", reasonId)
                .addUrlParams("type", String.valueOf(type))
                .rx()
                .map(new Function<ApiResult, String>() {
                    @Override
                    public String apply(ApiResult result) throws Exception {
                        return result.getMessage().getMessage();
                    }
                });
    }

    private void reportFaile(String msg) {
        ToastUtils.show(msg);
    }

    private void reportSuccess(String alertMessage) {
        ToastUtils.show(alertMessage);
        // The listener is optional and is called before dismiss.
        if (mOnDialogClick != null) mOnDialogClick.onConfirm();
        dismiss();
    }

    private void fetchDataOnCreate() {
        Disposable disposable = getReasonList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(0, 0, 0);
                    }
                })
                .subscribe(new Consumer<List<DislikeReason>>() {
                    @Override
                    public void accept(List<DislikeReason> list) throws Exception {
                        // setDataList ignores a null list, so a null result hides the widget and
                        // keeps the rows already shown.
                        loadingWidget.setVisibility(View.GONE);
                        mAdapter.setDataList(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
        disposables.add(disposable);

    }

    protected Observable<List<DislikeReason>> getReasonList() {
        return Request.build("?m=Api&c=Post&a=get_post_dislike_reason_list")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, List<DislikeReason>>() {
                    @Override
                    public List<DislikeReason> apply(@io.reactivex.annotations.NonNull ApiResult result) throws Exception {
                        // Reads the "list" entry of a successful result into a List of
                        // DislikeReason, using the Gson TypeToken to keep the generic element
                        // type.
                        return result.getSuccessList(new TypeToken<List<DislikeReason>>(){}.getType(), "list");
                    }
                });
    }

    /**
     * A non-static inner class, so its ViewHolders can read and change the shared lastSelected.
     */
    private class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ViewHolder> {

        private List<DislikeReason> dataList;
        @Nullable
        private DislikeReason lastSelected;

        public ReasonAdapter() {
            dataList = new ArrayList<>();
        }

        void setDataList(@Nullable List<DislikeReason> data) {
            if (data != null) {
                // Keeps the passed list itself rather than a copy.
                dataList = data;
                notifyDataSetChanged();
            }
        }

        @Nullable
        String getSelectedReasonId() {
            return lastSelected == null ? null : lastSelected.id;
        }

        @Nullable
        String getSelectedReasonName() {
            return lastSelected == null ? null : lastSelected.message;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_post_dislike_reason, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.setData(dataList.get(i));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView content;
            ImageView checkMark;

            ViewHolder(View itemView) {
                super(itemView);
                content = (TextView) itemView.findViewById(R.id.tv_reason);
                checkMark = (ImageView) itemView.findViewById(R.id.iv_check_box);
            }

            void setData(final DislikeReason data) {
                if (data != null) {
                    content.setText(data.message);
                    // Selection is matched with DislikeReason.equals, so how that class defines
                    // equality decides which row is checked.
                    boolean isSelected = data.equals(lastSelected);
                    checkMark.setImageResource(isSelected ? R.drawable.icon_reason_selected_40 : R.drawable.icon_reason_not_selected_40);
                    // A new listener is set on each bind because recycled holders show different
                    // reasons.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the selected reason clears it and tapping another replaces
                            // it: with A selected, a tap on A leaves none, a tap on B selects B.
                            if (lastSelected != null && lastSelected.equals(data)) {
                                lastSelected = null;
                            } else {
                                lastSelected = data;
                            }
                            // A full refresh is needed so the previously checked row also redraws
                            // its icon.
                            ReasonAdapter.this.notifyDataSetChanged();
                        }
                    });

                }
            }
        }
    }

    /**
     * Called only after a report succeeds, just before the dialog dismisses itself.
     */
    public interface OnDialogClick {
        void onConfirm();
    }
}
