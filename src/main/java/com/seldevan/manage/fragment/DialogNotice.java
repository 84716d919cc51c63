/*
 * Loads the signed-in user's notices once per login and shows them in a dialog that the back key
 * and outside taps cannot close, grouped into an own group and one group per related organization,
 * with related groups split again by owner. check() sets the guard, waits for certificate types,
 * then requests notices; showDialog builds the groups, picks the first expansion state, fills
 * organization names from the supplier cache or one getOrgs request, and only then builds the
 * dialog. Static state links the calls: _shown blocks repeat displays, _noticeDialog tracks the
 * live dialog, and _sGoodsInspection feeds content text. The three adapters share the same group
 * and item objects, so one removal updates every level.
 */
package com.seldevan.manage.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.ct.supply.SupplierInDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.CertificateUploadDialog;
import com.seldevan.manage.cer.LogicCertificate;
import com.seldevan.manage.cer.NoticeConstType;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页通知对话框 — 分组展示版本
 * <p>
 * 自己的通知（idsRelated 为空）归入"我"的分组；
 * 有 idsRelated 的通知按关联组织分组，组内再按 owner（接收人）分组展示。
 */
public final class DialogNotice implements NoticeConstType {
    /**
     * Sentinel subjectId for the own group. collectAllIds skips own groups, so this value is not
     * put into the getOrgs request.
     */
    private static final long OWN_SUBJECT_ID = -1L;
    /** 通知专用：展开总数阈值 */
    private static final int DEFAULT_EXPAND_MAX_COUNT = 20;

    /**
     * Guards against repeat requests. It is set at the start of check() and cleared by each login,
     * by showAgain, and by callbacks that find the activity gone. An empty, "F" or unparsable
     * response leaves it true, so notices are not requested again until one of those resets.
     */
    private static boolean _shown = false;
    /**
     * The dialog currently on screen, or null. dismissNoticeDialog clears it, and the dismiss
     * listener clears it only when the dismissed dialog is still this instance.
     */
    private static AlertDialog _noticeDialog;
    /**
     * Filled in check() from resources before any content is built, because the static
     * buildCerContent has no Activity and reads this label for types 100 to 102.
     */
    private static String _sGoodsInspection;

