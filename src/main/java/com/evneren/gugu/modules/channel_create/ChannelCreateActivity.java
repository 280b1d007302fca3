/*
 * Runs a two-step channel creation in one fragment container: ChannelCreateFragment, then
 * ChannelCreateSettingFragment. The steps talk to the activity through ChannelCreateEvent on
 * EventBus while it is started. "click_create_next" stores the first step's ChannelAddVal and
 * starts a uniqueness check, and a CHECK_CHANNEL_UNIQUE event moves on to the settings step.
 * "click_create_channel" merges the settings in and sends addChannelRequest, and the ADD_CHANNEL
 * event opens the new channel. Cover images go through picker, crop and upload, and the uploaded
 * key comes back as "channel_create_photo".
 */
package com.evneren.gugu.modules.channel_create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.module.channel.home.ChannelMainActivity;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.domain.ChannelAddVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.fragment.ChannelCreateFragment;
import com.evneren.gugu.modules.channel_create.fragment.ChannelCreateSettingFragment;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创建频道
 *
 */
public class ChannelCreateActivity extends BaseActivity {

    /**
     * The list index is the step number used by mClickIndex and onClickChangeFragment.
     */
    private List<Fragment> lstFragment;
    private FragmentManager fm;
    private Uri mImageItem;      // Crop 后的图片
    /**
     * Index of the visible step; back presses step it down toward 0.
     */
    private int mClickIndex;
    private ChannelCreateApi    mCreateApi;
    /**
     * Null until "click_create_next" arrives or a saved state restores it; "click_create_channel"
     * writes into it.
     */
    private ChannelAddVal       mChannelAddVal;

