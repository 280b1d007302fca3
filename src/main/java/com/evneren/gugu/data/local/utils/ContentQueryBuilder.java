/*
 * Builds one ContentResolver query step by step and runs it, returning each row as a map from
 * column name to string value. The fluent setters only store values in fields; the private getters
 * turn those values into the selection, arguments and sort order when the query runs. Grouping is
 * folded into the selection string, and paging is folded into the sort order string. build hands
 * the builder to CursorWrapper, whose query method gets the resolver from
 * AppUtils.getApplication(), runs the query, copies every row into a list and closes the cursor.
 */
package com.evneren.gugu.data.local.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.IOUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentQueryBuilder {

    /**
     * Both start at -1, so shouldPage stays false and no limit clause is added until limit is
     * called with a page above zero.
     */
    private long page = -1L;
    private long pageSize = -1L;
    @NonNull
    private final Uri queryUri;
    @Nullable
    private String[] projection;
    @Nullable
    private String selection;
    @Nullable
    private String[] selectionArgs;
    @Nullable
    private String groupBy;
    @Nullable
    private String orderBy;
    @Nullable
    private String direction;

    private ContentQueryBuilder(@NonNull Uri queryUri) {
        this.queryUri = queryUri;
    }

    public static ContentQueryBuilder with(@NonNull Uri queryUri) {
        return new ContentQueryBuilder(queryUri);
    }

    /**
     * An empty array is stored as null, which asks the provider for all columns. A non-empty array
     * is kept by reference, not copied.
     */
    public ContentQueryBuilder projection(@NonNull String... projection) {
        if (ArrayUtils.isEmpty(projection)) {
            this.projection = null;
        } else {
            this.projection = projection;
        }
        return this;
    }

    /**
     * The list is copied into a new array, so later changes to the list do not reach the query. An
     * empty list gives a null projection.
     */
    public ContentQueryBuilder projection(@NonNull List<String> projection) {
        if (CollectionUtils.isEmpty(projection)) {
            this.projection = null;
        } else {
            String[] projectionArray = new String[projection.size()];
            projection.toArray(projectionArray);
            this.projection = projectionArray;
        }
        return this;
    }

    /**
     * Only the selection is replaced here. Arguments set by an earlier call stay in the field,
     * although getSelectionArgs ignores them while the selection is empty.
     */
    public ContentQueryBuilder selection(@Nullable String selection) {
        this.selection = selection;
        return this;
    }

    /**
     * Arguments are dropped only when the selection is empty. A null array is stored as given.
     */
    public ContentQueryBuilder selection(@Nullable String selection, @Nullable String[] selectionArgs) {
        this.selection = selection;
        if (TextUtils.isEmpty(selection)) {
            this.selectionArgs = null;
        } else {
            this.selectionArgs = selectionArgs;
        }
        return this;
    }

    /**
     * Unlike the array variant, the arguments are also cleared when the list is null or empty. The
     * selection itself is kept in both branches.
     */
    public ContentQueryBuilder selection(@Nullable String selection, @Nullable List<String> selectionArgs) {
        if (TextUtils.isEmpty(selection) || CollectionUtils.isEmpty(selectionArgs)) {
            this.selection = selection;
            this.selectionArgs = null;
        } else {
            this.selection = selection;
            String[] selectionArgsArray = new String[selectionArgs.size()];
            selectionArgs.toArray(selectionArgsArray);
            this.selectionArgs = selectionArgsArray;
        }
        return this;
    }

    public ContentQueryBuilder groupBy(@Nullable String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public ContentQueryBuilder orderBy(@Nullable String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The columns are joined with commas, so ("name", "date") becomes "name,date". A call with a
     * single String resolves to orderBy(String) instead of this overload.
     */
    public ContentQueryBuilder orderBy(@Nullable String... orderBy) {
        this.orderBy = StringUtils.join(orderBy, ",");
        return this;
    }

    /**
     * Both allowed constants begin with a space, so getSortOrder can append them directly to the
     * column list.
     */
    public ContentQueryBuilder orderDirection(@OrderDirection String direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Pages count from 1. Neither value is checked, so page 1 with pageSize 0 would produce "
     * limit 0, 0".
     */
    public ContentQueryBuilder limit(long page, long pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        return this;
    }

    /**
     * GROUP BY is injected by closing and reopening parentheses inside the selection. For example,
     * selection "a=?" with groupBy "b" becomes "a=?) group by (b". This is valid SQL only if the
     * provider wraps the selection in parentheses, giving "(a=?) group by (b)". With no selection,
     * " 1=1" keeps the WHERE clause non-empty.
     */
    @Nullable
    private String getSelection() {
        String selection = this.selection;
        if (!TextUtils.isEmpty(groupBy)) {
            if (TextUtils.isEmpty(selection)) {
                selection = " 1=1) group by (" + groupBy;
            } else {
                selection = selection + ") group by (" + groupBy;
            }
        }
        return selection;
    }

    /**
     * This returns null whenever the selection is empty, even if arguments were stored earlier.
     */
    @Nullable
    private String[] getSelectionArgs() {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        return selectionArgs;
    }

    /**
     * For example, orderBy "name" with DIRECTION_DESC gives "name DESC". A direction without
     * orderBy is ignored and yields null.
     */
    @Nullable
    private String getSortOrder() {
        String order = orderBy;
        if (!TextUtils.isEmpty(order)) {
            String direction = "";
            if (!TextUtils.isEmpty(this.direction)) {
                direction = this.direction;
            }
            return order + direction;
        } else {
            return null;
        }
    }

    private boolean shouldPage() {
        return page > 0;
    }

    /**
     * For page 3 with pageSize 20, the offset is (3-1)*20 = 40.
     */
    private long getOffset() {
        return (page - 1) * pageSize;
    }

    /**
     * The wrapper keeps this builder by reference, so setters called after build change later
     * query results.
     */
    @NonNull
    public CursorWrapper build() {
        return new CursorWrapper(this);
    }

    public static class CursorWrapper {
        @NonNull
        private ContentQueryBuilder builder;

        private CursorWrapper(@NonNull ContentQueryBuilder builder) {
            this.builder = builder;
        }

        /**
         * The result is null when the resolver returns a null cursor and an empty list when no
         * rows match. Each map holds every returned column, read with getString.
         */
        public
        @Nullable
        List<Map<String, String>> query() {
            ContentResolver resolver = AppUtils.getApplication().getContentResolver();
            Cursor cursor;
            // The limit clause is appended to the sort order, for example "name DESC limit 40,
            // 20", or " limit 40, 20" with no ordering. It takes effect only if the provider puts
            // that string at the end of its SQL.
            if (builder.shouldPage()) {
                try {
                    String sortOrder = builder.getSortOrder();
                    sortOrder = (sortOrder == null ? "" : sortOrder) + " limit " +
                            builder.getOffset() +
                            ", " + builder.pageSize;
                    LogUtils.println(4, "query: " + builder.queryUri + ",  projection: " + Arrays.toString(builder.projection) +
                            ",  selection: " + builder.getSelection() + ",  selectionArgs: " + Arrays.toString(builder.selectionArgs) +
                            ",  sortOrder: " + sortOrder);
                    cursor = resolver.query(builder.queryUri, builder.projection, builder.getSelection(), builder.getSelectionArgs(), sortOrder);
                } catch (Throwable throwable) {
                    LogUtils.println(4, "query: " + builder.queryUri + ",  projection: " + Arrays.toString(builder.projection) +
                            ",  selection: " + builder.getSelection() + ",  selectionArgs: " + Arrays.toString(builder.getSelectionArgs()) +
                            ",  sortOrder: " + builder.getSortOrder());
                    cursor = resolver.query(builder.queryUri, builder.projection, builder.getSelection(), builder.getSelectionArgs(), builder.getSortOrder());
                }
            } else {
                LogUtils.println(4, "query: " + builder.queryUri + ",  projection: " + Arrays.toString(builder.projection) +
                        ",  selection: " + builder.getSelection() + ",  selectionArgs: " + Arrays.toString(builder.getSelectionArgs()) +
                        ",  sortOrder: " + builder.getSortOrder());
                cursor = resolver.query(builder.queryUri, builder.projection, builder.getSelection(), builder.getSelectionArgs(), builder.getSortOrder());
            }
            if (cursor != null) {
                try {
                    List<Map<String, String>> records = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int columnCount = cursor.getColumnCount();
                        // The map is sized by column count. Keys are column names, so duplicate
                        // column names in the projection overwrite each other.
                        Map<String, String> item = new HashMap<>(columnCount);
                        for (int i = 0; i < columnCount; i++) {
                            item.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        records.add(item);
                    }
                    return records;
                } finally {
                    // The close sits in a finally block, so it also runs when reading a row
                    // throws.
                    IOUtils.close(cursor);
                }
            }
            return null;
        }
    }

    /**
     * With SOURCE retention this annotation exists only for lint checks of orderDirection
     * arguments. At runtime any string is accepted.
     */
    @StringDef(value = {DIRECTION_ASC, DIRECTION_DESC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderDirection {
    }

    public static final String DIRECTION_ASC = " ASC";
    public static final String DIRECTION_DESC = " DESC";
}
