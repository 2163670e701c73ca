package com.daltavex.allfree.model;

import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One stored task row: a task group (task_sort_*), a task (task_*) and one of its awards
 * (task_award_*, trigger_*), flattened, plus the local progress (native*). The isFirst/Second/
 * ThreeEmpty flags say which of the three parts the row lacks. start_time, end_time and
 * finish_time are in seconds; nativeFinishTime and nativeLastExcTime are in milliseconds.
 * The columns match the table that AppDatabase_Impl creates.
 */
@Entity(tableName = "TaskNewBean")
public class TaskNewBean implements Serializable {

    /** Task statuses answered by getTaskStatus. */
    public static final int STATUS_NOT_FINISH = 0;
    public static final int STATUS_CAN_AWARD = 1;
    public static final int STATUS_RECEIVED = 2;

    /** Online time trigger: progress is the online time, not counted by executeTask. */
    public static final int TRIGGER_TYPE_ONLINE_TIME = 77;
    /** Profile completeness trigger: progress is the number of filled profile fields. */
    public static final int TRIGGER_TYPE_USER_INFO = 101;

    @PrimaryKey(autoGenerate = true)
    public long pid;
    public String user_id;

    public int task_sort_id;
    public String task_sort_name;
    public int task_sort_order_num;

    public int task_id;
    public String task_name;
    public int task_order_num;
    public long start_time;
    public long end_time;
    /** 0: the task repeats every time span, 1: once within start_time..end_time. */
    public int time_type;
    public int time_span_value;
    public String time_span_unit;
    public int is_hidden;
    public int is_auto_popup;
    public int is_show_step;
    public String desc;
    /** 0: limited, 1: daily, 2: every time, 3: cyclic. */
    public int task_type;

    public int task_award_id;
    /** 1: action award, 2: finish award. */
    public int task_award_type;
    public int task_award_order_num;
    public int trigger_type;
    public String target_limit;
    public long min_value;
    public long max_value;
    public long progress_add;
    public String display;
    /** JSON of the award list. */
    public String award_list;
    public long finish_time;
    /** JSON of the finish-time icons. */
    public String icon;
    public String url;
    public int action_type;
    /** 1 when the server says the award can be claimed. */
    public int can_award;

    public boolean isFirstEmpty;
    public boolean isSecondEmpty;
    public boolean isThreeEmpty;

    /** "sortId_taskId_awardId". */
    public String nativeTaskID;
    public long nativeFinishTime;
    /** Local progress toward min_value. */
    public long nativeExcTimes;
    /** Comma-separated ids already counted in this cycle. */
    public String nativeExcId;
    public long nativeLastExcTime;

    public TaskNewBean() {
    }

    @Ignore
    public TaskNewBean(TaskNewBean bean) {
        if (bean == null) {
            return;
        }
        pid = bean.pid;
        user_id = bean.user_id;
        task_sort_id = bean.task_sort_id;
        task_sort_name = bean.task_sort_name;
        task_sort_order_num = bean.task_sort_order_num;
        task_id = bean.task_id;
        task_name = bean.task_name;
        task_order_num = bean.task_order_num;
        start_time = bean.start_time;
        end_time = bean.end_time;
        time_type = bean.time_type;
        time_span_value = bean.time_span_value;
        time_span_unit = bean.time_span_unit;
        is_hidden = bean.is_hidden;
        is_auto_popup = bean.is_auto_popup;
        is_show_step = bean.is_show_step;
        desc = bean.desc;
        task_type = bean.task_type;
        task_award_id = bean.task_award_id;
        task_award_type = bean.task_award_type;
        task_award_order_num = bean.task_award_order_num;
        trigger_type = bean.trigger_type;
        target_limit = bean.target_limit;
        min_value = bean.min_value;
        max_value = bean.max_value;
        progress_add = bean.progress_add;
        display = bean.display;
        award_list = bean.award_list;
        finish_time = bean.finish_time;
        icon = bean.icon;
        url = bean.url;
        action_type = bean.action_type;
        can_award = bean.can_award;
        isFirstEmpty = bean.isFirstEmpty;
        isSecondEmpty = bean.isSecondEmpty;
        isThreeEmpty = bean.isThreeEmpty;
        nativeTaskID = bean.nativeTaskID;
        nativeFinishTime = bean.nativeFinishTime;
        nativeExcTimes = bean.nativeExcTimes;
        nativeExcId = bean.nativeExcId;
        nativeLastExcTime = bean.nativeLastExcTime;
    }

    /**
     * True when the task starts over every time span (time_type 0, or a daily task).
     */
    private boolean isRepeat() {
        return time_type == 0 || task_type == 1;
    }

