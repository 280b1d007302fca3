/*
 * Runs a keyword search screen with two modes: a history panel listing past keywords from the
 * local database, and a result panel with two tabbed list pages. A keyword comes from the text box
 * or from a tapped history row. Each search is saved, or its timestamp refreshed, in the history
 * table, then the screen switches to the result panel and posts the history record on the default
 * EventBus. mSearchHistoryList is shared by the adapter, the footer label logic and the load and
 * clear routines, and each of them refreshes the adapter or the footer after changing it. The
 * close button hands control back to the host activity.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.controller.ComicClubRecruitmentSearchClubController;
import com.evneren.gugu.modules.club.controller.ComicClubRecruitmentSearchUserController;
import com.evneren.gugu.modules.club.interfaces.ISearch;
import com.evneren.gugu.modules.club.model.ComicClubRecruitmentSearchHistory;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 漫画部搜索
 */
public class RecruitmentSearchFragment extends BaseFragment implements View.OnClickListener,ISearch {

    private ImageView ivClose;
    private EditText etSearch;
    private ImageView ivDeleteSearch;
    private ImageView ivSearch;
    private LinearLayout llSearchHistory;
    private ListView lvSearchHistory;
    private LinearLayout llSearchResult;
    private TextView tvSearchHistoryFootView;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager vpSearch;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Backing list for the history ListView. It is only cleared and refilled in place, so the
     * adapter always reads the current contents.
     */
    private List<ComicClubRecruitmentSearchHistory> mSearchHistoryList = new ArrayList<>();

