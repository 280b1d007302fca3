/*
 * Builds one role block of a work's team: an icon chosen by block_id, an empty-state prompt when
 * the block has no members, and otherwise a five-column grid of ComicProjectUserItem cells. init
 * turns the member list into grid data. It puts an add placeholder first, then at most eight
 * members, then a more placeholder when there are more than eight members. Each entry is stamped
 * with block_id and work_id so the cells can open member management for the right block. Two
 * static helpers check whether the logged-in user appears in a list and give the edit-denied
 * message for a block.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comic_project.ComicProjectUserManageActivity;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicProjectUserManageItem extends LinearLayout {

    public static boolean IS_ADMIN = false;

    public ComicProjectUserManageItem(Context context) {
        this(context, null);
    }

    public ComicProjectUserManageItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicProjectUserManageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.project_user_manage_item, this);
        // Holds the grid rows; it is cleared and refilled on each init and handed to the adapter
        // by reference.
        mList = new ArrayList<>();

    }

    private Object mData;

    private ArrayList mList;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }

    private void init() {
        final ComicProjectUserListVal val = (ComicProjectUserListVal) mData;

        Drawable userManageIcon = null;
        Drawable addIcon = null;

        // Ids outside 1 to 5 match no case, so both icons stay null and the layout's own images
        // are kept below.
        switch (val.block_id) {
            case 1:// 视频剪辑师
                userManageIcon = getResources().getDrawable(R.drawable.project_user_manage_spjj);
                addIcon = getResources().getDrawable(R.drawable.project_manage_tjsp);
                break;
            case 2:// 编剧
                userManageIcon = getResources().getDrawable(R.drawable.project_user_manage_bj);
                addIcon = getResources().getDrawable(R.drawable.project_manage_tjbj);
                break;
            case 3:// 角色设计师
                userManageIcon = getResources().getDrawable(R.drawable.project_user_manage_jssj);
                addIcon = getResources().getDrawable(R.drawable.project_manage_yjjssjs);

                break;
            case 4:// 主笔
                userManageIcon = getResources().getDrawable(R.drawable.project_user_manage_zb);
                addIcon = getResources().getDrawable(R.drawable.project_manage_tjzb);
                break;
            case 5:// 宣传人员
                userManageIcon = getResources().getDrawable(R.drawable.project_user_manage_xcb);
                addIcon = getResources().getDrawable(R.drawable.project_manage_tjxcry);
                break;
        }

        ImageView userAdd = findViewById(R.id.user_add);
        ImageView addUserWithNull = findViewById(R.id.add_user_with_null);

        View userLayout = findViewById(R.id.user_layout);
        View userWithNull = findViewById(R.id.user_with_null);


        if (null != userManageIcon) {
            userAdd.setImageDrawable(userManageIcon);
        }

        if (null != addIcon) {
            addUserWithNull.setImageDrawable(addIcon);
        }

        // An empty member list shows only the empty-state prompt; any member hides the prompt and
        // shows the grid instead.
        userWithNull.setVisibility(val.projectUserValList.size() == 0 ? VISIBLE : GONE);
        userLayout.setVisibility(val.projectUserValList.size() > 0 ? VISIBLE : GONE);

        userWithNull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Club post 1 is the same check the add tile in each cell makes before opening
                // management with true.
                if (Settings.getComicClubPost() == 1) {
                    ComicProjectUserManageActivity.open((Activity) getContext(), val.work_id, val.block_id, true);
                } else {
                    CreateUtils.trace(this, "只有【社长】可以编辑这里哦！", "只有【社长】可以编辑这里哦！");
                }
            }
        });

        // Clearing first stops rows from a previous bind piling up when the view is reused.
        mList.clear();
        // The add placeholder is only added when there are members; with none, the grid stays
        // empty and the prompt above stands in for it.
        if (val.projectUserValList.size() > 0) {
            ComicProjectUserVal add = new ComicProjectUserVal();
            add.add_flag = true;
            add.block_id = val.block_id;
            add.work_id = val.work_id;
            mList.add(add);
        }

        // Caps shown members at eight. Example: 12 members give add, 8 members and more, which is
        // 10 cells in two rows of five. 3 members give add plus 3, which is 4 cells.
        int size = val.projectUserValList.size() > 8 ? 8 : val.projectUserValList.size();

        for (int i = 0; i < size; i++) {
            ComicProjectUserVal userVal = val.projectUserValList.get(i);
            // This writes onto the caller's member objects, so the ids stay set on them after this
            // view is gone.
            userVal.block_id = val.block_id;
            userVal.work_id = val.work_id;
            mList.add(userVal);
        }

        if (val.projectUserValList.size() > 8) {
            ComicProjectUserVal more = new ComicProjectUserVal();
            more.more_flag = true;
            more.block_id = val.block_id;
            more.work_id = val.work_id;
            mList.add(more);
        }

        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // A new adapter is built on each init over the shared list.
        recycler_view.setAdapter(new ComicProjectUserManagerAdapter(mList));
    }

    private class ComicProjectUserManagerAdapter extends RecyclerView.Adapter {

        private ArrayList mList;

        public ComicProjectUserManagerAdapter(ArrayList list) {
            mList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is not used; every row is a ComicProjectUserItem, which picks add, more or
            // avatar from its value's flags.
            return new ComicProjectUserHolder(new ComicProjectUserItem(getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object val = mList.get(position);
            ((ComicProjectUserHolder) holder).bind(val);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ComicProjectUserHolder extends RecyclerView.ViewHolder {
            private ComicProjectUserItem mComicProjectUserItem;

            ComicProjectUserHolder(View itemView) {
                super(itemView);
                mComicProjectUserItem = (ComicProjectUserItem) itemView;
            }

            public void bind(Object val) {
                mComicProjectUserItem.setData(val);
            }
        }
    }

    /**
     * 判断当前登录用户是否在列表中
     */
    public static boolean onGetIsAdmin(List<ComicProjectUserVal> list) {
        // Stops at the first entry whose user_id string matches the stored local id; an empty list
        // returns false.
        boolean isAdmin = false;
        String local_user_id = SettingsManagement.getUserId();
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).user_id).equals(local_user_id)) {
                isAdmin = true;
                break;
            }
        }
        return isAdmin;
    }

    public static String onGetIsAdminStr(int block_id) {
        // Block ids outside 1 to 5 return the empty string, so callers get an empty message rather
        // than null.
        String str = "";
        switch (block_id) {
            case 1:
                str = "只有【视频剪辑师】可以编辑这里哦！";
                break;
            case 2:
                str = "只有【编剧】可以编辑这里哦！";
                break;
            case 3:
                str = "只有【角色设计师】可以编辑这里哦！";
                break;
            case 4:
                str = "只有【主笔】可以编辑这里哦！";
                break;
            case 5:
                str = "只有【宣传人员】可以编辑这里哦！";
                break;
        }
        return str;
    }
}
