/*
 * Callback contract for the result of creating a calendar event. An implementer gets a single
 * Status on success or on error, and the Status values tell apart the local database, system
 * calendar and server sync stages.
 */
package com.nordevan.pellaro.calendar.listener;

public interface CreateCalendarEventListener {

    /**
     * 回调成功的信息
     *
     * @param status 创建结果状态
     */
    void onCreateSuccess(Status status);

    /**
     * 回调失败的信息
     *
     * @param status 创建结果状态
     */
    void onCreateError(Status status);

    enum Status {
        /**
         * 其他错误
         */
        OTHER_ERROR,
        /**
         * 插入本地数据库成功
         */
        INSERT_DATABASE_SUCCESS,
        /**
         * 插入本地数据库失败
         */
        INSERT_DATABASE_ERROR,
        /**
         * 插入系统日历成功
         */
        INSERT_SYSTEM_CALENDAR_SUCCESS,
        /**
         * 插入系统日历失败
         */
        INSERT_SYSTEM_CALENDAR_ERROR,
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
