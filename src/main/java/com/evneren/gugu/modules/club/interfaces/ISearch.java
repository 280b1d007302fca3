/*
 * Declares a single callback that hands a search string to whatever implements it.
 */
package com.evneren.gugu.modules.club.interfaces;

public interface ISearch {
    void search(String searchContent);
}
