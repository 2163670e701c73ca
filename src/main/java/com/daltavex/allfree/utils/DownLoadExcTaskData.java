/*
 * Keeps a per-user task list stored locally through TaskNewDao in step with the task server, and
 * runs task progress and reward claims against that stored copy. Server task trees are flattened
 * into one TaskNewBean row per category, task and award, then merged into the stored rows by
 * matching ids. For display, the rows are rebuilt into a sorted TaskDataBean tree. Progress
 * reported by the server is merged in after each pull, and local executions update row counters
 * and report progress per task. Database and parsing work runs as ThreadPool jobs, and results
 * reach callers through the listener interfaces declared here. Every query is keyed by the uid of
 * the current userBean.
 */
package com.daltavex.allfree.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.canyinghao.canokhttp.threadpool.FutureListener;
import com.canyinghao.canokhttp.threadpool.Job;
import com.canyinghao.canokhttp.threadpool.ThreadPool;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.db.TaskNewDao;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.AuToExcTaskResultBean;
import com.daltavex.allfree.model.ComparatorTaskActionBean;
import com.daltavex.allfree.model.ComparatorTaskActionFpBean;
import com.daltavex.allfree.model.ComparatorTaskBean;
import com.daltavex.allfree.model.ComparatorTaskSortBean;
import com.daltavex.allfree.model.ExcTaskResultBean;
import com.daltavex.allfree.model.QueryTaskResultBean;
import com.daltavex.allfree.model.ReceiveTaskRequestBean;
import com.daltavex.allfree.model.ReceiveTaskResultBean;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.ServerExcTaskResultBean;
import com.daltavex.allfree.model.TaskDataBean;
import com.daltavex.allfree.model.TaskNewBean;
import com.daltavex.allfree.model.TaskProcessBean;
import com.daltavex.allfree.model.UserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one user at a time. Every DAO query and network header reads the userBean field when it
 * runs, so calls made after updateUserBean or a user-info refresh use the new uid and token. None
 * of this state is guarded by locks, even though pool jobs and network callbacks read it.
 */
public class DownLoadExcTaskData {

    /**
     * Source of both the uid used as the DAO key and the access token sent to the server. A null
     * user makes the network methods return without calling their listeners, and makes the local
     * queries return null or empty results.
     */
    private UserBean userBean;

    /**
     * Fetched once at construction. Some methods null-check it before use, while the synchronous
     * query methods rely on their catch blocks instead.
     */
    private TaskNewDao taskNewDao;

    public DownLoadExcTaskData(UserBean userBean) {
        this.userBean = userBean;
        // The DAO comes from the shared database accessor, so every instance of this class reads
        // and writes the same task table.
        taskNewDao = KODE.INSTANCE.getDBA().taskNewDao();
    }

    /**
     * Only swaps the reference. Stored rows are not touched, and later queries simply filter by
     * the new uid.
     */
    public void updateUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * Receives the result of queryCanRprizeTaskCoin after its background job completes.
     */
    public interface OnQueryTaskListener {
        void onQueryCallBack(QueryTaskResultBean result);
    }

