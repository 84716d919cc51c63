/*
 * Shows a two-pane expiry notice screen: organisations on the left, and on the right the owners
 * whose certificates or contracts are expiring. The left node list is cached in the
 * LogicNoticeExpired singleton. On first entry it is built by loading all organisations, then the
 * certificate types, then keeping only the ids passed in the intent. Selecting a node fetches its
 * notices once, marks the node as fetched, and for shop nodes also loads suppliers before filling
 * the right list. A selected row can expand a nested list of its children, which uses a second
 * adapter of the same class. The two buttons either phone the selected organisation or open its
 * full certificate screen.
 */
package com.seldevan.manage.cer.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.DpmDOInBase;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.ActOrgs;
import com.seldevan.manage.cer.ActShopCertificate;
import com.seldevan.manage.cer.LogicCertificate;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 到期通知页面
 */
public final class ActNoticeExpire extends BaseAct {
    @InjectView(id = R.id.nae_tv_path)
    private TextView tvPath;
    @InjectView(id = R.id.nae_lv_right)
    private ListView lvRight;
    @InjectView(id = R.id.nae_lv_left)
    private ListView lvLeft;
    @InjectView(id = R.id.nae_wpp)
    private WdPicPreview wpp;
    @InjectView(id = R.id.nae_wtb)
    private WdTopBar wtb;
    @InjectView(click = "onClickCallback", id = R.id.nae_tvbt_alert)
    private View tvbtAlert;
    @InjectView(click = "onClickCallback", id = R.id.nae_tvbt_all)
    private View tvbtAll;

