/*
 * Plan list for a club square: the club_id plus its plans as PlanBean entries. In the sample,
 * nearly all plan fields, counts included, arrive as strings.
 */
package com.evneren.gugu.modules.region.domain;

import com.evneren.gugu.modules.plan.model.PlanBean;

import java.util.List;

/**
 * 专区广场
 */
public class RegionPlanListVal {

    /**
     * club_id : 5
     * list : [{"plan_id":"514","plan_type":"1","comic_name":"aab","comic_type":"1","progress_status":"1","progress_status_txt":"未申请签约","targetQuantity":null,"expire_time":"0","publish_num":"4","can_push_plan":"1","can_publish":"0","can_modify":"0","chapter_num":"3","episodes_num":"1","comic_theme_name":"主题1","new_obj_type":"3","new_mtime":"1500536749","new_obj_info":"123","plan_theme":""}]
     */

    public String club_id;
    public List<PlanBean> list;



}
