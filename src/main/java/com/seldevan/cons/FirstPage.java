/*
 * Start-page choices: default, sample, reconciliation and restocking.
 */
package com.seldevan.cons;

public interface FirstPage {
    int FIRST_PAGE_DEF = 0;
    int FIRST_PAGE_SAMPLE = 1; // --- 样机
    int FIRST_PAGE_ACCOUNTING = 2; // --- 对账
    int FIRST_PAGE_GOT_GOODS = 3; // --- 进货
}
