/*
 * Downloads a resource package archive, unzips it into the protected package directory and imports
 * its contents into the database in numbered stages, reporting progress from 0 to 100 to a
 * DownLoadUtilCallBack. Download progress fills 0 to 50, and a successful unzip posts stage 2
 * through DBManage.setMessage. DBManage gets this object as its import delegate, and each stage
 * handled in onImportMessageHandle reports a percentage and starts the next insert until stage 9
 * cleans up. currPackages carries the package from fileDownLoad to the package insert stage.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.interfaces.IDBImportDelegate;
import com.evneren.gugu.model.packaget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 处理资源包从下载、解压到导入数据库
 */
public class DownLoadUtil implements IDBImportDelegate {
    private final String TAG = "DownLoadUtil";

    private HashMap<String, Object> _map = null;
    private Context _ctx;
    private DBManage _dBManage;

    public DbUtils _dbUtils;

    private API api = null;
    private String _extractedJsonsPath = Constants.EXTRACTED_DATA_JSON_PATH + File.separator;
    /**
     * Static, so one list is shared by every instance; the constructor creates it only the first
     * time.
     */
    public static List<HashMap<String, Object>> downItems = null;

    private String package_id = null;
    private LinearLayout progressdiv;
    private TextView down, currData, load;
    private boolean isStart = false;
    /**
     * Set by each fileDownLoad call and read at stage 6, so it must still hold the downloaded
     * package when the import reaches that stage.
     */
    private packaget currPackages = null;

    private int downloadedSize = 0;
    private int fileSize = 100;
    private TextView _textViewSate;

    private DownLoadUtilCallBack mCallBack;

    public DownLoadUtilCallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(DownLoadUtilCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Builds its own DBManage, borrows its DbUtils for deleteFile, and registers itself as the
     * DBManage delegate so import stages call back here.
     */
    public DownLoadUtil(Context ctx) {
        _ctx = ctx;
        _dBManage = new DBManage(_ctx);
        _dbUtils = _dBManage._dao;
        if (downItems == null) {
            downItems = new ArrayList<HashMap<String, Object>>();
        }
        if (api == null) {
            api = new API(_ctx);
        }
        _dBManage.setCallBack(this);
    }

    public void fileDownLoad(final packaget packages) {
        currPackages = packages;
        final String url = packages.getPackage_location();
        if (!TPUtil.isStrEmpty(url)) {
            // 已存在的旧文件先删除
            final String path = Constants.TEMP_PATH + File.separator + url.substring(url.lastIndexOf("/") + 1);
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            HttpUtils http = new HttpUtils();
            http.download(url, path, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    CreateUtils.trace(DownLoadUtil.this, "fileDownLoad() onStart ");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // A non-positive total means the length is unknown, and returning here avoids
                    // dividing by a zero total.
                    if (total <= 0) {
                        return;
                    }
                    // The kilobyte scaling cancels out, leaving current / total: for 512 of 2048
                    // bytes, c is 0.25, load is 25 and 12 is reported, because downloading fills
                    // only the first half of the bar.
                    float count = total / 1024f;
                    float currt = current / 1024f;
                    float c = currt / count;
                    int load = (int) (100f * c);
                    onProgress(load / 2);
                    _dBManage.setMessage(1, load / 2, packages);
                    CreateUtils.trace(DownLoadUtil.this, "onLoading()");
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    CreateUtils.trace(DownLoadUtil.this, "fileDownLoad() onFailure error msg = " + msg);
                }

                @Override
                public void onSuccess(ResponseInfo<File> response) {
                    if (response != null && response.result != null) {
                        try {
                            // A result of 0 from unzipN3 is treated as success, and only then does
                            // stage 2 start the import; a failed download or a non-zero result
                            // ends at a trace with no more progress.
                            if (TPUtil.unzipN3(file, Constants.PROTECTED_GUGU_PACKAGE_PATH) == 0) {
                                _dBManage.setMessage(2, 10, packages);
                            } else {
                                CreateUtils.trace(this, "fileDownLoad()", _ctx.getResources().getString(R.string.dlu_unzip_failure));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            CreateUtils.trace(DownLoadUtil.this, "fileDownLoad() onSuccess IOException e = " + e.getMessage());
                        }
                    }
                }
            });
        } else {
            CreateUtils.trace(this, "fileDownLoad", _ctx.getString(R.string.gugu_shop_packages_url_null));
        }
    }

    /**
     * Removes only the packaget rows whose item_id matches, using the id as a string; it returns
     * true unless the delete throws DbException.
     */
    public boolean deleteFile(packaget packages) {
        boolean flag = false;
        String id = packages.getItem_id() + "";
        try {
            _dbUtils.delete(packaget.class, WhereBuilder.b("item_id", "=", id));
            flag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public void onImportProgress(int progress) {
    }

    @Override
    public void onImportMessageHandle(Message msg) {
        CreateUtils.trace(this, "onImportMessageHandle() " + msg.what);
        try {
            // Stages run in order: 2 reports 50 and inserts categories, then 3 to 8 report 55, 60,
            // 65, 70, 75 and 85 while each passes the next number on, and 9 reports 100 and cleans
            // up.
            if (msg.what == 1) {
                // 下载进度消息，无需处理
            } else if (msg.what == 2) {
                onProgress(50);
                _dBManage.insertCategory(3);
            } else if (msg.what == 3) {
                onProgress(55);
                _dBManage.insertResatom(4);
            } else if (msg.what == 4) {
                onProgress(60);
                _dBManage.insertResatomtag(5);
            } else if (msg.what == 5) {
                onProgress(65);
                _dBManage.insertRes(6);
            } else if (msg.what == 6) {
                onProgress(70);
                _dBManage.insertPackage(7, currPackages);
            } else if (msg.what == 7) {
                onProgress(75);
                _dBManage.insertPackageres(8);
            } else if (msg.what == 8) {
                onProgress(85);
                _dBManage.insertBinding(9);
            } else if (msg.what == 9) {
                onProgress(100);
                _dBManage.cleanUp();
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Progress is dropped when no callback is set.
     */
    private void onProgress(int progress) {
        if (getmCallBack() != null) {
            getmCallBack().onDownLoadUtilProgress(progress);
        }
    }

    @Override
    public void onImportComplete() {
    }

    @Override
    public void onImportError(Exception e) {
    }

    public interface DownLoadUtilCallBack {
        void onDownLoadUtilProgress(int progress);
    }
}
