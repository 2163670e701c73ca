/*
 * Singleton front end over DownLoadExcTaskData that forwards task queries, progress reports and
 * reward claims to it, then turns the results into UI feedback on the current top activity:
 * toasts, LotteryAwardDialog reward popups and activity callbacks. getInstance runs checkNormal on
 * every call, so the delegate exists before any forwarding method uses it. The executeTask
 * overloads report a trigger, and executeTaskResult reacts to each finished task. For auto-popup
 * tasks, showFinishTriggerAutoPopup gathers the claimable award subtasks and claims them through
 * receiveTask. Online rewards skip the delegate and post straight to the rewards_validate endpoint
 * through CanOkHttp.
 */
package com.daltavex.allfree.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.canyinghao.canokhttp.threadpool.FutureListener;
import com.canyinghao.canokhttp.threadpool.Job;
import com.canyinghao.canokhttp.threadpool.ThreadPool;
import com.daltavex.allfree.App;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.ExcTaskResultBean;
import com.daltavex.allfree.model.ReceiveTaskResultBean;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.TaskDataBean;
import com.daltavex.allfree.model.TaskNewBean;
import com.daltavex.allfree.model.TaskOnlineReceiveBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.mine.WelfareCenterActivity;
import com.daltavex.allfree.view.dialog.LotteryAwardDialog;

import java.util.ArrayList;
import java.util.List;

public class UserTaskNewHelper {

    /**
     * Current user. checkNormal fills it from App.INSTANCE.getUserInfo() when null, and
     * updateUserBean replaces it.
     */
    private UserBean userBean;

    /**
     * Values for the excTaskType argument passed to DownLoadExcTaskData.executeTask. The plain
     * executeTask overloads pass 0 (ALL), and executeLimitTargetTask passes LIMIT.
     */
    public static final int EXC_TASK_TYPE_ALL = 0;
    public static final int EXC_TASK_TYPE_UN_LIMIT = 1;
    public static final int EXC_TASK_TYPE_LIMIT = 2;

    /**
     * Chooses how executeTaskResult reports a finished auto-popup task. When true it shows a short
     * toast and suppresses the step-progress toasts; when false it opens the claim popup instead.
     */
    private static boolean IS_SUCCESS_FINISH_TOAST_UI;

    private boolean isRequestOperationTaskActApiing;

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static UserTaskNewHelper instance;
    /**
     * Delegate that does the actual task storage and requests. checkNormal, updateUserBean and
     * queryNativeAllTask each create it when it is null.
     */
    private DownLoadExcTaskData downLoadExcTaskData;

    private UserTaskNewHelper() {
    }

    /**
     * checkNormal runs on every call, not only on the first. A user that appears later is
     * therefore picked up by userBean, but it only reaches an already-built delegate through
     * updateUserBean.
     */
    public static UserTaskNewHelper getInstance() {
        if (instance == null) {
            instance = new UserTaskNewHelper();
        }
        instance.checkNormal();
        return instance;
    }


    /**
     * Pushes the new user into the existing delegate instead of replacing it, so the delegate
     * keeps its state. A delegate is built only when none exists yet.
     */
    public void updateUserBean(UserBean userBean) {
        this.userBean = userBean;
        if (downLoadExcTaskData != null) {
            downLoadExcTaskData.updateUserBean(this.userBean);
        } else {
            downLoadExcTaskData = new DownLoadExcTaskData(this.userBean);
        }
    }

    /**
     * Lazily fills in the user and the delegate. A delegate built here while getUserInfo() returns
     * null holds a null user until updateUserBean is called.
     */
    private void checkNormal() {
        if (userBean == null) {
            userBean = App.INSTANCE.getUserInfo();
        }
        if (downLoadExcTaskData == null) {
            downLoadExcTaskData = new DownLoadExcTaskData(userBean);
        }
    }

    //查询阅读时间
    public long queryReadTime(UserBean userBean) {
        return downLoadExcTaskData.queryReadTime(userBean);
    }

    //查询分享任务
    public TaskNewBean queryShareTask(UserBean userBean) {
        return downLoadExcTaskData.queryShareComicTask(userBean);
    }

    /**
     * Forwards the check for the given receiveTaskId straight to the delegate and returns its
     * answer unchanged.
     */
    public boolean queryIsHaveRprizeTaskUp(UserBean userBean, long receiveTaskId) {
        return downLoadExcTaskData.queryIsHaveRprizeTaskUp(userBean, receiveTaskId);
    }

