/*
 * Page model that the presenter builds for the home screen: a header, a list of typed rows and the
 * major-editor flag.
 */
package com.evneren.gugu.module.assessment.home.data;

import com.evneren.gugu.data.model.assessment.AssessmentItem;
import com.evneren.gugu.data.model.assessment.RankCommentMessage;
import com.evneren.gugu.data.model.user.PrestigeLevel;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

public class HomeData {
    public Header headerInfo;
    public List<Item> listItems;
    public boolean isMajorEditor;

    public static class Header {
        public User user;
        public List<PrestigeLevel> levelList;
    }

    public static class Item {
        /**
         * Row kinds set by the presenter, which the adapter maps to its own view types. extra is
         * set only on TYPE_TASK rows.
         */
        public static final int TYPE_ASSESSMENT = 2;
        public static final int TYPE_TASK = 3;
        public int type;
        public AssessmentItem data;
        public RankCommentMessage extra;
    }
}
