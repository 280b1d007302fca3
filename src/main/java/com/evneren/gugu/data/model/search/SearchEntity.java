/*
 * Tags one search-result section with a kind code and a count. Each static factory pairs one TYPE_
 * constant with the count it receives.
 */
package com.evneren.gugu.data.model.search;

public class SearchEntity {

    /**
     * The kind codes run 0 through 6. The constructor and setType accept any int, so a value
     * outside this set is not rejected here.
     */
    public static final int TYPE_COMIC_SERIALS = 0;
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_COMIC_PLAYS_SERIALS = 2;
    public static final int TYPE_AUTHOR = 3;
    public static final int TYPE_SINGLE = 4;
    public static final int TYPE_CHANNEL = 5;
    public static final int TYPE_COMIC_CLUB = 6;



    private int type;

    /**
     * The section count, stored as given with no range check.
     */
    private int num;

    public SearchEntity(int type, int num) {
        this.type = type;
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public static SearchEntity newComicSerials(int num) {
        return new SearchEntity(TYPE_COMIC_SERIALS, num);
    }

    public static SearchEntity newMovie(int num) {
        return new SearchEntity(TYPE_MOVIE, num);
    }

    public static SearchEntity newComicPlaysSerials(int num) {
        return new SearchEntity(TYPE_COMIC_PLAYS_SERIALS, num);
    }

    public static SearchEntity newAuthor(int num) {
        return new SearchEntity(TYPE_AUTHOR, num);
    }
    /**
     * newComic yields the TYPE_SINGLE code, 4. The comic serials code, 0, comes only from
     * newComicSerials.
     */
    public static SearchEntity newComic(int num) {
        return new SearchEntity(TYPE_SINGLE, num);
    }

    public static SearchEntity newChannel(int num) {
        return new SearchEntity(TYPE_CHANNEL, num);
    }

    public static SearchEntity newComicClub(int num) {
        return new SearchEntity(TYPE_COMIC_CLUB, num);
    }

}
