/*
 * Lists the relative request paths of the manage app, each in the form area/action, on top of the
 * shared NetUrlBbg constants. MainDO builds requests by putting a path in a StringBuilder and
 * appending ?id= with the org id, as it does with ROOM_GET_ALL_RENTER and SUPPLY_GET_SUPPLIERS.
 * The first path segment decides the server area, not the constant's prefix; for example,
 * SELL_GET_ORDERS lies under qrcode and SUPPLY_GET_SUPPLIERS under org.
 */
package com.seldevan.manage.app;

public final class NetUrlBbg extends com.seldevan.common.util.NetUrlBbg {

    /**
     * User paths: base profile, landing-page setting and password check.
     */
    public static final String USER_GET_INFO = "user/user_base_info";
    public static final String USER_SET_FIRST_PAGE = "user/setFirstPage";
    public static final String CHECK_PASSWD = "user/check_passwd";

    /**
     * Certificate and purchase-library paths. The New variants are separate endpoints kept beside
     * the plain ones.
     */
    public static final String SHOP_GET_MEAT_CERS = "shop/getMeatCers";
    public static final String CERTIFICATE_GET_FILE_NAME = "certificate/getCer";
    public static final String CERTIFICATE_GET_LIST = "certificate/getList";
    public static final String CERTIFICATE_GET_LIST_NEW = "certificate/getListNew";
    public static final String CERTIFICATE_ADD_NEW = "certificate/addNew";
    public static final String BUY_LIB_GET_LIST_NEW = "buyLib/getListNew";

    public static final String CREATE_LINK = "business/create_link";
    public static final String STORE_GET_CHECK_DETAIL = "store/getCheckDetail";

    /**
     * Sample-order paths for goods, department orders and shop orders, plus the status and meal
     * updates.
     */
    public static final String SAMPLE_GET_GOODS = "sample/getGoodsesShop";
    public static final String SAMPLE_GET_DPM = "sample/getOrdersDpm";
    public static final String SAMPLE_GET_SHOP = "sample/getOrdersShop";
    public static final String SAMPLE_SET_STATUS = "sample/setOrderStatus";
    public static final String SAMPLE_SET_MEAL = "sample/setOrderMeal";
    /**
     * Despite its prefix, this constant points to a statistics path in the qrcode area.
     */
    public static final String SELL_GET_ORDERS = "qrcode/getListStat";

    // qrcode
    public static final String QRCODE_GET = "qrcode/getQrcode";
    /**
     * Supply group: goods search, shop supply orders, stores and checks, supplier lists and goods
     * detail. SUPPLY_GET_SUPPLIERS is the path that rqSupplierIn sends with the org id.
     */
    public static final String INQUIRY_SEARCH_GOODS = "supply/searchGoods";
    public final static String SHOP_GET_SUPPLY_ORDERS = "shop/getSupplyOrders";
    public static final String STORE_GET = "store/getStores";
    public static final String STORE_GET_CHECKS = "store/getChecks";
    public static final String SUPPLY_GET_SUPPLIERS = "org/getSuppliersManage";
    public static final String SUPPLY_GET_SHOP = "supply/getShop";
    public static final String SUPPLY_GET_GOODSES = "shop/getSupplyGoodses";
    public static final String SUPPLY_SET_ORDRE_STATUS = "shop/setSupplyOrderStatus";
    public static final String SUPPLY_CHECK = "org/checkSupplier";
    public static final String SUPPLY_GET_GOODS_DETAIL = "supply/getGoodsDetailManage";


    /**
     * Notice path, followed by the message paths for fetching all, fetching new and deleting.
     */
    public static final String NOTICE_GET = "msg/getNoticeNew1";

    public static final String MSG_GET_ALL = "msg/get_all";
    public static final String MSG_GET_NEW = "msg/getNew";
    public static final String MSG_DEL = "msg/del";

    /**
     * Feedback paths: links and statistics for self and children, then the department list,
     * detail, reply and delete.
     */
    public static final String FEEDBACK_GET_LINKS = "feedback/getLinks";
    public static final String FEEDBACK_STAT_SELF = "feedback/statSelf";
    public static final String FEEDBACK_STAT_CHILD = "feedback/statChild";

