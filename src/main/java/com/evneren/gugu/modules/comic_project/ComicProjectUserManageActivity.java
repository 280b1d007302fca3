/*
 * Lists the people in one block of a project work and lets an admin tick them all and save the
 * choice. onCreate reads the work id, block id and admin flag from the intent, titles the page
 * with the block's role name, and requests either the editing list for admins or the plain list
 * with the user's club id. The list arrives as a ComicProjectEvent through EventBus in onResult,
 * which stores mData and builds the adapter. Saving joins the ticked user ids, and on success the
 * activity returns RESULT_OK to the activity that started it for a result.
 */
package com.evneren.gugu.modules.comic_project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserListItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicProjectUserManageActivity extends BaseActivity {

    private ComicProjectModel mModel;
    /**
     * Null until a list event succeeds. The select-all and join methods both check it, and since
     * the adapter is set in the same step that fills mData, a non-null mData means the adapter
     * exists.
     */
    private ComicProjectUserListVal mData;
    private int work_id,block_id;
    /**
     * click_flag is the select-all state; it starts false and flips on each checkbox tap.
     */
    private boolean is_admin,click_flag;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView recyclerView;

    /**
     * Uses request code 1; the caller gets RESULT_OK with the block id only after a successful
     * save.
     */
    public static void open(Activity activity, int work_id, int block_id, boolean is_admin){
        Intent intent = new Intent(activity, ComicProjectUserManageActivity.class);
        intent.putExtra("project_work_id",work_id);
        intent.putExtra("project_block_id",block_id);
        intent.putExtra("project_is_admin",is_admin);
        activity.startActivityForResult(intent,1);
    }

    @Override
    protected void onStart() {
        super.onStart();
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

        work_id = getIntent().getIntExtra("project_work_id",0);
        block_id = getIntent().getIntExtra("project_block_id",0);
        is_admin = getIntent().getBooleanExtra("project_is_admin",false);
        click_flag = false;
        mModel = new ComicProjectModel(this);

        setContentView(R.layout.activity_project_user_manage);

        String strblack = "";
        // Block ids 1 to 5 map to role names; any other id leaves the name empty.
        switch(block_id){
            case 1:
                strblack = "视频剪辑师";
                break;
            case 2:
                strblack = "编剧";
                break;
            case 3:
                strblack = "角色设计师";
                break;
            case 4:
                strblack = "主笔";
                break;
            case 5:
                strblack = "宣传人员";
                break;
        }

        String blockTitleText = strblack + "】？";
        TextView block_title = (TextView)findViewById(R.id.block_title);
        block_title.setText(blockTitleText);


        TextActionTitleBar  mTextActionTitleBar = (TextActionTitleBar)findViewById(R.id.titleBar);

        // The checkbox row and the confirm button appear only in admin mode.
        findViewById(R.id.checkBox_layout).setVisibility(is_admin ? View.VISIBLE : View.GONE);

        mTextActionTitleBar .setActionLabel(R.string.confirm);
        mTextActionTitleBar .setOnActionClickListener(v -> onPost());
        mTextActionTitleBar.showTextButton(is_admin);
        mTextActionTitleBar .setOnBackClickListener(v -> onBackPressed());

        ImageView mImageView = (ImageView) findViewById(R.id.checkBox);
        // Each tap flips click_flag, swaps the checkbox drawable, and applies the new state to
        // every entry.
        mImageView.setOnClickListener(view -> {
            click_flag = !click_flag;
            mImageView.setImageDrawable(click_flag ? getResources().getDrawable(R.drawable.icon_checkbox_36_per) : getResources().getDrawable(R.drawable.icon_checkbox_36_nor));
            onSetCheckBoxClick(click_flag);
        });

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // Admins get the editing list; other users get the plain list, which also takes the
        // current club id.
        if(is_admin){
            mTextActionTitleBar.setTitle(R.string.project_user_manage_title);
            mModel.getWorkBlockAdminListEditingPattern(work_id,block_id);
        }else{
            mTextActionTitleBar.setTitle(strblack);
            mModel.getWorkBlockAdminList(SettingsManagement.getComicClubId(),work_id,block_id);
        }
    }

    /**
     * Sets admin_status to 1 or 0 on every entry and redraws the whole list; before the list
     * arrives it does nothing.
     */
    private void onSetCheckBoxClick(boolean value) {
        if(mData != null && mData.projectUserValList != null) {
            for (int i = 0; i < mData.projectUserValList.size(); i++) {
                mData.projectUserValList.get(i).admin_status = value ? 1 : 0;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Joins the ids of entries with admin_status 1, skipping user_id 0; e.g. ticked ids 12, 0 and
     * 34 give "12,34". With no data or no ticks the result is "".
     */
    private String onSetUserStrLst(){
        StringBuilder sb = new StringBuilder();
        if(mData != null && mData.projectUserValList != null) {
            //遍历需要过滤的userId
            for (int i = 0; i < mData.projectUserValList.size(); i++) {
                if (mData.projectUserValList.get(i).admin_status == 1 && mData.projectUserValList.get(i).user_id != 0) {
                    if (sb.length() > 0 ) {
                        sb.append(",");
                    }
                    sb.append(mData.projectUserValList.get(i).user_id);
                }
            }
        }
        return sb.toString();
    }

    private void onPost(){
        // The joined string is sent even when it is empty.
        mModel.saveWorkBlockAdmin(work_id,block_id,onSetUserStrLst());
    }

    @Subscribe
    public void onResult(ComicProjectEvent event) {
        // Both list event types are handled the same way, since only one of them is requested
        // depending on is_admin.
        if(event.type.equals(ComicProjectModel.GET_WORK_BLOCK_ADMINLIST_EDITING_PATTERN) || event.type.equals(ComicProjectModel.GET_WORK_BLOCK_ADMIN_LIST)) {
            if (event.actionResult) {
                mData = (ComicProjectUserListVal) event.data;

                for (int i = 0; i < mData.projectUserValList.size(); i++) {
                    // Copies the page's admin flag into each entry so the item views know which
                    // mode to draw.
                    mData.projectUserValList.get(i).is_admin_flag = is_admin;
                }

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLinearLayoutManager);
                // The adapter uses the same list object as mData, so admin_status changes made in
                // onSetCheckBoxClick show after notifyDataSetChanged.
                recyclerView.setAdapter(new ComicProjectUserListAdapter(this, (ArrayList) mData.projectUserValList));
            }
        }
        if(event.type.equals(ComicProjectModel.SAVE_WORK_BLOCK_ADMIN)){
            if(event.actionResult){
                Intent intent = new Intent(this,ComicProjectActivity.class);
                intent.putExtra("action",true);
                // The result carries action true and the block id under "extra_type", then the
                // page closes.
                intent.putExtra("extra_type", block_id);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each row is a ComicProjectUserListItem; the holder casts its view back to that type and
     * passes the raw entry to setData.
     */
    class ComicProjectUserListAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private ArrayList mList;

        ComicProjectUserListAdapter(Context context, ArrayList list) {
            mContext = context;
            mList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ComicProjectUserListHolder(new ComicProjectUserListItem(mContext));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ComicProjectUserListHolder) holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class ComicProjectUserListHolder extends RecyclerView.ViewHolder {

            private ComicProjectUserListItem comicProjectUserListItem;

            ComicProjectUserListHolder(View itemView) {
                super(itemView);
                comicProjectUserListItem = (ComicProjectUserListItem) itemView;

            }
            public void bind(Object object) {
                comicProjectUserListItem.setData(object);
            }

        }

    }

}