    static {
        // Registered once, when the class is first initialized. Each later login clears the guard
        // so the next check() fetches notices for the new session.
        MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
            @Override
            public void login() {
                _shown = false;
            }
        });
    }

    /**
     * Not instantiable; all entry points are static.
     */
    private DialogNotice() {
    }

    // ==================== Activity 生命周期检查 ====================

    /** 判断 Activity 是否可用：不为 null、未 finishing、且 SDK 17+ 时未 destroyed */
    static boolean isActivityValid(Activity activity) {
        // On API levels below 17 the short-circuit skips isDestroyed, so only null and isFinishing
        // are checked there.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /** 检查 Activity 是否仍然有效；若无效则关闭对话框并重置 _shown */
    private static void resetIfActivityInvalid(Activity activity) {
        // Used by the async callbacks. Besides closing the dialog it clears _shown, so a later
        // check() from a live activity fetches again instead of staying blocked.
        if (!isActivityValid(activity)) {
            dismissNoticeDialog();
            _shown = false;
        }
    }

    // ==================== 对话框管理 ====================

    private static void dismissNoticeDialog() {
        if (_noticeDialog != null) {
            // Any exception from isShowing or dismiss is printed, and the reference is still
            // cleared below.
            try {
                if (_noticeDialog.isShowing()) {
                    _noticeDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            _noticeDialog = null;
        }
    }

    // 主动打开
    public static void showAgain(final Activity activity) {
        // Closes any open dialog and clears the guard, so check() runs the whole fetch again even
        // if the notices were already shown this session.
        dismissNoticeDialog();
        _shown = false;
        check(activity);
    }

    public static void check(final Activity activity) {
        if (!isActivityValid(activity)) return;
        if (_shown) return;
        // Set before any async work starts, so a second call made while loading returns at the
        // check above.
        _shown = true;
        // Read here, before rqGetNotice, because the content built later has no Activity from
        // which to load strings.
        _sGoodsInspection = activity.getString(R.string.inspection_report);

        // 先加载证照类型，再请求通知
        LogicCertificate.getIns().ensureTypesLoaded(new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                // If the activity closed while types were loading, the guard is reset so a later
                // check() from a live activity can retry.
                if (!isActivityValid(activity)) {
                    resetIfActivityInvalid(activity);
                    return;
                }
                rqGetNotice(activity);
            }
        });
    }

    /** 请求通知数据（msg/getNoticeNew） */
    private static void rqGetNotice(final Activity activity) {
        final MainDO md = MainDO.getIns();
        // Sends the user's id and type as query parameters. The reply reaches handleMessage with
        // the raw body in msg.obj.
        NetBbg.getBbgUiNoAuth(new StringBuilder("msg/getNoticeNew").append("?id=").append(md.getId())
                .append("&rqT=").append(md.getType()), false, new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (!isActivityValid(activity)) {
                    resetIfActivityInvalid(activity);
                    return;
                }
                // A null body, an empty body or the literal "F" all count as no notices; no dialog
                // is shown.
                if (msg.obj == null) return;
                String str = msg.obj.toString();
                if (str.length() == 0 || "F".equals(str)) return;
                try {
                    JSONArray ja = new JSONArray(str);
                    // An empty array means nothing to show. A parse error is only printed, and in
                    // both cases _shown stays true.
                    if (ja.length() != 0) {
                        showDialog(activity, ja);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showDialog(final Activity activity, JSONArray ownersJa) {
        if (!isActivityValid(activity)) {
            resetIfActivityInvalid(activity);
            return;
        }
        // The int from MyUtils.getDay is read by dayToCalendar as year*10000 + month*100 + day.
        // The same cldToday is passed to every item, so each expiry count is measured from the
        // same midnight.
        final int today = MyUtils.getDay(Calendar.getInstance());
        final Calendar cldToday = dayToCalendar(today);
        final LogicCertificate logicCer = LogicCertificate.getIns();
        final long myId = MainDO.getIns().getId();

        final List<NoticeGroup> groups = buildNoticeGroups(activity, ownersJa, logicCer, cldToday, myId);
        // Groups can be empty when every item without related ids belongs to another owner.
        // Nothing is shown then.
        if (groups.isEmpty()) return;

        // The expansion state is decided from item counts alone, before any organization names are
        // fetched.
        applyDefaultExpanded(groups);

        // 二次检查：每次异步回调处都验证 Activity 状态
        refreshSupplierNames(activity, groups, new Runnable() {
            @Override
            public void run() {
                // Reached either synchronously, when no lookup is needed, or from the getOrgs
                // reply. Views are built only after names are settled.
                if (!isActivityValid(activity)) {
                    resetIfActivityInvalid(activity);
                    return;
                }
                showDialogList(activity, groups);
            }
        });
    }

    private static void showDialogList(final Activity activity, final List<NoticeGroup> groups) {
        if (!isActivityValid(activity)) {
            resetIfActivityInvalid(activity);
            return;
        }
        // Inflated with no parent because the AlertDialog hosts the view.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_lv, null);
        ListView lv = (ListView) view.findViewById(R.id.dlv);

        // The positive button has no listener, so it only dismisses. Cancelable false means the
        // back key and outside taps do not close the dialog.
        final AlertDialog noticeDialog =
                new AlertDialog.Builder(activity).setTitle(R.string.notice_cer_expire_title).setView(view)
                        .setPositiveButton(com.vellerix.store.R.string.known, null).setCancelable(false).create();

        // The adapter keeps the dialog so an item-level update can dismiss it once the last item
        // is removed.
        final AdapterNotice adapter = new AdapterNotice(activity, groups, noticeDialog);
        lv.setAdapter(adapter);

        // Any earlier notice dialog is closed before the new one is stored, so at most one is
        // tracked at a time.
        dismissNoticeDialog();
        _noticeDialog = noticeDialog;
        noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops a late dismiss of an older dialog from clearing the
                // reference to a newer one.
                if (_noticeDialog == dialog) {
                    _noticeDialog = null;
                }
            }
        });
        noticeDialog.show();
        // Set again after showing, so the guard holds even if a callback cleared it between the
        // fetch and the display.
        _shown = true;
    }

    // ==================== 数据结构 ====================

    /** 从一个 owner 节点解析出的标准化通知条目 */
    static final class NoticeItem {
        /**
         * The raw notice object. fillOwnerNameOnJo may add a name to it, and onClickUpdate passes
         * it to the upload dialog.
         */
        JSONObject jo;
        /**
         * Types 1, 2 and 3 are certificate updates with an edit button. Types 100, 101 and 102 are
         * inspection reports whose content starts with the name.
         */
        byte type;
        /**
         * Starts as an empty array, and parseIdsRelated also returns an array, so the length
         * checks need no null test.
         */
        long[] idsRelated = new long[0];
        String content;
        /**
         * Suppliers for this item, keyed by related id. Filled from the MainDO cache, from getOrgs
         * replies and from remind lookups.
         */
        final Map<Long, SupplierBaseDO> supplierMap = new HashMap<>();
    }

    /** 关联组织分组下按 owner（接收人）再分组 */
    static final class OwnerGroup {
        long ownerId;
        String ownerName;
        final List<NoticeItem> certs = new ArrayList<>();
        /**
         * The initial value comes from applyDefaultExpanded; tapping the owner header toggles it.
         * Keeping it on the model lets it survive row recycling.
         */
        boolean expanded;
    }

    /** 顶层分组：own 为"我"的通知，或按 idsRelated 的 subject */
    static final class NoticeGroup {
        /**
         * Own groups hold items directly in certs; related groups use only owners. The unused list
         * stays empty.
         */
        boolean own;
        long subjectId;
        /**
         * Null until the supplier cache or getOrgs supplies a name. The header shows the numeric
         * subjectId until then.
         */
        String subjectName;
        final List<NoticeItem> certs = new ArrayList<>();
        final List<OwnerGroup> owners = new ArrayList<>();
        boolean expanded;
    }

    // ==================== 构建分组 ====================

    /**
     * 遍历服务端返回的 owners 数组，统一按 type 格式化。
     * - idsRelated 非空：按 subject 分组，组内按 owner 分组
     * - idsRelated 为空：仅收录自己的通知
     */
    private static List<NoticeGroup> buildNoticeGroups(Activity activity, JSONArray ownersJa, LogicCertificate logicCer,
            Calendar cldToday, long myId) {
        // The own group is created lazily, on the first item that has no related ids and belongs
        // to myId.
        NoticeGroup ownGroup = null;
        // A LinkedHashMap keeps related groups in the order their ids first appear in the
        // response.
        final Map<Long, NoticeGroup> relatedMap = new LinkedHashMap<>();
        final String ownTitle = activity.getString(R.string.notice_cer_own);

        for (int i = 0; i < ownersJa.length(); i++) {
            JSONObject ownerJo = BbgJSONUtil.getJSONObjectAt(ownersJa, i);
            if (ownerJo == null) continue;

            // Owners without an id get 0, which matches myId only if the user's id is 0.
            long ownerId = BbgJSONUtil.getLong(ownerJo, "id", 0L);
            String ownerName = BbgJSONUtil.getString(ownerJo, "name");
            JSONArray notices = BbgJSONUtil.getJSONArray(ownerJo, "notices");
            // Owners with no notices array contribute nothing.
            if (notices == null) continue;

            for (int n = 0; n < notices.length(); n++) {
                JSONObject jo = BbgJSONUtil.getJSONObjectAt(notices, n);
                if (jo == null) continue;

                byte type = BbgJSONUtil.getByte(jo, "type", (byte) 0);

                // 仅在原始 JSON 缺失 name 时兜底回填，不覆盖服务端下发的值。
                fillOwnerNameOnJo(jo, type, ownerName);

                NoticeItem item = new NoticeItem();
                item.jo = jo;
                item.type = type;
                // The "idsRelated" string is parsed once per item; blanks and bad entries are
                // dropped.
                item.idsRelated = parseIdsRelated(BbgJSONUtil.getString(jo, "idsRelated"));

                // 检验报告类型在内容前附加 name
                boolean isGoods = isGoodsType(type);
                // The content text is built once, here. Later name lookups change group headers
                // and supplier maps but not this text.
                item.content = buildCerContent(jo, logicCer, cldToday, isGoods);

                // 从 MainDO 缓存解析已知供应商
                resolveSuppliersFromCache(item);

                if (item.idsRelated.length == 0) {
                    // 无关联组织：归入自己的分组
                    if (ownerId == myId) {
                        if (ownGroup == null) {
                            ownGroup = new NoticeGroup();
                            ownGroup.own = true;
                            ownGroup.subjectId = OWN_SUBJECT_ID;
                            ownGroup.subjectName = ownTitle;
                        }
                        ownGroup.certs.add(item);
                    }
                    // 非 self 的条目已随 myId 过滤丢弃
                } else {
                    // 按 idsRelated 分组
                    for (int j = 0; j < item.idsRelated.length; j++) {
                        long relatedId = item.idsRelated[j];
                        NoticeGroup related = relatedMap.get(relatedId);
                        if (related == null) {
                            related = new NoticeGroup();
                            related.own = false;
                            related.subjectId = relatedId;
                            relatedMap.put(relatedId, related);
                        }
                        // Within each related group, items of the same owner share one OwnerGroup.
                        OwnerGroup og = getOrCreateOwner(related, ownerId, ownerName);
                        og.certs.add(item);
                    }
                }
            }
        }

        List<NoticeGroup> groups = new ArrayList<>();
        // The own group, if present, comes first; related groups follow in first-seen order.
        if (ownGroup != null && !ownGroup.certs.isEmpty()) {
            groups.add(ownGroup);
        }
        groups.addAll(relatedMap.values());
        return groups;
    }

    /** 若原始 JSON 缺失 name（或为空），回填 owner 名字用于结构化格式化。已有非空 name 不覆盖。 */
    private static void fillOwnerNameOnJo(JSONObject jo, byte type, String ownerName) {
        // No owner name means there is nothing to fill in.
        if (ownerName == null || ownerName.length() == 0) return;
        // Only types 1 and 2 get the owner name as a fallback.
        if (type != 1 && type != 2) return;
        String exist = BbgJSONUtil.getString(jo, "name");
        if (exist != null && exist.length() > 0) return;
        // If put fails, the JSONException is ignored and the name stays missing.
        try { jo.put("name", ownerName); } catch (JSONException ignore) {}
    }

    /**
     * A linear search by owner id. The name from the first sighting of an owner is kept, even if
     * later entries carry a different one.
     */
    private static OwnerGroup getOrCreateOwner(NoticeGroup related, long ownerId, String ownerName) {
        for (int i = 0; i < related.owners.size(); i++) {
            OwnerGroup og = related.owners.get(i);
            if (og.ownerId == ownerId) return og;
        }
        OwnerGroup og = new OwnerGroup();
        og.ownerId = ownerId;
        og.ownerName = ownerName;
        related.owners.add(og);
        return og;
    }

    /** 判断是否为检验报告类型（100/101/102），需要在内容前附加 name */
    private static boolean isGoodsType(byte type) {
        return type == 100
                || type == 101
                || type == 102;
    }

    /**
     * Own groups count their certs; related groups sum their owners' certs. An item listed under
     * two related groups counts in both.
     */
    private static int countGroupCers(NoticeGroup group) {
        if (group.own) return group.certs.size();
        int total = 0;
        for (int i = 0; i < group.owners.size(); i++) {
            total += group.owners.get(i).certs.size();
        }
        return total;
    }

    /** 当前 UI 展示的提醒通知总条数（与各分组标题计数一致），用于决定展开/收起初始状态 */
    private static int countDisplayCers(List<NoticeGroup> groups) {
        // Matches the header counts. An item is counted once for each group it appears in.
        int total = 0;
        for (int i = 0; i < groups.size(); i++) {
            total += countGroupCers(groups.get(i));
        }
        return total;
    }

    /**
     * 新建对话框时：总条数 &lt;= {@link #DEFAULT_EXPAND_MAX_COUNT} 默认全部展开，否则全部收起。
     */
    private static void applyDefaultExpanded(List<NoticeGroup> groups) {
        // For example, two groups with 12 and 9 items give 21, which is more than 20, so every
        // group and owner starts collapsed. A total of 20 or fewer starts everything expanded.
        final boolean expanded = countDisplayCers(groups) <= DEFAULT_EXPAND_MAX_COUNT;
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            g.expanded = expanded;
            for (int j = 0; j < g.owners.size(); j++) {
                g.owners.get(j).expanded = expanded;
            }
        }
    }

    private static boolean isOwnGroup(NoticeGroup group) {
        return group != null && group.own;
    }

    /**
     * Splits on commas, trims, skips empty parts and non-numbers, and collapses duplicates in
     * first-seen order. For example, " 7, 3,,x,7" gives [7, 3].
     */
    private static long[] parseIdsRelated(String idsStr) {
        if (idsStr == null || idsStr.length() == 0) return new long[0];
        Set<Long> ids = new LinkedHashSet<>();
        String[] parts = idsStr.split(",");
        for (int i = 0; i < parts.length; i++) {
            String s = parts[i].trim();
            if (s.length() == 0) continue;
            try {
                ids.add(Long.parseLong(s));
            } catch (NumberFormatException ignore) {
            }
        }
        long[] result = new long[ids.size()];
        int idx = 0;
        for (Long id : ids) {
            result[idx++] = id;
        }
        return result;
    }

    // ==================== Supplier 解析 ====================

    private static void resolveSuppliersFromCache(NoticeItem item) {
        // Only ids that are found get an entry. Missing ids stay absent so later lookups can still
        // fill them.
        for (int i = 0; i < item.idsRelated.length; i++) {
            long id = item.idsRelated[i];
            SupplierBaseDO d = resolveSupplier(id, item);
            if (d != null) {
                item.supplierMap.put(id, d);
            }
        }
    }

    private static SupplierBaseDO resolveSupplier(long id, NoticeItem item) {
        // Checks the item's own map first, then the MainDO supplier cache. Returns null if neither
        // has the id.
        SupplierBaseDO d = item.supplierMap.get(id);
        if (d == null) {
            d = MainDO.getIns().getSupplier(id);
        }
        return d;
    }

    private static void refreshSupplierNames(final Activity activity, final List<NoticeGroup> groups,
            final Runnable onFinish) {
        // A first pass from the cache, so only ids with no known name are sent to the server.
        resolveGroupNamesFromCache(groups);

        // Only group subject ids are collected; ids that appear only inside items are not fetched
        // here.
        long[] allIds = collectAllIds(groups);
        if (allIds.length == 0) {
            onFinish.run();
            return;
        }

        // A comma-joined list of ids still unknown. If it is empty, onFinish runs synchronously.
        String missingIds = buildMissingIds(allIds, groups);
        if (missingIds.length() == 0) {
            onFinish.run();
            return;
        }

        // One request covers all missing ids. If the activity is gone when the reply arrives,
        // rqGetOrgs returns early and onFinish does not run.
        rqGetOrgs(activity, missingIds, new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                // The list is empty when the request failed. The dialog is still shown, with
                // numeric headers for unresolved groups.
                List<SupplierBaseDO> fetched = (List<SupplierBaseDO>) rs;
                for (int i = 0; i < fetched.size(); i++) {
                    SupplierBaseDO d = fetched.get(i);
                    distributeSupplier(groups, d);
                }
                // Fills any names still empty from the cache before the views are built.
                resolveGroupNamesFromCache(groups);
                onFinish.run();
            }
        });
    }

    private static void resolveGroupNamesFromCache(List<NoticeGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            if (isOwnGroup(g)) continue;
            // Only empty names are replaced; a name that is already set is kept.
            if (g.subjectName == null || g.subjectName.length() <= 0) {
                SupplierBaseDO d = MainDO.getIns().getSupplier(g.subjectId);
                if (d != null) {
                    g.subjectName = d.getName();
                }
            }
        }
    }

    /**
     * Own groups are skipped, and the set keeps first-seen order without duplicates.
     */
    private static long[] collectAllIds(List<NoticeGroup> groups) {
        Set<Long> idSet = new LinkedHashSet<>();
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            if (isOwnGroup(g)) continue;
            idSet.add(g.subjectId);
        }
        long[] result = new long[idSet.size()];
        int idx = 0;
        for (Long id : idSet) {
            result[idx++] = id;
        }
        return result;
    }

    /**
     * Builds a fresh flat list: the certs of an own group, or the owners' lists joined in order.
     */
    private static Iterable<NoticeItem> iterateCerts(NoticeGroup group) {
        List<NoticeItem> all = new ArrayList<>();
        if (group.own) {
            all.addAll(group.certs);
        } else {
            for (int j = 0; j < group.owners.size(); j++) {
                all.addAll(group.owners.get(j).certs);
            }
        }
        return all;
    }

    /**
     * First pass: every group whose subject matches gets the supplier's name.
     */
    private static void distributeSupplier(List<NoticeGroup> groups, SupplierBaseDO d) {
        long id = d.getId();
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            if (g.subjectId == id) {
                g.subjectName = d.getName();
            }
        }
        // Second pass: every item that lists the id stores the supplier. The break is enough
        // because parseIdsRelated removes duplicate ids.
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            Iterable<NoticeItem> certs = iterateCerts(g);
            for (NoticeItem item : certs) {
                for (int k = 0; k < item.idsRelated.length; k++) {
                    if (item.idsRelated[k] == id) {
                        item.supplierMap.put(id, d);
                        break;
                    }
                }
            }
        }
    }

    /**
     * An id is skipped if the MainDO cache knows it or if a group name or item map already
     * resolves it. For example, ids [5, 7] with 5 cached give "7".
     */
    private static String buildMissingIds(long[] ids, List<NoticeGroup> groups) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            long id = ids[i];
            if (MainDO.getIns().getSupplier(id) != null) continue;
            if (isIdResolved(id, groups)) continue;
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * True if a group with this subject already has a name, or if any item in any group holds the
     * id in its supplier map.
     */
    private static boolean isIdResolved(long id, List<NoticeGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            NoticeGroup g = groups.get(i);
            if (g.subjectId == id && g.subjectName != null && g.subjectName.length() > 0) {
                return true;
            }
            for (NoticeItem item : iterateCerts(g)) {
                if (item.supplierMap.containsKey(id)) return true;
            }
        }
        return false;
    }

    /**
     * Each element of "data" becomes a SupplierInDO. On failure, or when data is missing, the
     * callback receives an empty list. It is not called at all if the activity is gone.
     */
    private static void rqGetOrgs(final Activity activity, String ids, final CallbackBbg callback) {
        NetBbg.getBbgUi(new StringBuilder("org/getOrgs").append("?ids=").append(ids), false, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isActivityValid(activity)) {
                    resetIfActivityInvalid(activity);
                    return;
                }
                List<SupplierBaseDO> list = new ArrayList<SupplierBaseDO>();
                if (NetBbg.isSuc(msg)) {
                    JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            list.add(new SupplierInDO(BbgJSONUtil.getJSONObjectAt(ja, i), false));
                        }
                    }
                }
                if (callback != null) {
                    callback.suc(list);
                }
            }
        });
    }

    // ==================== 操作与主 Adapter ====================

    static void onRemindUpdate(final Activity activity, final long subjectId, final NoticeItem item) {
        // Looks for a phone number in order: the item's map after a refresh from the cache, then
        // the MainDO cache, then a server request.
        if (!isActivityValid(activity)) return;
        resolveSuppliersFromCache(item);
        SupplierBaseDO d = resolveSupplier(subjectId, item);
        if (d != null) {
            dialSupplier(activity, d);
            return;
        }
        if (MainDO.getIns().getSupplier(subjectId) != null) {
            d = MainDO.getIns().getSupplier(subjectId);
            dialSupplier(activity, d);
            return;
        }
        // The first returned supplier is stored in the item's map under its own id and dialed. An
        // empty reply shows the no-phone toast.
        rqGetOrgs(activity, Long.toString(subjectId), new CallbackBbg() {
            @Override
            public void suc(Object rs) {
                List<SupplierBaseDO> list = (List<SupplierBaseDO>) rs;
                if (list.size() > 0) {
                    SupplierBaseDO dNew = list.get(0);
                    item.supplierMap.put(dNew.getId(), dNew);
                    dialSupplier(activity, dNew);
                } else {
                    Toast.makeText(activity, com.vellerix.store.R.string.t_tel_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void dialSupplier(Activity activity, SupplierBaseDO d) {
        if (!isActivityValid(activity)) return;
        // A missing supplier or an empty phone number shows a toast instead of dialing.
        if (d == null || d.getTel() == null || d.getTel().length() == 0) {
            Toast.makeText(activity, com.vellerix.store.R.string.t_tel_null, Toast.LENGTH_SHORT).show();
        } else {
            MyUtils.dial(activity, d.getTel());
        }
    }

    /**
     * Only types 1 to 3 open the upload dialog; other types do nothing. After a successful upload
     * the item is removed from every group, and the notice dialog is dismissed once no groups
     * remain.
     */
    static void onClickUpdate(final Activity activity, final NoticeItem item, final AdapterNotice adapter,
            final AlertDialog noticeDialog) {
        if (!isActivityValid(activity)) return;
        switch (item.type) {
            case 1:
            case 2:
            case 3:
                CertificateUploadDialog.showFromNotice(activity, item.jo, new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityValid(activity)) {
                            adapter.removeCer(item, new Runnable() {
                                @Override
                                public void run() {
                                    noticeDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    /** type 1/2/3 的证照更新通知显示"修改"按钮 */
    private static boolean isCerUpdateType(byte type) {
        // Keeps the edit button in step with the types that onClickUpdate handles.
        return type == 1 || type == 3 || type == 2;
    }

    /**
     * 根据 type 格式化通知内容。
     * includeName 为 true 时在内容前附加 name。
     */
    private static String buildCerContent(JSONObject jo, LogicCertificate logicCer, Calendar cldToday,
            boolean includeName) {
        // Both type and typeCer default to 0 when missing. The narrowing cast keeps codes such as
        // 100 to 102 in byte range.
        byte type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
        byte typeCer = (byte) BbgJSONUtil.getInt(jo, "typeCer", 0);
        // Uses the same packed day form as today. 0 or a missing value gives no expiry text.
        int end = BbgJSONUtil.getInt(jo, "end", 0);
        StringBuilder sb = new StringBuilder();

        // The name prefix is added only for types 100 to 102, as showDialog passes them. Other
        // types start with the type text.
        if (includeName) {
            sb.append(BbgJSONUtil.getString(jo, "name"));
        }

        switch (type) {
            case 1:
                // type=1：组织证照类型名称
                sb.append(logicCer.getOrgTypeName(typeCer));
                break;

            case 2:
                // type=2：签约人 + nameB
                sb.append(MyUtils.getString(R.string.contract_maker));
                sb.append(BbgJSONUtil.getString(jo, "nameB"));
                break;

            case 3:
                // type=3：用户证照类型名称
                sb.append(logicCer.getUserTypeName(typeCer));
                break;

            case 100:
            case 101:
            case 102:
                // type 100/101/102：检验报告
                sb.append(_sGoodsInspection);
                break;

            // Unknown types get only the expiry text.
            default:
                break;
        }

        sb.append(getExpireText(end, cldToday));
        return sb.toString();
    }

    /**
     * 统一的过期时间文案：
     * - end > 0 且未过期：剩余天数或今天过期
     * - end > 0 且已过期：已过期天数
     * - end <= 0：空串
     */
    private static String getExpireText(int end, Calendar cldToday) {
        if (end <= 0) {
            return "";
        }
        Calendar cldEnd = dayToCalendar(end);
        // Both calendars are set to midnight by dayToCalendar, so the difference is within an hour
        // of a whole number of days and is rounded to it. For example, an end three days after
        // today gives 3*86400000/86400000 = 3. A
        // positive result means days remaining, zero means it expires today, and a negative result
        // is shown as days already expired.
        int ds = (int) Math.round((cldEnd.getTimeInMillis() - cldToday.getTimeInMillis()) / 86400000.0);
        if (ds > 0) {
            return String.format(MyUtils.getString(R.string.notice_cer_expire_days), ds);
        } else if (ds == 0) {
            return MyUtils.getString(R.string.notice_cer_expire_today);
        } else {
            return String.format(MyUtils.getString(R.string.notice_cer_expired_days), -ds);
        }
    }

    /**
     * Splits the packed value into year and md, passes md/100 as the month field and md%100 as the
     * day to Calendar.set, and zeroes hour, minute, second and millisecond.
     */
    private static Calendar dayToCalendar(int day) {
        Calendar cld = Calendar.getInstance();
        int y = day / 10000;
        int md = day % 10000;
        cld.set(y, md / 100, md % 100, 0, 0, 0);
        cld.set(Calendar.MILLISECOND, 0);
        return cld;
    }

    /**
     * Returns the first item of the first non-empty owner, or the own group's first item, or null.
     * The group's remind button uses it.
     */
    private static NoticeItem firstCert(NoticeGroup group) {
        if (!group.own) {
            for (int i = 0; i < group.owners.size(); i++) {
                OwnerGroup og = group.owners.get(i);
                if (!og.certs.isEmpty()) return og.certs.get(0);
            }
        } else {
            if (!group.certs.isEmpty()) return group.certs.get(0);
        }
        return null;
    }

    /**
     * The top-level list, one row per NoticeGroup. Each row holds a nested ListView backed by
     * either AdapterNoticeCer or AdapterOwner over the same shared lists.
     */
    static final class AdapterNotice extends BaseAdapter {
        final Activity _activity;
        private final List<NoticeGroup> _groups;
        private final LayoutInflater _inf;
        private final AlertDialog _noticeDialog;

        AdapterNotice(Activity activity, List<NoticeGroup> groups, AlertDialog noticeDialog) {
            _activity = activity;
            _groups = groups;
            _inf = LayoutInflater.from(activity);
            _noticeDialog = noticeDialog;
        }

        /**
         * Walks groups and owners from the end, so a removal at index i does not shift entries not
         * yet visited. The item is removed everywhere because one object can sit in several
         * groups; empty owners and groups are dropped. onEmpty runs only when no groups are left.
         */
        void removeCer(NoticeItem item, Runnable onEmpty) {
            for (int i = _groups.size() - 1; i >= 0; i--) {
                NoticeGroup g = _groups.get(i);
                if (!g.own) {
                    for (int j = g.owners.size() - 1; j >= 0; j--) {
                        OwnerGroup og = g.owners.get(j);
                        og.certs.remove(item);
                        if (og.certs.isEmpty()) {
                            g.owners.remove(j);
                        }
                    }
                    if (g.owners.isEmpty()) {
                        _groups.remove(i);
                    }
                } else {
                    g.certs.remove(item);
                    if (g.certs.isEmpty()) {
                        _groups.remove(i);
                    }
                }
            }
            // A rebind recreates each row's nested adapter, so the inner lists also show the
            // removal.
            notifyDataSetChanged();
            if (_groups.isEmpty() && onEmpty != null) {
                onEmpty.run();
            }
        }

        @Override
        public int getCount() {
            return _groups.size();
        }

        @Override
        public NoticeGroup getItem(int position) {
            return _groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = _inf.inflate(R.layout.order_dg_notice_group_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.odng_tv_name);
                holder.btRemind = (Button) convertView.findViewById(R.id.odng_bt_remind);
                holder.lvCers = (ListView) convertView.findViewById(R.id.odng_lv_cers);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NoticeGroup group = getItem(position);
            bindGroupHeader(holder, group);

            // A new nested adapter is made on each bind, so a recycled row always shows the
            // current group's lists.
            if (group.own) {
                holder.lvCers.setAdapter(new AdapterNoticeCer(_activity, group.certs, this, _noticeDialog));
            } else {
                holder.lvCers.setAdapter(new AdapterOwner(_activity, group.owners, this, _noticeDialog));
            }
            applyExpanded(holder, group);

            // The listener is replaced on each bind so a recycled view toggles the group it now
            // shows. The state lives on the group, so it survives rebinds.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.expanded = !group.expanded;
                    applyExpanded(holder, group);
                }
            });
            return convertView;
        }

        private void bindGroupHeader(final ViewHolder holder, final NoticeGroup group) {
            String subjectName = group.subjectName;
            // The count in the title comes from countGroupCers and matches the total used by
            // applyDefaultExpanded.
            if (subjectName == null || subjectName.length() == 0) {
                subjectName = Long.toString(group.subjectId);
            }
            holder.tvName.setText(String.format(_activity.getString(R.string.notice_cer_group_title), subjectName,
                    countGroupCers(group)));

            // Only related groups that have items show the remind button. It dials the group's
            // subject and takes the first item as it stood when the row was bound.
            if (!isOwnGroup(group) && countGroupCers(group) > 0) {
                holder.btRemind.setVisibility(View.VISIBLE);
                final NoticeItem item = firstCert(group);
                holder.btRemind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            onRemindUpdate(_activity, group.subjectId, item);
                        }
                    }
                });
            } else {
                holder.btRemind.setVisibility(View.GONE);
            }
        }

        static void applyExpanded(ViewHolder holder, NoticeGroup group) {
            holder.lvCers.setVisibility(group.expanded ? View.VISIBLE : View.GONE);
        }

        static final class ViewHolder {
            TextView tvName;
            Button btRemind;
            ListView lvCers;
        }
    }

    /**
     * The leaf list, one row per NoticeItem, used for the own group and for each owner. Update
     * actions go through the shared AdapterNotice.
     */
    static final class AdapterNoticeCer extends BaseAdapter {
        final Activity _activity;
        private final List<NoticeItem> _certs;
        private final LayoutInflater _inf;
        final AdapterNotice _parentAdapter;
        final AlertDialog _noticeDialog;

        AdapterNoticeCer(Activity activity, List<NoticeItem> certs, AdapterNotice parentAdapter, AlertDialog noticeDialog) {
            _activity = activity;
            _certs = certs;
            _inf = LayoutInflater.from(activity);
            _parentAdapter = parentAdapter;
            _noticeDialog = noticeDialog;
        }

        @Override
        public int getCount() {
            return _certs.size();
        }

        @Override
        public NoticeItem getItem(int position) {
            return _certs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = _inf.inflate(R.layout.order_dg_notice_item, parent, false);
                holder = new ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.odni_tv_content);
                holder.btUpdate = (Button) convertView.findViewById(R.id.odni_bt_update);
                holder.btRemind = (Button) convertView.findViewById(R.id.odni_bt_remind);
                // The supplier text view is hidden once, at inflation; recycled rows keep it
                // hidden.
                convertView.findViewById(R.id.odni_tv_suppliers).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NoticeItem item = getItem(position);
            holder.tvContent.setText(item.content);

            // Both buttons are set on every bind because rows are recycled and may carry the
            // previous item's state.
            if (item.idsRelated.length > 0) {
                // 已归属组织（检验报告等）：不提供修改或提醒
                holder.btUpdate.setVisibility(View.GONE);
                holder.btRemind.setVisibility(View.GONE);
            } else if (isCerUpdateType(item.type)) {
                holder.btUpdate.setVisibility(View.VISIBLE);
                holder.btRemind.setVisibility(View.GONE);
                holder.btUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickUpdate(_activity, item, _parentAdapter, _noticeDialog);
                    }
                });
            } else {
                // 非证照类型：不提供修改或提醒
                holder.btUpdate.setVisibility(View.GONE);
                holder.btRemind.setVisibility(View.GONE);
            }

            return convertView;
        }

        private static final class ViewHolder {
            TextView tvContent;
            Button btUpdate;
            Button btRemind;
        }
    }

    /**
     * The second level for related groups, one row per owner, reusing the group row layout. Its
     * own remind button is always hidden.
     */
    static final class AdapterOwner extends BaseAdapter {
        private final Activity _activity;
        private final List<OwnerGroup> _owners;
        private final LayoutInflater _inf;
        private final AdapterNotice _parentAdapter;
        private final AlertDialog _noticeDialog;

        AdapterOwner(Activity activity, List<OwnerGroup> owners, AdapterNotice parentAdapter, AlertDialog noticeDialog) {
            _activity = activity;
            _owners = owners;
            _inf = LayoutInflater.from(activity);
            _parentAdapter = parentAdapter;
            _noticeDialog = noticeDialog;
        }

        @Override
        public int getCount() {
            return _owners.size();
        }

        @Override
        public OwnerGroup getItem(int position) {
            return _owners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = _inf.inflate(R.layout.order_dg_notice_group_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.odng_tv_name);
                holder.btRemind = (Button) convertView.findViewById(R.id.odng_bt_remind);
                holder.lvCers = (ListView) convertView.findViewById(R.id.odng_lv_cers);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OwnerGroup owner = getItem(position);
            String name = owner.ownerName;
            if (name == null || name.length() == 0) {
                name = Long.toString(owner.ownerId);
            }
            holder.tvName.setText(String.format(_activity.getString(R.string.notice_cer_group_title), name,
                    owner.certs.size()));

            holder.btRemind.setVisibility(View.GONE);

            // Passes the top-level adapter down, so item updates at this depth still remove the
            // item across all groups.
            holder.lvCers.setAdapter(new AdapterNoticeCer(_activity, owner.certs, _parentAdapter, _noticeDialog));
            holder.lvCers.setVisibility(owner.expanded ? View.VISIBLE : View.GONE);

            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the state stored on the OwnerGroup and updates only this row's
                    // nested list, without a full rebind.
                    owner.expanded = !owner.expanded;
                    holder.lvCers.setVisibility(owner.expanded ? View.VISIBLE : View.GONE);
                }
            });

            return convertView;
        }

        static final class ViewHolder {
            TextView tvName;
            Button btRemind;
            ListView lvCers;
        }
    }
}
