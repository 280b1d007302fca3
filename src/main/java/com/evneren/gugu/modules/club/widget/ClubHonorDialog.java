package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.club.activity.MagazineActivity;
import com.evneren.gugu.modules.club.model.ClubHonorMsg;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

public class ClubHonorDialog extends BaseDialog implements View.OnClickListener {
    private ImageView ivHonorType;
    private TextView tvHonorTitle;
    private TextView tvHonorDesc;
    private TextView tvHonorType;
    private LinearLayout llHonorUser;
    private SimpleDraweeView sdvAvatar;
    private TextView tvUserName;
    private TextView tvAction;

    private ClubHonorMsg data;

    public ClubHonorDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_action && data != null) {
            if (data.getType() == 1) {
                switch (data.getSp_type()) {
                    case 1:
                        readSerialComic();
                        break;
                    case 2:
                        MagazineActivity.openRead(getContext(), data.getMagazine_id());
                        break;
                    case 3:
                        readPlan();
                        break;
                }
            } else if (data.getType() == 2) {
                readSerialComic();
            } else if (data.getType() == 4) {
                if (data.getSp_type() == 1) {
                    DramaSerialsActivity.openDetail(new ContextProxy(getContext()), data.getGroup_id());
                }
            }else if (data.getType() == 5) {
                if (data.getSp_type() == 1) {
                    MoviePresenter.readMovieSerials(new ContextProxy(getContext()), data.getGroup_id());
                }
            }

        }

    }

    private void initView() {
        setContentView(R.layout.dialog_club_honor);
        ivHonorType = (ImageView) findViewById(R.id.iv_honor_type);
        tvHonorTitle = (TextView) findViewById(R.id.tv_honor_title);
        tvHonorDesc = (TextView) findViewById(R.id.tv_honor_desc);
        tvHonorType = (TextView) findViewById(R.id.tv_honor_type);
        llHonorUser = (LinearLayout) findViewById(R.id.ll_user);
        sdvAvatar = (SimpleDraweeView) findViewById(R.id.ua_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvAction = (TextView) findViewById(R.id.tv_action);
        tvAction.setOnClickListener(this);
    }

    public void setData(ClubHonorMsg msg) {
        data = msg;
        if (msg.getType() == 1) {
            tvHonorType.setVisibility(View.GONE);
            switch (msg.getSp_type()) {
                case 1:
                    ivHonorType.setImageResource(R.drawable.syjp_120x120);
                    tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getGroup_name()));
                    tvAction.setText(R.string.read_serial_comic);
                    setUser(msg);
                    break;
                case 2:
                    ivHonorType.setImageResource(R.drawable.book_120x120);
                    tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getMagazine_name()));
                    tvAction.setText(R.string.read_magazine);
                    llHonorUser.setVisibility(View.GONE);
                    break;
                case 3:
                    ivHonorType.setImageResource(R.drawable.plan_icon_120x120);
                    tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getWork_name()));
                    tvAction.setText(R.string.read_plan);
                    llHonorUser.setVisibility(View.GONE);
                    break;
            }
        } else if (msg.getType() == 2) {
            tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getGroup_name()));
            tvHonorType.setVisibility(View.VISIBLE);
            tvAction.setText(R.string.read_serial_comic);
            setUser(msg);
            switch (msg.getSp_type()) {
                case 1:
                    ivHonorType.setImageResource(R.drawable.jin_120x120);
                    tvHonorType.setText(R.string.medal_gold);
                    break;
                case 2:
                    ivHonorType.setImageResource(R.drawable.yin_120x120);
                    tvHonorType.setText(R.string.medal_silver);
                    break;
                case 3:
                    ivHonorType.setImageResource(R.drawable.tong_120x120);
                    tvHonorType.setText(R.string.medal_bronze);
                    break;
            }
        } else if (msg.getType() == 4) {
            tvHonorType.setVisibility(View.GONE);
            if (msg.getSp_type() == 1) {
                ivHonorType.setImageResource(R.drawable.syjp_120x120);
                tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getGroup_name()));
                tvAction.setText(R.string.read_serial_comic);
                setUser(msg);
            }
        }else if (msg.getType() == 5) {
            tvHonorType.setVisibility(View.GONE);
            if (msg.getSp_type() == 1) {
                ivHonorType.setImageResource(R.drawable.syjp_120x120);
                tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, msg.getGroup_name()));
                tvAction.setText(R.string.read_serial_comic);
                setUser(msg);
            }
        }
        tvHonorDesc.setText(msg.getContent());
    }

    private void setUser(ClubHonorMsg data) {
        if (data != null) {
            llHonorUser.setVisibility(View.VISIBLE);
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize30(data.getAuthor_avatar()));
            tvUserName.setText(data.getAuthor_name());
        } else {
            llHonorUser.setVisibility(View.GONE);
        }
    }

    private void readSerialComic() {
        ComicSerialsActivity.read(getContext(), data.getGroup_id());
    }

    private void readPlan() {
        ComicProjectReadActivity.open(getContext(), TypeParseUtil.parseInt(data.getWork_id()));
    }
}
