/*
 * Lets a logged-in user file a report against an object given by an id and a numeric report type.
 * The static open helpers put the id, type, sp type, two flags and an analytics processor class
 * into an Intent, or send a logged-out user to the welcome screen instead. onCreate reads these
 * extras back, fetches the list of reasons for the type, and shows them as a single-choice list
 * with a local "other" entry added at the end. commit checks the choice, uploads any picked images
 * as one batch, and then posts the report with the reason id, the message and the image URLs. The
 * chosen reason lives in the adapter and commit reads it from there, while the adapter's verify
 * reads the activity's input field.
 */
package com.evneren.gugu.modules.im.contact.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.im.contact.report.data.ReportReason;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportActivity extends BaseActivity {

    private static final String EXTRA_OBJ_ID = "extra_obj_id";
    private static final String EXTRA_TYPE = "extra_type";
    /**
     * channel的来源
     * @see #SP_NONE
     * @see #SP_CLUB
     * @see #SP_CHANNEL_EDITOR
     * @see #SP_CHANNEL_AUTHOR
     */
    private static final String EXTRA_SP_TYPE = "extra_sp_type";
    /**
     * Read in onCreate into isActionSheet, defaulting to false when absent.
     */
    private static final String EXTRA_ACTION_SHEET = "extra_action_sheet";
    /**
     * Read in onCreate into isAuthor, defaulting to false when absent.
     */
    private static final String EXTRA_AUTHOR = "extra_author";
    /**举报type，用户*/
    public static final int REPORT_TYPE_USER = 1;
    /**举报type，充电频道或者编辑、作者 */
    public static final int REPORT_TYPE_CLUB_CHANNEL = 2;
    /**举报type，内容*/
    public static final int REPORT_TYPE_CONTENT = 3;
    /**举报type，店铺*/
    public static final int REPORT_TYPE_STORE = 5;
    /**举报type，语音通话*/
    public static final int REPORT_TYPE_CALL = 6;
    /**举报type，直播*/
    public static final int REPORT_TYPE_LIVE = 7;
    @IntDef ({REPORT_TYPE_USER, REPORT_TYPE_CLUB_CHANNEL, REPORT_TYPE_CONTENT, REPORT_TYPE_STORE,
            REPORT_TYPE_CALL, REPORT_TYPE_LIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportType {}
    /**
     * SP_NONE means sp_type is left out of both the reason request and the report request.
     */
    public static final int SP_NONE = 0;
    public static final int SP_CLUB = 1;
    public static final int SP_CHANNEL_AUTHOR = 3;
    public static final int SP_CHANNEL_EDITOR = 2;
    @IntDef ({SP_NONE, SP_CLUB, SP_CHANNEL_AUTHOR, SP_CHANNEL_EDITOR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpType {}

    /**
     * Short form with both flags false and no analytics processor.
     */
    public static void open(@NonNull ContextProxy proxy, @NonNull String objId, @ReportType int type, @SpType int spType) {
        open(proxy, objId, type, spType, false, false, null);
    }

    public static void open(@NonNull ContextProxy proxy, @NonNull String objId, @ReportType int type,
                            @SpType int spType, @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorClass) {
        open(proxy, objId, type, spType, false, false, analyticsProcessorClass);
    }

    public static void open(@NonNull ContextProxy proxy, @NonNull String objId, @ReportType int type,
                            @SpType int spType, boolean isActionSheet, boolean isAuthor,
                            @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorClass) {
        // A logged-out user gets the welcome screen and no report screen is started.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(proxy, true);
            return;
        }
        Intent intent = new Intent(proxy.getContext(), ReportActivity.class);
        // The processor class travels in the Intent and is read back in onCreate, where it is cast
        // to ReportActivity.AnalyticsProcessor.
        AnalyticsUtil.setAnalyticsProcessorToIntent(intent, analyticsProcessorClass);
        intent.putExtra(EXTRA_OBJ_ID, objId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SP_TYPE, spType);
        intent.putExtra(EXTRA_ACTION_SHEET, isActionSheet);
        intent.putExtra(EXTRA_AUTHOR, isAuthor);
        proxy.startActivity(intent);
    }

    /**
     * Content reports pass the content type's code as the sp type, so sp_type is sent as that code
     * unless the code equals SP_NONE.
     */
    public static void openReportContent(@NonNull ContextProxy proxy, @NonNull String objId,
                                         ReportContentType contentType) {
        open(proxy, objId, REPORT_TYPE_CONTENT, contentType.code);
    }

    public static void openReportContent(@NonNull ContextProxy proxy, @NonNull String objId,
                                         ReportContentType contentType, boolean isActionSheet, boolean isAuthor) {
        open(proxy, objId, REPORT_TYPE_CONTENT, contentType.code, isActionSheet, isAuthor, null);
    }

    /**
     * Wraps a plain Context so it can reuse the ContextProxy overload.
     */
    public static void openReportContent(@NonNull Context context, @NonNull String objId,
                                         ReportContentType contentType) {
        openReportContent(new ContextProxy(context), objId, contentType);
    }

    public static void reportUser(@NonNull ContextProxy proxy, @NonNull String objId) {
        open(proxy, objId, REPORT_TYPE_USER, SP_NONE);
    }

    public static void reportUser(@NonNull Context context, @NonNull String objId) {
        reportUser(new ContextProxy(context), objId);
    }

    public static void reportUser(@NonNull ContextProxy proxy, @NonNull String objId,
                                  @Nullable Class<? extends AnalyticsProcessor> analyticsProcessorClass) {
        open(proxy, objId, REPORT_TYPE_USER, SP_NONE, analyticsProcessorClass);
    }

    public static void reportChannelEditor(@NonNull ContextProxy proxy, @NonNull String channelId) {
        open(proxy, channelId, REPORT_TYPE_CLUB_CHANNEL, SP_CHANNEL_EDITOR);
    }

    public static void reportChannelAuthor(@NonNull ContextProxy proxy, @NonNull String channelId) {
        open(proxy, channelId, REPORT_TYPE_CLUB_CHANNEL, SP_CHANNEL_AUTHOR);
    }

    public static void reportClub(@NonNull ContextProxy proxy, @NonNull String clubId) {
        open(proxy, clubId, REPORT_TYPE_CLUB_CHANNEL, SP_CLUB);
    }

    /**
     * Sends the given id as the object id with SP_NONE, so no sp_type is sent.
     */
    public static void reportCall(@NonNull ContextProxy proxy, @NonNull String clubId) {
        open(proxy, clubId, REPORT_TYPE_CALL, SP_NONE);
    }

    /**
     * Same pattern as reportCall, with REPORT_TYPE_LIVE.
     */
    public static void reportLive(@NonNull ContextProxy proxy, @NonNull String clubId) {
        open(proxy, clubId, REPORT_TYPE_LIVE, SP_NONE);
    }

    private ComicLoadingWidget loadingWidget;
    private MyAdapter mAdapter;
    private EditText mInputField;
    private ImagePickerView mImagePickerView;
    private boolean isActionSheet;
    private boolean isAuthor;
    private AnalyticsProcessor analyticsProcessor;

    /**
     * commit calls onReportUser after every successful report, whatever the report type.
     */
    public static abstract class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        public abstract void onReportUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // commit checks this field for null before using it.
        analyticsProcessor = (AnalyticsProcessor) AnalyticsUtil.getAnalyticsProcessor(getIntent());
        final String objId = getIntent().getStringExtra(EXTRA_OBJ_ID);
        // -1 stands for a missing type and is checked just below together with an empty id.
        final int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        final int spType = getIntent().getIntExtra(EXTRA_SP_TYPE, SP_NONE);
        isActionSheet = getIntent().getBooleanExtra(EXTRA_ACTION_SHEET, false);
        isAuthor = getIntent().getBooleanExtra(EXTRA_AUTHOR, false);
        // Returning here leaves every view unset and no request is made, so nothing later may run
        // after this finish.
        if (TextUtils.isEmpty(objId) || type == -1) {
            finish();
            return;
        }

        final TextActionTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ids are captured as finals, so each commit reports the object this screen was opened
        // for.
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                commit(objId, type, spType);
            }
        });

        loadingWidget = findViewById(R.id.loading_view);
        // Retry reruns the same fetch with the type and sp type from the Intent.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchData(type, spType);
            }
        });

        mAdapter = new MyAdapter();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Gives every row a one-pixel bottom offset, which leaves a thin gap under each row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        recyclerView.setAdapter(mAdapter);

        mInputField = findViewById(R.id.input);

        mImagePickerView = findViewById(R.id.image_picker);
        // The picker is registered with this activity, and its results come back through
        // onActivityResult below.
        mImagePickerView.register(this);

        fetchData(type, spType);
    }

    /**
     * Shows the loading widget, requests the reasons for the type, and on the main thread either
     * hands them to the adapter or leaves the widget in its failure state so retry can call this
     * again.
     */
    private void fetchData(int type, int spType) {
        loadingWidget.setVisibility(View.VISIBLE);
        // Called here with 0 as the first argument and with 1 in both failure paths below.
        loadingWidget.setComicLoading(0, 0, 0);
        Request request = Request.build("?m=Api&c=Report&a=get_report_mesaage")
                .setMethod(1)
                .addBodyParams("type", String.valueOf(type));
        // sp_type is only sent when a source was given, the same rule commit follows.
        if (spType != SP_NONE) {
            request.addBodyParams("sp_type", String.valueOf(spType));
        }
        request.rx()
        .compose(RxUtil.<ApiResult>bindToLifecycle(this))
        .map(new Function<ApiResult, List<ReportReason>>() {
            @Override
            public List<ReportReason> apply(ApiResult apiResult) {
                // Reads the "list" field of a successful result as a list of ReportReason.
                return apiResult.getSuccessList(new TypeToken<List<ReportReason>>() {}.getType(), "list");
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ReportReason>>() {
            @Override
            public void accept(List<ReportReason> reportReasons) {
                // A null list gets the same widget state as a network error, so the user can
                // retry.
                if (reportReasons == null) {
                    loadingWidget.setVisibility(View.VISIBLE);
                    loadingWidget.setComicLoading(1, 0, 0);
                } else {
                    loadingWidget.setVisibility(View.GONE);
                    bindUIData(reportReasons);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                loadingWidget.setVisibility(View.VISIBLE);
                loadingWidget.setComicLoading(1, 0, 0);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The adapter keeps this list and appends its own entry to it.
     */
    private void bindUIData(@NonNull List<ReportReason> reportReasons) {
        mAdapter.setData(reportReasons);
    }

    /**
     * Checks the choice, then chains an optional image upload into the report request, with a
     * blocking dialog shown until the chain ends either way.
     */
    private void commit(@NonNull final String objId, final int type, final int spType) {
        // A failed check shows its own toast and returns before any dialog or request, so nothing
        // has to be undone.
        if (!mAdapter.verify()) {
            return;
        }
        // Images and message are captured now, so edits made while the request is running do not
        // change what is sent.
        final List<File> image = mImagePickerView.getPickedImageFiles();
        final String message = mInputField.getText().toString();

        showLoadingDialog(null, false, false);

        // Chooses between the two paths. With no images an empty list is emitted once, so the
        // report request below still runs exactly once.
        Observable.just(image.size() > 0)
                .flatMap(new Function<Boolean, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(Boolean isUpdateImg) {
                        if (isUpdateImg) {
                            return upload(image);
                        }
                        return Observable.create(new ObservableOnSubscribe<List<String>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<String>> e) {
                                e.onNext(Collections.<String>emptyList());
                                e.onComplete();
                            }
                        });
                    }
                })
                .flatMap(new Function<List<String>, ObservableSource<ApiResult>>() {
                    @Override
                    public ObservableSource<ApiResult> apply(List<String> remotePaths) {
                        // Built inside flatMap so it runs only after the upload path has produced
                        // its URL list.
                        Request request = Request.build("?m=Api&c=Report&a=report_object")
                                .setMethod(1)
                                .addBodyParams("obj_id", objId)
                                .addBodyParams("type", String.valueOf(type));
                        if (spType != SP_NONE) {
                            request.addBodyParams("sp_type", String.valueOf(spType));
                        }
                        // Null for the local "other" entry, so report_id is left out and the
                        // message, which verify required, carries the reason.
                        String reportId = mAdapter.getSelectReasonId();
                        if (reportId != null) {
                            request.addBodyParams("report_id", String.valueOf(reportId));
                        }
                        if (!TextUtils.isEmpty(message)) {
                            request.addBodyParams("message", message);
                        }
                        // images is sent only when at least one picture was picked.
                        if (remotePaths.size() > 0) {
                            request.addBodyParams("images", genUploadStr(remotePaths));
                        }
                        return request.rx();
                    }
                })
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) {
                        if (analyticsProcessor != null) {
                            analyticsProcessor.onReportUser();
                        }
                        // Shows the server's message, or a built-in thank-you text when that
                        // message is empty, then closes the screen.
                        String msg = apiResult.getMessage().getMessage();
                        ToastUtil.makeToast(TextUtils.isEmpty(msg) ? "感谢举报！漫娘会尽快处理~如为恶意举报，将对您封号处理！" : msg);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the screen stays open with the picked images and text still
                        // in place, so the user can commit again.
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Builds a JSON array with one object per path. For example, paths a and b give
     * [{"url":"a"},{"url":"b"}].
     */
    private String genUploadStr(@NonNull List<String> remotePaths) {
        JsonArray array = new JsonArray();
        for (String remotePath : remotePaths) {
            JsonObject obj = new JsonObject();
            obj.addProperty("url", remotePath);
            array.add(obj);
        }
        return array.toString();
    }

    /**
     * Works out every remote path before the upload starts and keeps them in picked order, then
     * returns that same list once the batch task emits.
     */
    private Observable<List<String>> upload(@NonNull List<File> image) {
        final List<String> resultImage = new ArrayList<>();
        final BatchUploadTask batchUploadTask = new BatchUploadTask();
        for (File aImage : image) {
            resultImage.add(addTaskAndGetUrl(batchUploadTask, aImage));
        }
        return batchUploadTask.rx().map(new Function<ITask, List<String>>() {
            @Override
            public List<String> apply(ITask task) {
                return resultImage;
            }
        });
    }

    /**
     * The remote path is set on an ImageItem from the file's hash string and the item's mime type
     * text. The same value is queued as the upload target and also returned, so the URLs sent with
     * the report match what the batch uploads.
     */
    private String addTaskAndGetUrl(BatchUploadTask batchUploadTask, File file) {
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        final String savePath = imageItem.path;
        final String hashStr = MBase64.getFileHash(savePath);
        imageItem.setFullQiniuPath(hashStr, imageItem.getMimeTypeText());
        batchUploadTask.addTask(savePath, imageItem.getFullQiniuPath());
        return imageItem.getFullQiniuPath();
    }

    /**
     * Forwards picker results to the picker view, which was registered in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImagePickerView.handleOnResult(requestCode, resultCode, data);
    }

    /**
     * Single-choice list of reasons whose current choice is read by commit through verify and
     * getSelectReasonId.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ItemHolder> {

        /**
         * Exists only in this app: setData appends the entry that uses it, and getSelectReasonId
         * never sends it.
         */
        private static final String OTHER_REASON_ID = "233#Reason";

        class ItemHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ImageView imageView;

            ItemHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                imageView = itemView.findViewById(R.id.checkbox);
            }
        }

        private List<ReportReason> reportReasons = new ArrayList<>();
        /**
         * Null until the user taps a row, and setData does not reset it.
         */
        private ReportReason selectReason = null;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemHolder(inflater.inflate(R.layout.recycler_item_report_reason, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            final ReportReason reason = reportReasons.get(position);
            holder.textView.setText(reason.message);
            // The check mark shows only on the row whose reason equals the current choice under
            // ReportReason.equals.
            if (selectReason != null && selectReason.equals(reason)) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            // A tap shows this row's check at once and asks the previous row to rebind. The rebind
            // runs after selectReason has changed, so the old check is cleared.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    if (selectReason != null) {
                        notifyItemChanged(reportReasons.indexOf(selectReason));
                    }
                    selectReason = reason;
                }
            });
        }

        @Override
        public int getItemCount() {
            return reportReasons.size();
        }

        /**
         * Needs a chosen reason, and for the "other" entry it also needs text in the input field.
         * Each failed case shows its own toast.
         */
        boolean verify() {
            if (selectReason == null) {
                ToastUtil.makeToast("请选择举报项");
                return false;
            }
            if (TextUtils.equals(selectReason.id, OTHER_REASON_ID)
                    && TextUtils.isEmpty(mInputField.getText())) {
                ToastUtil.makeToast("请填写举报理由");
                return false;
            }
            return true;
        }

        @Nullable
        String getSelectReasonId() {
            // Returns null both when nothing is chosen and when "other" is chosen.
            return selectReason != null && !TextUtils.equals(OTHER_REASON_ID, selectReason.id) ? selectReason.id : null;
        }

        /**
         * Keeps the given list itself rather than a copy and appends the "other" entry to it, so
         * that entry is always last.
         */
        void setData(@NonNull List<ReportReason> reportReasons) {
            this.reportReasons = reportReasons;
            ReportReason otherReason = new ReportReason();
            otherReason.message = "其他原因";
            otherReason.id = OTHER_REASON_ID;
            this.reportReasons.add(otherReason);
            notifyDataSetChanged();
        }
    }
}
