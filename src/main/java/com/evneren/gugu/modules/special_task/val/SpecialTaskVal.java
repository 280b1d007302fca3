/*
 * The response shape for the special-task list, parsed from the server's JSON: a list of rows,
 * each with id, text, icon, reward and status fields.
 */
package com.evneren.gugu.modules.special_task.val;

import java.util.List;

public class SpecialTaskVal {
    public List<SpecialTaskItemVal> list;

    public static class SpecialTaskItemVal {
        public String task_id;
        public String name;
        public String icon;
        public String reward_type;
        public String jump_url;
        public String reward_num;

        /**
         * 0.未完成 1.已完成待领取奖励 2.领取完成
         */
        public int status;
    }
}
