package com.nordevan.pellaro.calendar.listener;

/**
 * Callback for deleting a calendar event. Each call returns both a Status and the position the
 * delete was requested for, so the caller can match the result to its item.
 */
public interface DeleteCalendarEventListener {

    /**
     * 回调成功的信息
     *
     * @param status 删除结果状态
     * @param position 操作的位置
     */
    void onDeleteSuccess(Status status, int position);

    /**
     * 回调失败的信息
     *
     * @param status 删除结果状态
     * @param position 操作的位置
     */
    void onDeleteError(Status status, int position);

    /**
     * A delete result may be reported in stages, so each value names one stage and its outcome.
     */
    enum Status {
        /**
         * 其他错误
         */
        OTHER_ERROR,
        /**
         * 删除本地数据库成功
         */
        DELETE_DATABASE_SUCCESS,
        /**
         * 删除本地数据库失败
         */
        DELETE_DATABASE_ERROR,
        /**
         * 删除系统日历成功
         */
        DELETE_SYSTEM_CALENDAR_SUCCESS,
        /**
         * 删除系统日历失败
         */
        DELETE_SYSTEM_CALENDAR_ERROR,
        /**
         * 同步服务器异常信息
         */
        SYNC_SERVICE_ERROR,
        /**
         * 同步服务器成功信息
         */
        SYNC_SERVICE_SUCCESS,

    }
}
