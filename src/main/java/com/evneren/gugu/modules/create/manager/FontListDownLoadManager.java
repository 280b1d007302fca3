/*
 * Loads the font list, marks each font as usable offline and as the current choice, and downloads
 * one font file at a time while reporting progress. All results go to the single
 * IFontListDownLoadManager given to setCallBack, and each notification is skipped while it is
 * null. A download is saved in the fonts directory as ttf_name plus the extension of ttf_url. On
 * success a per-user flag "KEY_USER_FONT" plus the font id is set, and getFontList later treats a
 * font as cached only when that flag is set and the file at the same path exists.
 */
package com.evneren.gugu.modules.create.manager;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.api.GetFontListApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.FontListDownLoadModel;

import java.io.File;
import java.util.List;

/**
 * 字体列表管理类
 */
public class FontListDownLoadManager  {
    private GetFontListApi mGetFontListApi;
    /**
     * Holds only the latest download; each downLoadFile cancels the previous handler before
     * replacing it.
     */
    private HttpHandler mHttpHandler;//下载文件类
    private IFontListDownLoadManager mCallBack;

    public FontListDownLoadManager(Activity activity){
        mGetFontListApi = new GetFontListApi(activity);
    }

    /*************************************外部调用接口**************************************/
    //设置回调
    public  void setCallBack(IFontListDownLoadManager callBack){
        mCallBack = callBack;
    }


    //获取字体列表 接口调用
    public void getFontList(String selectFontUrl){
        mGetFontListApi.getFontList(new GetFontListApi.IGetFontListApi() {
            @Override
            public void onGetFontListApiSuccess(List<FontListDownLoadModel> listData) {
                for(int i = 0; i < listData.size(); i++){
                    //已标记下载且字体文件存在 就变标识为已缓存 后点击选择可直接设置
                    if (!TPUtil.isStrEmpty(listData.get(i).getTtf_url())){
                        File fontFile = new File(getPath(listData.get(i).getTtf_url(),listData.get(i).getTtf_name()));
                        // Needs both the saved flag and the file, so if the file was deleted the
                        // font stays uncached and must be downloaded again.
                        if (SettingsManagement.user().getBoolean("KEY_USER_FONT"+listData.get(i).getId()) && fontFile.exists() )
                            listData.get(i).setHasCache(true);
                    }
                    // Id "0" counts as cached without any download; getId() must be non-null here.
                    if (listData.get(i).getId().equals("0"))
                        listData.get(i).setHasCache(true);

                    // With no selected URL, font "0" becomes the last used one; otherwise each
                    // font whose ttf_url equals selectFontUrl is marked instead.
                    if(TPUtil.isStrEmpty(selectFontUrl)){
                        if("0".equals(listData.get(i).getId()))
                            listData.get(i).setLastUser(true);
                    }else{
                        if (selectFontUrl.equals(listData.get(i).getTtf_url()))
                            listData.get(i).setLastUser(true);
                    }
                }
                if (mCallBack!= null)
                    mCallBack.onFontDownLoadListApiCallBack(listData);
            }

            @Override
            public void onGetFontListApiFail(String msg) {
                // On failure the callback receives null instead of a list, so it must handle null.
                if (mCallBack!= null)
                    mCallBack.onFontDownLoadListApiCallBack(null);
            }
        });
    }

    /**
     * 获取文件本地保存路径
     */
    public String getPath(String path,String fileName){
        String path2 = "";
        // An empty URL gives "". Example: ttf_url "fonts/a.ttf" with ttf_name "Hei" gives
        // "Hei.ttf" inside the fonts directory; only the extension is taken from the URL.
        if (!TPUtil.isStrEmpty(path))
            path2 = FileUtil.getFilePath(FileUtil.getFontsDir(), fileName + path.substring(path.lastIndexOf(".")));
        return path2;
    }

    /**
     * 取消下载动作
     */
    public void cancelDownLoad() {
        if (mHttpHandler != null)
            mHttpHandler.cancel();
    }

    /**
     * 下载文件 通知列表进度显示和调用列表页面的下载接口
     */
    public void downLoadFile(final FontListDownLoadModel data) {
        //先取消上一次下载
        cancelDownLoad();

        // The remote URL goes through TPUtil.cloudSpliceUrl, while the local path uses the raw
        // ttf_url so that it matches the path getFontList checks.
        String url = TPUtil.cloudSpliceUrl(data.getTtf_url());
        String path = getPath(data.getTtf_url(),data.getTtf_name());
        mHttpHandler = FileUtil.downFile(url, path, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Skips updates while the total size is unknown or zero, which would make the
                // percentage meaningless.
                if (total <= 0)
                    return;
                // Example: 512 of 2048 bytes gives 25; the cast truncates, so 2047 of 2048 gives
                // 99.
                int progress = (int) (((float)current / (float)total) * 100);

                data.setProgress(progress);
                CreateUtils.tracerr(FontListDownLoadManager.this,"onLoading--"+progress);

                if (mCallBack!= null)
                    mCallBack.onFontDownLoadProgress(data);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                /*
                 * 文件下载完成处理
                 */
                data.setDownLoading(false);

                if (mCallBack!= null)
                    mCallBack.onFontDownLoadSucceed(data);

                //下载成功后将字体id设置进去
                SettingsManagement.user().put("KEY_USER_FONT" + data.getId(), true);
                CreateUtils.tracerr(FontListDownLoadManager.this,"onLoadingsss--");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure also clears the downloading state but sets no flag, so the font stays
                // uncached.
                data.setDownLoading(false);
                if (mCallBack!= null)
                    mCallBack.onFontDownLoadFail(data);
            }
        });
    }



    /**
     * Receives the list (null on failure) plus per-font progress, success and failure; each of
     * these is handed the same model object that was passed to downLoadFile.
     */
    public interface  IFontListDownLoadManager{

        void onFontDownLoadListApiCallBack(List<FontListDownLoadModel> listData);
        void onFontDownLoadProgress(FontListDownLoadModel modle);
        void onFontDownLoadSucceed(FontListDownLoadModel modle);
        void onFontDownLoadFail(FontListDownLoadModel modle);
    }


}
