package com.seldevan.cons;

/**
 * (注:等于0时为所有权限)
 */
public interface PermOrg {
    /**
     * 投诉建议
     */
    int PERM_FEEDBACK = 2;

    /**
     * 财务
     */
    int PERM_FINANCE = 4;
}
