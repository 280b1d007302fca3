/*
 * Lets the user pick a club logo image, crop it, upload it and pass the resulting URL to the host
 * activity through OnUpdateLogoListener. Tapping the image area opens a single-select picker, and
 * its result starts a crop. The crop result is uploaded, and the returned URL becomes mImageUrl
 * and is shown in the avatar view. The confirm button forwards mImageUrl only once it is
 * non-empty, whether it was set from ARG_LOGO or from an upload. No text field is supplied, so the
 * base class input setup is skipped.
 */
package com.evneren.gugu.modules.club.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;

import java.io.File;
import java.util.ArrayList;

public class ClubLogoFragment extends ClubBaseFragment {

    private View mButton;
    /**
     * URL of the current logo. Null or empty means none has been chosen yet, which blocks the
     * confirm button.
     */
    private String mImageUrl;
    /**
     * Request code for the picker activity, checked in onActivityResult.
     */
    public static final int REQUEST_AVATAR = 291;
    private UpdateAvatarApi updateAvatarApi;
    /**
     * The host activity is cast in onActivityCreated and drives the loading dialog during upload,
     * so an upload needs that call to have run first.
     */
    private BaseActivity mHost;
    private View mSelectedImage;
    private SimpleDraweeView mAvatarView;
    private OnUpdateLogoListener mListener;
    public static String ARG_LOGO = "arg_logo";

    public interface OnUpdateLogoListener {
        void onLogoBack();
        void onUpdateLogo(String logoUrl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnUpdateLogoListener.
        mListener = (OnUpdateLogoListener) context;
    }

    @Override
    View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.component_create_comic_logo, parent, false);
        mButton = view.findViewById(R.id.textViewBtn);
        mSelectedImage = view.findViewById(R.id.linearLayoutTitle);
        mAvatarView = view.findViewById(R.id.simpleDraweeViewIcon);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHost = (BaseActivity) getActivity();
        if(getDefaultLogo() != null) {
            // A default logo is treated as an already uploaded URL and is shown without cropping
            // or uploading.
            setImageUrl(getDefaultLogo());
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mImageUrl)) {
                    ToastUtil.makeToast(getString(R.string.toast_create_no_logo));
                    return;
                }
                mListener.onUpdateLogo(mImageUrl);
            }
        });
        mSelectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSelector();
            }
        });
    }

    private void showImageSelector() {
        // Single-select mode, so only one picked item is expected back.
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_AVATAR);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker reports its selection with result code 1004 rather than RESULT_OK.
        if (requestCode == REQUEST_AVATAR && resultCode == 1004) {
            // 选中的图片列表 (注意这里的ImageItem是框架中封装的实体，非手机内存大图)
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Only the first item is used, matching the single-select mode set in
            // showImageSelector.
            final ImageItem imageItem = images.get(0);
            Uri resultUri = Uri.fromFile(new File(imageItem.path));
            // A fresh name from QiniuUtil is used for the cropped image. The crop is started
            // through this fragment so its result comes back to this onActivityResult.
            String headImgName = QiniuUtil.newClubIconFileName();
            NewPhotoCropHelp.tailor(new ContextProxy(ClubLogoFragment.this), resultUri, headImgName, "from_comic_club_inco_add", 0);
        }
        // Request code 69 with RESULT_OK carries the cropped image, and its local path is
        // uploaded. A null output URI is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            final Uri resu = UCrop.getOutput(data);
            if (resu != null) {
                uploadTitleImage(resu.getPath());
            }
        }

    }

    public void uploadTitleImage(String imgPath) {
        // The API object is created on the first upload and reused afterwards.
        if (updateAvatarApi == null) {
            updateAvatarApi = new UpdateAvatarApi(getContext(), null);
        }
        mHost.showLoadingDialog();
        updateAvatarApi.uploadClubTitleImg(imgPath, new UpdateAvatarApi.OnGetImgUrlListener() {
            @Override
            public void onGetImgUrl(String url) {
                mHost.dismissLoadingDialog();
                ToastUtil.makeToast("图片上传成功");
                // The uploaded URL replaces mImageUrl, so the confirm button's emptiness check now
                // passes.
                setImageUrl(url);
            }

            @Override
            public void onGetImgUrlFailure() {
                // On failure only the dialog closes, and mImageUrl keeps its previous value.
                mHost.dismissLoadingDialog();
            }
        });
    }


    @Override
    void setupTitleBar(BackTitleBar titleBar) {
        titleBar.setTitle(R.string.title_create_club_logo);
        titleBar.showBackIcon(false);
    }

    private void setImageUrl(String iconUrl) {
        mImageUrl = iconUrl;
        // mImageUrl keeps the raw URL; only the displayed image goes through
        // TPUtil.parseAvatarForSize30.
        mAvatarView.setImageURI(TPUtil.parseAvatarForSize30(mImageUrl));
    }

    private String getDefaultLogo() {
        return getArguments() != null ? getArguments().getString(ARG_LOGO) : null;
    }

}
