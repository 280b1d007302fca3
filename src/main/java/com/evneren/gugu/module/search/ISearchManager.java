/*
 * Contract a search host offers its fragments: run, clear and read the current keyword, and list
 * the search type presenter classes.
 */
package com.evneren.gugu.module.search;

import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;

import java.util.List;

public interface ISearchManager {
    void searchKeyWord(String keyword);

    void clearKeyWord();

    String getKeyWord();

    List<Class<? extends AbsSearchTypePresenter>> getSearchTypePresenterList();
}
