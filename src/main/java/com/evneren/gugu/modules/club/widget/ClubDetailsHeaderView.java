package com.evneren.gugu.modules.club.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.club.controller.EditClubIntroController;
import com.evneren.gugu.modules.club.controller.EditClubTitleController;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;

import java.io.File;
import java.util.ArrayList;

public class ClubDetailsHeaderView extends LinearLayout implements View.OnClickListener {
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESULT = "result";

    public static final int REQUEST_AVATAR = 10;
    public static final int REQUEST_EDIT_CLUB_TIELE = 11;
    public static final int REQUEST_EDIT_CLUB_INTRO = 12;


    private static final int TYPE_CREATE = 0;
    public static final int TYPE_EDIT = 1;


    private int currentType;
    private SimpleDraweeView mSimpleDraweeViewIcon;
    private TextView mTextViewClub;
    private TextView mTextViewIntro;
    private ImageView mImageViewClubGo;
    private ImageView mImageViewIntroGo;
    private String clubName;
    private String clubIntro;
    private UpdateAvatarApi updateAvatarApi;
    private String mPath = "";

    public ClubDetailsHeaderView(Context context) {
        super(context);
        initView();
    }

    public ClubDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClubDetailsHeaderView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public String getPath() {
        return mPath;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_club_details_header, this);

        mSimpleDraweeViewIcon = (SimpleDraweeView) findViewById(R.id.simpleDraweeViewIcon);
        mTextViewClub = (TextView) findViewById(R.id.textViewClub);
        mTextViewIntro = (TextView) findViewById(R.id.textViewIntro);
        mImageViewClubGo = (ImageView) findViewById(R.id.imageViewClubGo);
        mImageViewIntroGo = (ImageView) findViewById(R.id.imageViewIntroGo);

        setView();
    }

    private void setView() {
        findViewById(R.id.frameLayoutIcon).setOnClickListener(this);
        findViewById(R.id.frameLayoutClubName).setOnClickListener(this);
        findViewById(R.id.frameLayoutIntro).setOnClickListener(this);
    }

    private String mEditFlag;

    public void setData(int type, String icon, String clubName, String clubIntro) {
        currentType = type;
        mEditFlag = type == TYPE_CREATE ? null : "key_edit";

        setViewVisibility(type);

        mPath = icon;
        this.clubName = clubName;
        this.clubIntro = clubIntro;
        mSimpleDraweeViewIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(icon, 30, 30));
        mTextViewClub.setText(clubName);
        mTextViewIntro.setText(clubIntro);
    }

    private boolean editComicClub;

    public void setEditComicClub(boolean editComicClub) {
        this.editComicClub = editComicClub;
    }

    public void setViewVisibility(int type) {
        mImageViewClubGo.setVisibility(type == TYPE_CREATE ? View.VISIBLE : View.GONE);
        mImageViewIntroGo.setVisibility(type == TYPE_CREATE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frameLayoutIcon:
                if (checkMemberType()) {
                    showPopUpPhoto();
                }
                break;
            case R.id.frameLayoutClubName:
                if (checkMemberType()) {
                    EditClubTitleController.open((Activity) getContext(), REQUEST_EDIT_CLUB_TIELE, EditClubTitleController.class, mEditFlag, clubName, mPath, clubIntro);
                }
                break;
            case R.id.frameLayoutIntro:
                if (checkMemberType()) {
                    EditClubIntroController.open((Activity) getContext(), REQUEST_EDIT_CLUB_INTRO, EditClubIntroController.class, mEditFlag, clubIntro, mPath, clubName);
                }
                break;
        }
    }

    private int memberTypeId;

    public void setMemberTypeId(int memberTypeId) {
        this.memberTypeId = memberTypeId;
    }

    private boolean checkMemberType() {
        // members of type 3 may not change the icon, name or intro
        if (memberTypeId == 3) {
            CreateUtils.trace(this, "checkMemberType()", getContext().getString(R.string.comic_club_member_root_check_toast));
            return false;
        }
        return true;
    }

    private void showPopUpPhoto() {
        CreateUtils.trace(this, "showPopUpPhoto()");

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_AVATAR);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CreateUtils.trace(this, "requestCode = " + requestCode + " , resultCode = " + resultCode);

        // 1004: image picker returned selected items
        if (requestCode == REQUEST_AVATAR && resultCode == 1004) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

            ImageItem imageItem = images.get(0);
            Uri uri = Uri.fromFile(new File(imageItem.path));

            String fileName = QiniuUtil.newClubIconFileName();
            NewPhotoCropHelp.tailor(new ContextProxy(getContext()), uri, fileName, "from_comic_club_inco_add", 0);
        }

        // 69: crop request
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                uploadTitleImage(resultUri.getPath());
            }
        }

        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            showPopUpPhoto();
        }

        if (requestCode == REQUEST_EDIT_CLUB_TIELE && resultCode == Activity.RESULT_OK) {
            setClubName(data.getStringExtra("result_text"));
        }

        if (requestCode == REQUEST_EDIT_CLUB_INTRO && resultCode == Activity.RESULT_OK) {
            setIntro(data.getStringExtra("result_text"));
        }
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
        mTextViewClub.setText(clubName);
    }

    public void setIntro(String intro) {
        this.clubIntro = intro;
        mTextViewIntro.setText(intro);
    }

    public String getClubName() {
        return clubName;
    }

    public String getClubIntro() {
        return clubIntro;
    }

    public void uploadTitleImage(String path) {
        if (updateAvatarApi == null) {
            updateAvatarApi = new UpdateAvatarApi(getContext(), null);
        }
        updateAvatarApi.uploadClubTitleImg(path, new UpdateAvatarApi.OnGetImgUrlListener() {
            @Override
            public void onGetImgUrl(String url) {
                CreateUtils.trace(ClubDetailsHeaderView.this, "cutimgUrl = " + url);
                setIcon(url);
            }

            @Override
            public void onGetImgUrlFailure() {
            }
        });
    }

    public void setIcon(String path) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).dismissLoadingDialog();
        }
        mPath = path;
        mSimpleDraweeViewIcon.setImageURI(TPUtil.parseAvatarForSize30(path));

        if (mEditFlag != null) {
            RepositoryProvider.providerClub()
                    .editComicClub(SettingsManagement.getComicClubId(), mPath, clubName, clubIntro)
                    .compose(RxUtil.bindToLifecycle(this))
                    .subscribe();
        }
    }
}
