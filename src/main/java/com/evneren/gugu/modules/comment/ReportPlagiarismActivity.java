/*
 * Collects a plagiarism report about one object: the original work's name, its author, a free-text
 * note and at least one picked image. It then uploads the images and posts everything to the
 * report endpoint. open packs the object id, report id and content-type code into the intent, and
 * onCreate reads them back and wires the title bar so its action button runs commitReport.
 * commitReport validates the input, then runs one Rx chain: batch-upload the files, turn the
 * precomputed remote URLs into a JSON array, send the report request, and close the screen on
 * success. addTaskAndGetUrl supplies each file's remote URL before any upload starts.
 */
package com.evneren.gugu.modules.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.UploadException;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 抄袭举报(原创举报)
 */
public class ReportPlagiarismActivity extends BaseActivity {

    /**
     * The keys here must match those read in onCreate. The enum travels as its numeric code, so
     * the receiving side reads an int rather than the enum.
     */
    public static void open(Context context, String objID, String reportID, ReportContentType reportContentType){
        Intent intent = new Intent(context, ReportPlagiarismActivity.class);
        intent.putExtra("extra_obj_id", objID);
        intent.putExtra("extra_report_id", reportID);
        intent.putExtra("extra_sp_type", reportContentType.code);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    private TextActionTitleBar titleBarView;
    private EditText etSrcName;
    private EditText etSrcAuthor;
    private EditText etOther;
    private ImagePickerView imagePickerView;

    private String objID;
    private String reportID;
    /**
     * -1 marks a missing content-type code, and onCreate treats it as invalid input.
     */
    private int spType = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the picker view so that images chosen in the picker it launched end
        // up in getPickedImageFiles.
        imagePickerView.handleOnResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_plagiarism);
        titleBarView = (TextActionTitleBar) findView(R.id.title_bar);
        etSrcName = (EditText) findView(R.id.et_src_name);
        etSrcAuthor = (EditText) findView(R.id.et_src_author);
        etOther = (EditText) findView(R.id.et_other);
        imagePickerView = (ImagePickerView) findView(R.id.image_picker);

        objID = getIntent().getStringExtra("extra_obj_id");
        reportID = getIntent().getStringExtra("extra_report_id");
        spType = getIntent().getIntExtra("extra_sp_type", -1);

