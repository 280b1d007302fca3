/*
 * Holds a total count alongside a list of ProCommentItem entries.
 */
package com.evneren.gugu.modules.tribe.val;

import com.evneren.gugu.modules.tribe.domain.ProCommentItem;

import java.util.List;

public class TribeCommentListVal {
    public int total;
    public List<ProCommentItem> list;

}