    public static RecruitmentSearchFragment newInstance(){
        return new RecruitmentSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recruitment_search,container,false);
        ivClose = (ImageView) root.findViewById(R.id.iv_close);
        etSearch = (EditText) root.findViewById(R.id.et_search);
        ivDeleteSearch = (ImageView) root.findViewById(R.id.iv_search_delete);
        ivSearch = (ImageView) root.findViewById(R.id.iv_search);
        llSearchHistory = (LinearLayout) root.findViewById(R.id.ll_search_history);
        lvSearchHistory = (ListView) root.findViewById(R.id.lv_search_history);
        View vSearchHistoryFootView = inflater.inflate(R.layout.view_cloud_search_history_footview, null);
        tvSearchHistoryFootView = (TextView) vSearchHistoryFootView.findViewById(R.id.search_clear);
        lvSearchHistory.addFooterView(vSearchHistoryFootView);
        llSearchResult = (LinearLayout) root.findViewById(R.id.ll_search_result) ;
        tabStrip = (MPagerSlidingTabStrip) root.findViewById(R.id.tab_strip);
        vpSearch = (ViewPager) root.findViewById(R.id.vp_search);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The setup needs the views found in onCreateView, so it runs once the activity exists.
        init();
    }

    private void init() {
        // The screen starts in history mode with the clear-text icon hidden until text is typed.
        llSearchResult.setVisibility(View.GONE);
        llSearchHistory.setVisibility(View.VISIBLE);
        ivDeleteSearch.setVisibility(View.GONE);

        searchHistoryAdapter = new SearchHistoryAdapter();
        // Called before the history is loaded, so the footer first shows its empty state and is
        // disabled. initSearchHistory sets it again after loading.
        setSearchHistoryFootViewText();
        lvSearchHistory.setAdapter(searchHistoryAdapter);
        lvSearchHistory.setOnItemClickListener(searchHistoryAdapter);

        initSearchHistory();

        //创建作为vp适配器的类
        ViewPagerStateFragmentAdapter viewPagerStateFragmentAdapter = new ViewPagerStateFragmentAdapter(getChildFragmentManager(),getTitleArrays(),getFragmentList(),getActivity());
        // Uses the child fragment manager because the result pages are nested inside this
        // fragment.
        vpSearch.setAdapter(viewPagerStateFragmentAdapter);

        //把Tab的标签绑定到vp
        tabStrip.setViewPager(vpSearch);

        //缓存两个页面
        vpSearch.setOffscreenPageLimit(2);

        //事件监听
        ivClose.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box has text. Clearing the text through
                // iv_search_delete fires this watcher again and hides the icon.
                if (s.toString().length()>0){
                    ivDeleteSearch.setVisibility(View.VISIBLE);
                }else {
                    ivDeleteSearch.setVisibility(View.GONE);
                }
            }
        });
        ivDeleteSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvSearchHistoryFootView.setOnClickListener(this);

    }

    private String[] getTitleArrays(){
        // Titles pair with getFragmentList by position, so the first title labels the club-search
        // page and the second labels the user-search page.
        String[] arrays = {getString(R.string.comic_club),getString(R.string.comic_club_hot_author)};
        return arrays;
    }

    private List<Fragment> getFragmentList(){
        List<Fragment> fragmentList = new ArrayList<>();
        // Both pages are the same refresh-and-load-more fragment, and each one gets a different
        // controller class.
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubRecruitmentSearchClubController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(ComicClubRecruitmentSearchUserController.class));
        return fragmentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                ((ComicClubRecruitmentCenterActivity)getActivity()).switchFragment(this, ((ComicClubRecruitmentCenterActivity)getActivity()).hideFragment);
                break;
            case R.id.iv_search_delete:
                etSearch.setText("");
                break;
            case R.id.iv_search:
                // Trimmed before searching, so input of only spaces counts as empty and only
                // triggers the prompt trace.
                String keyWork = etSearch.getText().toString().trim();
                search(keyWork);
                break;
            case R.id.search_clear:
                // The footer is also disabled when the list is empty, so clearing runs only when
                // there is something to delete.
                if (mSearchHistoryList.size() > 0){
                    cleanSearchHistory();
                }
                break;
        }
    }

    private void setSearchHistoryFootViewText() {
        // The footer changes role with the list: with entries it is an enabled "clear" action, and
        // with none it is a disabled "no history" notice.
        if (mSearchHistoryList.size() > 0) {
            tvSearchHistoryFootView.setText(R.string.gugu_shop_search_history_clear);
            tvSearchHistoryFootView.setEnabled(true);
        } else {
            tvSearchHistoryFootView.setText(R.string.no_search_history_record_now);
            tvSearchHistoryFootView.setEnabled(false);
        }
    }

    /**
     * Loads history from the database into the shared list. A DbException is printed and leaves
     * the list empty. At most five rows are shown. With more than five, the list is reversed and
     * the first five kept, so rows r1..r7 in read order become r7, r6, r5, r4, r3. With five or
     * fewer, the rows keep the order they were read in.
     */
    private void initSearchHistory() {
        mSearchHistoryList.clear();
        List<ComicClubRecruitmentSearchHistory> searchResult = null;
        try {
            searchResult = DBManage.getInstance().readTable(ComicClubRecruitmentSearchHistory.class, null,"searchTime",true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (searchResult != null) {
            // 最多显示5条
            if (searchResult.size() > 5) {
                Collections.reverse(searchResult);
                List<ComicClubRecruitmentSearchHistory> searchResult2 = new ArrayList<>();
                int count = 0;
                for (ComicClubRecruitmentSearchHistory comicClubRecruitmentSearchHistory : searchResult) {
                    // The pre-increment stops the loop on the sixth item, so exactly five are
                    // added.
                    if (++count > 5) {
                        break;
                    }
                    searchResult2.add(comicClubRecruitmentSearchHistory);
                }
                mSearchHistoryList.addAll(searchResult2);
            } else {
                mSearchHistoryList.addAll(searchResult);
            }
        }
        searchHistoryAdapter.notifyDataSetChanged();
        setSearchHistoryFootViewText();
    }

    /**
     * Adapter and row-click handler in one object, both reading mSearchHistoryList directly.
     */
    private class SearchHistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return mSearchHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused through convertView, and a new row is inflated only when none is
                // offered.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_search_history, parent, false);
            }
            // The text is set only if the inflated row root is itself a TextView.
            if (convertView instanceof TextView) {
                ((TextView) convertView).setText(mSearchHistoryList.get(position).getSearchKey());
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row sits at position getCount(), one past the last item, so this size
            // check ignores taps on it. The footer's own click listener handles those taps.
            if (mSearchHistoryList != null && mSearchHistoryList.size() > position) {

                String keyWork = mSearchHistoryList.get(position).getSearchKey();
                // The tapped keyword is copied into the box before searching, so the box shows
                // what was searched.
                etSearch.setText(keyWork);
                search(keyWork);
            }
        }
    }

    @Override
    public void search(String keyWork) {
        CreateUtils.trace(this,"search=="+keyWork);
        // An empty keyword saves nothing and changes no panel; it only logs the prompt text.
        if (TextUtils.isEmpty(keyWork)){//输入为空
            CreateUtils.trace(this,"no input search word",getString(R.string.comic_club_search_please_input_search_word));
        }else {
            // Saving first gives the record that is posted, whether it is an existing row with a
            // new time or a newly inserted one.
            ComicClubRecruitmentSearchHistory key = saveSearchHistory(keyWork);
            CreateUtils.trace(this,"search()=="+key);
            llSearchHistory.setVisibility(View.GONE);
            llSearchResult.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(key);
        }
    }

    /**
     * Looks up a row with the same keyword, so repeated keywords update one row instead of adding
     * another. A found row gets the current time and is written back. If no row is found, or the
     * read throws, a new record with the current time is inserted. If the update throws after a
     * row was found, history is already set, so no insert happens. An insert failure is only
     * printed, and the record is still returned.
     */
    private ComicClubRecruitmentSearchHistory saveSearchHistory(String keyWord) {
        ComicClubRecruitmentSearchHistory history = null;

        try {
            List<ComicClubRecruitmentSearchHistory> searchResult = DBManage.getInstance().readTable(ComicClubRecruitmentSearchHistory.class, WhereBuilder.b("searchKey", "=", keyWord), null, false);
            if (searchResult != null) {
                if (searchResult.size() > 0) {
                    CreateUtils.trace(this, "saveSearchHistory(searchResult)=="+searchResult.size());
                    history = searchResult.get(0);
                    history.setSearchTime(new Date());
                    DBManage.getInstance().updateTable(history, WhereBuilder.b("searchKey", "=", keyWord));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            CreateUtils.trace(this,"saveSearchHistory(DbException)");
        }

        if (history == null) {
            CreateUtils.trace(this,"history == null");
            history = new ComicClubRecruitmentSearchHistory();
            history.setSearchKey(keyWord);
            history.setSearchTime(new Date());

            try {
                DBManage.getInstance().insertTable(history);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        return history;
    }

    private void cleanSearchHistory() {
        // Clears memory and the table, then refreshes the list and the footer so the footer drops
        // back to its disabled empty state.
        mSearchHistoryList.clear();
        DBManage.getInstance().deleteAll(ComicClubRecruitmentSearchHistory.class);
        searchHistoryAdapter.notifyDataSetChanged();
        setSearchHistoryFootViewText();
    }

}
