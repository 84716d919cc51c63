/*
 * Shop type codes held as bytes: 0 to 15 are store kinds, while 32 and above are agent and service
 * kinds. The values are not contiguous, so they cannot be walked as a range.
 */
package com.seldevan.cons;

public interface ShopType {

    /**
     * 无门店
     */
    byte TYPE_NO_CAP = 0;
    /**
     * 餐饮类
     */
    byte TYPE_CATER = 1;
    /**
     * 便利店
     */
    byte TYPE_RETAILER = 2;
    /**
     * 生鲜超市
     */
    byte TYPE_FRESH = 3;
    /**
     * 饮用水
     */
    byte TYPE_WATER = 4;
    /**
     * 教辅
     */
    byte TYPE_PUPIL = 5;
    /**
     * 批发商店
     */
    byte TYPE_WHOLESALER = 8;

    /**
     * 连锁中央厨房
     */
    byte TYPE_CENTRAL_KITCHEN_CHAIN = 10;

    /**
     * 工厂
     */
    byte TYPE_FACTORY = 11;

    /**
     * 作坊
     */
    byte TYPE_WORKSHOP = 12;

    /**
     * 线下总店
     */
    byte TYPE_STORE_MAIN = 13;

    /**
     * 线下分店
     */
    byte TYPE_STORE_LOW = 14;

    /**
     * Highest of the store-kind codes, directly after the branch-store code 14.
     */
    byte TYPE_INNER_MAKER = 15;

    /**
     * 代拿
     */
    byte TYPE_AGENT_WORK = 64;

    /**
     * 代购
     */
    byte TYPE_AGENT_BUYER = 32;

    /**
     * 65 to 67 continue upward from the agent code 64, not from 32.
     */
    byte TYPE_BGYPSL = 65;

    byte TYPE_FILLING_STATION = 66;

    byte TYPE_LEND = 67;

}
