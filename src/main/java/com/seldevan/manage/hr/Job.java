package com.seldevan.manage.hr;

/**
 * 功能：在职的职位
 */
public interface Job {

    /** 负责人，0 */
    int JOB_OWNER = 0;
    /** 工长，1 */
    int JOB_CAP = 1;
    /** 工人，2 */
    int JOB_WORKER = 2;

}