    /**
     * EXTRA_IDS carries a long array of organisation ids to list. EXTRA_ID carries the id to
     * preselect.
     */
    final static String EXTRA_IDS = "A";
    final static String EXTRA_ID = "position";
    private AdapterNoticeOwner _adaRight;
    private AdapterOrgLeft _adaLeft;
    /**
     * Set only by setSelected. The button handlers dereference it, so they rely on initView having
     * selected a row.
     */
    private BeanDpmCerExpired _dpmCur;
    private LogicCertificate _logicCerTypes;
    /**
     * _dayNotice is sent as the day parameter of every notice request. The colours are resolved in
     * initView before any row is drawn.
     */
    private int _dayNotice, _ctApp, _ctWhite;
    private LayoutInflater _inf;
    private String _inspection;
    private String _contract;
    /**
     * Computed once per activity instance and passed to every parsed owner, so all rows share the
     * same "today".
     */
    private long _todayBegin = MyUtils.getTodayBegin();
    /**
     * 当前主体
     */
    private DpmDO _dpmMain = MainDO.getIns().getDpm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_act_expire);
        wtb.setText(R.string.notice_cer_expire_title);
        // An account of type 0 uses 7 days; any other type uses 10.
        _dayNotice = MainDO.getIns().getType() == 0 ? 7 : 10;
        _logicCerTypes = LogicCertificate.getIns();
        _inspection = getResources().getString(R.string.cer_inspection);
        _contract = getResources().getString(R.string.contract_maker);

        final List<BeanDpmCerExpired> nodes = LogicNoticeExpired.getIns()
                .getNodes();
        // Null means no cached node list exists. Organisations are loaded first, then certificate
        // types, so both are available when nodes are built and notices are parsed.
        if (nodes == null) {
            final DialogProgressBbg dg = new DialogProgressBbg(this,
                    com.vellerix.store.R.string.loading);
            MainDO.getIns().rqGetAllOrgs(new CallbackBbg() {
                @Override
                public void suc(Object rs) {
                    _logicCerTypes.ensureTypesLoaded(new CallbackBbg() {
                        @Override
                        public void suc(Object rs) {
                            initAdapterLeftInfo(MainDO.getIns().getDpm()
                                    .getDpms());
                            dg.dismiss();
                        }

                    });
                }
            });
        } else {
            initView(nodes);
        }
    }

    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.nae_tvbt_alert:
                // Phones the telephone number of the currently selected organisation.
                MyUtils.call(this, _dpmCur.getDpm().getTel());
                break;
            case R.id.nae_tvbt_all:
                // A node without children is treated as a shop and cast to ShopDO. Otherwise it is
                // cast to DpmDO and shown in the organisation list screen.
                if (_dpmCur.getChildren() == null) {
                    ActShopCertificate.setShop((ShopDO) _dpmCur.getDpm());
                    startActivity(new Intent(this, ActShopCertificate.class));
                } else {
                    ActOrgs.setDpm((DpmDO) _dpmCur.getDpm(), R.string.health_certificate_title);
                    startActivity(new Intent(this, ActOrgs.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the previewer reports true from its own back handling.
        if (wpp.onBackPressed())
            super.onBackPressed();
    }

    private void rqNoticeForOrg(final BeanDpmCerExpired node) {
        final DpmDOInBase dpm = node.getDpm();
        // Once a node has been fetched, its stored owners are shown again without a new request.
        if (node.isRqCers()) {
            _adaRight.updateData(node);
        } else {
            final DialogProgressBbg dg = new DialogProgressBbg(this,
                    com.vellerix.store.R.string.loading);
            NetBbg.getBbgUiNoAuth(new StringBuilder("msg/getNoticeNew1")
                    .append("?id=").append(dpm.getId()).append("&rqT=")
                    .append(dpm.getType()).append("&day=").append(_dayNotice),
                    false, new Handler() {
                        @Override
                        public void handleMessage(final Message msg) {
                            final String body = msg.obj.toString();
                            // An empty body or "F" leaves the node unfetched, so selecting it
                            // again repeats the request.
                            if (body.length() == 0 || "F".equals(body)) {
                                dg.dismiss();
                                return;
                            }
                            try {
                                final JSONArray ja = new JSONArray(body);
                                final int len = ja.length();
                                final List<BeanOwnerCerExpired> ownersCerExpired = new ArrayList<>(
                                        len);
                                for (int i = 0; i < len; i++) {
                                    // Each owner is built from its JSON object plus the type
                                    // lookup, the two labels, the node's children and today's
                                    // start time.
                                    ownersCerExpired
                                            .add(BeanOwnerCerExpired.getIns(
                                                            BbgJSONUtil
                                                                    .getJSONObjectAt(ja, i),
                                                            _logicCerTypes,
                                                            _inspection,
                                                            _contract,
                                                            node.getChildren(),
                                                            _todayBegin
                                                    )
                                            );

                                }
                                // Stores the owners on the node so later selections reuse them.
                                // The left list is refreshed to reflect the node's new state.
                                node.setRqSuc(ownersCerExpired);
                                _adaLeft.notifyDataSetChanged();
                                // Shop nodes need the supplier list before the right adapter
                                // updates. The progress dialog is dismissed inside that callback
                                // rather than here.
                                if (dpm instanceof ShopDO) {
                                    _dpmMain.rqSupplier(false,
                                            new CallbackBbg() {
                                                @Override
                                                public void suc(Object rs) {
                                                    _adaRight
                                                            .setSuppliers((ArrayList) rs);
                                                    _adaRight.updateData(node);
                                                    dg.dismiss();
                                                }
                                            });
                                } else {
                                    _adaRight.updateData(node);
                                    dg.dismiss();
                                }
                            } catch (JSONException e) {
                                // A parse error only closes the dialog; the node stays unfetched.
                                e.printStackTrace();
                                dg.dismiss();
                            }
                        }
                    });
        }
    }

    private void initAdapterLeftInfo(List<DpmDOInBase> dpms) {
        // The intent must carry EXTRA_IDS. The array is sorted in place because binarySearch needs
        // sorted input.
        final long[] ids = getIntent().getLongArrayExtra(EXTRA_IDS);
        Arrays.sort(ids);
        final List<BeanDpmCerExpired> nodes = new ArrayList<>(ids.length);
        // Output keeps the order of dpms, not of the ids. For example, ids {9,3} and dpms [3,5,9]
        // give nodes for 3 and 9, in that order.
        for (int i = 0, len = dpms.size(); i < len; i++) {
            final long id = dpms.get(i).getId();
            if (Arrays.binarySearch(ids, id) >= 0) {
                nodes.add(new BeanDpmCerExpired(dpms.get(i)));
            }
        }
        // Caching the nodes lets the next visit skip the organisation and type loading.
        LogicNoticeExpired.getIns().setNodes(nodes);
        initView(nodes);
    }

    private void initView(List<BeanDpmCerExpired> nodes) {
        // If EXTRA_ID is missing or matches no node, row 0 is selected.
        final long idDef = getIntent().getLongExtra(EXTRA_ID, -1);
        int posiChecked = 0;
        for (int i = 0, len = nodes.size(); i < len; i++) {
            if (nodes.get(i).getDpm().getId() == idDef) {
                posiChecked = i;
                break;
            }
        }
        _inf = LayoutInflater.from(this);
        _ctApp = getResources().getColor(com.vellerix.store.R.color.app_style);
        _ctWhite = getResources().getColor(com.seldevan.common.R.color.white);
        // right
        _adaRight = new AdapterNoticeOwner(this, wpp);
        lvRight.setAdapter(_adaRight);
        // left
        _adaLeft = new AdapterOrgLeft(nodes);
        lvLeft.setAdapter(_adaLeft);

        // Selecting here sets _dpmCur, the path text, and starts the first notice request.
        _adaLeft.setSelected(posiChecked);
    }

    private final class AdapterOrgLeft extends BaseAdapter {
        /**
         * -1 means no row is selected. The nested adapter is reset to this value whenever its
         * parent changes selection.
         */
        private int _posiChecked = -1;
        /**
         * Only one row can be checked at a time, so one nested adapter serves whichever row is
         * expanded.
         */
        AdapterOrgLeft _adapter;
        List<BeanDpmCerExpired> _leftNodes;

        AdapterOrgLeft(List<BeanDpmCerExpired> leftNodes) {
            _leftNodes = leftNodes;
        }

        @Override
        public int getCount() {
            return _leftNodes.size();
        }

        @Override
        public BeanDpmCerExpired getItem(int position) {
            return _leftNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            final ViewHolder holder;
            if (v == null) {
                v = _inf.inflate(R.layout.item_left, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) v.findViewById(R.id.il_tv_name);
                holder.vAll = v.findViewById(R.id.il_v);
                holder.vLineBottom = v.findViewById(R.id.il_line_bottom);
                holder.lvDpm = (ListView) v.findViewById(R.id.il_lv_child);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final BeanDpmCerExpired item = getItem(position);
            final boolean checked = position == _posiChecked;
            // Recycled rows may still carry a nested list, so it is hidden and detached before
            // rebinding.
            holder.lvDpm.setVisibility(View.GONE);
            holder.lvDpm.setAdapter(null);
            if (checked) {
                holder.tvName.setTextColor(_ctApp);
                holder.vAll.setBackgroundResource(com.seldevan.common.R.color.white);
                if (item.getChildren() != null) {
                    holder.lvDpm.setVisibility(View.VISIBLE);
                    // 子节点列表变化时才重建子列表的适配器
                    if (_adapter == null
                            || !item.getChildren().equals(_adapter._leftNodes)) {
                        _adapter = new AdapterOrgLeft(item.getChildren());
                    }
                    holder.lvDpm.setAdapter(_adapter);
                }
            } else {
                holder.vAll.setBackgroundResource(R.color.brown1);
                holder.tvName.setTextColor(_ctWhite);
            }
            // The divider is hidden on the last row and on the row just above the checked one. For
            // example, with row 2 checked, rows 1 and the last row have no line.
            holder.vLineBottom.setVisibility(position == _leftNodes.size() - 1
                    || position + 1 == _posiChecked ? View.GONE : View.VISIBLE);
            holder.tvName.setText(item.getDpm().getName());
            // A new listener is set on each bind so it captures the row's current position.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            return v;
        }

        /**
         * Selecting a row replaces _dpmCur with that node even when called on a nested adapter, so
         * the buttons act on the nested choice. A position of -1 only clears the highlight and
         * makes no request.
         */
        private void setSelected(int position) {
            _posiChecked = position;
            if (position > -1) {
                _dpmCur = _leftNodes.get(position);
                tvPath.setText(_dpmCur.getDpm().getNameFull());
                rqNoticeForOrg(_dpmCur);
            }
            if (_adapter != null) {
                // Any nested selection is cleared whenever this level's selection changes.
                _adapter.setSelected(-1);
                _adapter.notifyDataSetChanged();
            }
            notifyDataSetChanged();
        }

        private final class ViewHolder {
            TextView tvName;
            View vAll, vLineBottom;
            ListView lvDpm;
        }
    }
}
