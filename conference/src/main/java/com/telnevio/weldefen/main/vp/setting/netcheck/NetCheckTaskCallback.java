/*
 * Receives the checker's per-step progress and its final results, and maps both onto the view.
 * onProgress fires once per task with a zero-based index: it sets the step and description texts,
 * then starts that step's slice of the bar animation. onTasksLoaded runs with the whole task list:
 * it switches to the result panel, picks out each task kind by its class, and fills the four
 * result rows plus the headline icon and texts. Every view call is guarded by isViewAttached, so
 * results are dropped if the fragment has detached.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.netcheck.CheckListener;
import com.telnevio.weldefen.main.netcheck.CheckTask;
import com.telnevio.weldefen.main.netcheck.task.ConnectivityTask;
import com.telnevio.weldefen.main.netcheck.task.HostConnectTask;
import com.telnevio.weldefen.main.netcheck.task.PassthroughCheckTask;
import com.telnevio.weldefen.main.netcheck.task.PingServerTask;

import java.util.List;

class NetCheckTaskCallback implements CheckListener {
    final NetCheckPresenter presenter;

    NetCheckTaskCallback(NetCheckPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTasksLoaded(List<CheckTask> tasks) {
        // The result panel is shown before the list is checked, so a null or empty list still
        // hides the checking panel.
        Logger.debug(presenter.tag, "allTaskFinished()");
        if (presenter.isViewAttached()) {
            presenter.view.onAllTasksFinished();
        }

        if (!CollectionUtil.isListNotEmpty(tasks)) {
            Logger.error(presenter.tag, "allTaskFinished() list is null>error!");
            return;
        }

        // 检测权限
        PassthroughCheckTask passthroughTask = null;
        // 检查网络连接
        ConnectivityTask connectivityTask = null;
        // 检查服务器连接
        PingServerTask pingTask = null;
        // 检查域名连接
        HostConnectTask hostTask = null;

        // result and color are reused for each row in turn, so each section resets them before
        // use.
        String result;
        int color;
        // Null entries are skipped, and a task matching none of the four classes is ignored. If
        // the list holds two tasks of one kind, the later one wins.
        for (CheckTask task : tasks) {
            if (task == null) {
                continue;
            }

            if (task instanceof PassthroughCheckTask) {
                passthroughTask = (PassthroughCheckTask) task;
                continue;
            }

            if (task instanceof ConnectivityTask) {
                connectivityTask = (ConnectivityTask) task;
                continue;
            }

            if (task instanceof PingServerTask) {
                pingTask = (PingServerTask) task;
                continue;
            }

            if (task instanceof HostConnectTask) {
                hostTask = (HostConnectTask) task;
            }
        }

        // The permission row depends only on whether a PassthroughCheckTask is in the list; no
        // state of that task is read.
        if (passthroughTask != null) {
            result = BasePresenter.getString(R.string.normal);
            color = BasePresenter.getResources().getColor(R.color.lag_level_green);
        } else {
            result = BasePresenter.getString(R.string.abnormal);
            color = BasePresenter.getResources().getColor(R.color.lag_level_red);
        }
        if (presenter.isViewAttached()) {
            presenter.view.setPermissionResult(result, color);
        }

        // Connectivity defaults to abnormal and red. It becomes normal and green only when the
        // task exists and reports that it is connected.
        result = BasePresenter.getString(R.string.abnormal);
        color = BasePresenter.getResources().getColor(R.color.lag_level_red);
        if (connectivityTask != null && connectivityTask.isConnected()) {
            result = BasePresenter.getString(R.string.normal);
            color = BasePresenter.getResources().getColor(R.color.lag_level_green);
        }
        if (presenter.isViewAttached()) {
            presenter.view.setConnectedResult(result, color);
        }

        // 服务器连接
        color = BasePresenter.getResources().getColor(R.color.lag_level_red);
        // 服务器连接结果
        int icon = R.drawable.ic_net_check_error;
        // These defaults stay when there is no ping task, when it is unreachable, or when its
        // level is none of 1 to 5; in the first two cases the row shows "-".
        String title = BasePresenter.getString(R.string.no_internet_connection);
        String subTitle = BasePresenter.getString(R.string.network_error_description);
        // 检测延时
        result = "-";
        if (pingTask != null && pingTask.isReachable()) {
            long duration = pingTask.getAverageLatency();
            result = duration + "ms";
            // Levels map as follows: 1 gives the error icon in red; 2 gives the delay2 icon in
            // red; 3 gives the delay icon in yellow; 4 gives the unstable texts with the delay
            // icon in yellow; 5 gives the normal texts in green. For example, a latency that maps
            // to level 4 shows its number plus "ms" in yellow under the unstable headline.
            int lagLevel = com.zendanex.sdk.netquality.check.NetLagLevels.toLagLevel(duration);
            if (lagLevel == 1) {
                // 异常
                color = BasePresenter.getResources().getColor(R.color.lag_level_red);
                icon = R.drawable.ic_net_check_error;
                title = BasePresenter.getString(R.string.no_internet_connection);
                subTitle = BasePresenter.getString(R.string.network_error_description);
            } else if (lagLevel == 2) {
                // 卡顿
                color = BasePresenter.getResources().getColor(R.color.lag_level_red);
                icon = R.drawable.ic_net_check_delay2;
                title = BasePresenter.getString(R.string.network_delayed);
                subTitle = BasePresenter.getString(R.string.network_delay2_description);
            } else if (lagLevel == 3) {
                // 卡顿
                color = BasePresenter.getResources().getColor(R.color.lag_level_yellow);
                icon = R.drawable.ic_net_check_delay;
                title = BasePresenter.getString(R.string.network_delayed);
                subTitle = BasePresenter.getString(R.string.network_delay2_description);
            } else if (lagLevel == 5) {
                // 正常
                color = BasePresenter.getResources().getColor(R.color.lag_level_green);
                icon = R.drawable.ic_net_check_normal;
                title = BasePresenter.getString(R.string.network_condition_is_normal);
                subTitle = BasePresenter.getString(R.string.network_normal_description);
            } else if (lagLevel == 4) {
                // 轻微卡顿
                color = BasePresenter.getResources().getColor(R.color.lag_level_yellow);
                icon = R.drawable.ic_net_check_delay;
                title = BasePresenter.getString(R.string.unstable_network);
                subTitle = BasePresenter.getString(R.string.unstable_network_description);
            }
            // A Long.MAX_VALUE latency still takes its level's color and headline, but its row
            // text falls back to "-".
            if (duration == Long.MAX_VALUE) {
                result = "-";
            }
        }
        // The headline icon and texts come only from the ping step, not from the connectivity or
        // DNS results.
        if (presenter.isViewAttached()) {
            presenter.view.setPingResult(result, color);
            presenter.view.setResultIcon(icon);
            presenter.view.setResultTitle(title);
            presenter.view.setSubTitle(subTitle);
        }

        // dns
        color = BasePresenter.getResources().getColor(R.color.lag_level_red);
        result = "-";
        // The DNS row uses the host task's single duration and changes only the color: levels 1
        // and 2 give red, 3 and 4 give yellow, 5 gives green, and any other value stays red.
        if (hostTask != null && hostTask.isReachable()) {
            long duration = hostTask.getDuration();
            result = duration + "ms";
            int lagLevel = com.zendanex.sdk.netquality.check.NetLagLevels.toLagLevel(duration);
            if (lagLevel == 1 || lagLevel == 2) {
                color = BasePresenter.getResources().getColor(R.color.lag_level_red);
            } else if (lagLevel == 3 || lagLevel == 4) {
                color = BasePresenter.getResources().getColor(R.color.lag_level_yellow);
            } else if (lagLevel == 5) {
                color = BasePresenter.getResources().getColor(R.color.lag_level_green);
            }
            if (duration == Long.MAX_VALUE) {
                result = "-";
            }
        }
        if (presenter.isViewAttached()) {
            presenter.view.setDnsResult(result, color);
        }
    }

    @Override
    public void onProgress(int index, int taskCount, CheckTask task) {
        // index is zero-based, so index 0 of 4 tasks formats the step string with "1" and "4".
        Logger.debug(presenter.tag, "onTaskRun() index=" + index);
        if (task == null) {
            Logger.error(presenter.tag, "onTaskRun() task is null>error!");
            return;
        }

        // 步骤文本
        String step = BasePresenter.getString(R.string.check_ing, (index + 1) + "", taskCount + "");
        // Stays null for an unrecognised task type, and that null is passed to setDescription.
        String description = null;

        if (task instanceof PassthroughCheckTask) {
            // 检测权限
            description = BasePresenter.getString(R.string.checking_network_permissions);
        } else if (task instanceof ConnectivityTask) {
            // 检查网络连接
            description = BasePresenter.getString(R.string.checking_network_connection);
        } else if (task instanceof PingServerTask) {
            // 检查服务器连接
            description = BasePresenter.getString(R.string.checking_server_connection);
        } else if (task instanceof HostConnectTask) {
            // 检查域名连接
            description = BasePresenter.getString(R.string.checking_dns);
        }

        if (presenter.isViewAttached()) {
            presenter.view.setStepText(step);
            presenter.view.setDescription(description);
        }

        // 开始进度条动画
        presenter.startTaskAnimation(index, task);
    }
}
