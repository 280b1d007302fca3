/*
 * Reuses the complaint form to submit the current user's own appeal, with at most three images.
 * The request leaves out the report id, and a successful submit leads straight to the appeal
 * detail screen.
 */
package com.evneren.gugu.module.complain;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class ForbidComplainPublishActivity extends ComplainPublishActivity {

    /**
     * The reportTargetId argument is ignored. After a successful submit a toast is shown and
     * ForbidComplainDetailActivity is opened without extras, which it does not need. Unlike the
     * base version, this screen is not finished, so it stays below the detail screen.
     */
    @Override
    protected void submitComplain(String reportTargetId, String content, List<File> images) {
        RepositoryProvider.providerComplainRepository()
                .submitUserAppeal(1, null, content, images)
                .compose(this.<JsonElement>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<JsonElement>() {

                    @Override
                    public void accept(JsonElement jsonElement) {
                        // 申述提交成功，跳转到申述详情页面
                        ToastUtils.show(R.string.activity_complain_has_submit);
                        Intent intent = new Intent(ForbidComplainPublishActivity.this, ForbidComplainDetailActivity.class);
                        IntentUtil.startActivity(ForbidComplainPublishActivity.this, intent);
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Lowers only the image limit; the 500-character text limit is inherited.
     */
    @Override
    protected int getMaxImageCount() {
        return 3;
    }
}
