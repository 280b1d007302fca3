/*
 * Defines integer codes for search result categories and turns a code into display text: a full
 * name, a short name, or a unit word. Each is looked up as a string resource through
 * ResourcesUtils on every call, with nothing cached. The three lookups share one switch shape over
 * the same ten codes and fall back to an unknown string for any other value. Adding a category
 * therefore means adding a constant and a case in all three methods.
 */
package com.evneren.gugu.data.model.search;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.ResourcesUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchType {
    /**
     * TYPE_ALL stands for every category together. It has labels in getTypeName and
     * getTypeSimpleName, but getTypeUnit gives it the unknown unit.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_AUTHOR = 1;
    public static final int TYPE_COMIC_SERIALS = 2;
    public static final int TYPE_COMIC_PLAY_SERIALS = 3;
    public static final int TYPE_CHANNEL = 4;
    public static final int TYPE_COMIC_CLUB = 5;
    public static final int TYPE_MOVIE_SERIALS = 6;
    public static final int TYPE_SINGLE_WORKS = 7;
    /**
     * The numbering skips 8 and 9, so a caller passing either gets the unknown strings from all
     * three methods.
     */
    public static final int TYPE_POST = 10;
    public static final int TYPE_TOPIC = 11;

    /**
     * With SOURCE retention, the annotation is dropped at compile time and leaves nothing in the
     * class file. It lists no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchTypeDef {}

    /**
     * Returns the full label for a code. For example, TYPE_MOVIE_SERIALS (6) resolves
     * search_type_movie_serials, while an unlisted code such as 9 reaches default and yields
     * search_type_unknown.
     */
    public static String getTypeName(int type) {
        final String typeName;
        switch (type) {
            case TYPE_AUTHOR:
                typeName = ResourcesUtils.getString(R.string.search_type_author);
                break;
            case TYPE_COMIC_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_comic_serials);
                break;
            case TYPE_COMIC_PLAY_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_comic_play_serials);
                break;
            case TYPE_CHANNEL:
                typeName = ResourcesUtils.getString(R.string.search_type_channel);
                break;
            case TYPE_COMIC_CLUB:
                typeName = ResourcesUtils.getString(R.string.search_type_club);
                break;
            case TYPE_MOVIE_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_movie_serials);
                break;
            case TYPE_SINGLE_WORKS:
                typeName = ResourcesUtils.getString(R.string.search_type_single_works);
                break;
            case TYPE_POST:
                typeName = ResourcesUtils.getString(R.string.search_type_post);
                break;
            case TYPE_TOPIC:
                typeName = ResourcesUtils.getString(R.string.search_type_topic);
                break;
            case TYPE_ALL:
                typeName = ResourcesUtils.getString(R.string.search_type_all);
                break;
            default:
                // As the last branch, default needs no break. The final local typeName is assigned
                // exactly once on every path, which the compiler enforces.
                typeName = ResourcesUtils.getString(R.string.search_type_unknown);
        }
        return typeName;
    }

    /**
     * Differs from getTypeName only for authors, comic serials, comic play serials and movie
     * serials, which use shorter resources. Channel, club, single works, post, topic, all and the
     * default return the same strings as getTypeName.
     */
    public static String getTypeSimpleName(int type) {
        final String typeName;
        switch (type) {
            case TYPE_AUTHOR:
                typeName = ResourcesUtils.getString(R.string.search_type_simple_author);
                break;
            case TYPE_COMIC_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_comic);
                break;
            case TYPE_COMIC_PLAY_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_comic_play);
                break;
            case TYPE_CHANNEL:
                typeName = ResourcesUtils.getString(R.string.search_type_channel);
                break;
            case TYPE_COMIC_CLUB:
                typeName = ResourcesUtils.getString(R.string.search_type_club);
                break;
            case TYPE_MOVIE_SERIALS:
                typeName = ResourcesUtils.getString(R.string.search_type_movie);
                break;
            case TYPE_SINGLE_WORKS:
                typeName = ResourcesUtils.getString(R.string.search_type_single_works);
                break;
            case TYPE_POST:
                typeName = ResourcesUtils.getString(R.string.search_type_post);
                break;
            case TYPE_TOPIC:
                typeName = ResourcesUtils.getString(R.string.search_type_topic);
                break;
            case TYPE_ALL:
                typeName = ResourcesUtils.getString(R.string.search_type_all);
                break;
            default:
                typeName = ResourcesUtils.getString(R.string.search_type_unknown);
        }
        return typeName;
    }

    /**
     * Returns the counting unit shown for a code. Case TYPE_ALL and the default both return
     * search_type_unit_unknown, so getTypeUnit(0) and getTypeUnit(8) give the same text.
     */
    public static String getTypeUnit(int type) {
        final String typeUnit;
        switch (type) {
            case TYPE_AUTHOR:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_author);
                break;
            case TYPE_COMIC_SERIALS:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_comic_serials);
                break;
            case TYPE_COMIC_PLAY_SERIALS:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_comic_play_serials);
                break;
            case TYPE_CHANNEL:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_channel);
                break;
            case TYPE_COMIC_CLUB:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_club);
                break;
            case TYPE_MOVIE_SERIALS:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_movie_serials);
                break;
            case TYPE_SINGLE_WORKS:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_single_works);
                break;
            case TYPE_POST:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_post);
                break;
            case TYPE_TOPIC:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_topic);
                break;
            case TYPE_ALL:
                // TYPE_ALL has no unit of its own and shares the unknown unit with unlisted codes.
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_unknown);
                break;
            default:
                typeUnit = ResourcesUtils.getString(R.string.search_type_unit_unknown);
        }
        return typeUnit;
    }

}
