/*
 * Serializable invite summary: counts, rewards, the double-reward text, reward grades and rule
 * lines.
 */
package com.evneren.gugu.modules.invite_activity.value;

import java.io.Serializable;
import java.util.List;

public class InviteInfo implements Serializable{
    public int num;
    public int gems;
    public int coins;
    public int invitee_num;
    public String is_double;
    /**
     * InviteTaskView takes the last entry's num as the top threshold.
     */
    public List<AwardGrade> award_grade;
    public String[] award_rule;

    public class AwardGrade implements Serializable {
        public int num;
        public int grade;
        public int gems;
    }
}
