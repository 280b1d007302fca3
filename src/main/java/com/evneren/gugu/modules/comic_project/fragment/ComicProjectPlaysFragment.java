/*
 * Shows a project's chapter list in a RecyclerView and drives its loading from model results
 * received through EventBus. For a club work, the work info result resets the list to that info,
 * and the admin list result then puts the users in front and starts chapter paging; for an outside
 * work, paging starts at once on an empty list. The first page adds a header entry and wires up
 * the adapter and an endless-scroll listener, and later pages are appended. Click events expand or
 * collapse chapter descriptions by inserting and removing copies flagged is_desc.
 */
package com.evneren.gugu.modules.comic_project.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.comic_project.ComicProjectModel;
import com.evneren.gugu.modules.comic_project.adapter.ComicProjectPlaysAdapter;
import com.evneren.gugu.modules.comic_project.controller.ComicProjectEditSummaryController;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicProjectPlaysFragment extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * Read from the arguments in onCreateView; is_admin and is_out are set later from model
     * results and copied into the entries built here.
     */
    private String club_id;
    private int work_id;
    private int block_id;
    private boolean is_admin;
    private boolean is_out;

    /**
     * mLoadMore is true while the last page returned rows, page is the page number being
     * requested, and mLoading is true while a chapter request is in flight.
     */
    private boolean mLoadMore;
    private int page;
    private int page_size;

    private ComicProjectModel mModel;

    private ArrayList mList;
    private LinearLayoutManager mLinearLayoutManager;
    private boolean mLoading;

    public ComicProjectPlaysFragment() {
    }

    public static ComicProjectPlaysFragment newInstance(String club_id, int work_id, int block_id) {
        ComicProjectPlaysFragment fragment = new ComicProjectPlaysFragment();
        Bundle args = new Bundle();
        args.putString("project_club_id", club_id);
        args.putInt("project_work_id", work_id);
        args.putInt("project_block_id", block_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Results reach this fragment only while it is resumed, so results posted while it is paused
     * are missed.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state and the list are reset each time the view is created.
        if (getArguments() != null) {
            club_id = getArguments().getString("project_club_id");
            work_id = (getArguments().getInt("project_work_id"));
            block_id = (getArguments().getInt("project_block_id"));
        }

        mLoadMore = false;
        page = 1;
        page_size = 20;

        mModel = new ComicProjectModel(getActivity());
        mList = new ArrayList();

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        return inflater.inflate(R.layout.fragment_project_plays, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    private void onRequest(){
        mLoading = true;
        mModel.GetChapterList(work_id, page, page_size);
    }

    /**
     * Builds the description row for a chapter: a copy of its display fields with is_desc set,
     * which the adapter draws as a list item, plus this fragment's is_out and club_id.
     */
    public ComicProjectPlaysVal setItemMore(ComicProjectPlaysVal val){
        ComicProjectPlaysVal itemVal = new ComicProjectPlaysVal();
        itemVal.chapter_id = val.chapter_id;
        itemVal.title = val.title;
        itemVal.content = val.content;
        itemVal.title_image = val.title_image;
        itemVal.nickname = val.nickname;
        itemVal.work_id = val.work_id;
        itemVal.user_id = val.user_id;
        itemVal.is_desc = true;
        itemVal.is_out = is_out;
        itemVal.club_id = club_id;

        return itemVal;
    }

    @Subscribe
    public void onResult(ComicProjectEvent event){

        if(event.type.equals(ComicProjectModel.GET_CHAPTER_LIST)){
            mLoading = false;
            if(event.actionResult){
                // Only the first page gets the header entry that the expand-all click toggles.
                if(page == 1){
                    ComicProjectPlaysVal val = new ComicProjectPlaysVal();
                    val.is_top = true;
                    val.title = "目录";
                    val.more_flag = true;
                    val.work_id = work_id;
                    val.is_out = is_out;
                    val.is_admin = is_admin;
                    val.club_id = club_id;
                    mList.add(val);
                }
                ComicProjectPlaysListVal rval = (ComicProjectPlaysListVal)event.data;
                // An empty page stops further load-more requests.
                mLoadMore = rval.list.size() != 0;
                for (int i = 0; i < rval.list.size(); i++) {
                    ComicProjectPlaysVal val = rval.list.get(i);
                    val.more_flag = true;
                    val.club_id = club_id;
                    mList.add(val);
                }

                // The adapter and scroll listener are attached only once the first page arrives,
                // so recyclerView has no adapter before then.
                if(page==1){
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(mLinearLayoutManager);
                    recyclerView.setAdapter(new ComicProjectPlaysAdapter(getContext(), mList));
                    recyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            // page advances on every listener callback, and a request goes out
                            // only when the last page had rows and none is in flight.
                            page++;

                            if (mLoadMore && !mLoading) {
                                onRequest();
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // setLoading receives whether the last page was empty, and only while
                            // no request is in flight.
                            if (!mLoading)
                                setLoading(!mLoadMore);

                        }
                    });
                }else{
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }else{
                // The failed page is asked for again on the next load-more.
                page--;
            }
        }
        if(event.type.equals(ComicProjectModel.GET_WORK_BLOCK_ADMIN_LIST)){
            if(event.actionResult){
                ComicProjectUserListVal RVal = (ComicProjectUserListVal)event.data;
                is_admin = ComicProjectUserManageItem.onGetIsAdmin(RVal.projectUserValList);
                // Users go to the front. When this follows GET_CLUB_WORK_INFO, the list held only
                // the work info, so the last element is that info and receives the admin flag.
                mList.add(0,RVal);
                ((ComicProjectWorkInfo)mList.get(mList.size()-1)).is_admin = is_admin;
                page = 1;
                onRequest();
            }
        }
        if(event.type.equals(ComicProjectModel.GET_CLUB_WORK_INFO)){
            if(event.actionResult){
                if(mList != null) mList.clear();
                // For a club work the list restarts with the work info, and the admin list request
                // that follows leads on to chapter paging.
                ComicProjectWorkInfo val = (ComicProjectWorkInfo) event.data;
                mList.add(val);
                is_out = false;
                mModel.getWorkBlockAdminList(club_id, work_id, block_id);
            }
        }
        if(event.type.equals(ComicProjectModel.GET_OUT_WORK_INFO)){
            if(event.actionResult){
                page = 1;
                // For an outside work, neither work info nor a user list is added, and chapters
                // load straight away.
                if(mList != null) mList.clear();
                is_out = true;
                mModel.GetChapterList(work_id, page, page_size);
            }
        }
        if(event.type.equals("plays_list_click_more")){
            ComicProjectPlaysVal val = (ComicProjectPlaysVal)event.data;
            // Finds the clicked entry by chapter_id; the search stops at the first match.
            for (int i = 0; i < mList.size(); i++) {
                if(mList.get(i) instanceof ComicProjectPlaysVal) {
                    ComicProjectPlaysVal rval = (ComicProjectPlaysVal) mList.get(i);
                    if (rval.chapter_id == val.chapter_id) {
                        // Header entry: everything after it is a chapter entry, because the header
                        // is added after the work info and user list. With more_flag set, each
                        // chapter still marked collapsed gets its description inserted right after
                        // it; otherwise every chapter is marked collapsed and the descriptions are
                        // removed below.
                        if (rval.is_top) {
                            // The bound is recomputed on each pass, so it grows as copies are
                            // inserted.
                            for (int j = 0; j < mList.size() - i - 1; j++) {
                                ComicProjectPlaysVal item1 = (ComicProjectPlaysVal) mList.get(i + j + 1);
                                if (rval.more_flag) {
                                    if (item1.more_flag) {
                                        item1.more_flag = false;
                                        mList.add(i + j + 2, setItemMore(item1));
                                    }
                                } else {
                                    item1.more_flag = true;
                                }
                            }
                            // Removal shifts the next chapter into the freed slot, and j then
                            // lands on its description. Example: H, A, A', B, B' at indexes 2 to
                            // 6, size 7: j=0 keeps A; j=1 removes A', leaving size 6; j=2 reaches
                            // index 5, which is B', and removes it; the bound is now 2, so the
                            // loop ends.
                            for (int j = 0; j < mList.size() - i - 1; j++) {
                                if (!rval.more_flag) {
                                    ComicProjectPlaysVal item2 = (ComicProjectPlaysVal) mList.get(i + j + 1);
                                    if (item2.is_desc) {
                                        mList.remove(item2);
                                    }
                                }
                            }
                            rval.more_flag = !rval.more_flag;
                        } else {
                            // Single chapter: insert its description below it, or remove the entry
                            // below it, which is that description.
                            if (rval.more_flag) {
                                rval.more_flag = false;
                                mList.add(i + 1, setItemMore(rval));
                            } else {
                                rval.more_flag = true;
                                mList.remove(i + 1);
                            }
                        }
                        break;
                    }
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if(event.type.equals("on_click_summary_edit")){
            ComicProjectWorkInfo val= (ComicProjectWorkInfo)event.data;
            // Opens the summary editor with the work id as text and the current summary.
            ComicProjectEditSummaryController.open(getActivity(), 0,
                    ComicProjectEditSummaryController.class, String.valueOf(work_id), val.desc);
        }

    }
}
