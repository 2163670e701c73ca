package com.daltavex.allfree.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 任务数据类
 */
public class TaskDataBean implements Serializable {
    /**
     * 任务限制
     */
    public List<TaskBean> limit_tasks;
    /**
     * 任务排序bean
     */
    public List<TaskSortBean> sort_tasks;

    public long service_time;
    /**
     * start_time and end_time are in seconds, so multiply by 1000 before comparing them with
     * millisecond clocks; for example, 1514689832 becomes 1514689832000. The three isHas* flags
     * default to false until they are set.
     */
    public static class TaskBean implements Serializable {
        /**
         * 任务id
         */
        public int id;

        /**
         * 任务名字
         */
        public String name;
        /**
         * 任务描述
         */
        public String desc;
        /**
         * 活动开始时间戳，单位：秒）
         */
        public long start_time;
        /**
         * 活动结束时间戳，（单位：秒）
         */
        public long end_time;
        /**
         * 时间规则（0：循环，1：限定）
         */
        public int time_type;//流程 循环===每天再次执行任务 限定==直到活动结束还没再次执行完任务的话  算完成不了
        /**
         * 时间跨度数量
         */
        public int time_span_value;
        /**
         * 时间跨度单位（周，月，日，天）
         */
        public String time_span_unit;
        /**
         * 排序值
         */
        public int order_num;
        /**
         * sort_id is kept next to order_num, and nothing here links the two.
         */
        public int sort_id;
        /**
         * 任务类型（0：限时任务，1：每日任务 2：每次任务 3:循环任务）
         */
        public int task_type;
        /**
         * 定时任务参数 0:不弹 1：弹
         */
        public int is_auto_popup;
        /**
         * 任务是否隐藏（0：可见，1：隐藏）
         * 目前    任务列表接口已经处理
         */
        public int is_hidden;
        /**
         * 任务步骤显示(0：不显示，1：显示)
         */
        public int is_show_step;

        /**
         * 漫画行为对应的奖励
         */
        public List<ActionAwardsBean> action_awards;
        /**
         * 完成条件，只要有一条不符合就为false
         */
        public boolean isHasNotFinish;
        /**
         * 是否有 0，1，2限制，主要判断是否改变顺序
         */
        public boolean isHasFinishTriggerType;

        /**
         * 是否已经领取过奖励
         */
        public boolean isHasFinishReceive;

        /**
         * 完成任务对应的奖励
         */
        public List<ActionAwardsBean> finish_awards;
    }

    /**
     * 行为奖励
     */
    public static class ActionAwardsBean implements Serializable{
        /**
         * 任务奖励id
         */
        public int id;
        /**
         * 任务id
         */
        public int task_id;
        /**
         * 行为类型<br>0：）首页，1：瀑布流 , 2：漫画内容，3: 更多漫画，4：看漫, 5：加书架, 6：取消书架, 7：赠送, 8：签到, 9：分享，
         * 10：打赏, 11：投票, 12：留言, 13：评论<br>
         * 14：阅读的章节数 , 15: 阅读的时长 , 100：官方用户打分
         */
        public int action_type;//根据type_name对应选择是否选择时长 和 章节 #define
        /**
         * 触发规则<br>
         * 0：累加，条件达成一次，开始累加，每次累加数量为progress_add
         * 1：单次阅读
         * 2：每日任务
         */
        public int trigger_type;
        /**
         * 升序位置,代表从从服务器接受数据 mAllTaskList 的顺序，（升序）
         */
        public int order_num;
        /**
         * 目标完成条件（章节，行为）限制  <br>
         * {"chapter":"72","id":"2003"} chapter：0，代表该条件不限制章节<br>
         * {"chapter":"0","id":"2004", "date_extent":"1514689832,1514862632"} date_extent 为非必填
         * 开始时间和结束时间戳 <br>
         * {"day":1, "everyday":1} day：0，表示不检测每天，1：表示累计天数
         */
        public String target_limit;
        /**
         * target_limit（章节（限制是章节 则chapter只能有1个 且 ）），时长 单位：秒) 四舍五入
         */
        public long min_value;
        /**
         * target_limit（当该条件没有最大值时就等于min_value） (2<=trigger_type<=3下,现在不用)
         */
        public long max_value;
        /**
         * 被删除标记，0：未删除，1：删除
         */
        public int is_delete;
        /**
         * 单次进度  主要是 行为触发时 能增加的进度 估计现在都是已1
         */
        public long progress_add;
        /**
         * 奖励名字和数量列表，目前用作后台数据区分任务，没有实质意义
         */
        public List<AwardBean> award_list;
        //排序，跟据 min阅读时长，章节， 无 min 无章节 = 1 有章节 = 2，有 min 有章节 = 3
        public int comparatorState;

        /**
         * serialize = false keeps this field out of fastjson output, but Java serialization still
         * writes it because it is not transient.
         */
        @JSONField(serialize = false)
        public TaskNewBean nativeTaskBean;

        /**
         * Read from the JSON key last_finish_time, so the Java name differs from the wire name.
         */
        @JSONField(name = "last_finish_time")
        public  long finish_time;     //0     正常情况下是0 只要不是0就是进过这个条件进行完成且领取 使用这部分防止其他没领取的任务重复飘，同一个人所有动作都一样

        /**
         * 用于任务行为、章节等们是俩起的显示数据
         * 例如：阅读漫画 （一个漫画一个章节算一次阅读 一天手机 阅读漫画5次）
         * 方法：monad、chapter_type、chapter、
         */
        public String display;
        /**
         * The three icon variants default to null when they are not set.
         */
        public FinishTimeIcon icon;
        public String url;
        public int type;
    }

    /**
     * Durations are converted from minutes by multiplying by 60, so 5 min becomes 300 s, which
     * matches the seconds used in min_value.
     */
    public static class AwardBean implements Serializable{
        /**
         * 奖品名字
         */
        public String award_name;

        /**
         * 奖励  变更米币奖励 转化单位米币：2
         * 310003 完成广告奖励
         * 310004 提前退出奖励
         * 310005 完成匿名广告奖励
         */
        public int target_type;//转化是由run方法里面转一次 时长 和 章节 第二次 例如  时长5min  * 60
        /**0-积分,1-优惠券,2-金币,3-宝箱,5-VIP天数,6-米币,
         * 7-阅读券,8-弹幕券,9-特权券,10-新增一条为了自己方便安卓统一接口
         */
        public int target_unit;

        /**
         * 奖品数量
         */
        public int amount;
        /**
         * 描述
         */
        public String description;
        public String icon;
    }

    /**
     * Three fixed icon slots rather than a list.
     */
    public static class FinishTimeIcon implements Serializable{
        public String icon_1;
        public String icon_2;
        public String icon_3;
    }

    /**
     * 任务排序bean
     */
    public static class TaskSortBean implements Serializable {

        /**
         * 任务排序id
         */
        public int id;

        /**
         * 排序名字
         */
        public String name;

        /**
         * 状态
         */
        public int status;

        /**
         * 排序值
         */
        public int order_num;

        /**
         * key：id，val：bean
         */
        public transient Map<Integer,TaskBean> taskMap;
        /**
         * 任务列表
         */
        public List<TaskBean> task_list;



    }
}
