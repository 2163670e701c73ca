/*
 * Serializable bundle for a task claim: the source task data and task, the server claim result
 * with its award list and achieve time, a native code and a generic result. Each nested award
 * carries a name, icon, description, type and unit codes, a base number, a multiplier, the
 * multiplied total, a multiple flag and an award id.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.List;

public class ReceiveTaskResultBean implements Serializable {
    public TaskDataBean taskDataBean;
    public TaskDataBean.TaskBean taskBean;
    public ReceiveTaskResult receiveTaskResult;
    public int nativeCode;
    public ResultBean resultBean;

    public static class ReceiveTaskResult implements Serializable {

        public List<ReceiveTaskAward> awardresult;

        public long achievetime;
    }

    public static class ReceiveTaskAward implements Serializable {

        /**
         * 0-积分,1-优惠券,2-金币,3-宝箱,5-VIP天数,11-息票,12-月票
         */

        public String description;
        public String name;
        public int target_unit;
        public int target_type;
        /**
         * 奖励数量X
         */
        public int number;
        /**
         * 倍数
         */
        public int times;
        /**
         * 倍数之后的总数量
         */
        public int extranumber;
        public String icon;
        /**
         * ismultiple = 1  代表有多倍奖励
         */
        public int ismultiple;

        public int task_award_id;

    }
}