    public void queryCanRprizeTaskCoin(final DownLoadExcTaskData.OnQueryTaskListener onQueryTaskListener) {
        downLoadExcTaskData.queryCanRprizeTaskCoin(onQueryTaskListener);
    }


    /**
     * 刷新本地任务进度
     */
    public void refreshNativeProgress() {
        // On the first run the persisted flag is unset, so the full initial load runs instead of a
        // refresh. Either path reports results to the top activity only if that activity is a
        // BaseActivity; otherwise the result is dropped.
        boolean isInitLoad = PreferenceUtil.isInitLoadTask();
        if (!isInitLoad) {
            initUserLoadTask();
            return;
        }
        downLoadExcTaskData.refreshNativeProgress(new DownLoadExcTaskData.OnExcTaskListener() {
            @Override
            public void onExcTaskCallBack(ExcTaskResultBean excTaskResultBean) {
                Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    executeTaskResult((BaseActivity) activity, excTaskResultBean);
                }
            }
        });

    }


    public void initUserLoadTask() {
        // The flag is saved before the load starts. Later refreshNativeProgress calls therefore
        // take the refresh path even if this load has not finished.
        PreferenceUtil.initLoadTask();
        downLoadExcTaskData.initUserLoadTask(new DownLoadExcTaskData.OnExcTaskListener() {
            @Override
            public void onExcTaskCallBack(ExcTaskResultBean excTaskResultBean) {
                Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    executeTaskResult((BaseActivity) activity, excTaskResultBean);
                }
            }
        });

    }

    /**
     * Defaults to sorted output. The overload below lets the caller turn sorting off.
     */
    public void getUIShowTaskList(final DownLoadExcTaskData.OnLoadTaskListener onLoadTaskListener) {
        downLoadExcTaskData.getUIShowTaskList(onLoadTaskListener, true);
    }

    public void getUIShowTaskList(final DownLoadExcTaskData.OnLoadTaskListener onLoadTaskListener, boolean isSort) {
        downLoadExcTaskData.getUIShowTaskList(onLoadTaskListener, isSort);
    }

    /**
     * Wraps one task in a list and claims it with the popup flag forced to true and receiveType 1.
     * The popup variants below use receiveType 0 and let the caller choose the flag.
     */
    public void receiveTaskPosActivity(final DownLoadExcTaskData.OnReceiveTaskListener onReceiveTaskListener, int pos, final TaskNewBean taskBean) {
        List<TaskNewBean> taskNewBeans = new ArrayList<>();
        taskNewBeans.add(taskBean);
        receiveTask(onReceiveTaskListener, pos, taskNewBeans, true, 1);
    }


    public void receiveTaskPosPupup(final DownLoadExcTaskData.OnReceiveTaskListener onReceiveTaskListener,
                                    int pos, final TaskNewBean taskBean, boolean isOperationPopuDailog) {
        List<TaskNewBean> taskNewBeans = new ArrayList<>();
        taskNewBeans.add(taskBean);
        receiveTask(onReceiveTaskListener, pos, taskNewBeans, isOperationPopuDailog, 0);
    }

    public void receiveTaskPosPupup(final DownLoadExcTaskData.OnReceiveTaskListener onReceiveTaskListener,
                                    int pos, final List<TaskNewBean> taskNewBeans, boolean isOperationPopuDailog) {
        receiveTask(onReceiveTaskListener, pos, taskNewBeans, isOperationPopuDailog, 0);
    }

    /**
     * Double-reward counterparts of the popup claim methods. A single task is wrapped in a
     * one-element list, and receiveType is 0.
     */
    public void receiveDoubleTaskPosPupup(final DownLoadExcTaskData.OnDoubleTaskRewardListener onDoubleTaskRewardListener,
                                          int pos, final TaskNewBean taskBean, boolean isOperationPopuDailog) {
        List<TaskNewBean> taskNewBeans = new ArrayList<>();
        taskNewBeans.add(taskBean);
        receiveDoubleTask(onDoubleTaskRewardListener, pos, taskNewBeans, isOperationPopuDailog, 0);
    }

    public void receiveDoubleTaskPosPupup(final DownLoadExcTaskData.OnDoubleTaskRewardListener onDoubleTaskRewardListener,
                                          int pos, final List<TaskNewBean> taskNewBeans, boolean isOperationPopuDailog) {
        receiveDoubleTask(onDoubleTaskRewardListener, pos, taskNewBeans, isOperationPopuDailog, 0);
    }


    /**
     * The caller's listener, which may be null, runs first. receiveTaskFinish then gets the same
     * result and the same task list.
     */
    private void receiveTask(final DownLoadExcTaskData.OnReceiveTaskListener onReceiveTaskListener, int pos,
                             final List<TaskNewBean> taskNewBeans, boolean isOperationPopuDailog, final int receiveType) {

        downLoadExcTaskData.receiveTask(pos, taskNewBeans, new DownLoadExcTaskData.OnReceiveTaskListener() {
            @Override
            public void onReceiveTaskCallBack(ReceiveTaskResultBean receiveTaskResultBean) {

                if (onReceiveTaskListener != null) {
                    onReceiveTaskListener.onReceiveTaskCallBack(receiveTaskResultBean);
                }
                receiveTaskFinish(receiveTaskResultBean, taskNewBeans);

            }
        }, isOperationPopuDailog, receiveType);

    }

    private void receiveDoubleTask(final DownLoadExcTaskData.OnDoubleTaskRewardListener onDoubleTaskRewardListener, int pos,
                                   final List<TaskNewBean> taskNewBeans, boolean isOperationPopuDailog, final int receiveType) {

        // The double-reward callback only carries a success flag, so receiveTaskFinish gets a null
        // result here.
        downLoadExcTaskData.doubleTaskReward(pos, taskNewBeans, new DownLoadExcTaskData.OnDoubleTaskRewardListener() {
            @Override
            public void onDoubleTaskRewardCallBack(boolean isDoubleSuccess) {

                if (onDoubleTaskRewardListener != null) {
                    onDoubleTaskRewardListener.onDoubleTaskRewardCallBack(isDoubleSuccess);
                }
                receiveTaskFinish(null, taskNewBeans);

            }
        }, isOperationPopuDailog, receiveType);

    }

    public void receiveTaskFinish(ReceiveTaskResultBean receiveTaskResultBean, List<TaskNewBean> taskBeans) {


    }

    public void checkFinishAwards(final List<TaskDataBean.ActionAwardsBean> action_awards, final int excTaskId, final DownLoadExcTaskData.OnCheckFinishAwardsListener onCheckFinishAwardsListener) {
        downLoadExcTaskData.checkFinishAwards(action_awards, excTaskId, onCheckFinishAwardsListener);
    }

    /**
     * These overloads use the top activity only when it is a BaseActivity and pass null otherwise.
     * executeTaskResult ignores results for a null context, so the progress is still reported but
     * no UI follows. count defaults to 1.
     */
    public void executeTask(int trigger_type, String extra) {
        Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
        BaseActivity context = null;
        if (activity != null && activity instanceof BaseActivity) {
            context = (BaseActivity) activity;
        }
        executeTask(context, trigger_type, extra, 1);
    }

    public void executeTask(int trigger_type) {
        Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
        BaseActivity context = null;
        if (activity != null && activity instanceof BaseActivity) {
            context = (BaseActivity) activity;
        }
        executeTask(context, trigger_type, null, 1);
    }

    public void executeTask(BaseActivity activity, int trigger_type) {
        executeTask(activity, trigger_type, null, 1);
    }

    public void executeTask(BaseActivity activity, int trigger_type, String extra) {
        executeTask(activity, trigger_type, extra, 1);
    }

    public void executeTask(BaseActivity activity, int trigger_type, long count) {
        executeTask(activity, trigger_type, null, count);
    }

    /**
     * The literal 0 equals EXC_TASK_TYPE_ALL.
     */
    public void executeTask(BaseActivity activity, int trigger_type, String extra, long count) {
        executeTask(0, activity, trigger_type, extra, count);
    }

    /**
     * Every executeTask overload ends here. The context is captured for an asynchronous callback
     * and may be finishing by then, which executeTaskResult checks.
     */
    public void executeTask(final int excTaskType, final BaseActivity context, int trigger_type, String extra, long count) {
        downLoadExcTaskData.executeTask(excTaskType, trigger_type, count, extra, new DownLoadExcTaskData.OnExcTaskListener() {
            @Override
            public void onExcTaskCallBack(ExcTaskResultBean excTaskResultBean) {

                executeTaskResult(context, excTaskResultBean);

            }
        });
    }

    public void executeTask(int trigger_type, String extra, long count) {
        Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
        BaseActivity context = null;
        if (activity != null && activity instanceof BaseActivity) {
            context = (BaseActivity) activity;
        }
        executeTask(context, trigger_type, extra, count);
    }

    /**
     * Same as executeTask but restricted to EXC_TASK_TYPE_LIMIT tasks.
     */
    public void executeLimitTargetTask(final int trigger_type, String extra, long count) {
        Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
        BaseActivity context = null;
        if (activity != null && activity instanceof BaseActivity) {
            context = (BaseActivity) activity;
        }
        executeTask(EXC_TASK_TYPE_LIMIT, context, trigger_type, extra, count);
    }

    /**
     * Looks up the task on the ThreadPool worker. The top activity is read when the lookup
     * completes, not when this is called. A null task, or a finishing or non-BaseActivity top
     * activity, shows nothing.
     */
    public void showSecondTaskPop(final int taskId) {
        ThreadPool.getInstance().submit(new Job<TaskDataBean.TaskBean>() {
            @Override
            public TaskDataBean.TaskBean run() {
                return downLoadExcTaskData.querySecondTaskBean(taskId);
            }
        }, new FutureListener<TaskDataBean.TaskBean>() {
            @Override
            public void onFutureDone(TaskDataBean.TaskBean taskBean) {
                if (taskBean != null) {
                    Activity activity = App.INSTANCE.getAppCallBack().getTopActivity();
                    if (activity != null && !activity.isFinishing() && activity instanceof BaseActivity) {
                        showFinishTriggerAutoPopup((BaseActivity) activity, taskBean);
                    }
                }
            }
        });

    }

    public void queryTriggerTypeSecondTaskBeans(final int trigger_type, FutureListener<List<TaskDataBean.TaskBean>> futureListener) {
        // With no listener there is nobody to take the result, so no job is submitted.
        if (futureListener == null) return;
        ThreadPool.getInstance().submit(new Job<List<TaskDataBean.TaskBean>>() {
            @Override
            public List<TaskDataBean.TaskBean> run() {
                return downLoadExcTaskData.queryTriggerTypeSecondTaskBeans(trigger_type);
            }
        }, futureListener);

    }

    /**
     * Does nothing unless the context is live. It first walks each executed task for finish
     * handling, then, unless a finish toast was shown, shows step-progress toasts for the valid
     * triggers.
     */
    private void executeTaskResult(BaseActivity context, ExcTaskResultBean excTaskResultBean) {
        if (context != null && !context.isFinishing()) {

            boolean isShowTriggerAutoPopupOrToast = false;
            if (excTaskResultBean != null && excTaskResultBean.list != null) {
                for (int i = 0; i < excTaskResultBean.list.size(); i++) {
                    ExcTaskResultBean.ExcTaskResult excTaskResult = excTaskResultBean.list.get(i);
                    // Only progress values 1 and 2 are matched. Any other value passes through the
                    // switch without effect.
                    switch (excTaskResult.taskExcProgress) {
                        case 1:

                            if (excTaskResult.taskBean != null) {
                                int is_show_step = excTaskResult.taskBean.is_show_step;
                            }

                            break;
                        case 2:
                            if (excTaskResult.taskBean != null) {
                                int is_auto_popup = excTaskResult.taskBean.is_auto_popup;//被设置为自动领取的
                                // Only tasks flagged is_auto_popup == 1 get a toast or popup. Only
                                // the toast branch sets isShowTriggerAutoPopupOrToast, so a popup
                                // does not suppress the progress toasts.
                                if (is_auto_popup == 1) {
                                    if (IS_SUCCESS_FINISH_TOAST_UI) {
                                        showFinishTriggerAutoToast(excTaskResult.taskBean);
                                        isShowTriggerAutoPopupOrToast = true;
                                    } else {
                                        showFinishTriggerAutoPopup(context, excTaskResult.taskBean);
                                    }
                                }
                            }

                            // The activity callback is wrapped so that an exception it throws does
                            // not stop the loop over the remaining results.
                            try {
                                if (context instanceof DownLoadExcTaskData.OnExecuteTaskResultListener) {
                                    if (excTaskResult.taskBean != null) {
                                        ((DownLoadExcTaskData.OnExecuteTaskResultListener) context).onFinishTaskCallBack(excTaskResult.taskBean);

                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            break;


                    }

                }
            }

            // Skipped entirely when a finish toast was shown in this pass, so the user does not
            // see both.
            if (excTaskResultBean != null && excTaskResultBean.validTriggerBeans != null && !isShowTriggerAutoPopupOrToast) {//是否弹出进度的toast


                for (int i = 0; i < excTaskResultBean.validTriggerBeans.size(); i++) {

                    TaskNewBean newBean = excTaskResultBean.validTriggerBeans.get(i);
                    if (newBean.is_show_step == 1) {//弹出进度

                        long times;
                        // Caps the shown count at the target. For example, nativeExcTimes 7 with
                        // min_value 5 shows "(5/5)", while 3 shows "(3/5)".
                        if (newBean.nativeExcTimes > newBean.min_value) {//原生执行次数，已是达成值
                            times = newBean.min_value;
                        } else {
                            times = newBean.nativeExcTimes;
                        }
                        // User-profile tasks use a fixed profile-completeness label. Every other
                        // trigger type uses the task's own display text.
                        if (newBean.trigger_type == TaskNewBean.TRIGGER_TYPE_USER_INFO) {
                            showToast("资料完善度(" + times + "/" + newBean.min_value + ")");
                        } else {
                            showToast(newBean.display + "(" + times + "/" + newBean.min_value + ")");

                        }


                    }


                }

            }
        }
    }


    /**
     * 显示 完成自动触发的 任务
     *
     * @param taskBean
     */
    private void showFinishTriggerAutoToast(TaskDataBean.TaskBean taskBean) {
        if (taskBean == null) return;
        showToast("完成" + taskBean.name);
    }

    /**
     * Uses the application context, so the toast does not depend on any activity being alive.
     */
    private void showToast(String content) {
        Toast.makeText(App.INSTANCE, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id and resolves it through the application context.
     */
    private void showToast(int content) {
        Toast.makeText(App.INSTANCE, App.INSTANCE.getString(content), Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the award subtasks whose getTaskStatus at the current time is 1. Nothing is claimed
     * when the task is null or none qualify.
     */
    private void showFinishTriggerAutoPopup(final BaseActivity context, TaskDataBean.TaskBean taskBean) {
        List<TaskNewBean> taskNewBeans = new ArrayList<>();
        if (taskBean != null && taskBean.action_awards != null && taskBean.action_awards.size() != 0) {
            for (int i = 0; i < taskBean.action_awards.size(); i++) {
                TaskDataBean.ActionAwardsBean actionAwardsBean = taskBean.action_awards.get(i);
                if (actionAwardsBean != null && actionAwardsBean.nativeTaskBean != null && actionAwardsBean.nativeTaskBean.getTaskStatus(System.currentTimeMillis()) == 1) {
                    taskNewBeans.add(actionAwardsBean.nativeTaskBean);
                }
            }
        }


        if (taskBean == null) return;
        if (Utils.INSTANCE.isEmpty(taskNewBeans)) return;

        // The parent task id goes in the pos argument. The claim uses popup flag true and
        // receiveType 0.
        receiveTask(new DownLoadExcTaskData.OnReceiveTaskListener() {
            @Override
            public void onReceiveTaskCallBack(ReceiveTaskResultBean receiveTaskResultBean) {

                // The handling below runs inside a catch-all, so an exception thrown while
                // handling the result does not escape the callback.
                if (receiveTaskResultBean == null) return;
                try {
                    // Code 200 sums the award numbers and opens a dialog only for a positive
                    // total. For example, awards of 10 and 5 show 15, and a total of 0 shows
                    // nothing.
                    if (receiveTaskResultBean.nativeCode == 200) {
                        if (receiveTaskResultBean != null && receiveTaskResultBean.receiveTaskResult != null) {

                            if (receiveTaskResultBean.receiveTaskResult.awardresult != null) {
                                List<ReceiveTaskResultBean.ReceiveTaskAward> awardresultBeans = receiveTaskResultBean.receiveTaskResult.awardresult;
                                int getTaskFlowNumber = 0;
                                if (awardresultBeans.size() > 0) {
                                    for (ReceiveTaskResultBean.ReceiveTaskAward item : awardresultBeans) {
                                        getTaskFlowNumber += item.number;
                                    }

                                }

                                if (getTaskFlowNumber > 0) {
                                    new LotteryAwardDialog(context, getTaskFlowNumber).show();
                                }

                            }


                        }


                        // The welfare center screen is refreshed with the returned task data after
                        // a 200 and also after a 201.
                        if (context instanceof WelfareCenterActivity) {
                            ((WelfareCenterActivity) context).refreshTaskData(receiveTaskResultBean.taskDataBean);
                        }
                    } else if (receiveTaskResultBean.nativeCode == 201) {
                        // Code 201 shows the server message, if one is present, and also refreshes
                        // the welfare center.
                        if (receiveTaskResultBean.resultBean != null && !TextUtils.isEmpty(receiveTaskResultBean.resultBean.getMsg())) {
                            showToast(receiveTaskResultBean.resultBean.getMsg());
                        }
                        if (context instanceof WelfareCenterActivity) {
                            ((WelfareCenterActivity) context).refreshTaskData(receiveTaskResultBean.taskDataBean);
                        }

                    } else if (receiveTaskResultBean.nativeCode == 202) {
                        // Code 202 and every other code only show the server message, if one is
                        // present, with no refresh.
                        if (receiveTaskResultBean.resultBean != null && !TextUtils.isEmpty(receiveTaskResultBean.resultBean.getMsg())) {
                            showToast(receiveTaskResultBean.resultBean.getMsg());
                        }
                    } else {
                        if (receiveTaskResultBean.resultBean != null && !TextUtils.isEmpty(receiveTaskResultBean.resultBean.getMsg())) {
                            showToast(receiveTaskResultBean.resultBean.getMsg());
                        }
                    }
                } catch (Throwable throwable) {

                }

            }
        }, taskBean.id, taskNewBeans, true, 0);


    }


    public void JumpToDoTask(BaseActivity context, int navigation_type, Object object, TaskDataBean.ActionAwardsBean actionAwardsBean) {
        // Only navigation_type 74 has an effect, which is to finish the given activity. Every
        // other type returns without doing anything.
        if (navigation_type == 74) {
            context.finish();
        }
    }





    /**
     * Runs synchronously on the caller's thread and builds the delegate first if it is missing.
     */
    public TaskDataBean queryNativeAllTask() {
        if (downLoadExcTaskData == null) {
            downLoadExcTaskData = new DownLoadExcTaskData(userBean);
        }
        return downLoadExcTaskData.queryNativeAllTask();
    }


    /**
     * Reports whether an online reward was granted.
     */
    public interface OnlineTaskReceiveCallBack {
        void onResponse(boolean isSuccess);
    }
    /**
     * Returns without calling the callback when there is no user or no access token. Callers must
     * not wait on the callback in that case.
     */
    public void receiveOnlineTask(final int taskId, final BaseActivity context, final OnlineTaskReceiveCallBack OnlineTaskReceiveCallBack) {
        UserBean userBean = App.INSTANCE.getUserInfo();
        if (userBean == null || TextUtils.isEmpty(userBean.getAccess_token())) {
            return;
        }

        // POSTs the task id to the rewards_validate endpoint, using the user's token as the
        // access-token header.
        CanOkHttp.getInstance()
                .addHeader("access-token", userBean.getAccess_token())
                .add("task_id", String.valueOf(taskId))
                .url(Api.getUrlByinterfaceapi("rewards_validate"))
                .setCacheType(0)
                .post()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(Object obj) {
                        boolean isSuccess = false;
                        ResultBean resultBean = Utils.getResultBean(obj);
                        if (resultBean != null) {
                            // Status 0 alone is not enough: success also needs data that parses
                            // with getscore above 0. That score is shown in the reward dialog. A
                            // parse error leaves isSuccess false.
                            if (resultBean.getStatus() == 0) {
                                try {
                                    TaskOnlineReceiveBean taskOnlineReceiveBean = JSON.parseObject(resultBean.getData(), TaskOnlineReceiveBean.class);
                                    if (taskOnlineReceiveBean != null && taskOnlineReceiveBean.getscore > 0) {
                                        isSuccess = true;
                                        new LotteryAwardDialog(context, taskOnlineReceiveBean.getscore).show();
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }

                        // The callback runs once per response, with the outcome computed above.
                        if (OnlineTaskReceiveCallBack != null) {
                            OnlineTaskReceiveCallBack.onResponse(isSuccess);
                        }
                    }

                    @Override
                    public void onFailure(int status, int code, String info) {
                        // A request failure is reported as not successful.
                        if (OnlineTaskReceiveCallBack != null) {
                            OnlineTaskReceiveCallBack.onResponse(false);
                        }
                    }
                });

    }


    public static long getOnlineTime() {
        return 0;
    }




    private void gotoComicById(BaseActivity context, String comicId) {

    }

    private void gotoRandomComic(BaseActivity context) {
    }


}
