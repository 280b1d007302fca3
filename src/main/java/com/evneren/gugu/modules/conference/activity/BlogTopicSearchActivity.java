/*
 * Runs a topic search screen whose logic lives in a controller class chosen by the caller of open
 * and built from the intent. onCreate inflates the layout, builds the controller, gives it a view
 * handler, registers it for lifecycle events and then calls its init. The view handler forwards
 * search, clear and back events from the search tab to the controller and swaps result fragments
 * on request. The history methods on the activity simply forward to the controller.
 */
package com.evneren.gugu.modules.conference.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 *
 * 搜索页面
 */
public class BlogTopicSearchActivity extends BaseActivity {

    private AbsBlogTopicSearchController controller;
    /**
     * Latest search text, set both when the user searches and when the controller fills in the
     * search box.
     */
    public String keywords;

    /**
     * The controller class travels in the intent, and the result comes back under the given
     * requestCode.
     */
    public static void open(Activity act, int requestCode, Class<? extends AbsBlogTopicSearchController> classes) {
        Intent intent = new Intent(act, BlogTopicSearchActivity.class);
        intent = ControllerBuilder.attachControllerToIntent(intent, classes);
        act.startActivityForResult(intent, requestCode);
    }
    /**
     * 获取搜索记录
     */
    public List<BlogTopicItem> getHistoryList()  {
        return controller.getHistoryList();
    }

    /**
     * 添加搜索记录
     */
    public void addHistoryList(BlogTopicItem str)  {
        // The list returned by the controller is discarded here.
        controller.addHistoryList(str);
    }

    /**
     * 删除搜索记录
     */
    public void delHistoryList(BlogTopicItem str)  {
        controller.delHistoryList(str);

    }

    /**
     * 清除所有搜索记录
     */
    public void clearHistory()  {
        controller.clearHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_topic_search);
        // Built after setContentView because the view handler created next looks up
        // search_tab_view; init is called last so that the handler is already attached when it
        // runs.
        controller = (AbsBlogTopicSearchController) ControllerBuilder.create(getIntent(), FragmentActivity.class).build(this);
        controller.setIBlogSearchViewHandler(new BlogSearchViewHandler());
        addActivityLife(controller);
        controller.init();
    }


    public interface IBlogSearchViewHandler {

        void switchFragment(final BaseFragment from, final BaseFragment to);

        void setSearchContent(String data);

    }

    public class BlogSearchViewHandler implements IBlogSearchViewHandler {

        private SearchTabView searchTabView;
        /**
         * Fragment currently shown in fragment_content; used to skip a switch to a fragment that
         * is already current.
         */
        private BaseFragment currentFragment;

        public BlogSearchViewHandler() {
            searchTabView = (SearchTabView) findView(R.id.search_tab_view);

            searchTabView.setListener(new SearchTabView.OnSearchListener() {
                @Override
                public void onSearchListener(String keyword) {
                    CreateUtils.trace(BlogTopicSearchActivity.this, "onClickNext() keyword = " + keyword);
                    keywords = keyword;
                    controller.onSearch(keyword);
                }

                @Override
                public void onClearKeywords() {
                    controller.onClear();
                }

                @Override
                public void onBackPressed() {
                    // Back from the search tab only asks the controller to save its history here.
                    controller.saveHistory();
                }
            });
        }

        @Override
        public void switchFragment(BaseFragment from, BaseFragment to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CreateUtils.trace(BlogTopicSearchActivity.this,"switchFragment() from = " + from);
            CreateUtils.trace(BlogTopicSearchActivity.this,"switchFragment() to = " + to);
            // With no from fragment, to is added without hiding anything. Otherwise from is
            // hidden, and to is added the first time or shown if it was already added. Asking for
            // the current fragment again does nothing.
            if (from == null) {
                if (currentFragment != to) {
                    transaction.add(R.id.fragment_content, to).commit();
                    currentFragment = to;
                }
            } else {
                if (currentFragment != to) {
                    currentFragment = to;
                    if (!to.isAdded()) {
                        transaction.hide(from).add(R.id.fragment_content, to).commit();
                    } else {
                        transaction.hide(from).show(to).commit();
                    }
                }
            }
        }

        @Override
        public void setSearchContent(String keywords) {
            searchTabView.setText(keywords);
            // Keeps the activity's keywords field in step with the text placed in the search tab.
            BlogTopicSearchActivity.this.keywords = keywords;
        }
    }

    /**
     * Base for search controllers. The history methods default to returning null or doing nothing,
     * so subclasses override the ones they support, while init, onSearch and onClear must be
     * implemented.
     */
    public static abstract class AbsBlogTopicSearchController extends AbsActivityLife implements IActivityLife {

        protected IBlogSearchViewHandler viewHandler;
        protected FragmentActivity mAct;

        public AbsBlogTopicSearchController(FragmentActivity act) {
            this.mAct = act;
        }

        protected abstract void init();

        protected List<BlogTopicItem> getHistoryList() {
            return null;
        }

        protected List<BlogTopicItem> addHistoryList(BlogTopicItem str) {
            return null;
        }

        protected List<BlogTopicItem> delHistoryList(BlogTopicItem str) {
            return null;
        }

        protected void saveHistory() {
        }

        protected void clearHistory() {
        }

        public void setIBlogSearchViewHandler(IBlogSearchViewHandler viewHandler) {
            this.viewHandler = viewHandler;
        }

        protected abstract void onSearch(String s);

        protected abstract void onClear();
    }
}
