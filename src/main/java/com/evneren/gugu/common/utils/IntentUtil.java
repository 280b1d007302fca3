/*
 * Gathers the app's shared navigation helpers: intent extra keys and request codes passed between
 * screens, plus static methods that start activities with a left-push transition, open URLs, hand
 * video files to an external player and launch the camera. The start helpers add
 * FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, since a plain Context has no task.
 * They apply push_left_in/push_left_out only when an Activity can override the transition, and
 * most skip it for CreationActivity. The external-app helpers first check that some activity can
 * handle the intent and report the outcome as a boolean.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class IntentUtil {

    public static final String EXTRA_JUMP_SQUARE_EXPANSION = "EXTRA_JUMP_SQUARE_EXPANSION";
    public static final String EXTRA_TYPE_READ = "EXTRA_TYPE_READ";

    /**
     * Receivers match extras by string value, not by constant name. Some values differ from their
     * names, for example EXTRA_CLOSE_Q_LIB is "extra_has_q_lib" and EXTRA_CHANNEL_WORKS_CHECK_MODE
     * is "extra_channel_works_review_mode", so sender and reader must both use the constant.
     */
    public static final String EXTRA_KEY = "extra_key";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_IMG = "extra_img";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_PAGE_ID = "extra_page_id";
    public static final String EXTRA_SUB_DATA = "extra_sub_data";
    public static final String EXTRA_JSON = "extra_json";
    public static final String EXTRA_BLOCK_SIZE = "extra_block_size";
    public static final String EXTRA_ORDER = "extra_order";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_TAG = "extra_tag";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_MODEL = "extra_model";
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_THUMB = "extra_thumb";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_SERIAL_NAME = "extra_serial_name";
    public static final String EXTRA_SEX = "extra_sex";
    public static final String EXTRA_AVATAR = "extra_avatar";
    public static final String EXTRA_INIT_STR = "extra_init_str";
    public static final String EXTRA_AUTHOR_SAY = "extra_author_say";
    public static final String EXTRA_SERIAL_ID = "extra_serial_id";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_CLOSE_Q_LIB = "extra_has_q_lib";
    public static final String EXTRA_META = "extra_meta";
    public static final String EXTRA_META_TYPE = "extra_meta_type";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_PLAN_ID = "extra_plan_id";
    public static final String EXTRA_CHARACTER_ID = "extra_character_id";
    public static final String EXTRA_MEMBER_TYPE = "extra_member_type";
    public static final String EXTRA_IS_FORCE = "extra_is_force";
    public static final String EXTRA_IS_ERROR = "extra_is_error";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    public static final String EXTRA_CHANNEL_NAME = "extra_channel_name";
    public static final String EXTRA_SERIAL_LOCK = "extra_serial_lock";
    public static final String EXTRA_REPORT_ID = "extra_report_id";
    public static final String EXTRA_COMIC_ID = "extra_comic_id";
    public static final String EXTRA_COLUMN_ID="extra_column_id";
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    public static final String EXTRA_SP_TYPE = "extra_sp_type";
    public static final String EXTRA_OBJ_ID = "extra_obj_id";
    public static final String EXTRA_BOOLEAN = "extra_boolean";
    public static final String EXTRA_PRODUCTION_TYPE = "extra_production_type";
    public static final String EXTRA_IS_GO_HOME = "extra_is_go_home";
    public static final String EXTRA_IS_TASK = "extra_is_task";
    public static final String EXTRA_PURCHASE_TYPE = "extra_purchase_type";
    public static final String EXTRA_WIDTH = "extra_width";
    public static final String EXTRA_HEIGHT = "extra_height";
    public static final String EXTRA_MAX_COUNT = "extra_max_count";
    public static final String EXTRA_REC_MAX_COUNT = "extra_rec_max_count";
    public static final String EXTRA_COMMENT_ID = "extra_comment_id";
    public static final String EXTRA_REFRESH_SWITCH = "extra_refresh_switch";
    public static final String EXTRA_ShOW_AUTHOR = "extra_show_author";
    public static final String EXTRA_IS_FIRST = "extra_is_first";
    public static final String EXTRA_IS_CREATE_CARD = "extra_is_create_card";
    public static final String EXTRA_CLUB_ID = "extra_club_id";
    public static final String EXTRA_HINT = "extra_hint";
    public static final String EXTRA_PAGE_NAME = "extra_page_name";
    public static final String EXTRA_CURRENT_PAGE = "extra_current_page";
    public static final String EXTRA_EDITOR_MODE = "extra_editor_mode";
    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_RESULT_COMMENTS_DATA = "ResultCommentData";
    public static final String EXTRA_RESULT_COMMENT_COUNT = "ResultCommentCount";
    public static final String EXTRA_NEWS_ID = "extra_news_id";
    public static final String EXTRA_CHANNEL_WORKS_CHECK_MODE = "extra_channel_works_review_mode";
    public static final String EXTRA_SHOW_OPEN_SERIALS = "extra_show_open_serials";
    public static final String EXTRA_AUTO_OPEN_SERIALS = "extra_auto_open_serials";
    public static final String EXTRA_CLOUD_DATA = "extra_cloud_data";
    public static final String EXTRA_CLOUD_RES_LIST = "extra_cloud_res_list";

    /**
     * These are plain alternatives, not bit flags: 0x01 OR 0x02 gives 0x03, the EDIT value, so
     * combining them would read as EDIT.
     */
    public static final int EXTRA_TYPE_BG = 0x01;//编辑背景
    public static final int EXTRA_TYPE_CREATE = 0x02;//新建
    public static final int EXTRA_TYPE_EDIT = 0x03;//编辑

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, so each
     * must stay unique among screens sharing one handler. All of them fit in 16 bits, which
     * support Fragment.startActivityForResult requires.
     */
    public static final int REQUEST_CODE_LIST = 0x3E9;
    public static final int RESULT_CODE_DELETE = 0x064;
    public static final int REQUEST_CODE_EDIT_TITLE = 0x3EA;
    public static final int REQUEST_CODE_SORT_LIST = 0x3EB;
    public static final int REQUEST_CODE_EDIT_LIST = 0x3EC;
    public static final int REQUEST_CODE_REFRESH = 0x3ED;
    public static final int REQUEST_CODE_SELECT_PHOTO = 0x3F0;
    public static final int REQUEST_CODE_CHOOSE_PLAN = 0x3F1;
    public static final int REQUEST_CODE_EDIT_PLAN = 0x3F2;
    public static final int REQUEST_CODE_EDIT_PLAN_CHARACTER = 0x3F3;
    public static final int REQUEST_CODE_CHOOSE_CHARACTER = 0x3F4;
    public static final int REQUEST_CODE_CREATE_PLAN_CHARACTER = 0x3F5;
    public static final int REQUEST_CODE_SELECT_AVATAR = 0x3F6;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 0x3F7;
    public static final int REQUEST_CODE_CREATE_COMIC = 0x3F8;
    public static final int REQUEST_CODE_CHOOSE_COMIC = 0x3F9;
    public static final int REQUEST_CODE_CHAT = 0x3FA;
    public static final int REQUEST_CODE_TRIM_VIDEO = 0x3FB;
    public static final int REQUEST_CODE_COMMENT_INPUT = 0x3FC;
    public static final int REQUEST_CODE_COMMENT = 0x3FD;
    public static final int REQUEST_CODE_FULL_SCREEN_VIDEO = 0x3FE;
    public static final int REQUEST_CODE_PERMISSION = 0x3FF;
    public static final int REQUEST_CODE_TASK_JUMP_SQUARE = 0x400;
    public static final int REQUEST_CODE_ADD_SERIALS = 0x401;
    public static final int REQUEST_CODE_EDIT_MOVIE_COVER = 0x402;
    public static final int REQUEST_CODE_SETTING = 0x403;
    public static final int REQUEST_CODE_SELECT_CHARACTER = 0x404;


    /**
     * Opens the login screen; isGoHome sends the user to the home page when it closes.
     */
    public static void openWelcome(@NonNull Context context, boolean isGoHome) {
        WelcomeActivity.openWelcome(context, isGoHome);
    }

    /**
     * 带Anim的启动Activity
     *
     * @param context
     * @param intent
     */
    public static void startActivityWithAnim(@NonNull Context context, @NonNull Intent intent) {
        // An Activity can start the screen in its own task and override the transition. Any other
        // Context gets FLAG_ACTIVITY_NEW_TASK and no animation; note the caller's intent object is
        // changed in place.
        if (context instanceof Activity) {
            // overridePendingTransition only takes effect when called right after startActivity,
            // so these two calls must stay in this order.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 带anim的startActivityForResult
     *
     * @param activity
     * @param intent
     * @param requestCode
     */
    public static void startActivityFroResultWithAnim(Activity activity, Intent intent, int requestCode) {
        // activity must be non-null. The animation call follows the start for the same ordering
        // reason as in startActivityWithAnim.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Fragment中带动画的startActivityForResult
     *
     * @param fragment
     * @param intent
     * @param requestCode
     */
    public static void startActivityFroResultWithAnim(@NonNull Fragment fragment, Intent intent, int requestCode) {
        // Starting from the fragment sends the result back to the fragment's own onActivityResult.
        // The animation goes through the host Activity and is skipped when the fragment is
        // detached and getActivity() is null.
        fragment.startActivityForResult(intent, requestCode);
        if (fragment.getActivity() != null)
            fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 关闭一个Activity
     *
     * @param context
     */
    public static void closeActivity(Context context) {
        // Non-Activity contexts are ignored, so passing an application context does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    /**
     * 启动Activity
     *
     * @param context
     * @param clazz
     */
    public static void startActivity(Context context, Class clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // CreationActivity opens with the default transition. Every other target gets the push
        // animation, and only when the caller is an Activity.
        if (clazz != CreationActivity.class && isActivity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Same rules as the Class overload, but for a prepared intent, which is changed in place when
     * NEW_TASK is added.
     */
    public static void startActivity(Context context, Intent intent) {
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity) {
            // The CreationActivity test needs a component, so an implicit intent (for example
            // ACTION_VIEW with a URI) gets no animation, even from an Activity.
            if (intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                if (!CreationActivity.class.getName().equals(className)) {
                    Activity activity = (Activity) context;
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }

    public static void startActivity(Fragment fragment, Intent intent) {
        // The fragment starts the intent itself, so no NEW_TASK flag is needed. The animation
        // follows the same component rule and is skipped without a host Activity.
        fragment.startActivity(intent);
        if (fragment.getActivity() != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            if (!CreationActivity.class.getName().equals(className)) {
                Activity activity = fragment.getActivity();
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * 启动一个Activity
     *
     * @param context
     * @param clazz
     * @param extra
     */
    public static void startActivity(Context context, Class clazz, Bundle extra, int...flags) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        if (extra != null)
            intent.putExtras(extra);
        // The null check covers an explicit null array, and an empty varargs adds nothing.
        // addFlags ORs each value in, so a repeated flag is harmless and NEW_TASK can still be
        // added after.
        if (flags != null && flags.length > 0) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        if (clazz != CreationActivity.class && isActivity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public static void startActivityForResult(Context context, Class clazz, int requestCode, Bundle extra, int...flags) {
        // Only an Activity can receive a result here, so requestCode is used only on this path.
        if(context instanceof Activity){
            Intent intent = new Intent();
            intent.setClass(context, clazz);
            if (extra != null)
                intent.putExtras(extra);
            if (flags != null && flags.length > 0) {
                for (int flag : flags) {
                    intent.addFlags(flag);
                }
            }
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            if (clazz != CreationActivity.class) {
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }else {
            // Fallback for non-Activity contexts: the screen opens with NEW_TASK and requestCode
            // is dropped, so no result will come back for it.
            startActivity(context, clazz, extra, flags);
        }
    }

    /**
     * 判断Intent是否可以Resolve掉
     * @param intent
     * @return
     */
    public static boolean canResolveActivity(Intent intent){
        // Uses the Application's PackageManager so callers need no Activity. resolveActivity
        // returns null when no installed activity matches.
        Application application = AppUtils.getApplication();
        ComponentName activity = intent.resolveActivity(application.getPackageManager());
        return activity != null;
    }

    /**
     * 打开网页
     * @param contextProxy 页面
     * @param url 网页地址
     * @return 返回当前Url能否打开
     */
    public static boolean openWebUrl(@NonNull ContextProxy contextProxy, String url) {
        // A null or empty url, or one no app can view, falls through to the report below. For
        // example, "" is never parsed and the method returns false.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (canResolveActivity(intent)) {
                contextProxy.startActivity(intent);
                return true;
            }
        }
        // The failure is reported to Bugly as a caught exception carrying the url, not thrown, so
        // the caller only sees false.
        CrashReport.postCatchedException(new IllegalStateException("open web url fail:" + url));
        return false;
    }

    /**
     * 调用系统内其他播放器播放视频
     *
     * @param contextProxy 页面
     * @param file 视频文件
     */
    public static boolean openPlayVideo(@NonNull ContextProxy contextProxy, @NonNull File file) {
        // Without a Context no content URI can be built, so the method returns false before doing
        // anything else.
        if (contextProxy.getContext() == null) {
            LogUtils.e("无效的context");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is shared as a content URI from the FileProvider whose authority is the package
        // name plus ".provider". The file must lie under a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(contextProxy.getContext(), contextProxy.getContext().getPackageName() + ".provider", file), "video/*");
        // Grants the chosen player read access to that URI; without it the player cannot open the
        // file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity can launch.
        if (contextProxy.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            LogUtils.w("找不到可用的Activity");
            return false;
        }
        contextProxy.startActivity(intent);
        return true;
    }

    /**
     * 打开摄像机拍摄视频
     * @param contextProxy 页面
     * @param outputFile 输出文件路径(拍摄后的视频会保存到这个路径)
     * @param requestCode requestCode
     */
    public static boolean openCaptureVideo(@NonNull ContextProxy contextProxy, @NonNull File outputFile, int maxDuration, int requestCode) {
        if (contextProxy.getContext() == null) {
            LogUtils.e("无效的context");
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds. A value of 0 or less adds no limit, leaving the
        // camera app's own default.
        if (maxDuration > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        }
        // Any exception while attaching outputFile is reported and ends the call with false,
        // before any camera app is looked up.
        try {
            FileUtil.addFileUriToCameraIntent(intent, outputFile);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            LogUtils.e(e);
            return false;
        }
        // With no camera app installed the user sees a toast and the method returns false without
        // starting anything.
        if (!IntentUtil.canResolveActivity(intent)) {
            ToastUtils.show(R.string.error_no_install_camera_app);
            return false;
        }
        contextProxy.startActivityForResult(intent, requestCode);
        return true;
    }
}
