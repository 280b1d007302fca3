/*
 * Holder that wraps the Category list returned by getTopCategory.
 */
package com.evneren.gugu.modules.home.category.data;

import java.util.List;

public class TopCategory {
    public List<Category> categories;
}
