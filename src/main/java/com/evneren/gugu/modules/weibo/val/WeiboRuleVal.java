/*
 * Holds two rule lists: daily limits per member type and active time entries.
 */
package com.evneren.gugu.modules.weibo.val;

import java.util.List;

/**
 * filename:WeiboRuleVal
 */

public class WeiboRuleVal {
    public List<MemberLimit> member_limit;
    public List<ActiveTime> active_time;


    /**
     * The inner classes are non-static, so creating one in plain Java needs an enclosing
     * WeiboRuleVal instance.
     */
    public class MemberLimit {
        public int member_type_id;
        public String name;
        public int day_limit;
    }

    public class ActiveTime {
        public String time;
        public String type;
    }
}