    /**
     * Start (ms) of the cycle that holds timeMillis, or 0 for a task that does not repeat. The
     * span is time_span_value units of time_span_unit (day, week or month; day when unknown),
     * counted from the day start_time falls on.
     */
    private long getCycleStart(long timeMillis) {
        if (!isRepeat()) {
            return 0;
        }
        int value = Math.max(1, time_span_value);
        String unit = time_span_unit == null ? "" : time_span_unit.toLowerCase();
        int field;
        if (unit.contains("周") || unit.startsWith("w")) {
            field = Calendar.WEEK_OF_YEAR;
        } else if (unit.contains("月") || unit.startsWith("m")) {
            field = Calendar.MONTH;
        } else {
            field = Calendar.DAY_OF_YEAR;
        }
        Calendar now = dayStart(timeMillis);
        if (field == Calendar.WEEK_OF_YEAR) {
            now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
            if (now.getTimeInMillis() > timeMillis) {
                now.add(Calendar.WEEK_OF_YEAR, -1);
            }
        } else if (field == Calendar.MONTH) {
            now.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (value == 1 || start_time <= 0 || start_time * 1000L > timeMillis) {
            return now.getTimeInMillis();
        }
        // Cycles of several units are counted from the day the task starts.
        Calendar cycle = dayStart(start_time * 1000L);
        Calendar next = (Calendar) cycle.clone();
        next.add(field, value);
        while (next.getTimeInMillis() <= timeMillis) {
            cycle = next;
            next = (Calendar) cycle.clone();
            next.add(field, value);
        }
        return cycle.getTimeInMillis();
    }

    private static Calendar dayStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private long getTarget() {
        return min_value > 0 ? min_value : 1;
    }

    /**
     * 0: not finished, 1: finished and the award can be claimed, 2: the award was claimed in the
     * current cycle (for a task that does not repeat: ever). A row without an award part is 0.
     *
     * @param timeMillis the time to judge at, in milliseconds
     */
    public int getTaskStatus(long timeMillis) {
        if (isThreeEmpty) {
            return STATUS_NOT_FINISH;
        }
        long cycleStart = getCycleStart(timeMillis);
        long finishedAt = Math.max(nativeFinishTime, finish_time * 1000L);
        if (finishedAt > 0 && finishedAt >= cycleStart) {
            return STATUS_RECEIVED;
        }
        boolean progressInCycle = nativeLastExcTime >= cycleStart;
        if (progressInCycle && (can_award == 1 || nativeExcTimes >= getTarget())) {
            return STATUS_CAN_AWARD;
        }
        return STATUS_NOT_FINISH;
    }

    /**
     * Starts a new cycle when the last progress or claim belongs to an earlier one: progress,
     * counted ids, the server claimable flag and the claim time are cleared.
     *
     * @param timeSeconds the current time, in seconds
     */
    public void refreshNativeProgress(long timeSeconds) {
        long cycleStart = getCycleStart(timeSeconds * 1000L);
        if (cycleStart <= 0) {
            return;
        }
        if (nativeLastExcTime > 0 && nativeLastExcTime < cycleStart) {
            nativeExcTimes = 0;
            nativeExcId = "";
            can_award = 0;
            nativeLastExcTime = 0;
        }
        if (nativeFinishTime > 0 && nativeFinishTime < cycleStart) {
            nativeFinishTime = 0;
        }
    }

    /**
     * Runs the row's trigger once: adds times × progress_add (at least 1 each) to the progress.
     * Nothing happens, and false is returned, for a row without an award, outside the task's
     * time, for a row no longer at status 0, for an id outside target_limit, or for an id already
     * counted in this cycle.
     *
     * @param times count to add, for example 1 or the minutes read
     * @param excId what triggered it, such as a comic id or "comicId_chapterId"; may be null
     */
    public boolean excTask(long times, String excId) {
        if (isThreeEmpty || times <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (start_time > 0 && now < start_time * 1000L) {
            return false;
        }
        if (end_time > 0 && now > end_time * 1000L) {
            return false;
        }
        refreshNativeProgress(now / 1000L);
        if (getTaskStatus(now) != STATUS_NOT_FINISH) {
            return false;
        }
        if (!matchTargetLimit(excId)) {
            return false;
        }
        if (!TextUtils.isEmpty(excId)) {
            String ids = nativeExcId == null ? "" : nativeExcId;
            if (("," + ids + ",").contains("," + excId + ",")) {
                return false;
            }
            nativeExcId = TextUtils.isEmpty(ids) ? excId : ids + "," + excId;
        }
        long add = progress_add > 0 ? progress_add : 1;
        nativeExcTimes += times * add;
        nativeLastExcTime = now;
        return true;
    }

    /**
     * A target_limit naming a comic id (and maybe a chapter other than 0) only lets that comic
     * (chapter) count. No limit, or an id of 0, lets everything count.
     */
    private boolean matchTargetLimit(String excId) {
        if (TextUtils.isEmpty(target_limit)) {
            return true;
        }
        TaskTargetLimitBean limit = null;
        try {
            limit = JSON.parseObject(target_limit, TaskTargetLimitBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (limit == null || TextUtils.isEmpty(limit.id) || "0".equals(limit.id)) {
            return true;
        }
        if (TextUtils.isEmpty(excId)) {
            return false;
        }
        if (limit.getChapterID() != 0) {
            return excId.equals(limit.getIdChapter());
        }
        return excId.equals(limit.id) || excId.startsWith(limit.id + "_");
    }

    /**
     * Brings the progress of triggers that nothing executes up to date: online time (77) takes
     * onlineTime, profile completeness (101) the number of filled profile fields of userBean. Only
     * rows still at status 0 change; the row is not stored here.
     */
    public void updateisFinishNullTriggerType(UserBean userBean, long timeMillis, long onlineTime) {
        if (isThreeEmpty) {
            return;
        }
        refreshNativeProgress(timeMillis / 1000L);
        if (getTaskStatus(timeMillis) != STATUS_NOT_FINISH) {
            return;
        }
        long progress;
        if (trigger_type == TRIGGER_TYPE_ONLINE_TIME) {
            progress = onlineTime;
        } else if (trigger_type == TRIGGER_TYPE_USER_INFO && userBean != null) {
            progress = 0;
            if (!TextUtils.isEmpty(userBean.getUhead())) progress++;
            if (!TextUtils.isEmpty(userBean.getUname())) progress++;
            if (!TextUtils.isEmpty(userBean.getUsign())) progress++;
            if (userBean.getUsex() > 0) progress++;
            if (userBean.getUbirthday() > 0) progress++;
        } else {
            return;
        }
        if (progress > nativeExcTimes || nativeLastExcTime < getCycleStart(timeMillis)) {
            nativeExcTimes = progress;
            nativeLastExcTime = timeMillis;
        }
    }
}
