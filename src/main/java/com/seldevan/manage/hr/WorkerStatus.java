/*
 * Byte codes for a worker's status, from pending review through normal, rest, dimission, rejection
 * and blacklist.
 */
package com.seldevan.manage.hr;

public interface WorkerStatus {

    /** 准备审核状态，0 */
    byte WORKER_STATUS_APPLY = 0;
    /** 正常状态，1 */
    byte WORKER_STATUS_NORMAL = 1;
    /** 休息状态，2 */
    byte WORKER_STATUS_REST = 2;
    /** 离职状态，5 */
    byte WORKER_STATUS_DIMISSION = 5;
    /** 审核不通过，7 */
    byte WORKER_STATUS_DISAGREE = 7;
    /** 黑名单，14 */
    byte WORKER_STATUS_BLACKlIST = 14;

}
