/*
 * Wraps ComplainApi for the current user's ban info and for two appeal flows. Both submit methods
 * first upload proof files through ImageUploadManager, then join the returned keys with commas.
 * Only after the upload stream emits do they call the API. Lookups use unwrap() and then
 * process(), except that getUserAppealDetail unwraps the "info" field.
 */
package com.evneren.gugu.data.repository;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.model.forbid.ComplainInfo;
import com.evneren.gugu.data.model.forbid.ForbidInfo;
import com.evneren.gugu.data.remote.api.ComplainApi;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

public class ComplainRepository extends ResponseRepository<ComplainApi> {
    public ComplainRepository(ComplainApi api) {
        super(api);
    }

    /**
     * 拉取当前用户封禁状态、描述、申诉信息
     */
    public Observable<ForbidInfo> getUserForbidInfo() {
        return api.getUserForbidInfo().compose(ResponseRepository.<ForbidInfo>unwrap()).compose(ResponseRepository.<ForbidInfo>process());
    }

    /**
     * 提交用户申诉,图片上传后以逗号拼接
     *
     * @return 成功
     */
    public Observable<JsonElement> submitUserAppeal(final int reason_type, final String reason_desc, final String proof, List<File> files) {
        return ImageUploadManager.upload(files).flatMap(new Function<List<Pair<String,ImageSize>>, ObservableSource<JsonElement>>() {
            @Override
            public ObservableSource<JsonElement> apply(List<Pair<String, ImageSize>> list) throws Exception {
                // Builds "k1,k2,k3" from the upload keys in list order. A comma goes only before
                // the second and later keys, and an empty list yields "". ImageSize is not used.
                StringBuilder images = new StringBuilder();
                for(Pair<String, ImageSize> data : list){
                    if(images.length()>0){
                        images.append(",");
                    }
                    images.append(data.first);
                }
                // Because of flatMap, each list the upload step emits triggers one submission with
                // the joined keys.
                return api.submitUserAppeal(reason_type, reason_desc, proof, images.toString()).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
            }
        });
    }

    /**
     * 获取申诉详情
     *
     * @param appeal_id 申诉ID
     * @return 申诉
     */
    public Observable<ComplainInfo> getUserAppealDetail(int type, String appeal_id) {
        // Reads the response's "info" field into ComplainInfo, whereas getAppealReportInfo below
        // unwraps the default payload.
        return api.getUserAppealDetail(type, appeal_id).compose(unwrap("info", new TypeToken<ComplainInfo>() {
        })).compose(ResponseRepository.<ComplainInfo>process());
    }

    /**
     * 被举报人申诉页面绑定
     *
     * @param appeal_id 申诉ID
     * @return 申诉信息
     */
    public Observable<ComplainInfo> getAppealReportInfo(String appeal_id) {
        return api.getAppealReportInfo(appeal_id).compose(ResponseRepository.<ComplainInfo>unwrap()).compose(ResponseRepository.<ComplainInfo>process());
    }

    /**
     * 被举报人提交申诉
     *
     * @param appeal_id     申诉ID
     * @param reason_desc   申诉说明
     * @param imgUrls       申诉凭证图片
     * @return 成功
     */
    public Observable<JsonElement> submitReportAppeal(final String appeal_id, final String reason_desc, List<File> imgUrls) {
        return ImageUploadManager.upload(imgUrls).flatMap(new Function<List<Pair<String,ImageSize>>, ObservableSource<JsonElement>>() {
            @Override
            public ObservableSource<JsonElement> apply(List<Pair<String, ImageSize>> list) throws Exception {
                // Same comma join as submitUserAppeal: three keys become "a,b,c" and no keys
                // become "".
                StringBuilder images = new StringBuilder();
                for(Pair<String, ImageSize> data : list){
                    if(images.length()>0){
                        images.append(",");
                    }
                    images.append(data.first);
                }
                // proof is not sent here, only the appeal id, the description and the joined image
                // keys.
                return api.submitReportAppeal(appeal_id, reason_desc, images.toString()).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
            }
        });
    }

}