        // All three extras are required. When any is missing, the screen shows a parse error and
        // returns before the title bar listeners and the picker are set up, so no report can be
        // submitted from it.
        if(TextUtils.isEmpty(objID) || TextUtils.isEmpty(reportID) || spType == -1){
            ToastUtil.makeToast(getString(R.string.data_parse_error));
            return;
        }

        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                commitReport();
            }
        });
        // Hooks the picker to this activity; it is the counterpart of the result forwarding in
        // onActivityResult.
        imagePickerView.register(this);
    }

    /**
     * Checks the fields in the order name, author, note, images and stops at the first missing
     * one, with a toast that names it. Text is trimmed, so whitespace-only input counts as empty.
     */
    private void commitReport() {
        final String srcName = etSrcName.getText().toString().trim();
        if(TextUtils.isEmpty(srcName)){
            ToastUtil.makeToast(getString(R.string.format_input_should_not_be_null, getString(R.string.report_plagiarism_src_name)));
            return;
        }
        final String srcAuthor = etSrcAuthor.getText().toString().trim();
        if(TextUtils.isEmpty(srcAuthor)){
            ToastUtil.makeToast(getString(R.string.format_input_should_not_be_null, getString(R.string.report_plagiarism_src_author)));
            return;
        }
        final String other = etOther.getText().toString().trim();
        if(TextUtils.isEmpty(other)){
            ToastUtil.makeToast(getString(R.string.format_input_should_not_be_null, getString(R.string.report_plagiarism_other)));
            return;
        }
        // Picked files are copied into a new list, and at least one image is required before
        // anything is uploaded.
        List<File> files = new ArrayList<>();
        List<File> pickedImageFiles = imagePickerView.getPickedImageFiles();
        files.addAll(pickedImageFiles);
        if(files.size() <= 0){
            ToastUtil.makeToast(getString(R.string.global_err_reward_answer_no_image));
            return;
        }
        // Uploads, JSON building and the request run as one chain off the main thread. The loading
        // dialog is shown on subscribe and dismissed after success or error. The chain is bound to
        // the activity lifecycle so it ends with the screen.
        Observable.just(files)
                .flatMap(new Function<List<File>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(@NonNull List<File> fileList) {
                        // Remote URLs are computed synchronously while tasks are queued, so
                        // netUrlList follows file order and is ready before the upload finishes.
                        // Whatever the task emits is discarded and replaced by this list.
                        final List<String> netUrlList = new ArrayList<>();
                        final BatchUploadTask task = new BatchUploadTask();
                        for (File file : fileList) {
                            netUrlList.add(addTaskAndGetUrl(task, file));
                        }
                        return task.rx().map(new Function<ITask, List<String>>() {
                            @Override
                            public List<String> apply(@NonNull ITask iTask) {
                                return netUrlList;
                            }
                        });
                    }
                })
                .map(new Function<List<String>, String>() {
                    @Override
                    public String apply(@NonNull List<String> urlList) {
                        //生成图片json
                        JsonArray picArray = new JsonArray();
                        // Two uploaded files with URLs a and b give [{"url":"a"},{"url":"b"}].
                        for (String url : urlList) {
                            JsonObject jo = new JsonObject();
                            jo.addProperty("url", url);
                            picArray.add(jo);
                        }
                        return picArray.toString();
                    }
                })
                .flatMap(new Function<String, ObservableSource<ApiResult>>() {
                    @Override
                    public ObservableSource<ApiResult> apply(String picJson) {
                        // type is always sent as 3 from this screen, alongside the ids and
                        // content-type code read in onCreate.
                        Request request = Request.build("?m=Api&c=Report&a=report_object")
                                .setMethod(1)
                                .addBodyParams("obj_id", objID)
                                .addBodyParams("report_id", reportID)
                                .addBodyParams("sp_type", String.valueOf(spType))
                                .addBodyParams("type", String.valueOf(3));
                        // The three text fields are merged into one message through a format
                        // string rather than sent as separate parameters.
                        final String msg = GuGuContextUtil.getApplication().getString(R.string.format_report_plagiarism_message, srcName, srcAuthor, other);
                        if(!TextUtils.isEmpty(msg)){
                            request.addBodyParams("message", msg);
                        }
                        // The images JSON is attached only when non-empty. Since at least one file
                        // is required, it normally holds one entry per file.
                        if(!TextUtils.isEmpty(picJson)){
                            request.addBodyParams("images", picJson);
                        }
                        return request.rx();
                    }
                })
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The dialog is shown only if the subscription has not already been
                        // disposed.
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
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
                        // The server's message wins, and the hard-coded thank-you text is used
                        // only when it is empty. The screen closes in either case.
                        String message = apiResult.getMessage().getMessage();
                        if(TextUtils.isEmpty(message)){
                            message = "感谢举报！漫娘会尽快处理~如为恶意举报，将对您封号处理！";
                        }
                        ToastUtil.makeToast(message);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Upload failures show their own message, an ApiException produces no
                        // toast here, and any other error shows the generic network error.
                        if(throwable instanceof UploadException){
                            ToastUtil.makeToast(throwable.getMessage());
                        }else if(!(throwable instanceof ApiException)){
                            ToastUtil.makeToast(GuGuContextUtil.getApplication().getString(R.string.net_work_error));
                        }
                    }
                });
    }

    /**
     * Builds the remote path from a hash of the file contents plus the image's MIME type text, so
     * identical files map to the same URL. It queues a local-path-to-remote-path pair on the batch
     * task and returns the remote path.
     */
    private String addTaskAndGetUrl(BatchUploadTask batchUploadTask, File file) {
        final ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        String path = imageItem.path;
        String md5 = MBase64.getFileHash(path);
        imageItem.setFullQiniuPath(md5, imageItem.getMimeTypeText());
        String netUrl = imageItem.getFullQiniuPath();
        batchUploadTask.addTask(path, netUrl);
        return netUrl;
    }

}
