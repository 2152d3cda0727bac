/*
 * Callback contract for the result of updating a calendar event. An implementer gets a single
 * Status on success or on error, and the Status values tell apart the local database, system
 * calendar and server sync stages.
 */
package com.nordevan.pellaro.calendar.listener;

public interface UpdateCalendarEventListener {

    /**
     * 回调成功的信息
     *
     * @param status 状态类型
     */
    void onUpdateSuccess(Status status);

    /**
     * 回调失败的信息
     *
     * @param status 状态类型
     */
    void onUpdateError(Status status);

    enum Status {
        /**
         * 其他错误
         */
        OTHER_ERROR,
        /**
         * 更新本地数据库成功
         */
        UPDATE_DATABASE_SUCCESS,
        /**
         * 更新本地数据库失败
         */
        UPDATE_DATABASE_ERROR,
        /**
         * 更新系统日历成功
         */
        UPDATE_SYSTEM_CALENDAR_SUCCESS,
        /**
         * 更新系统日历失败
         */
        UPDATE_SYSTEM_CALENDAR_ERROR,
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