    public static final String FEEDBACK_GET_LIST = "feedback/getListDpm";
    public static final String FEEDBACK_GET_DETAIL = "feedback/getDetail";
    public static final String FEEDBACK_RESP = "feedback/resp";
    public static final String FEEDBACK_DEL = "feedback/del";

    /**
     * Supply statistics paths, all in the shop area.
     */
    public static final String SUPPLY_STAT = "shop/statSupply";
    public static final String SUPPLY_STAT_B = "shop/statB";
    public static final String SUPPLY_STAT_AB = "shop/statAB";
    public static final String SUPPLY_STAT_GET_AB = "shop/getStatOrdersAB";
    public static final String SUPPLY_STAT_GET_DETAIL = "shop/getSupplyStatOrderDetail";

    /**
     * Organisation paths for login, cooperation lookup, single and batch fetch, adding and search
     * by number.
     */
    public final static String LOGIN_MAIN = "org/login";
    public final static String COOP_GET_BS = "org/getCoopBs";
    public final static String ORG_GET = "org/getOrg";
    public final static String ORG_GET_BY_IDS = "org/getOrgs";
    public final static String ORG_ADD = "org/addOrg";
    public final static String ORG_SEARCH_BY_NO = "org/searchByNo";

    /**
     * Room paths. ROOM_GET_ALL_RENTER is the path rqGetAllOrgs calls to load the whole department
     * and shop tree.
     */
    public final static String ROOM_GET_LIST = "org/getRoomList";
    public final static String ROOM_GET_DETAIL = "org/getRoomDetail";
    public final static String ROOM_SET = "org/setRoom";
    public final static String ROOM_GET_ALL_RENTER = "org/getAllRenter";
    public final static String ROOM_GET_RENTERS = "org/getRenters";
    public final static String ROOM_ADD = "org/addRoom";
    public final static String ROOM_EXCHANGE = "org/exchangeRoom";
    public final static String ROOM_RENT = "org/rentRoom";

    public final static String SHOP_GET_SUPPLIERS = "org/getSuppliersShop";

    /**
     * Staff paths; HR_GET_LIST_SHOP is the only one in the mer area rather than org.
     */
    public final static String HR_GET_LIST = "org/getWorkerList";
    public final static String HR_GET_LIST_SHOP = "mer/getWorkerList";
    public final static String HR_CHECK_ACCOUNT = "org/searchAccount";
    public final static String HR_GET = "org/getWorker";
    public final static String HR_ADD = "org/addWorker";
    public final static String HR_SET = "org/setWorker";
    public final static String HR_SET_STATUS = "org/setWorkerStatus";
    public final static String HR_RESET_PASSWD = "org/resetPasswd";

    public final static String ACCOUNTING_STAT_SHOP_BUY = "shop/statShops";

    public final static String ORDER_STAT = "order/stat";
    public final static String ORDER_LIST_STAT = "order/get_order_list_stat";
    public final static String ORDER_DETAIL = "order/get_order_detail";

    /**
     * Coupon paths for rules, charging, limits and rule status.
     */
    public final static String COUPON_ADD_RULE = "coupon/addCouponRule";
    public final static String COUPON_CHARGE = "coupon/charge";
    public final static String COUPON_GET_RULES = "coupon/getCouponRules";
    public final static String COUPON_SET_LIMIT = "coupon/setCouponLimit";
    public final static String COUPON_SET_RULE = "coupon/setCouponRule";
    public final static String COUPON_SET_STATUS = "coupon/setCouponRuleStatus";

    /**
     * Management-check paths for the list and for adding, then the two PARSE paths in the org
     * area.
     */
    public final static String MANAGE_CHECK_GET_LIST = "manageCheck/getCheckList";
    public final static String MANAGE_CHECK_ADD = "manageCheck/addCheck";

    public final static String PARSE_GET_INFOS = "org/getParsesInfo";
    public final static String PARSE_DRAW_LOG = "org/getDrawLog";

}