    /**
     * 查询glod数量和是否有可领取奖励
     *
     * @param onQueryTaskListener 回调
     */
    public void queryCanRprizeTaskCoin(final OnQueryTaskListener onQueryTaskListener) {
        // Sums claimable coins on a pool job. For each stored row of the user whose status is 1,
        // the amounts of award entries with target_type 3001 are added together. Example: two
        // status-1 rows whose awards are (3001, 10) and (3001, 5) plus (other type, 8) give
        // canRprizeCoin = 15.
        ThreadPool.getInstance().submit(new Job<QueryTaskResultBean>() {
            @Override
            public QueryTaskResultBean run() {
                QueryTaskResultBean queryTaskResultBean = new QueryTaskResultBean();
                String user_id = getUserUid();
                // Without a uid or DAO, the bean is returned with canRprizeCoin never assigned, so
                // the listener still fires.
                if (!TextUtils.isEmpty(user_id) && taskNewDao != null) {
                    List<TaskNewBean> list = taskNewDao.loadByUserId(user_id);
                    // One timestamp and one online-time reading are shared by every row, so all
                    // status checks in this pass refer to the same instant.
                    long timeMillis = System.currentTimeMillis();
                    long onlineTime = UserTaskNewHelper.getOnlineTime();
                    int coin = 0;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            TaskNewBean bean = list.get(i);
                            // Errors are caught per row, so a single malformed row is logged and
                            // skipped while the remaining rows are still counted.
                            try {
                                if (bean.isThreeEmpty) {
                                    continue;
                                }
                                // Row state is refreshed before the status is read. Reversing
                                // these two steps would read a status that is one step stale.
                                bean.updateisFinishNullTriggerType(userBean, timeMillis, onlineTime);
                                int status = bean.getTaskStatus(timeMillis);
                                if (status == 1) {
                                    List<TaskDataBean.AwardBean> award_list = null;
                                    try {
                                        // award_list is stored as JSON text written by
                                        // taskDataBeanToTaskNewBean. If parsing fails, the list
                                        // stays null and that row adds nothing to the sum.
                                        award_list = JSON.parseArray(bean.award_list, TaskDataBean.AwardBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (award_list != null) {
                                        for (int j = 0; j < award_list.size(); j++) {
                                            TaskDataBean.AwardBean awardBean = award_list.get(j);
                                            if (awardBean.target_type == 3001) {
                                                coin += awardBean.amount;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }
                    queryTaskResultBean.canRprizeCoin = coin;
                }
                return queryTaskResultBean;
            }
        }, new FutureListener<QueryTaskResultBean>() {
            @Override
            public void onFutureDone(QueryTaskResultBean result) {
                // The listener is optional. The job result is always non-null, even when nothing
                // was counted.
                if (onQueryTaskListener != null) {
                    onQueryTaskListener.onQueryCallBack(result);
                }
            }
        });
    }

    /**
     * 查询是否有可领取的奖励
     */
    public boolean queryIsHaveRprizeTaskUp(UserBean userBean, long timeMillis) {
        // Runs on the caller's thread and stops at the first row with status 1. A null userBean or
        // a DAO failure ends in the catch block, and the method returns false.
        boolean isCanRprize = false;
        try {
            List<TaskNewBean> taskList = taskNewDao.loadByUserId(userBean.getUid());
            if (taskList == null || taskList.size() == 0) {
                return isCanRprize;
            }
            for (int i = 0; i < taskList.size(); i++) {
                int status = taskList.get(i).getTaskStatus(timeMillis);
                if (status == 1) {
                    isCanRprize = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCanRprize;
    }

    /**
     * 查询阅读任务信息
     */
    public long queryReadTime(UserBean userBean) {
        long readLongTime = 0;
        try {
            // Rows with trigger type 74 are looked up. Only the first row's nativeExcTimes is
            // returned, and the result is 0 when no such row exists or the lookup throws.
            List<TaskNewBean> taskList = taskNewDao.loadByUserIdAndTriggerType(userBean.getUid(), 74);
            if (taskList != null && taskList.size() != 0) {
                readLongTime = taskList.get(0).nativeExcTimes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readLongTime;
    }

    /**
     * 查询分享漫画
     */
    public TaskNewBean queryShareComicTask(UserBean userBean) {
        TaskNewBean comicShareTask = null;
        try {
            // Returns the first stored row with trigger type 19. The result is null when none
            // exists or the lookup throws.
            List<TaskNewBean> taskList = taskNewDao.loadByUserIdAndTriggerType(userBean.getUid(), 19);
            if (taskList != null && taskList.size() != 0) {
                comicShareTask = taskList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comicShareTask;
    }

    /**
     * 刷新本地数据的进度
     */
    private List<TaskNewBean> parseApiTakeDate(TaskDataBean taskDataBean) {
        // Converts a server task tree into rows and merges them into storage. A null taskDataBean
        // yields a null list, and the merge then returns early, so storage is left unchanged.
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id)) {
            return null;
        }
        List<TaskNewBean> taskNewBeans = parseTaskDBToTaskNBs(taskDataBean, u_id);
        updateTaskNewBeansToNative(taskNewBeans, u_id);
        return taskNewBeans;
    }

    /**
     * Receives the outcome of a task execution. The bean may be null when no matching rows exist.
     */
    public interface OnExcTaskListener {
        void onExcTaskCallBack(ExcTaskResultBean resultBean);
    }

    /**
     * 刷新本地已有的任务进度
     */
    public void refreshNativeProgress(final OnExcTaskListener onExcTaskListener) {
        // Pulls the task list, merges it into storage, recomputes local progress, auto-runs the
        // trigger-type-9 tasks, and finally merges server-side progress. The listener can
        // therefore be called twice: once with the auto-run result, and again from
        // mergeTaskProcess if the server marks tasks as claimable.
        loadFromNetTaskList(new OnLoadTaskListener() {
            @Override
            public void onDataCallBack(final TaskDataBean taskDataBean, final ResultBean resultBean, boolean isCache) {
                ThreadPool.getInstance().submit(new Job<AuToExcTaskResultBean>() {
                    @Override
                    public AuToExcTaskResultBean run() {
                        // Clearing comes before the merge. A successful reply with no tasks
                        // empties the table first, and the merge of an empty list then does
                        // nothing.
                        inspectApiTask(taskDataBean, resultBean);
                        parseApiTakeDate(taskDataBean);
                        // The pull time is stamped only when the server answered with status 0. A
                        // failed pull therefore leaves the old time, and the next
                        // getUIShowTaskList goes back to the network.
                        if (resultBean != null && resultBean.getStatus() == 0) {
                            PreferenceUtil.putTaskPullTime(App.INSTANCE, System.currentTimeMillis());
                        }
                        AuToExcTaskResultBean autoExcTaskResultBean = new AuToExcTaskResultBean();
                        String u_id = getUserUid();
                        if (!TextUtils.isEmpty(u_id) && taskNewDao != null) {
                            // refreshNativeProgress takes seconds, not milliseconds, which matches
                            // the value that updateTaskNewBeansToNative passes.
                            long timeSeconds = System.currentTimeMillis() / 1000;
                            List<TaskNewBean> list = taskNewDao.loadByUserId(u_id);
                            if (list != null && list.size() != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // 刷新进度
                                    list.get(i).refreshNativeProgress(timeSeconds);
                                }
                                // All refreshed rows are written back in one batch through insert.
                                taskNewDao.insert(list);
                            }
                            //自动执行默认任务
                            autoExcTaskResultBean.excTaskResultBean = autoExecuteDefTask();
                            // On this path, success means local storage was readable. It does not
                            // depend on whether the network pull succeeded.
                            autoExcTaskResultBean.isUpdateSuccess = true;
                            return autoExcTaskResultBean;
                        } else {
                            autoExcTaskResultBean.isUpdateSuccess = false;
                            return autoExcTaskResultBean;
                        }
                    }
                }, new FutureListener<AuToExcTaskResultBean>() {
                    @Override
                    public void onFutureDone(AuToExcTaskResultBean autoExcTaskResultBean) {
                        // excTaskResultBean is null when the user has no trigger-type-9 rows, and
                        // the listener still receives that null.
                        if (onExcTaskListener != null && autoExcTaskResultBean != null) {
                            onExcTaskListener.onExcTaskCallBack(autoExcTaskResultBean.excTaskResultBean);
                        }
                        // Runs regardless of the first callback's outcome, so progress reported by
                        // the server overlays the local results even after a failed pull.
                        mergeTaskProcess(onExcTaskListener);
                    }
                });
            }
        });
    }

    /**
     * Same pull-and-merge as refreshNativeProgress, except that local progress is not
     * recalculated. isUpdateSuccess reflects whether the server returned status 0.
     */
    public void initUserLoadTask(final OnExcTaskListener onExcTaskListener) {
        loadFromNetTaskList(new OnLoadTaskListener() {
            @Override
            public void onDataCallBack(final TaskDataBean taskDataBean, final ResultBean resultBean, boolean isCache) {
                ThreadPool.getInstance().submit(new Job<AuToExcTaskResultBean>() {
                    @Override
                    public AuToExcTaskResultBean run() {
                        // Clearing comes first so that an empty but successful reply wipes stale
                        // rows before any merge.
                        inspectApiTask(taskDataBean, resultBean);
                        parseApiTakeDate(taskDataBean);
                        AuToExcTaskResultBean autoExcTaskResultBean = new AuToExcTaskResultBean();
                        // 自动执行默认任务
                        autoExcTaskResultBean.excTaskResultBean = autoExecuteDefTask();
                        autoExcTaskResultBean.isUpdateSuccess = resultBean != null && resultBean.getStatus() == 0;
                        return autoExcTaskResultBean;
                    }
                }, new FutureListener<AuToExcTaskResultBean>() {
                    @Override
                    public void onFutureDone(AuToExcTaskResultBean autoExcTaskResultBean) {
                        // Resetting the pull time to 0 makes the next getUIShowTaskList call go to
                        // the network, because now minus 0 always exceeds the cache window.
                        PreferenceUtil.putTaskPullTime(App.INSTANCE, 0L);
                        if (onExcTaskListener != null && autoExcTaskResultBean != null) {
                            onExcTaskListener.onExcTaskCallBack(autoExcTaskResultBean.excTaskResultBean);
                        }
                        // Server progress merge and the task-list broadcast happen only after a
                        // successful pull. The listener, however, has already received the
                        // auto-run result either way.
                        if (autoExcTaskResultBean != null && autoExcTaskResultBean.isUpdateSuccess) {
                            mergeTaskProcess(onExcTaskListener);
                            App.INSTANCE.getDataIntent().postValue(new Intent("ACTION_NEW_DOWN_ALL_TASK"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns display data either from a fresh pull or from storage. The network path is taken
     * when isNetData is true or when the cache window has passed.
     */
    public void getUIShowTaskList(final OnLoadTaskListener callBackListener, boolean isNetData) {
        long taskPullTime = PreferenceUtil.getTaskPullTime(App.INSTANCE);
        //当前时间超过了缓存时间，进行网络请求
        if (System.currentTimeMillis() - taskPullTime >= Constants.getCache_time() * 1000L || isNetData) {
            loadFromNetTaskList(new OnLoadTaskListener() {
                @Override
                public void onDataCallBack(final TaskDataBean taskDataBean, final ResultBean resultBean, boolean isCache) {
                    ThreadPool.getInstance().submit(new Job<Boolean>() {
                        @Override
                        public Boolean run() {
                            inspectApiTask(taskDataBean, resultBean);
                            parseApiTakeDate(taskDataBean);
                            // Only a status-0 reply refreshes the pull time. Failures keep the old
                            // time, so a later call retries the network.
                            if (resultBean != null && resultBean.getStatus() == 0) {
                                PreferenceUtil.putTaskPullTime(App.INSTANCE, System.currentTimeMillis());
                            }
                            return true;
                        }
                    }, new FutureListener<Boolean>() {
                        @Override
                        public void onFutureDone(Boolean b) {
                            // The tree handed to the caller is rebuilt from storage after the
                            // server progress merge, not taken from the raw reply. The raw reply
                            // only decides the isCache flag.
                            mergeTaskProcess(new OnMergeAndQueryTaskListener() {
                                @Override
                                public void onMergeAndQueryFinish(TaskDataBean queryAllTask) {
                                    if (callBackListener != null) {
                                        // isCache is true when no tree was parsed, whether from a
                                        // network failure or a bad payload. In that case the
                                        // returned data came purely from local rows.
                                        callBackListener.onDataCallBack(queryAllTask, resultBean, taskDataBean == null);
                                    }
                                }
                            });
                        }
                    });

                }
            });
        } else {
            // The local branch still fetches server progress first and then reads storage, so
            // displayed counters include the server values. The resultBean passed back is always
            // null here.
            mergeTaskProcess(new OnMergeTaskProcessListener() {
                @Override
                public void onMergeFinish() {
                    ThreadPool.getInstance().submit(new Job<TaskDataBean>() {
                        @Override
                        public TaskDataBean run() {
                            TaskDataBean allTaskNativeData = queryNativeAllTask();
                            return allTaskNativeData;
                        }
                    }, new FutureListener<TaskDataBean>() {
                        @Override
                        public void onFutureDone(TaskDataBean result) {
                            if (callBackListener != null) {
                                callBackListener.onDataCallBack(result, null, true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared by every task-list fetch. taskDataBean and resultBean are both null on network
     * failure, and taskDataBean alone is null when the payload fails to parse.
     */
    public interface OnLoadTaskListener {
        void onDataCallBack(TaskDataBean taskDataBean, ResultBean resultBean, boolean isCache);
    }

    /**
     * Delivers the parsed progress list. Both arguments are null when the request fails.
     */
    public interface OnLoadTaskProcessListener {
        void onDataCallBack(List<TaskProcessBean> taskProcessBeans, ResultBean resultBean);
    }

    /**
     * 合并服务器上的完成进度
     */
    private void mergeTaskProcess() {
        // These overloads set exactly one of the three listeners on the full mergeTaskProcess.
        mergeTaskProcess(null, null, null);
    }

    private void mergeTaskProcess(OnMergeTaskProcessListener onMergeTaskProcessListener) {
        mergeTaskProcess(onMergeTaskProcessListener, null, null);
    }

    private void mergeTaskProcess(OnExcTaskListener onExcTaskListener) {
        mergeTaskProcess(null, onExcTaskListener, null);
    }

    private void mergeTaskProcess(OnMergeAndQueryTaskListener onMergeAndQueryTaskListener) {
        mergeTaskProcess(null, null, onMergeAndQueryTaskListener);
    }

    /**
     * 更新服务器端记录的任务进度
     */
    private void mergeTaskProcess(final OnMergeTaskProcessListener onMergeTaskProcessListener, final OnExcTaskListener onExcTaskListener, final OnMergeAndQueryTaskListener onMergeAndQueryTaskListener) {
        // Fetches server progress and writes it onto matching stored rows, then reports through
        // whichever listener was given. When the user has no token, loadFromNetTaskProcess returns
        // without a callback, so none of these listeners fire.
        loadFromNetTaskProcess(new OnLoadTaskProcessListener() {
            @Override
            public void onDataCallBack(List<TaskProcessBean> list, ResultBean resultBean) {
                final ArrayList<TaskProcessBean> taskProcessBeans = new ArrayList<>();
                if (!Utils.INSTANCE.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        TaskProcessBean bean = list.get(i);
                        // Keeps entries that carry a real count or a claimable flag. Example:
                        // {current_value: -1, can_award: 0} is dropped, while {current_value: -1,
                        // can_award: 1} is kept.
                        if (bean.current_value >= 0 || bean.can_award == 1) {
                            taskProcessBeans.add(bean);
                        }
                    }
                }
                final String user_id = getUserUid();
                // Stored rows are modified only when there is a uid and at least one useful entry.
                // Otherwise the else branch still notifies the listeners.
                if (!TextUtils.isEmpty(user_id) && taskProcessBeans.size() != 0) {
                    final long timeMillis = System.currentTimeMillis();
                    ThreadPool.getInstance().submit(new Job<ServerExcTaskResultBean>() {
                        @Override
                        public ServerExcTaskResultBean run() {
                            try {
                                //同步当前在线时长
                                List<TaskNewBean> triggerTypes = taskNewDao.loadByUserIdAndTriggerType(user_id, TaskNewBean.TRIGGER_TYPE_ONLINE_TIME);
                                if (triggerTypes != null && triggerTypes.size() > 0) {
                                    long time = UserTaskNewHelper.getOnlineTime();
                                    for (TaskNewBean bean : triggerTypes) {
                                        bean.nativeExcTimes = time;
                                        bean.nativeLastExcTime = timeMillis;
                                        taskNewDao.insert(bean);
                                    }
                                }
                            } catch (Throwable b) {
                                b.printStackTrace();
                            }
                            ServerExcTaskResultBean serverExcTaskResultBean = new ServerExcTaskResultBean();
                            boolean isUpdateProSuccess = false;
                            ArrayList<Integer> taskIds = new ArrayList<>();
                            for (int i = 0; i < taskProcessBeans.size(); i++) {
                                TaskProcessBean bean = taskProcessBeans.get(i);
                                // One server entry can match several rows, one per award sharing
                                // that task and trigger type, and each matched row is updated
                                // separately.
                                List<TaskNewBean> beans = taskNewDao.loadByUserIdAndTaskIdAndTriggerType(user_id, bean.task_id, bean.trigger_type);
                                if (beans == null || beans.size() == 0) {
                                    continue;
                                }
                                for (int j = 0; j < beans.size(); j++) {
                                    TaskNewBean taskNewBean = beans.get(j);
                                    // 可奖励
                                    if (taskNewBean.action_type == 1 && taskNewBean.getTaskStatus(timeMillis) == 0 && bean.can_award == 1) {
                                        if (!taskIds.contains(taskNewBean.task_id)) {
                                            taskIds.add(taskNewBean.task_id);
                                        }
                                        taskNewBean.can_award = bean.can_award;
                                        taskNewBean.nativeLastExcTime = timeMillis;
                                    }
                                    //服务器实际进度
                                    if (bean.current_value >= 0) {
                                        taskNewBean.nativeExcTimes = bean.current_value;
                                        taskNewBean.nativeLastExcTime = timeMillis;
                                    }
                                    taskNewDao.insert(taskNewBean);
                                }
                                // Set once any server entry matched at least one row. Entries with
                                // no local row leave it unchanged.
                                isUpdateProSuccess = true;
                            }
                            serverExcTaskResultBean.isUpdateProSuccess = isUpdateProSuccess;
                            // Each task the server marked claimable is rebuilt from its rows and
                            // reported with progress 2, the same value that executeTask uses when
                            // a row reaches status 1.
                            if (taskIds.size() != 0) {
                                ExcTaskResultBean resultBean = new ExcTaskResultBean();
                                resultBean.validTriggerBeans = null;
                                for (Integer taskId : taskIds) {
                                    List<TaskNewBean> optBeans = taskNewDao.loadByUserIdAndTaskId(user_id, taskId);
                                    TaskDataBean.TaskBean taskBean = taskNewBeanToSecondTaskData(optBeans);
                                    if (taskBean != null) {
                                        ExcTaskResultBean.ExcTaskResult excTaskResult = new ExcTaskResultBean.ExcTaskResult();
                                        excTaskResult.taskBean = taskBean;
                                        excTaskResult.taskExcProgress = 2;
                                        resultBean.list.add(excTaskResult);
                                    }
                                }
                                serverExcTaskResultBean.excTaskResultBean = resultBean;
                            }
                            // The full local tree is rebuilt only when a caller asked for it,
                            // because queryNativeAllTask reads and converts every row.
                            if (onMergeAndQueryTaskListener != null) {
                                TaskDataBean allTaskNativeData = queryNativeAllTask();
                                serverExcTaskResultBean.nativeTaskDataBean = allTaskNativeData;
                            }
                            return serverExcTaskResultBean;

                        }
                    }, new FutureListener<ServerExcTaskResultBean>() {
                        @Override
                        public void onFutureDone(ServerExcTaskResultBean result) {
                            // Callbacks fire in a fixed order: merge-finished, then the rebuilt
                            // tree, then the execution result. The last one is sent only when some
                            // task became claimable.
                            if (onMergeTaskProcessListener != null) {
                                onMergeTaskProcessListener.onMergeFinish();
                            }
                            if (onMergeAndQueryTaskListener != null) {
                                onMergeAndQueryTaskListener.onMergeAndQueryFinish(result != null ? result.nativeTaskDataBean : null);
                            }
                            if (onExcTaskListener != null && result != null && result.excTaskResultBean != null) {
                                onExcTaskListener.onExcTaskCallBack(result.excTaskResultBean);
                            }
                        }
                    });
                } else {
                    // With nothing to merge, the merge-finished listener is called at once, while
                    // the tree listener still gets a fresh rebuild from a pool job.
                    if (onMergeTaskProcessListener != null) {
                        onMergeTaskProcessListener.onMergeFinish();
                    }
                    if (onMergeAndQueryTaskListener != null) {
                        ThreadPool.getInstance().submit(new Job<TaskDataBean>() {
                            @Override
                            public TaskDataBean run() {
                                TaskDataBean allTaskNativeData = queryNativeAllTask();
                                return allTaskNativeData;
                            }
                        }, new FutureListener<TaskDataBean>() {
                            @Override
                            public void onFutureDone(TaskDataBean result) {
                                onMergeAndQueryTaskListener.onMergeAndQueryFinish(result);
                            }
                        });

                    }
                }

            }
        });
    }


    /**
     * 查询服务器上的任务进度
     */
    private void loadFromNetTaskProcess(final OnLoadTaskProcessListener callBackListener) {
        // With no user or token, the method returns without invoking the callback, so chains
        // waiting on it stop here.
        if (userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }
        CanOkHttp.getInstance().addHeader("access-token", userBean.getAccess_token())
                .add("client-version", Utils.getVersion())
                .add("client-type", "android")
                .add("client-channel", Utils.getUmengChannel())
                .url(Api.getUrlByinterfaceapi("getusertaskprocess"))
                .setCacheType(0)
                .get().setCallBack(new CanSimpleCallBack() {
            @Override
            public void onResponse(Object o) {
                ResultBean resultBean = Utils.getResultBean(o);
                List<TaskProcessBean> list = null;
                // The data is parsed only for status 0. Any other status passes a null list, which
                // mergeTaskProcess treats as nothing to merge.
                if (resultBean != null && resultBean.getStatus() == 0) {
                    try {
                        list = JSON.parseArray(resultBean.getData(), TaskProcessBean.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (callBackListener != null) {
                    callBackListener.onDataCallBack(list, resultBean);
                }
            }

            @Override
            public void onFailure(int code, int errorCode, String msg) {
                // Both values are null on failure, so callers cannot tell a failure from an empty
                // reply.
                if (callBackListener != null) {
                    callBackListener.onDataCallBack(null, null);
                }
            }
        });
    }

    /**
     * 解析任务书
     */
    private List<TaskNewBean> parseTaskDBToTaskNBs(TaskDataBean taskDataBean, String u_id) {
        // Flattens the server tree into rows. Limit tasks produce one row per award with no
        // category part. Sort tasks produce one row per award with the category attached, and a
        // category with no tasks produces a single placeholder row.
        String channel = Utils.getUmengChannel();
        List<TaskNewBean> taskNewBeans = null;
        if (TextUtils.isEmpty(u_id)) {
            return taskNewBeans;
        }
        if (taskDataBean != null) {
            taskNewBeans = new ArrayList<>();
            // A limit task with neither action nor finish awards produces no row at all, so it
            // disappears from storage after the merge.
            if (taskDataBean.limit_tasks != null) {//一次性任务
                for (int i = 0; i < taskDataBean.limit_tasks.size(); i++) {
                    TaskDataBean.TaskBean bean = taskDataBean.limit_tasks.get(i);
                    if (bean != null && bean.action_awards != null) {
                        for (int j = 0; j < bean.action_awards.size(); j++) {
                            taskNewBeans.add(taskDataBeanToTaskNewBean(null, bean, bean.action_awards.get(j), u_id));
                        }
                    }
                    if (bean != null && bean.finish_awards != null) {
                        for (int k = 0; k < bean.finish_awards.size(); k++) {
                            taskNewBeans.add(taskDataBeanToTaskNewBean(null, bean, bean.finish_awards.get(k), u_id));

                        }
                    }
                }
            }
            if (taskDataBean.sort_tasks != null) {//分类任务
                for (int i = 0; i < taskDataBean.sort_tasks.size(); i++) {
                    TaskDataBean.TaskSortBean taskSortBean = taskDataBean.sort_tasks.get(i);
                    if (taskSortBean != null && taskSortBean.task_list != null && taskSortBean.task_list.size() != 0) {
                        for (int j = 0; j < taskSortBean.task_list.size(); j++) {
                            TaskDataBean.TaskBean bean = taskSortBean.task_list.get(j);
                            if (bean != null && bean.action_awards != null) {
                                for (int k = 0; k < bean.action_awards.size(); k++) {
                                    TaskDataBean.ActionAwardsBean actionAwardsBean = bean.action_awards.get(k);

                                    // For one specific channel value, action awards with trigger
                                    // type 44 are left out, and null award entries are skipped. On
                                    // other channels, a null entry still produces a row with
                                    // isThreeEmpty set.
                                    if ("huawei".equals(channel) && actionAwardsBean != null) {
                                        if (actionAwardsBean.trigger_type != 44){
                                            taskNewBeans.add(taskDataBeanToTaskNewBean(taskSortBean, bean, actionAwardsBean, u_id));
                                        }
                                    }else {
                                        taskNewBeans.add(taskDataBeanToTaskNewBean(taskSortBean, bean, actionAwardsBean, u_id));

                                    }
                                }
                            }
                            if (bean != null && bean.finish_awards != null) {
                                for (int k = 0; k < bean.finish_awards.size(); k++) {
                                    taskNewBeans.add(taskDataBeanToTaskNewBean(taskSortBean, bean, bean.finish_awards.get(k), u_id));
                                }
                            }

                        }
                    } else {
                        // The placeholder keeps an empty category in storage. queryNativeAllTask
                        // then rebuilds it as a category with an empty task_list.
                        if (taskSortBean != null) {
                            taskNewBeans.add(taskDataBeanToTaskNewBean(taskSortBean, null, null, u_id));
                        }
                    }
                }
            }

        }
        return taskNewBeans;
    }

    /**
     * Rebuilds the display tree from stored rows. Limit rows are grouped by task id, and sort rows
     * are grouped by category and then by task. Status is computed for every award, and
     * collectionsTaskData filters and sorts the result. The return value is null when there is no
     * uid or no rows.
     */
    public TaskDataBean queryNativeAllTask() {
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id)) {
            return null;
        }
        long timeMillis = System.currentTimeMillis();
        long onlineTime = UserTaskNewHelper.getOnlineTime();
        List<TaskNewBean> taskNewBeans = taskNewDao.loadByUserId(u_id);
        TaskDataBean taskDataBean = null;
        if (taskNewBeans != null && taskNewBeans.size() != 0) {
            taskDataBean = new TaskDataBean();
            // The maps merge rows that share an id. Several award rows of one task therefore end
            // up as one TaskBean with several awards.
            Map<Integer, TaskDataBean.TaskBean> limitTaskMap = new HashMap<>();
            Map<Integer, TaskDataBean.TaskSortBean> sortMap = new HashMap<>();
            for (int i = 0; i < taskNewBeans.size(); i++) {
                TaskNewBean bean = taskNewBeans.get(i);
                // task_type alone decides the branch, so a task_type 1 row goes to limit_tasks
                // even if it carries a category.
                if (bean.task_type == 1) {// 一次类任务
                    if (!bean.isSecondEmpty) {
                        if (!limitTaskMap.containsKey(bean.task_id)) {
                            TaskDataBean.TaskBean taskBean = createTaskBean(bean);
                            limitTaskMap.put(taskBean.id, taskBean);
                            if (!bean.isThreeEmpty) {
                                TaskDataBean.ActionAwardsBean actionAwardsBean = createTaskActionAwards(bean, timeMillis, onlineTime);
                                if (bean.task_award_type == 2) {
                                    taskBean.finish_awards.add(actionAwardsBean);
                                } else {
                                    // A hidden task lists an action award only once its status is
                                    // 1. Awards not yet reached stay out of the display.
                                    if (taskBean.is_hidden == 1) {//隐藏任务
                                        if (actionAwardsBean.comparatorState == 1) {//已完成
                                            taskBean.action_awards.add(actionAwardsBean);
                                        }
                                    } else {
                                        taskBean.action_awards.add(actionAwardsBean);
                                    }
                                }
                            }
                        } else {
                            TaskDataBean.TaskBean taskBean = limitTaskMap.get(bean.task_id);
                            if (!bean.isThreeEmpty) {
                                TaskDataBean.ActionAwardsBean actionAwardsBean = createTaskActionAwards(bean, timeMillis, onlineTime);
                                if (bean.task_award_type == 2) {
                                    taskBean.finish_awards.add(actionAwardsBean);
                                } else {
                                    if (taskBean.is_hidden == 1) {
                                        if (actionAwardsBean.comparatorState == 1) {
                                            taskBean.action_awards.add(actionAwardsBean);
                                        }
                                    } else {
                                        taskBean.action_awards.add(actionAwardsBean);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Rows without a category part are dropped on this branch, so a non-limit row
                    // with no category never appears in the tree.
                    if (bean.isFirstEmpty) {
                        continue;
                    }
                    TaskDataBean.TaskSortBean taskSortBean;
                    if (!sortMap.containsKey(bean.task_sort_id)) {
                        taskSortBean = createTaskSort(bean);
                        sortMap.put(taskSortBean.id, taskSortBean);
                        // A placeholder row registers the category and stops, leaving the category
                        // with no tasks.
                        if (bean.isSecondEmpty) {
                            continue;
                        }
                        TaskDataBean.TaskBean taskBean = createTaskBean(bean);
                        taskSortBean.task_list.add(taskBean);
                        taskSortBean.taskMap.put(taskBean.id, taskBean);

                        if (!bean.isThreeEmpty) {
                            TaskDataBean.ActionAwardsBean actionAwardsBean = createTaskActionAwards(bean, timeMillis, onlineTime);
                            if (bean.task_award_type == 2) {
                                taskBean.finish_awards.add(actionAwardsBean);
                            } else {
                                if (taskBean.is_hidden == 1) {
                                    if (actionAwardsBean.comparatorState == 1) {
                                        taskBean.action_awards.add(actionAwardsBean);
                                    }
                                } else {
                                    taskBean.action_awards.add(actionAwardsBean);
                                }
                            }
                        }
                    } else {
                        taskSortBean = sortMap.get(bean.task_sort_id);
                        if (bean.isSecondEmpty) {
                            continue;
                        }
                        TaskDataBean.TaskBean taskBean;
                        // Tasks are looked up within the category's own taskMap. The same task id
                        // under two categories therefore becomes two separate TaskBeans.
                        if (taskSortBean.taskMap.containsKey(bean.task_id)) {
                            taskBean = taskSortBean.taskMap.get(bean.task_id);
                        } else {
                            taskBean = createTaskBean(bean);
                            taskSortBean.task_list.add(taskBean);
                            taskSortBean.taskMap.put(taskBean.id, taskBean);
                        }
                        if (!bean.isThreeEmpty) {
                            TaskDataBean.ActionAwardsBean actionAwardsBean = createTaskActionAwards(bean, timeMillis, onlineTime);
                            if (bean.task_award_type == 2) {
                                taskBean.finish_awards.add(actionAwardsBean);
                            } else {
                                if (taskBean.is_hidden == 1) {
                                    if (actionAwardsBean.comparatorState == 1) {
                                        taskBean.action_awards.add(actionAwardsBean);
                                    }
                                } else {
                                    taskBean.action_awards.add(actionAwardsBean);
                                }
                            }
                        }
                    }
                }
            }
            // HashMap values come out in no defined order, and collectionsTaskData sorts them
            // afterwards.
            taskDataBean.limit_tasks = new ArrayList<>(limitTaskMap.values());
            taskDataBean.sort_tasks = new ArrayList<>(sortMap.values());
            // The local clock in milliseconds is used, not a time taken from the server.
            taskDataBean.service_time = System.currentTimeMillis();
        }
        // Called even when the tree is null. It returns immediately in that case.
        collectionsTaskData(taskDataBean);
        return taskDataBean;
    }

    /**
     * Copies the category, task and award parts into one row, marking each missing part with its
     * isFirstEmpty, isSecondEmpty or isThreeEmpty flag. It returns null only when all three parts
     * are null.
     */
    private TaskNewBean taskDataBeanToTaskNewBean(TaskDataBean.TaskSortBean taskSortBean, TaskDataBean.TaskBean taskBean, TaskDataBean.ActionAwardsBean actionAwardsBean, String user_id) {
        if (taskSortBean == null && taskBean == null && actionAwardsBean == null) {
            return null;
        }
        TaskNewBean taskNewBean = new TaskNewBean();
        taskNewBean.user_id = user_id;
        // nativeTaskID joins the three ids with underscores. Example: category 5, task 12, award
        // 30 gives "5_12_30", and a limit task without a category gives "null_12_30".
        String nativeTaskID = "";
        if (taskSortBean != null) {
            taskNewBean.isFirstEmpty = false;
            taskNewBean.task_sort_id = taskSortBean.id;
            taskNewBean.task_sort_name = taskSortBean.name;
            taskNewBean.task_sort_order_num = taskSortBean.order_num;
            nativeTaskID += taskSortBean.id + "_";
        } else {
            taskNewBean.isFirstEmpty = true;
            nativeTaskID += "null_";
        }
        if (taskBean != null) {
            taskNewBean.isSecondEmpty = false;
            taskNewBean.task_id = taskBean.id;
            taskNewBean.task_name = taskBean.name;
            taskNewBean.task_order_num = taskBean.order_num;
            taskNewBean.start_time = taskBean.start_time;
            taskNewBean.end_time = taskBean.end_time;
            taskNewBean.time_type = taskBean.time_type;
            taskNewBean.time_span_value = taskBean.time_span_value;
            taskNewBean.time_span_unit = taskBean.time_span_unit;
            taskNewBean.is_hidden = taskBean.is_hidden;
            taskNewBean.is_auto_popup = taskBean.is_auto_popup;
            taskNewBean.is_show_step = taskBean.is_show_step;
            taskNewBean.desc = taskBean.desc;
            taskNewBean.task_type = taskBean.task_type;
            nativeTaskID += taskBean.id + "_";
        } else {
            taskNewBean.isSecondEmpty = true;
            nativeTaskID += "null_";
        }
        if (actionAwardsBean != null) {
            taskNewBean.isThreeEmpty = false;
            taskNewBean.task_award_id = actionAwardsBean.id;
            taskNewBean.task_award_type = actionAwardsBean.type;
            taskNewBean.task_award_order_num = actionAwardsBean.order_num;
            taskNewBean.trigger_type = actionAwardsBean.trigger_type;
            taskNewBean.target_limit = actionAwardsBean.target_limit;
            taskNewBean.url = actionAwardsBean.url;
            taskNewBean.min_value = actionAwardsBean.min_value;
            taskNewBean.max_value = actionAwardsBean.max_value;
            taskNewBean.progress_add = actionAwardsBean.progress_add;
            taskNewBean.display = actionAwardsBean.display;
            // Lists and icons are kept as JSON text in the row, and createTaskActionAwards parses
            // them back.
            taskNewBean.award_list = JSON.toJSONString(actionAwardsBean.award_list);
            taskNewBean.icon = JSON.toJSONString(actionAwardsBean.icon);
            taskNewBean.finish_time = actionAwardsBean.finish_time;
            taskNewBean.action_type = actionAwardsBean.action_type;
            nativeTaskID += actionAwardsBean.id;
        } else {
            taskNewBean.isThreeEmpty = true;
            nativeTaskID += "null";
        }
        taskNewBean.nativeTaskID = nativeTaskID;
        return taskNewBean;
    }


    /**
     * Merges without wiping the table first.
     */
    private void updateTaskNewBeansToNative(List<TaskNewBean> netTaskNewBeans, String u_id) {
        updateTaskNewBeansToNative(netTaskNewBeans, false, u_id);
    }

    /**
     * 更新任务书到本地
     */
    private void updateTaskNewBeansToNative(List<TaskNewBean> netTaskNewBeans, boolean isClearAll, String u_id) {
        // The wipe-all path deletes through deleteAll before inserting, and a null list then
        // leaves the table empty.
        if (isClearAll) {
            taskNewDao.deleteAll();
            if (netTaskNewBeans == null) {
                return;
            }
            taskNewDao.insert(netTaskNewBeans);
        } else {
            if (netTaskNewBeans == null || netTaskNewBeans.size() == 0 || TextUtils.isEmpty(u_id)) {
                return;
            }
            // Stored rows for this user are matched to server rows by the triple of category id,
            // task id and award id. Unmatched stored rows are deleted at the end.
            List<TaskNewBean> nativeTaskNewBeans = taskNewDao.loadByUserId(u_id);
            long where = System.currentTimeMillis() / 1000;
            for (int i = 0; i < netTaskNewBeans.size(); i++) {
                TaskNewBean newBean = netTaskNewBeans.get(i);
                TaskNewBean nativeBean = null;
                if (nativeTaskNewBeans != null && nativeTaskNewBeans.size() != 0) {
                    for (int j = 0; j < nativeTaskNewBeans.size(); j++) {
                        TaskNewBean bean = nativeTaskNewBeans.get(j);
                        // Example: server row (5, 12, 30) pairs with stored row (5, 12, 30) and
                        // inherits its progress, while (5, 12, 31) finds no match and starts
                        // fresh.
                        if (newBean.task_sort_id == bean.task_sort_id && newBean.task_id == bean.task_id && newBean.task_award_id == bean.task_award_id) {
                            nativeBean = bean;
                            // Removing the matched row keeps each stored row paired with at most
                            // one server row. The list then holds only rows the server no longer
                            // sends, and the loop can break right away, so removing inside it
                            // causes no problem.
                            nativeTaskNewBeans.remove(bean);
                            break;
                        }
                    }
                }
                updateTaskNewBeanToNative(newBean, nativeBean, where);
            }
            // The leftover rows belong to tasks or awards the server dropped, so they are deleted
            // one by one.
            if (nativeTaskNewBeans != null && nativeTaskNewBeans.size() != 0) {
                for (int k = 0; k < nativeTaskNewBeans.size(); k++) {
                    TaskNewBean bean = nativeTaskNewBeans.get(k);
                    taskNewDao.delete(bean);
                }
            }
        }
    }

    /**
     * Carries pid and all native progress fields from the stored row onto the server row, but only
     * when both belong to the same user. The insert then reuses the stored identity, and progress
     * survives a pull. The server row's nativeTaskID is also replaced by the stored one.
     */
    private TaskNewBean updateTaskNewBeanToNative(TaskNewBean netTaskNewBean, TaskNewBean nativeTaskNewBean, long where) {
        if (netTaskNewBean == null || TextUtils.isEmpty(netTaskNewBean.user_id)) {
            return netTaskNewBean;
        }
        if (nativeTaskNewBean != null) {
            if (nativeTaskNewBean.user_id.equals(netTaskNewBean.user_id)) {
                netTaskNewBean.pid = nativeTaskNewBean.pid;
                netTaskNewBean.nativeTaskID = nativeTaskNewBean.nativeTaskID;
                netTaskNewBean.nativeFinishTime = nativeTaskNewBean.nativeFinishTime;
                netTaskNewBean.nativeExcId = nativeTaskNewBean.nativeExcId;
                netTaskNewBean.nativeExcTimes = nativeTaskNewBean.nativeExcTimes;
                netTaskNewBean.nativeLastExcTime = nativeTaskNewBean.nativeLastExcTime;
                netTaskNewBean.can_award = nativeTaskNewBean.can_award;
            }
        }
        // Progress is recomputed for the current time in seconds before the write, so even
        // unmatched new rows are stored with refreshed state.
        netTaskNewBean.refreshNativeProgress(where);
        taskNewDao.insert(netTaskNewBean);
        return netTaskNewBean;

    }

    /**
     * Starts with empty collections so that queryNativeAllTask can append tasks without null
     * checks.
     */
    private TaskDataBean.TaskSortBean createTaskSort(TaskNewBean taskNewBean) {
        TaskDataBean.TaskSortBean taskSortBean = new TaskDataBean.TaskSortBean();
        taskSortBean.id = taskNewBean.task_sort_id;
        taskSortBean.name = taskNewBean.task_sort_name;
        taskSortBean.order_num = taskNewBean.task_sort_order_num;
        taskSortBean.task_list = new ArrayList<>();
        taskSortBean.taskMap = new HashMap<>();
        return taskSortBean;
    }

    /**
     * Fresh award lists let callers add awards directly. collectionsTaskData later relies on an
     * empty action_awards list to drop the task.
     */
    private TaskDataBean.TaskBean createTaskBean(TaskNewBean taskNewBean) {
        TaskDataBean.TaskBean taskBean = new TaskDataBean.TaskBean();
        taskBean.id = taskNewBean.task_id;
        taskBean.name = taskNewBean.task_name;
        taskBean.order_num = taskNewBean.task_order_num;
        taskBean.start_time = taskNewBean.start_time;
        taskBean.end_time = taskNewBean.end_time;
        taskBean.time_type = taskNewBean.time_type;
        taskBean.time_span_value = taskNewBean.time_span_value;
        taskBean.time_span_unit = taskNewBean.time_span_unit;
        taskBean.is_hidden = taskNewBean.is_hidden;
        taskBean.is_auto_popup = taskNewBean.is_auto_popup;
        taskBean.is_show_step = taskNewBean.is_show_step;
        taskBean.desc = taskNewBean.desc;
        taskBean.task_type = taskNewBean.task_type;
        taskBean.action_awards = new ArrayList<>();
        taskBean.finish_awards = new ArrayList<>();
        return taskBean;
    }

    /**
     * Rebuilds an award from a row and attaches the row as nativeTaskBean, so later code can
     * change its counters and write it back. JSON that fails to parse leaves award_list or icon
     * null without aborting.
     */
    private TaskDataBean.ActionAwardsBean createTaskActionAwards(TaskNewBean taskNewBean, long timeMillis, long onlineTime) {
        TaskDataBean.ActionAwardsBean actionAwardsBean = new TaskDataBean.ActionAwardsBean();
        actionAwardsBean.target_limit = taskNewBean.target_limit;
        actionAwardsBean.url = taskNewBean.url;
        actionAwardsBean.id = taskNewBean.task_award_id;
        actionAwardsBean.type = taskNewBean.task_award_type;
        actionAwardsBean.order_num = taskNewBean.task_award_order_num;
        actionAwardsBean.trigger_type = taskNewBean.trigger_type;
        actionAwardsBean.min_value = taskNewBean.min_value;
        actionAwardsBean.max_value = taskNewBean.max_value;
        actionAwardsBean.progress_add = taskNewBean.progress_add;
        actionAwardsBean.display = taskNewBean.display;
        try {
            actionAwardsBean.award_list = JSON.parseArray(taskNewBean.award_list, TaskDataBean.AwardBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            actionAwardsBean.icon = JSON.parseObject(taskNewBean.icon, TaskDataBean.FinishTimeIcon.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionAwardsBean.finish_time = taskNewBean.finish_time;
        actionAwardsBean.action_type = taskNewBean.action_type;
        // The row's state is refreshed before its status is read. comparatorState therefore
        // reflects the current time and online time, and the row object itself is changed in
        // memory.
        taskNewBean.updateisFinishNullTriggerType(userBean, timeMillis, onlineTime);
        actionAwardsBean.nativeTaskBean = taskNewBean;
        actionAwardsBean.comparatorState = taskNewBean.getTaskStatus(timeMillis);
        return actionAwardsBean;
    }

    /**
     * Drops tasks with no displayable action awards, sets summary flags on the rest, and sorts
     * limit tasks, categories, and tasks within each category. A task that has only finish awards,
     * or a hidden task with no completed award, is removed.
     */
    private void collectionsTaskData(TaskDataBean taskDataBean) {
        if (taskDataBean == null) {
            return;
        }
        if (taskDataBean.limit_tasks != null && taskDataBean.limit_tasks.size() != 0) {
            List<TaskDataBean.TaskBean> limitNullTasks = new ArrayList<>();
            for (int i = 0; i < taskDataBean.limit_tasks.size(); i++) {
                TaskDataBean.TaskBean bean = taskDataBean.limit_tasks.get(i);
                if (bean != null) {
                    if (bean.action_awards == null || bean.action_awards.size() == 0) {
                        limitNullTasks.add(bean);
                    } else {
                        collectionsTaskDataThree(bean);
                    }
                }
            }
            // Removal is collected first and applied after the loop, because removing while
            // iterating by index would skip the next element.
            taskDataBean.limit_tasks.removeAll(limitNullTasks);
            ComparatorTaskBean comparator = new ComparatorTaskBean();
            Collections.sort(taskDataBean.limit_tasks, comparator);
        }

        // Categories are sorted before their tasks, and empty categories are kept because only
        // tasks are filtered out.
        if (taskDataBean.sort_tasks != null && taskDataBean.sort_tasks.size() != 0) {
            ComparatorTaskSortBean sortBean = new ComparatorTaskSortBean();
            Collections.sort(taskDataBean.sort_tasks, sortBean);
            for (int i = 0; i < taskDataBean.sort_tasks.size(); i++) {
                TaskDataBean.TaskSortBean bean = taskDataBean.sort_tasks.get(i);
                if (bean != null && bean.task_list != null && bean.task_list.size() != 0) {
                    List<TaskDataBean.TaskBean> sortNullTasks = new ArrayList<>();
                    for (int j = 0; j < bean.task_list.size(); j++) {
                        TaskDataBean.TaskBean task_list = bean.task_list.get(j);
                        if (task_list != null) {
                            if (task_list.action_awards == null || task_list.action_awards.size() == 0) {
                                sortNullTasks.add(task_list);
                            } else {
                                collectionsTaskDataThree(task_list);
                            }
                        }
                    }
                    bean.task_list.removeAll(sortNullTasks);
                    ComparatorTaskBean taskBean = new ComparatorTaskBean();
                    Collections.sort(bean.task_list, taskBean);
                }
            }
        }
    }

    /**
     * Sets isHasNotFinish, isHasFinishTriggerType and isHasFinishReceive from award states 0, 1
     * and 2, then sorts the awards.
     */
    private void collectionsTaskDataThree(TaskDataBean.TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        ComparatorTaskActionBean comparator = new ComparatorTaskActionBean();
        if (taskBean.action_awards == null || taskBean.action_awards.size() == 0) {
            //do nothing
        } else if (taskBean.action_awards.size() == 1) {
            TaskDataBean.ActionAwardsBean bean = taskBean.action_awards.get(0);
            switch (bean.comparatorState) {
                case 0:
                    taskBean.isHasNotFinish = true;
                    break;
                case 1:
                    taskBean.isHasFinishTriggerType = true;
                    break;
                case 2:
                    taskBean.isHasFinishReceive = true;
                    break;
                default:
                    break;
            }
        } else {
            // The comparator records which states it saw while comparing, so its flags are valid
            // only after this sort has run.
            Collections.sort(taskBean.action_awards, comparator);
            taskBean.isHasNotFinish = comparator.isHasNotFinish();
            taskBean.isHasFinishTriggerType = comparator.isHasFinishTriggerType();
            taskBean.isHasFinishReceive = comparator.isHasFinishReceive();
        }
        if (taskBean.finish_awards == null || taskBean.finish_awards.size() == 0) {
            //do nothing
        } else {
            // Finish awards use their own comparator and do not affect the summary flags.
            ComparatorTaskActionFpBean comparatorTaskActionFpBean = new ComparatorTaskActionFpBean();
            Collections.sort(taskBean.finish_awards, comparatorTaskActionFpBean);

        }
    }

    /**
     * Signals that the server progress merge is done. It carries no data, so callers read storage
     * themselves.
     */
    public interface OnMergeTaskProcessListener {
        void onMergeFinish();
    }

    /**
     * Carries the rebuilt local tree after a merge. It may be null when there is no uid or no
     * rows.
     */
    public interface OnMergeAndQueryTaskListener {
        void onMergeAndQueryFinish(TaskDataBean taskDataBean);
    }

    /**
     * 查询网络数据
     *
     * @param callBackListener 查询回调
     */
    private void loadFromNetTaskList(final OnLoadTaskListener callBackListener) {
        // Calls getspacedays first and ignores its reply. The task list is fetched after that call
        // either succeeds or fails, so a failure there never blocks the task pull.
        if (userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }
        CanOkHttp.getInstance().addHeader("access-token", userBean.getAccess_token())
                .add("client-version", Utils.getVersion())
                .add("client-type", "android")
                .add("client-version", Utils.getVersion())
                .add("client-channel", Utils.getUmengChannel())
                .url(Api.getUrlByinterfaceapi("getspacedays"))
                .setCacheType(0)
                .get()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(Object o) {
                        loadFromNetTaskData(callBackListener);

                    }

                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        loadFromNetTaskData(callBackListener);
                    }
                });

    }

    /**
     * Fetches the task tree with task_version 1 in the query and hands the parsed result to the
     * listener.
     */
    private void loadFromNetTaskData(final OnLoadTaskListener callBackListener) {
        if (userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }
        CanOkHttp.getInstance().addHeader("access-token", userBean.getAccess_token())
                .add("client-version", Utils.getVersion())
                .add("client-type", "android")
                .add("client-channel", Utils.getUmengChannel())
                .add("task_version", "1")
                .url(Api.getUrlByinterfaceapi("getusertasklist"))
                .setCacheType(0)
                .get()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(final Object result) {
                        // Parsing runs on a pool job, and both values travel in a map under the
                        // keys "resultBean" and "taskDataBean".
                        ThreadPool.getInstance().submit(new Job<Map<String, Object>>() {
                            @Override
                            public Map<String, Object> run() {
                                Map<String, Object> map = new HashMap<>();
                                ResultBean resultBean = Utils.getResultBean(result);
                                if (resultBean != null && resultBean.getStatus() == 0) {
                                    try {
                                        TaskDataBean taskDataBean = JSON.parseObject(resultBean.getData(), TaskDataBean.class);
                                        map.put("taskDataBean", taskDataBean);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // resultBean is always stored, even when null. The taskDataBean
                                // key is present only when status 0 parsed successfully.
                                map.put("resultBean", resultBean);

                                return map;
                            }
                        }, new FutureListener<Map<String, Object>>() {
                            @Override
                            public void onFutureDone(Map<String, Object> map) {
                                ResultBean resultBean = null;
                                TaskDataBean taskDataBean = null;
                                if (map.containsKey("resultBean")) {
                                    resultBean = (ResultBean) map.get("resultBean");
                                }
                                if (map.containsKey("taskDataBean")) {
                                    taskDataBean = (TaskDataBean) map.get("taskDataBean");
                                }
                                if (callBackListener != null) {
                                    callBackListener.onDataCallBack(taskDataBean, resultBean, false);
                                }

                            }
                        });

                    }

                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        // A network failure shows a toast and reports nulls with isCache false.
                        showToast(R.string.msg_network_error);
                        if (callBackListener != null) {
                            callBackListener.onDataCallBack(null, null, false);
                        }
                    }
                });
    }

    /**
     * 查询
     */
    public interface OnCheckFinishAwardsListener {
        /**
         * Returns the same award list that was passed in, after its rows have been updated.
         */
        void onCheckCallBack(List<TaskDataBean.ActionAwardsBean> actionAwardsBeans);
    }

    /**
     * For each award whose row still has status 0, the counter is set to curProgressAdd and the
     * row is saved. Awards at other statuses keep their counts. Each award needs a non-null
     * nativeTaskBean, which createTaskActionAwards always sets.
     */
    public void checkFinishAwards(final List<TaskDataBean.ActionAwardsBean> actionAwardsBeans,
                                  final int curProgressAdd,
                                  final OnCheckFinishAwardsListener onCheckFinishAwardsListener) {
        ThreadPool.getInstance().submit(new Job<List<TaskDataBean.ActionAwardsBean>>() {
            @Override
            public List<TaskDataBean.ActionAwardsBean> run() {
                if (actionAwardsBeans != null) {
                    long timeMillis = System.currentTimeMillis();
                    for (int i = 0; i < actionAwardsBeans.size(); i++) {
                        TaskDataBean.ActionAwardsBean bean = actionAwardsBeans.get(i);
                        int status = bean.nativeTaskBean.getTaskStatus(timeMillis);
                        if (status == 0) {
                            bean.nativeTaskBean.nativeExcTimes = curProgressAdd;
                            bean.nativeTaskBean.nativeLastExcTime = timeMillis;
                            taskNewDao.insert(bean.nativeTaskBean);
                        }
                    }
                }
                return actionAwardsBeans;
            }
        }, new FutureListener<List<TaskDataBean.ActionAwardsBean>>() {
            @Override
            public void onFutureDone(List<TaskDataBean.ActionAwardsBean> result) {
                if (onCheckFinishAwardsListener != null) {
                    onCheckFinishAwardsListener.onCheckCallBack(result);
                }
            }
        });

    }

    /**
     * 执行任务更新
     *
     * @param target_limit             目标限制（1 无限制，2 图书限制，其他 不区分）
     * @param trigger_type             触发类型
     * @param nativeExcId              执行id
     * @param nativeExcTimes           执行的进度
     * @param onExcTaskListener        执行回调
     */
    public void executeTask(final int target_limit, final int trigger_type, final long nativeExcTimes,
                            final String nativeExcId, final OnExcTaskListener onExcTaskListener) {
        // Runs the private overload on a pool job. The parameter order differs between the two
        // overloads, so arguments must be mapped by name.
        ThreadPool.getInstance().submit(new Job<ExcTaskResultBean>() {
            @Override
            public ExcTaskResultBean run() {
                ExcTaskResultBean resultBean = executeTask(trigger_type, nativeExcTimes, nativeExcId, target_limit);
                return resultBean;
            }
        }, new FutureListener<ExcTaskResultBean>() {
            @Override
            public void onFutureDone(ExcTaskResultBean result) {
                if (onExcTaskListener != null) {
                    onExcTaskListener.onExcTaskCallBack(result);
                }
            }
        });

    }

    /**
     * Runs every trigger-type-9 row once with a count of 1. Each task is reported with its highest
     * per-row progress: 0 means nothing ran, 1 means ran, and 2 means ran and reached status 1.
     * The result is null when there is no uid, no DAO, or no such rows.
     */
    private ExcTaskResultBean autoExecuteDefTask() {
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id) || taskNewDao == null) {
            return null;
        }
        List<TaskNewBean> taskNewBeans = taskNewDao.loadByUserIdAndTriggerType(u_id, 9);
        if (taskNewBeans != null && taskNewBeans.size() != 0) {
            Map<Integer, Integer> taskIds = new HashMap<>();
            long timeMillis = System.currentTimeMillis();
            List<TaskNewBean> validTriggerBeans = new ArrayList<TaskNewBean>();
            for (int i = 0; i < taskNewBeans.size(); i++) {
                TaskNewBean taskNewBean = taskNewBeans.get(i);
                // Every task id starts at 0, so a task whose rows all refused to execute is still
                // reported here.
                if (!taskIds.containsKey(taskNewBean.task_id)) {
                    taskIds.put(taskNewBean.task_id, 0);
                }
                int excTaskProgress = 0;
                //执行任务
                boolean excTask = taskNewBean.excTask(1L, null);
                if (excTask) {
                    validTriggerBeans.add(taskNewBean);
                    taskNewDao.insert(taskNewBean);
                    int status = taskNewBean.getTaskStatus(timeMillis);
                    excTaskProgress = status == 1 ? 2 : 1;
                }
                // Keeps the maximum. Example: task 7 has one row reaching status 1 (2) and another
                // that only ran (1), so task 7 is reported as 2.
                if (taskIds.get(taskNewBean.task_id) < excTaskProgress) {
                    taskIds.put(taskNewBean.task_id, excTaskProgress);
                }
            }
            ExcTaskResultBean resultBean = new ExcTaskResultBean();
            resultBean.validTriggerBeans = validTriggerBeans;
            boolean isReward = false;
            // Unlike executeTask, progress 0 entries are not skipped, so tasks that did not
            // advance are still added to the list.
            for (Map.Entry<Integer, Integer> task : taskIds.entrySet()) {
                int taskId = task.getKey();
                int progress = task.getValue();
                if (progress == 2) {
                    isReward = true;
                }
                List<TaskNewBean> taskNewBeanList = taskNewDao.loadByUserIdAndTaskId(u_id, taskId);
                TaskDataBean.TaskBean taskBean = taskNewBeanToSecondTaskData(taskNewBeanList);
                if (taskBean != null) {
                    ExcTaskResultBean.ExcTaskResult excTaskResult = new ExcTaskResultBean.ExcTaskResult();
                    excTaskResult.taskBean = taskBean;
                    excTaskResult.taskExcProgress = progress;
                    resultBean.list.add(excTaskResult);
                }
            }
            //通知任务完成
            if (isReward) {
                // Posted when at least one task reached status 1, so observers can refresh.
                App.INSTANCE.getDataIntent().postValue(new Intent("ACTION_NEW_FINISH_TASK"));
            }
            return resultBean;
        } else {
            return null;
        }

    }

    /**
     * Applies one execution to all rows of the user with this trigger type, filtered by
     * target_limit, and returns per-task progress for the tasks that advanced. Trigger type 0 and
     * an empty uid return null.
     */
    private ExcTaskResultBean executeTask(int trigger_type, long nativeExcTimes, String nativeExcId, int target_limit) {
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id)) {
            return null;
        }
        if (trigger_type == 0) {
            return null;
        }
        List<TaskNewBean> taskNewBeans = null;
        // Value 1 and value 2 each use their own DAO query, both with an empty-string argument.
        // Any other value, including 0, takes every row with the trigger type.
        switch (target_limit) {
            case 1://没有限制
                taskNewBeans = taskNewDao.loadByUIdAndTTypeAndTlimitIsNull(u_id, trigger_type, "");
                break;
            case 2://书限制
                taskNewBeans = taskNewDao.loadByUIdAndTTypeAndTlimitNotNull(u_id, trigger_type, "");
                break;
            case 0:
            default:
                taskNewBeans = taskNewDao.loadByUserIdAndTriggerType(u_id, trigger_type);
                break;
        }
        if (taskNewBeans != null && taskNewBeans.size() != 0) {
            Map<Integer, Integer> taskIds = new HashMap<>();
            long timeMillis = System.currentTimeMillis();
            List<TaskNewBean> validTriggerBeans = new ArrayList<TaskNewBean>();
            for (int i = 0; i < taskNewBeans.size(); i++) {
                TaskNewBean taskNewBean = taskNewBeans.get(i);
                if (!taskIds.containsKey(taskNewBean.task_id)) {
                    taskIds.put(taskNewBean.task_id, 0);
                }
                int excTaskProgress = 0;
                //执行任务
                boolean excTask = taskNewBean.excTask(nativeExcTimes, nativeExcId);
                if (excTask) {
                    validTriggerBeans.add(taskNewBean);
                    taskNewDao.insert(taskNewBean);
                    int status = taskNewBean.getTaskStatus(timeMillis);
                    excTaskProgress = status == 1 ? 2 : 1;
                }
                if (taskIds.get(taskNewBean.task_id) < excTaskProgress) {
                    taskIds.put(taskNewBean.task_id, excTaskProgress);
                }
            }
            ExcTaskResultBean resultBean = new ExcTaskResultBean();
            resultBean.validTriggerBeans = validTriggerBeans;
            boolean isReward = false;
            for (Map.Entry<Integer, Integer> task : taskIds.entrySet()) {
                int taskId = task.getKey();
                int progress = task.getValue();
                // Tasks with no accepted row are left out, so the list holds only tasks whose
                // progress changed.
                if (progress == 0) {
                    continue;
                }
                if (progress == 2) {
                    isReward = true;
                }
                List<TaskNewBean> taskNewBeanList = taskNewDao.loadByUserIdAndTaskId(u_id, taskId);
                TaskDataBean.TaskBean taskBean = taskNewBeanToSecondTaskData(taskNewBeanList);
                if (taskBean != null) {
                    ExcTaskResultBean.ExcTaskResult excTaskResult = new ExcTaskResultBean.ExcTaskResult();
                    excTaskResult.taskBean = taskBean;
                    excTaskResult.taskExcProgress = progress;
                    resultBean.list.add(excTaskResult);
                }
            }
            //通知任务完成
            if (isReward) {
                App.INSTANCE.getDataIntent().postValue(new Intent("ACTION_NEW_FINISH_TASK"));
            }
            return resultBean;
        } else {
            return null;
        }
    }


    /**
     * Rebuilds one TaskBean from rows of a single task. Rows without a task part are skipped. The
     * first remaining row fixes the task id, and a row with a different id makes the whole result
     * null. If every row lacks a task part, the result is null.
     */
    private TaskDataBean.TaskBean taskNewBeanToSecondTaskData(List<TaskNewBean> taskNewBeans) {
        if (taskNewBeans == null || taskNewBeans.size() == 0) {
            return null;
        }
        TaskDataBean.TaskBean taskBean = null;
        int taskID = -1;
        long onlineTime = UserTaskNewHelper.getOnlineTime();
        long timeMillis = System.currentTimeMillis();
        for (int i = 0; i < taskNewBeans.size(); i++) {
            TaskNewBean bean = taskNewBeans.get(i);
            if (bean.isSecondEmpty) {
                continue;
            }
            if (taskID == -1) {
                taskBean = createTaskBean(bean);
                taskID = bean.task_id;
            }
            // Mixed task ids are rejected instead of merged, so callers must pass rows from one
            // task only.
            if (taskID != bean.task_id) {
                return null;
            }

            if (!bean.isThreeEmpty) {
                TaskDataBean.ActionAwardsBean actionAwardsBean = createTaskActionAwards(bean, timeMillis, onlineTime);
                if (bean.task_award_type == 2) {
                    taskBean.finish_awards.add(actionAwardsBean);
                } else {
                    if (taskBean.is_hidden == 1) {//隐藏任务
                        if (actionAwardsBean.comparatorState == 1) {//已完成
                            taskBean.action_awards.add(actionAwardsBean);
                        }
                    } else {
                        taskBean.action_awards.add(actionAwardsBean);
                    }
                }
            }
        }
        // Flags and sorting are applied the same way as in the full tree, so a single task looks
        // the same as its entry in queryNativeAllTask.
        collectionsTaskDataThree(taskBean);
        return taskBean;
    }


    /**
     * 查询单个任务
     */
    public TaskDataBean.TaskBean querySecondTaskBean(int task_id) {
        // Reads every row of the task, including all of its awards, and rebuilds it as one
        // TaskBean.
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id) || taskNewDao == null) {
            return null;
        }
        List<TaskNewBean> taskNewBeans = taskNewDao.loadByUserIdAndTaskId(u_id, task_id);
        return taskNewBeanToSecondTaskData(taskNewBeans);
    }

    /**
     * 获取符合触发类型的一二类信息
     */
    public List<TaskDataBean.TaskBean> queryTriggerTypeSecondTaskBeans(int triggerType) {
        // Groups rows of this trigger type by task id and rebuilds each group. The returned tasks
        // contain only the awards with this trigger type, not every award of the task.
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id) || taskNewDao == null) {
            return null;
        }
        List<TaskNewBean> taskNewBeans = taskNewDao.loadByUserIdAndTriggerType(u_id, triggerType);
        if (Utils.INSTANCE.isEmpty(taskNewBeans)) {
            return null;
        }
        Map<Integer, List<TaskNewBean>> taskIds = new HashMap<>();
        for (TaskNewBean bean : taskNewBeans) {
            if (taskIds.containsKey(bean.task_id)) {
                taskIds.get(bean.task_id).add(bean);
            } else {
                List<TaskNewBean> newBeans = new ArrayList<>();
                newBeans.add(bean);
                taskIds.put(bean.task_id, newBeans);
            }
        }
        List<TaskDataBean.TaskBean> taskBeans = new ArrayList<>();
        for (List<TaskNewBean> newBeans : taskIds.values()) {
            TaskDataBean.TaskBean taskBean = taskNewBeanToSecondTaskData(newBeans);
            if (taskBean != null) {
                taskBeans.add(taskBean);
            }
        }
        return taskBeans;
    }

    /**
     * Receives the claim outcome. The bean is null on transport failure or an empty reply.
     */
    public interface OnReceiveTaskListener {
        void onReceiveTaskCallBack(ReceiveTaskResultBean receiveTaskResultBean);
    }

    /**
     * 领取任务
     *
     * @param task_id            任务id
     * @param taskNewBeans       任务列表
     * @param receiveTaskListener 领取回调
     */
    public void receiveTask(final int task_id, final List<TaskNewBean> taskNewBeans,
                            final OnReceiveTaskListener receiveTaskListener, boolean isNeedTaskData, int double_num) {
        // Missing rows or a missing token end the call without invoking the listener.
        if (taskNewBeans == null || taskNewBeans.size() == 0
                || userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }
        // Fills the request bean with the task id, award ids and targets. Of these, only the task
        // id, award ids and targets are sent in the body below.
        ReceiveTaskRequestBean receiveTaskRequestBean = new ReceiveTaskRequestBean();
        receiveTaskRequestBean.taskid = task_id;
        receiveTaskRequestBean.productname = "qmmh";
        receiveTaskRequestBean.platformname = "android";
        receiveTaskRequestBean.client_type = "android";
        receiveTaskRequestBean.client_channel = Utils.getUmengChannel();
        receiveTaskRequestBean.client_version = Utils.getVersion();
        receiveTaskRequestBean.task_award_ids = new ArrayList<Integer>();
        receiveTaskRequestBean.targets = new HashMap<String, ReceiveTaskRequestBean.limitBean>();
        for (int i = 0; i < taskNewBeans.size(); i++) {
            TaskNewBean bean = taskNewBeans.get(i);
            // Rows must all belong to task_id. The first mismatch ends the call before any request
            // is sent and without a callback.
            if (task_id != bean.task_id) {
                return;
            }
            receiveTaskRequestBean.task_award_ids.add(bean.task_award_id);
            ReceiveTaskRequestBean.limitBean limitBean = new ReceiveTaskRequestBean.limitBean();
            limitBean.id = bean.target_limit;
            limitBean.value = bean.min_value;
            // Targets are keyed as "awardId_triggerType". Example: award 30 with trigger 5 gives
            // "30_5". Two rows with the same pair keep only the later limit.
            receiveTaskRequestBean.targets.put(bean.task_award_id + "_" + bean.trigger_type, limitBean);
        }
        CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("validatetask"))
                .addHeader("access-token", userBean.getAccess_token())
                .addJSON("taskid", task_id)
                .addJSON("task_award_ids", receiveTaskRequestBean.task_award_ids)
                .addJSON("targets", receiveTaskRequestBean.targets)
                .addJSON("client-type", "android")
                .addJSON("client-version", Utils.getVersion())
                .setCacheType(0)
                .setApplicationJson(true)
                .post()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(final Object result) {
                        super.onResponse(result);
                        // An empty body is reported as null immediately, without parsing.
                        if (result == null || TextUtils.isEmpty(result.toString())) {
                            if (receiveTaskListener != null) {
                                receiveTaskListener.onReceiveTaskCallBack(null);
                            }
                            return;
                        }

                        ThreadPool.getInstance().submit(new Job<ReceiveTaskResultBean>() {
                            @Override
                            public ReceiveTaskResultBean run() {

                                ResultBean resultBean = Utils.getResultBean(result.toString());
                                ReceiveTaskResultBean receiveTaskResultBean = new ReceiveTaskResultBean();
                                receiveTaskResultBean.resultBean = resultBean;

                                if (resultBean != null) {
                                    // Statuses 0, 1 and 6 parse the award result and update stored
                                    // rows, status 2 gives nativeCode 202, and any other status
                                    // leaves nativeCode at its default.
                                    switch (resultBean.getStatus()) {
                                        case 6:
                                        case 1:
                                        case 0:
                                            try {
                                                ReceiveTaskResultBean.ReceiveTaskResult taskResult = JSON.parseObject(resultBean.getData(), ReceiveTaskResultBean.ReceiveTaskResult.class);
                                                receiveTaskResultBean.receiveTaskResult = taskResult;
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            // The code is 200 only when awardresult has entries.
                                            // Otherwise it is 201, but the stored rows are still
                                            // reset below.
                                            if (receiveTaskResultBean.receiveTaskResult == null || receiveTaskResultBean.receiveTaskResult.awardresult == null
                                                    || receiveTaskResultBean.receiveTaskResult.awardresult.size() == 0) {
                                                receiveTaskResultBean.nativeCode = 201;
                                            } else {
                                                receiveTaskResultBean.nativeCode = 200;
                                            }
                                            // Runs on the worker before the listener fires, so
                                            // stored progress is already cleared and resultBean
                                            // carries the rebuilt task and tree.
                                            updateReceivedTask(task_id, taskNewBeans, receiveTaskResultBean, isNeedTaskData, double_num);
                                            break;

                                        case 2:
                                            receiveTaskResultBean.nativeCode = 202;
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                return receiveTaskResultBean;
                            }
                        }, new FutureListener<ReceiveTaskResultBean>() {
                            @Override
                            public void onFutureDone(ReceiveTaskResultBean result) {
                                // For code 200, user info is fetched before reporting, so the
                                // broadcast carries the refreshed user. Every other code reports
                                // at once.
                                if (result.nativeCode == 200) {
                                    refreshReceiveUserFirstAward(result, receiveTaskListener);
                                } else {
                                    onTaskResult(result, receiveTaskListener, false, null);
                                }

                            }
                        });

                    }


                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        // The listener gets null first. A toast is then shown on the top
                        // activity's UI thread, only when that activity is a BaseActivity that is
                        // not finishing.
                        super.onFailure(code, errorCode, msg);
                        if (receiveTaskListener != null) {
                            receiveTaskListener.onReceiveTaskCallBack(null);
                        }
                        Activity topActivity = App.INSTANCE.getAppCallBack().getTopActivity();
                        if (topActivity == null || topActivity.isFinishing() || !(topActivity instanceof BaseActivity)) {
                            return;
                        }
                        topActivity.runOnUiThread(new OnceRunnable() {
                            @Override
                            public void onRun() {
                                try {
                                    showToast(R.string.msg_network_error);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Reports only success or failure. No task data is returned.
     */
    public interface OnDoubleTaskRewardListener {
        void onDoubleTaskRewardCallBack(boolean isSuccess);
    }

    /**
     * 双倍领取任务
     *
     * @param task_id            任务id
     * @param taskNewBeans       任务列表
     * @param doubleTaskRewardListener 双倍领取回调
     */
    public void doubleTaskReward(final int task_id, final List<TaskNewBean> taskNewBeans,
                                 final OnDoubleTaskRewardListener doubleTaskRewardListener, boolean isNeedTaskData, int double_num) {
        // Unlike receiveTask, missing rows or a missing token report false. Mixed task ids still
        // return silently.
        if (taskNewBeans == null || taskNewBeans.size() == 0
                || userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            if (doubleTaskRewardListener != null) {
                doubleTaskRewardListener.onDoubleTaskRewardCallBack(false);
            }
            return;
        }
        final ReceiveTaskRequestBean receiveTaskRequestBean = new ReceiveTaskRequestBean();
        receiveTaskRequestBean.taskid = task_id;
        receiveTaskRequestBean.productname = "qmmh";
        receiveTaskRequestBean.platformname = "android";
        receiveTaskRequestBean.client_type = "android";
        receiveTaskRequestBean.client_channel = Utils.getUmengChannel();
        receiveTaskRequestBean.client_version = Utils.getVersion();
        receiveTaskRequestBean.task_award_ids = new ArrayList<Integer>();
        receiveTaskRequestBean.targets = new HashMap<String, ReceiveTaskRequestBean.limitBean>();
        for (int i = 0; i < taskNewBeans.size(); i++) {
            TaskNewBean bean = taskNewBeans.get(i);
            if (task_id != bean.task_id) {
                return;
            }
            receiveTaskRequestBean.task_award_ids.add(bean.task_award_id);
            ReceiveTaskRequestBean.limitBean limitBean = new ReceiveTaskRequestBean.limitBean();
            limitBean.id = bean.target_limit;
            limitBean.value = bean.min_value;
            receiveTaskRequestBean.targets.put(bean.task_award_id + "_" + bean.trigger_type, limitBean);
        }

        // Same body as receiveTask, sent to validatetaskact. Stored rows are not modified on this
        // path.
        CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("validatetaskact"))
                .addHeader("access-token", userBean.getAccess_token())
                .addJSON("taskid", task_id)
                .addJSON("task_award_ids", receiveTaskRequestBean.task_award_ids)
                .addJSON("targets", receiveTaskRequestBean.targets)
                .addJSON("client-type", "android")
                .addJSON("client-version", Utils.getVersion())
                .setCacheType(0)
                .setApplicationJson(true)
                .post()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(Object result) {
                        super.onResponse(result);
                        ResultBean resultBean = Utils.getResultBean(result);
                        boolean isSuccess = false;
                        // Only status 0 counts as success. Success then refreshes user info and
                        // reports true through onTaskResult.
                        if (resultBean != null && resultBean.getStatus() == 0) {
                            isSuccess = true;
                        }
                        if (isSuccess) {
                            //获取更新用户信息，双倍领取
                            refreshReceiveUserDoubleAward(true, doubleTaskRewardListener);
                        } else {
                            if (doubleTaskRewardListener != null) {
                                doubleTaskRewardListener.onDoubleTaskRewardCallBack(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        super.onFailure(code, errorCode, msg);
                        if (doubleTaskRewardListener != null) {
                            doubleTaskRewardListener.onDoubleTaskRewardCallBack(false);
                        }

                        Activity topActivity = App.INSTANCE.getAppCallBack().getTopActivity();
                        if (topActivity == null || topActivity.isFinishing() || !(topActivity instanceof BaseActivity)) {
                            return;
                        }
                        topActivity.runOnUiThread(new OnceRunnable() {
                            @Override
                            public void onRun() {
                                try {
                                    showToast(R.string.msg_network_error);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Resets every claimed row to a fresh state and saves it. When a task_award_type 1 row was
     * claimed, unfinished finish awards are then reseeded from the claimed action awards, and the
     * result is given the rebuilt task and full tree.
     */
    private void updateReceivedTask(int task_id, List<TaskNewBean> taskNewBeans, ReceiveTaskResultBean resultBean, boolean isNeedTaskData, int double_num) {
        long timeMillis = System.currentTimeMillis();
        boolean isHasCompleteAward = false;
        long finish_time = 0;
        if (resultBean.receiveTaskResult != null) {
            finish_time = resultBean.receiveTaskResult.achievetime;
        }
        for (int i = 0; i < taskNewBeans.size(); i++) {
            TaskNewBean bean = taskNewBeans.get(i);
            // A server achievetime of 0, or a missing result, leaves each row's own finish_time
            // unchanged.
            if (finish_time != 0) {
                bean.finish_time = finish_time;
            }
            bean.nativeFinishTime = timeMillis;
            bean.nativeExcTimes = 0;
            bean.nativeExcId = "";
            bean.can_award = 0;
            bean.nativeLastExcTime = 0;
            if (bean.task_award_type == 1) {
                isHasCompleteAward = true;
            }
            taskNewDao.insert(bean);
        }
        String u_id = getUserUid();
        if (TextUtils.isEmpty(u_id)) {
            return;
        }
        List<TaskNewBean> taskNewBeans2 = taskNewDao.loadByUserIdAndTaskId(u_id, task_id);
        TaskDataBean.TaskBean taskBean = taskNewBeanToSecondTaskData(taskNewBeans2);
        resultBean.taskBean = taskBean;
        // Example: action awards at status 2 with progress_add 1 and 2 and one at status 0 with 3
        // give progressAdd 3. Each finish award still at status 0 then gets nativeExcTimes 3.
        if (isHasCompleteAward && taskBean != null && taskBean.finish_awards != null && taskBean.finish_awards.size() != 0) {
            long progressAdd = 0;
            if (taskBean.action_awards != null && taskBean.action_awards.size() != 0) {
                for (int i = 0; i < taskBean.action_awards.size(); i++) {
                    TaskDataBean.ActionAwardsBean bean = taskBean.action_awards.get(i);
                    int status = bean.nativeTaskBean.getTaskStatus(timeMillis);
                    if (status == 2) {
                        progressAdd += bean.progress_add;
                    }
                }
            }
            for (int i = 0; i < taskBean.finish_awards.size(); i++) {
                TaskDataBean.ActionAwardsBean bean = taskBean.finish_awards.get(i);
                int status = bean.nativeTaskBean.getTaskStatus(timeMillis);
                if (status == 0) {
                    bean.nativeTaskBean.nativeExcTimes = progressAdd;
                    bean.nativeTaskBean.nativeLastExcTime = timeMillis;
                    taskNewDao.insert(bean.nativeTaskBean);
                }
            }
        }
        // A full tree is rebuilt here, on the worker, so the listener does not have to query
        // storage on its own thread.
        TaskDataBean taskDataBean = queryNativeAllTask();
        resultBean.taskDataBean = taskDataBean;
    }

    /**
     * Broadcasts ACTION_NEW_RTASKR_TASK with the current user, then calls whichever listeners are
     * non-null. Claims and double claims share this method.
     */
    private void onTaskResult(ReceiveTaskResultBean receiveTaskResultBean, OnReceiveTaskListener receiveTaskListener, boolean isSuccess, OnDoubleTaskRewardListener doubleTaskRewardListener) {
        Intent intent = new Intent("ACTION_NEW_RTASKR_TASK");
        if (userBean != null) {
            intent.putExtra("intent_bean", userBean);
        }
        App.INSTANCE.getDataIntent().postValue(intent);
        if (receiveTaskListener != null) {
            receiveTaskListener.onReceiveTaskCallBack(receiveTaskResultBean);
        }
        if (doubleTaskRewardListener != null) {
            doubleTaskRewardListener.onDoubleTaskRewardCallBack(isSuccess);
        }
        if (userBean != null && userBean.isUpgrade()) {
            Activity topActivity = App.INSTANCE.getAppCallBack().getTopActivity();
            if (topActivity == null || topActivity.isFinishing() || !(topActivity instanceof BaseActivity)) {
                return;
            }
            topActivity.runOnUiThread(new OnceRunnable() {
                @Override
                public void onRun() {
                }
            });
        }

    }

    /**
     * Refreshes user info after a normal claim, carrying the claim result through to the callback.
     */
    private void refreshReceiveUserFirstAward(ReceiveTaskResultBean receiveTaskResultBean, OnReceiveTaskListener receiveTaskListener) {
        refreshReceiveUserAward(receiveTaskResultBean, receiveTaskListener, false, null);
    }

    /**
     * Refreshes user info after a double claim. No claim result is carried.
     */
    private void refreshReceiveUserDoubleAward(boolean isSuccess, OnDoubleTaskRewardListener doubleTaskRewardListener) {
        refreshReceiveUserAward(null, null, isSuccess, doubleTaskRewardListener);
    }

    /**
     * Fetches user info by token and then reports through onTaskResult on both success and
     * failure. With no token it returns before any request and calls no listener.
     */
    private void refreshReceiveUserAward(final ReceiveTaskResultBean receiveTaskResultBean, final OnReceiveTaskListener receiveTaskListener,
                                         final boolean isSuccess, final OnDoubleTaskRewardListener doubleTaskRewardListener) {
        if (userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }
        CanOkHttp.getInstance().addHeader("access-token", userBean.getAccess_token())
                .setCacheType(0)
                .add("device", InfoUtils.getDeviceId())
                .url(Api.getUrlByinterfaceapi("getuserinfobytoken"))
                .get()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(Object o) {
                        super.onResponse(o);
                        UserBean user = null;
                        try {
                            user = Utils.INSTANCE.parseUserBean(o);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (user != null) {
                            // The upgrade flag compares the new level with the previous user's
                            // level, so this must be computed before userBean is replaced.
                            user.setUpgrade(user.getUlevel() > userBean.getUlevel());
                            //更新用户信息
                            App.INSTANCE.getDataUserBean().postValue(user);
                            //更新成功，将更新后的本地用户信息付给用户
                            userBean = user;
                        }
                        onTaskResult(receiveTaskResultBean, receiveTaskListener, isSuccess, doubleTaskRewardListener);
                    }

                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        super.onFailure(code, errorCode, msg);
                        // Error code 401 sends the app back through Utils' exit and login reset,
                        // and the task result is still reported afterwards.
                        if (errorCode == 401) { //token过期或失效
                            Utils.INSTANCE.exitResetJumpLogin();
                        }
                        onTaskResult(receiveTaskResultBean, receiveTaskListener, isSuccess, doubleTaskRewardListener);

                    }
                });
    }

    /**
     * Returns null when no user is set. Callers test the value with TextUtils.isEmpty, which
     * treats null and "" alike.
     */
    private String getUserUid() {
        String uid = null;
        if (userBean != null) {
            uid = userBean.getUid();
        }
        return uid;
    }

    /**
     * Uses the application context, so the toast does not depend on any activity being alive.
     */
    private void showToast(int messageId) {
        Toast.makeText(App.INSTANCE, App.INSTANCE.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * When a successful reply contains neither limit nor sort tasks, the table is cleared through
     * deleteAll. A failed or unparsed reply leaves storage untouched.
     */
    private void inspectApiTask(TaskDataBean taskDataBean, ResultBean resultBean) {
        if (resultBean == null || resultBean.getStatus() != 0 || taskDataBean == null) {
            return;
        }
        if ((taskDataBean.limit_tasks == null || taskDataBean.limit_tasks.size() == 0)
                && (taskDataBean.sort_tasks == null || taskDataBean.sort_tasks.size() == 0)) {
            taskNewDao.deleteAll();
        }

    }

    /**
     * Carries a selected task together with the full task tree.
     */
    public interface OnReceiveSuccessListener {
        void onReceiveSuccess(TaskDataBean.TaskBean filterBean, TaskDataBean taskDataBean);
    }

    /**
     * Carries the task that an execution finished.
     */
    public interface OnExecuteTaskResultListener {
        void onFinishTaskCallBack(TaskDataBean.TaskBean filterBean);
    }
}
