/*
 * Hosts the serialized-work picker as a standalone screen that returns a result. The static
 * openers start it for a result with request code 101 and store the list type under extra_type;
 * the non-deprecated ones also store an id array under key_ids. initView turns these extras into a
 * title and a CooperationSelectSerializeFragment in only-set-cooperation mode. The caller then
 * passes its onActivityResult arguments to handleChooseOnResult to get the chosen ArtInfo back.
 */
package com.evneren.gugu.module.cooperation.artselector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.model.cooperation.ArtInfo;

public class CooperationSelectOnlySerializeActivity extends BaseActivity {

    /**
     * Extra holding the id array, which initView forwards to the fragment; the deprecated openers
     * leave it out, so the fragment then receives null.
     */
    private static final String KEY_IDS = "key_ids";
    /**
     * One request code shared by every opener; handleChooseOnResult accepts only results that
     * carry this code, so any other screen started with 101 by the same caller would be read here
     * too.
     */
    private static final int REQUEST_CODE = 101;

    @Deprecated
    public static void openComicSerialize(BaseActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE);
        IntentUtil.startActivityForResult(activity, CooperationSelectOnlySerializeActivity.class, REQUEST_CODE, bundle);
    }

    public static void openComicSerialize(BaseActivity activity, String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE);
        bundle.putStringArray(KEY_IDS, ids);
        IntentUtil.startActivityForResult(activity, CooperationSelectOnlySerializeActivity.class, REQUEST_CODE, bundle);
    }

    @Deprecated
    public static void openComicSerialize(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE);
        // The fragment openers start the intent from the fragment itself, so the result is
        // delivered to that fragment's onActivityResult and not to the host activity's.
        Intent intent = new Intent(fragment.getContext(), CooperationSelectOnlySerializeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openComicSerialize(Fragment fragment, String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE);
        bundle.putStringArray(KEY_IDS, ids);
        Intent intent = new Intent(fragment.getContext(), CooperationSelectOnlySerializeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Deprecated
    public static void openPlays(BaseActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_PLAY_SERIALIZE);
        IntentUtil.startActivityForResult(activity, CooperationSelectOnlySerializeActivity.class, REQUEST_CODE, bundle);
    }

    public static void openPlays(BaseActivity activity, String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_PLAY_SERIALIZE);
        bundle.putStringArray(KEY_IDS, ids);
        IntentUtil.startActivityForResult(activity, CooperationSelectOnlySerializeActivity.class, REQUEST_CODE, bundle);
    }

    @Deprecated
    public static void openPlays(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_PLAY_SERIALIZE);
        Intent intent = new Intent(fragment.getContext(), CooperationSelectOnlySerializeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openPlays(Fragment fragment, String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", CooperationSelectSerializeFragment.TYPE_PLAY_SERIALIZE);
        bundle.putStringArray(KEY_IDS, ids);
        Intent intent = new Intent(fragment.getContext(), CooperationSelectOnlySerializeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 将选中的ArtInfo通过回调带回
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data,
            OnResultCallback<ArtInfo> callback) {
        // 判断是否被传入回调方法
        if (callback == null) return false;
        // 请求码和结果码检查
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            // A foreign request code, any result code other than RESULT_OK, or missing data all
            // give false, which tells the caller the result was not consumed here.
            return false;
        }
        // 数据类型检查
        if (data.getParcelableExtra("extra_data") instanceof ArtInfo) {
            // The instanceof check above also rejects a missing extra, so the callback receives a
            // non-null ArtInfo and true is returned only in that case.
            callback.onResult((ArtInfo) data.getParcelableExtra("extra_data"));
            return true;
        }
        return false;
    }


    private ImageActionTitleBar barView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cooperation_select_only_serialize);
        initView();
    }

    private void initView() {
        barView = findView(R.id.view_title_bar);

        // A missing extra_type falls back to the comic list, and any value other than
        // TYPE_COMIC_SERIALIZE, not just TYPE_PLAY_SERIALIZE, selects the plays title and
        // fragment.
        int selectType = getIntent().getIntExtra("extra_type", CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE);
        barView.setTitle(selectType == CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE ? R.string
                .activity_cooperation_select_only_serialize_title_comic : R.string
                .activity_cooperation_select_only_serialize_title_plays);

        // Both factories get true for only-set-cooperation plus the forwarded id array, which may
        // be null.
        CooperationSelectSerializeFragment fragment =
                selectType == CooperationSelectSerializeFragment.TYPE_COMIC_SERIALIZE ?
                CooperationSelectSerializeFragment.newComicSerializeInstance(true, getIntent().getStringArrayExtra
                        (KEY_IDS)) : CooperationSelectSerializeFragment.newPlaysInstance(true, getIntent()
                        .getStringArrayExtra(KEY_IDS));
        // The fragment goes into fragment_content without a back-stack entry.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();

    }
}