    public static void open(Context context) {
        Intent intent = new Intent(context, ChannelCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so events posted while another activity is
        // in front are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window, instead of panning it, when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_channel_create);
        mCreateApi = new ChannelCreateApi(this);
        mClickIndex = 0;
        BackTitleBar backTitleBar = findViewById(R.id.title_bar);
        backTitleBar.setOnBackClickListener(view -> onBackPressed());
        lstFragment = new ArrayList<>();
        lstFragment.add(ChannelCreateFragment.newInstance());
        lstFragment.add(ChannelCreateSettingFragment.newInstance());

        fm = getSupportFragmentManager();
        // Only a fresh start adds step 0. On recreation the FragmentManager has already re-added
        // the old fragments, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.fragment, lstFragment.get(mClickIndex))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        } else {
            mChannelAddVal = (ChannelAddVal) savedInstanceState.getSerializable("channel_add_val");
            // Swaps the new instances for the restored ones, matched by class, and makes the one
            // not hidden the current step. If the settings fragment comes back shown and the first
            // step hidden, mClickIndex ends at 1. Null entries are skipped.
            for (Fragment restored : fm.getFragments()) {
                for (int i = 0; restored != null && i < lstFragment.size(); i++) {
                    if (lstFragment.get(i).getClass() == restored.getClass()) {
                        lstFragment.set(i, restored);
                        if (!restored.isHidden()) {
                            mClickIndex = i;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads back, so the first step's data survives
        // recreation.
        outState.putSerializable("channel_add_val", mChannelAddVal);
    }

    private void onSetDialog() {
        CommonDialog.setView(this, "尚未完成创建，确认退出？", "确定", "取消", new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                finish();
            }
        });
    }

    /**
     * Hides every added fragment, then shows the target, or adds it if it was never added. Each
     * change is its own transaction. Going from 1 to 0 hides both and shows step 0 again. Passing
     * the current index changes nothing.
     */
    private void onClickChangeFragment(int index) {
        if (index != mClickIndex) {
            for (Fragment mFragment : lstFragment) {
                if (mFragment.isAdded()) {
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .hide(mFragment)
                            .commit();
                }
            }
            if (lstFragment.get(index).isAdded()) {
                fm.beginTransaction()
                        .show(lstFragment.get(index))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            } else {
                fm.beginTransaction()
                        .add(R.id.fragment, lstFragment.get(index))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
        mClickIndex = index;
    }

    @Override
    public void onBackPressed() {
        // Back walks one step backward. Only on step 0 does it ask to leave, and the activity
        // finishes only when that dialog is confirmed.
        if (mClickIndex != 0) {
            onClickChangeFragment(mClickIndex - 1);
        } else {
            onSetDialog();
        }
    }

    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        if (event.type.equals("click_create_next")) {
            mChannelAddVal = (ChannelAddVal) event.data;
            mCreateApi.checkChannelUniqueRequest(mChannelAddVal.title);
        }
        if (event.type.equals("click_create_photo")) {
            openPhoto();
        }
        if (event.type.equals(ChannelCreateApi.CHECK_CHANNEL_UNIQUE)) {
            onClickChangeFragment(1);
        }
        // Copies only the settings fields onto the first step's object, which click_create_next
        // set and a recreated activity takes back from its saved state.
        if (event.type.equals("click_create_channel")) {
            ChannelAddVal channelAddVal = (ChannelAddVal) event.data;
            mChannelAddVal.allow_join       = channelAddVal.allow_join;
            mChannelAddVal.allow_pos        = channelAddVal.allow_pos;
            mChannelAddVal.need_audit       = channelAddVal.need_audit;
            mChannelAddVal.column_info      = channelAddVal.column_info;
            mChannelAddVal.drama_need_audit = channelAddVal.drama_need_audit;
            mChannelAddVal.drama_column_info= channelAddVal.drama_column_info;
            mChannelAddVal.game_need_audit  = channelAddVal.game_need_audit;
            mChannelAddVal.game_column_info = channelAddVal.game_column_info;
            mCreateApi.addChannelRequest(mChannelAddVal);
        }
        if (event.type.equals(ChannelCreateApi.ADD_CHANNEL)) {
            // Opens the created channel's main screen and finishes, so back does not return to the
            // creation flow.
            Channel channel = (Channel) event.data;
            ChannelMainActivity.open(this, channel.channel_id);
            finish();
        }
    }

    //*************** 选择图片 ****************//

    // 处理图片选择与裁剪结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked item is used. It is sent to cropping under a timestamped temporary
        // name, with Constants.TP_CHANNEL_COVER_HEIGHT given for both output dimensions.
        if (requestCode == 1008 && resultCode == 1004) {
            CreateUtils.trace(this, "onActivityResult() REQUEST_CODE_SELECT_PHOTO data == null?" + (data == null));
            if (data != null) {
                ArrayList<ImageItem> imageItem  = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (imageItem != null && imageItem.size() > 0) {
                    ImageItem item          = imageItem.get(0);
                    Uri fileURI             = Uri.fromFile(new File(item.path));
                    String mTmpName         = "tem_" + System.currentTimeMillis() + ".jpg";
                    NewPhotoCropHelp.tailor(new ContextProxy(this), null, fileURI, mTmpName, "FROM_H5", (int) Constants.TP_CHANNEL_COVER_HEIGHT, (int) Constants.TP_CHANNEL_COVER_HEIGHT);
                }
            }
        }
        // Cancelling the crop reopens the picker rather than dropping back to the form.
        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            openPhoto();
        }
        // A successful crop stores its output URI in mImageItem, then uploads it.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            mImageItem      = UCrop.getOutput(data);
            compressUpload();
        }
    }

    // 打开图片选择
    public void openPhoto() {
        // Single selection is set on the shared picker instance before launch; 1008 is the request
        // code onActivityResult checks for.
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent   = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1008);
    }

    /**
     * ******************************** 上传照片 *******************************************
     */

    protected void compressUpload() {
        if (mImageItem != null) {

            String fileHash = MBase64.getFileHash(mImageItem.getPath());

            // The key is built from the user id and the file's hash, so the same image from the
            // same user maps to the same key. User 42 with hash h gives
            // "app/users/channel_cover/channel_cover_user_id_42_h.jpg", since File.separator is
            // "/" on Android.
            final String key = "channel_cover_user_id_" + SettingsManagement.getUserId() + "_" + fileHash;
            final String fullKey = "app/users/channel_cover" + File.separator + key + ".jpg";

            ImageUploadManager.upload(
                    fullKey,
                    FileUtil.getFile(mImageItem.getPath()),
                    UploadConfig.fromGlobalSettings()
            ).compose(bindLoadingAndLife("正在上传...", true)).subscribe(pair -> {
                    // On success the storage key, not a full URL, is posted as
                    // "channel_create_photo" for the form to pick up. Failures only show a toast
                    // with the exception's description.
                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = "channel_create_photo";
                    event.data = fullKey;
                    EventBus.getDefault().post(event);
            }, e-> ToastUtils.show(ExceptionUtils.getDescription(e)));
        }
    }
}
