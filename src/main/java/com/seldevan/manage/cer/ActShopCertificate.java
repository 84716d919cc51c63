/*
 * Shows certificate compliance for one shop and its supply chain: the shop itself, its factories,
 * its suppliers and each supplier's factories. onCreate needs the static shop set through setShop
 * beforehand, then fetches the shop detail if missing, waits for LogicCertificate types, and
 * requests the whole tree once via certificate/getListNew. The tree is flattened into a left
 * navigation list where at most one supplier is expanded at a time; picking an entry binds the
 * right-hand detail panel. Every status color and tip text is computed locally by CerCompliance
 * from the selected node, the login shop type and today's day value.
 */
package com.seldevan.manage.cer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTel;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.cons.GoodsCataUtil;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 证照查验.
 * <p>
 * 一次请求拉取整棵树（我方 → 供应商 → 供应商工厂），左侧导航与各项提示在本地计算。
 */
public final class ActShopCertificate extends BaseAct {
	/**
	 * Tags telling each AdapterCer which list it serves: entity certificates, worker certificates
	 * or contracts.
	 */
	private static final byte RQ_T_CER = 1;
	private static final byte RQ_T_WORKER = 2;
	private static final byte RQ_T_CONTRACT = 3;

	/**
	 * Static, so it is shared by every instance and must be set before the activity starts;
	 * onCreate dereferences it without a null check.
	 */
	private static ShopDO _shop;
	public static void setShop(ShopDO bean) {
		_shop = bean;
	}

	/**
	 * Shared LogicCertificate instance; its types must be loaded before the tree is parsed, and it
	 * is handed to the BeanCerItemNew constructor.
	 */
	private final LogicCertificate _logic = LogicCertificate.getIns();

	// region ==================== NavItem (flattened shop tree) ====================
	private static final class NavItem {
		/**
		 * 0 for first-level entries (self, own factories, suppliers), 1 for a supplier's
		 * factories, which also get a start margin in the nav row.
		 */
		final int level;
		final String title;
		/**
		 * Node shown when this entry is selected; for the self entry it is the same object as
		 * _root.
		 */
		final BeanCerItemNew item;
		/**
		 * Non-null only for suppliers that have at least one factory; other entries leave it null.
		 */
		final List<NavItem> children;

		NavItem(int level, String title, BeanCerItemNew item, List<NavItem> children) {
			this.level = level;
			this.title = title;
			this.item = item;
			this.children = children;
		}
	}

	/**
	 * Tree root parsed from getListNew; code detects the own shop by reference comparison with
	 * this object, not by id.
	 */
	private BeanCerItemNew _root;

	/** buildNav 结果：一级导航项 */
	private final List<NavItem> _navLevel0 = new ArrayList<>();
	/** 展开后导航列表 */
	private final List<NavItem> _navItems = new ArrayList<>();
	/** 当前展开的供应商（level 0 且 children != null） */
	private NavItem _expandedSupplier;
	/**
	 * Index into _navItems, not _navLevel0; selectNav recomputes it after a rebuild because
	 * expanding or collapsing shifts positions.
	 */
	private int _navSelected = 0;
	/**
	 * Level of the selected entry; 0 is passed to CerCompliance as the first-level flag for both
	 * tip blocks.
	 */
	private int _selectedLevel = 0;
	private BeanCerItemNew _selected;

	// endregion

	private int _today, _cRed, _cGreen, _cRisk, _cWhite;

	@InjectView(id = R.id.can_wtb) private WdTopBar wtb;
	@InjectView(id = R.id.can_lv_nav) private ListView lvNav;
	@InjectView(id = R.id.cdp_lv_goods) private ListView lvGoods;
	@InjectView(id = R.id.cdp_lv_cer) private ListView lvCer;
	@InjectView(id = R.id.cdp_lv_worker) private ListView lvWorker;
	@InjectView(id = R.id.cdp_lv_contract) private ListView lvContract;
	@InjectView(id = R.id.cdp_v_contract_title) private View vContractTitle;
	@InjectView(id = R.id.cdp_v_goods_title) private View vGoodsTitle;
	@InjectView(id = R.id.cdp_v_cer_title) private View vCerTitle;
	@InjectView(id = R.id.cdp_v_worker_title) private View vWorkerTitle;
	@InjectView(id = R.id.cdp_tv_tips) private TextView tvTips;
	@InjectView(id = R.id.cdp_tv_cer_tips) private TextView tvCerTips;
	@InjectView(id = R.id.cdp_tv_name) private TextView tvName;
	@InjectView(id = R.id.cdp_tv_ctg) private TextView tvCtg;
	@InjectView(id = R.id.cdp_wt_tel) private WdTel wtTel;
	@InjectView(id = R.id.cdp_tv_dpm_no) private TextView tvDpmNo;
	@InjectView(id = R.id.cdp_tv_addr) private TextView tvAddr;
	@InjectView(id = R.id.can_wpp) private WdPicPreview wpp;

	private AdapterNav _adapterNav;
	private AdapterGoods _adapterGoods;
	private AdapterWorker _adapterWorker;
	private AdapterCer _adapterCer;
	private AdapterCer _adapterContract;
	private LayoutInflater _inf;
	/**
	 * Login shop type taken from the shop's st value; it drives every visibility rule, notice
	 * period and status check on this screen.
	 */
	private byte _loginShopType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certificate_act_new);
		_inf = LayoutInflater.from(this);
		// Day value for today from MyUtils.getDay, compared with certificate and inspection dates
		// to pick status colors.
		_today = MyUtils.getDay(Calendar.getInstance());
		_cRed = getResources().getColor(R.color.red_pure);
		_cGreen = getResources().getColor(R.color.text_green);
		_cRisk = getResources().getColor(R.color.text_yellow);
		_cWhite = getResources().getColor(com.seldevan.common.R.color.white);

		// Shows the cached full name at once; onShopReady sets it again after the detail may have
		// filled it in.
		if (_shop.getNameFull() != null) wtb.setText(_shop.getNameFull());

		lvNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				selectNav(pos);
			}
		});
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				// getGoods returns null for an out-of-range position, and previewGoodsInspection
				// ignores null.
				if (_adapterGoods != null) previewGoodsInspection(_adapterGoods.getGoods(pos));
			}
		});
		ensureShopReadyThenLoad();
	}

	/**
	 * Continues at once when the shop already has its detail; otherwise fetches org/getOrg with
	 * the shop id and type and stores the data part. On a failed response onShopReady is never
	 * called, so nothing further loads.
	 */
	private void ensureShopReadyThenLoad() {
		if (_shop.hasDetail()) {
			onShopReady();
			return;
		}
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					_shop.setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					ActShopCertificate.this.onShopReady();
				}
			}

			@Override public StringBuilder urlPathAndData() {
				return new StringBuilder("org/getOrg")
						.append("?id=").append(_shop.getId())
						.append("&type=").append(_shop.getType());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the picture preview's onBackPressed returns true; while it
		// returns false the back press goes no further.
		if (wpp.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Reads the login type first, since the contract visibility rule and every later request
	 * depend on it. The list request is sent only from the suc callback of ensureTypesLoaded.
	 */
	private void onShopReady() {
		_loginShopType = (byte) _shop.getSt();
		if (_shop.getNameFull() != null) wtb.setText(_shop.getNameFull());
		applyWholesaleLikeVisibility();

		_logic.ensureTypesLoaded(new CallbackBbg() {
			@Override public void suc(Object data) {
				rqGetListNew();
			}
		});
	}

	// region ==================== 加载 root ====================
	private void rqGetListNew() {
		// Requests the full tree for this shop with ot fixed at 1, st as the login type and tag 0.
		// On success the root is parsed, backfilled from the shop, flattened, shown, and the first
		// entry (self) is selected; on failure the screen is left unchanged.
		NetBbg.getBbgUi(
				new StringBuilder("certificate/getListNew")
						.append("?id=").append(_shop.getId())
						.append("&ot=").append(1)
						.append("&st=").append(_loginShopType)
						.append("&tag=0"),
				new Handler() {
					@Override public void handleMessage(Message msg) {
						if (NetBbg.isSuc(msg)) {
							JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
							_root = new BeanCerItemNew(jo, _logic);
							fillRootFromShop(_root);
							buildNav();
							_adapterNav = new AdapterNav();
							lvNav.setAdapter(_adapterNav);
							if (!_navItems.isEmpty()) {
								selectNav(0);
							}
						}
					}
				}
		);
	}

	/** root 与外层 _shop 可能不同步，补齐空字段便于展示 */
	private void fillRootFromShop(BeanCerItemNew root) {
		// Backfills only empty fields: id 0 takes the shop id, an empty name takes the shop name
		// or else its full name, empty tel and addr take the shop's, and type 0 takes the login
		// type.
		if (root.getId() == 0L) root.setId(_shop.getId());
		if (root.getName() == null || root.getName().length() == 0) {
			String n = _shop.getName();
			if (n == null || n.length() == 0) n = _shop.getNameFull();
			root.setName(n);
		}
		if (root.getTel() == null || root.getTel().length() == 0) root.setTel(_shop.getTel());
		if (root.getAddr() == null || root.getAddr().length() == 0) root.setAddr(_shop.getAddr());
		if (root.getType() == 0) root.setType(_loginShopType);
	}

	/** 左侧二级：我方 → 供应商 → 供应商工厂 */
	private void buildNav() {
		// Rebuilds from scratch, so the expanded marker is cleared; it is matched by reference and
		// would not match any of the new entries.
		_navLevel0.clear();
		_expandedSupplier = null;

		// Order is fixed: self first, then the root's own factories as plain first-level entries,
		// then each supplier with its factories kept as hidden children. Example: one own factory
		// and two suppliers, the second with three factories, gives four first-level entries and
		// seven rows once the second supplier is expanded.
		_navLevel0.add(new NavItem(0, getString(R.string.cer_self), _root, null));
		for (BeanCerItemNew f : _root.getGoodsesFactory()) {
			_navLevel0.add(new NavItem(0, navTitle(f), f, null));
		}
		for (BeanCerItemNew supplier : _root.getGoodsesSupplier()) {
			List<BeanCerItemNew> factories = supplier.getGoodsesFactory();
			List<NavItem> children = null;
			if (factories != null && !factories.isEmpty()) {
				children = new ArrayList<>(factories.size());
				for (BeanCerItemNew f : factories) {
					children.add(new NavItem(1, navTitle(f), f, null));
				}
			}
			_navLevel0.add(new NavItem(0, navTitle(supplier), supplier, children));
		}
		rebuildVisibleNav();
	}

	/** 按 _expandedSupplier 重建左侧导航（同时只展开一个供应商） */
	private void rebuildVisibleNav() {
		// Every first-level entry is always listed; children follow only the entry that is the
		// current _expandedSupplier, so at most one group is open.
		_navItems.clear();
		for (NavItem it : _navLevel0) {
			_navItems.add(it);
			if (_expandedSupplier == it && it.children != null) {
				_navItems.addAll(it.children);
			}
		}
	}

	private String navTitle(BeanCerItemNew s) {
		// Falls back to the numeric id when the name is null or empty.
		return (s.getName() != null && s.getName().length() > 0) ? s.getName() : String.valueOf(s.getId());
	}

	// endregion

	private void selectNav(int position) {
		// A first-level tap expands that entry if it has children and collapses any open group if
		// it has none; tapping an expanded supplier again keeps it open. Example: rows [self,
		// factory, supplier A, A1, A2, A3, supplier B]; tapping B at 6 collapses A and B moves to
		// index 3, which indexOf finds. A level-1 tap leaves the list as it is, so its position
		// stays valid.
		NavItem item = _navItems.get(position);
		if (item.level == 0) {
			if (item.children != null && !item.children.isEmpty()) {
				_expandedSupplier = item;
			} else {
				_expandedSupplier = null;
			}
			rebuildVisibleNav();
			_navSelected = _navItems.indexOf(item);
		} else {
			_navSelected = position;
		}
		_selected = item.item;
		_selectedLevel = item.level;
		// Repaints the nav rows so the selected row switches to a white background with colored
		// text.
		_adapterNav.notifyDataSetChanged();
		bindDetail(_selected);
	}

	/** 绑定右侧详情 */
	private void bindDetail(BeanCerItemNew s) {
		tvName.setText(detailNameWithType(s));

		// Self is matched by reference with the root. Store-like self hides phone, department
		// number, address, certificates and goods; catering self hides only the goods.
		boolean isSelf = s == _root;
		boolean storeSelf = isSelf && CerCompliance.isStoreLike(_loginShopType);
		boolean caterSelf = isSelf && CerCompliance.isCater(_loginShopType);
		boolean hideGoods = storeSelf || caterSelf;

		// self 电话隐藏；门店自用：部门号、地址字段行隐藏
		if (isSelf) {
			wtTel.setVisibility(View.GONE);
		} else {
			String tel = s.getTel();
			if (tel != null && tel.length() > 0) {
				wtTel.setVisibility(View.VISIBLE);
				wtTel.setText(tel);
			} else {
				wtTel.setVisibility(View.GONE);
			}
		}
		if (storeSelf) {
			tvDpmNo.setVisibility(View.GONE);
			tvAddr.setVisibility(View.GONE);
		} else {
			tvDpmNo.setVisibility(View.VISIBLE);
			tvAddr.setVisibility(View.VISIBLE);
			tvDpmNo.setText(formatOptionalField(R.string.department_no, s.getDpmNo()));
			tvAddr.setText(formatOptionalField(R.string.addr, s.getAddr()));
		}

		refreshCtgText(s);
		// Category is shown for wholesale-like logins, and for catering logins only on entries
		// other than self.
		boolean showCtg = CerCompliance.isWholesaleLike(_loginShopType)
				|| (CerCompliance.isCater(_loginShopType) && !isSelf);
		tvCtg.setVisibility(showCtg ? View.VISIBLE : View.GONE);

		// Also refreshes the certificate tip line. The store-self branch below hides that line
		// again, along with the certificate list.
		refreshEntityTips(s);

		// 从业人员：仅我方
		int workerVis = isSelf ? View.VISIBLE : View.GONE;
		vWorkerTitle.setVisibility(workerVis);
		lvWorker.setVisibility(workerVis);
		if (isSelf) {
			_adapterWorker = new AdapterWorker(s.getWorkers());
			lvWorker.setAdapter(_adapterWorker);
		} else {
			_adapterWorker = null;
			lvWorker.setAdapter(null);
		}

		// Notice period for certificates depends on whether the entry is self and on the login
		// type; contracts use the same value.
		int cerNotice = CerCompliance.noticeDaysCer(isSelf, _loginShopType);

		// 证书：门店自用隐藏整段
		if (storeSelf) {
			vCerTitle.setVisibility(View.GONE);
			lvCer.setVisibility(View.GONE);
			tvCerTips.setVisibility(View.GONE);
			lvCer.setAdapter(null);
			_adapterCer = null;
		} else {
			vCerTitle.setVisibility(View.VISIBLE);
			lvCer.setVisibility(View.VISIBLE);
			_adapterCer = new AdapterCer(s.getCers(), cerNotice, RQ_T_CER);
			lvCer.setAdapter(_adapterCer);
		}

		// 相关产品：门店自用/餐饮自用隐藏
		if (hideGoods) {
			vGoodsTitle.setVisibility(View.GONE);
			lvGoods.setVisibility(View.GONE);
			lvGoods.setAdapter(null);
			_adapterGoods = null;
		} else {
			vGoodsTitle.setVisibility(View.VISIBLE);
			lvGoods.setVisibility(View.VISIBLE);
			_adapterGoods = new AdapterGoods(s.getGoodsesSelf(), isSelf);
			lvGoods.setAdapter(_adapterGoods);
		}

		// 合同：仅批发类
		if (CerCompliance.isWholesaleLike(_loginShopType)) {
			_adapterContract = new AdapterCer(s.getContracts(), cerNotice, RQ_T_CONTRACT);
			lvContract.setAdapter(_adapterContract);
		}
	}

	private void applyWholesaleLikeVisibility() {
		if (!CerCompliance.isWholesaleLike(_loginShopType)) {
			vContractTitle.setVisibility(View.GONE);
			lvContract.setVisibility(View.GONE);
		}
	}

	/** 主体提示，随后刷新证照提示 */
	private void refreshEntityTips(BeanCerItemNew s) {
		// Tip text joins all collected issues, while its color comes from the status of the
		// deduplicated issues. An empty text hides the line and clears it.
		boolean isSelf = s == _root;
		boolean isFirstLevel = _selectedLevel == 0;
		List<CerCompliance.Issue> issues = CerCompliance.collectEntityTipIssues(
				s, isSelf, isFirstLevel, _loginShopType, getResources());
		String text = CerCompliance.joinTips(issues);
		if (text.length() > 0) {
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(text);
			tvTips.setTextColor(colorOf(CerCompliance.statusOfIssues(
					CerCompliance.dedupeTipIssues(issues))));
		} else {
			tvTips.setVisibility(View.GONE);
			tvTips.setText("");
		}
		refreshCerLicenseTips(s);
	}

	/** 证照提示：门店自用时隐藏 */
	private void refreshCerLicenseTips(BeanCerItemNew s) {
		boolean isSelf = s == _root;
		boolean storeSelf = isSelf && CerCompliance.isStoreLike(_loginShopType);
		if (storeSelf) {
			tvCerTips.setVisibility(View.GONE);
			tvCerTips.setText("");
			return;
		}
		List<CerCompliance.Issue> issues = CerCompliance.collectCerLicenseTipIssues(
				s, isSelf, _selectedLevel == 0, _loginShopType, getResources());
		String text = CerCompliance.joinTips(issues);
		if (text.length() > 0) {
			tvCerTips.setVisibility(View.VISIBLE);
			tvCerTips.setText(text);
			tvCerTips.setTextColor(colorOf(CerCompliance.statusOfIssues(
					CerCompliance.dedupeTipIssues(issues))));
		} else {
			tvCerTips.setVisibility(View.GONE);
			tvCerTips.setText("");
		}
	}

	private void refreshCtgText(BeanCerItemNew s) {
		// Label, full-width colon, then the category formatted by GoodsCataUtil.
		tvCtg.setText(new StringBuilder(getString(R.string.cer_ctg)).append('：')
				.append(GoodsCataUtil.format(this, s.getCtg())));
	}

	/**
	 * A present value is returned on its own without a label; a null or empty one gives the label,
	 * a full-width colon and the has_no text.
	 */
	private CharSequence formatOptionalField(int labelResId, String value) {
		if (value == null || value.length() <= 0) {
			return new StringBuilder(getString(labelResId)).append('：').append(getString(R.string.has_no));
		}
		return value;
	}

	/**
	 * Types 8, 10, 11 and 12 add a supplier-kind prefix, e.g. type 11 gives the factory label, a
	 * dash, then the name. Any other type gives the name alone, and an empty name shows as a dash.
	 */
	private CharSequence detailNameWithType(BeanCerItemNew s) {
		String name = emptyToDash(s.getName());
		int typeRes = 0;
		switch (s.getType()) {
			case 8:
				typeRes = R.string.supplier_wholesale;
				break;
			case 10:
				typeRes = R.string.supplier_chain;
				break;
			case 11:
				typeRes = R.string.supplier_factory;
				break;
			case 12:
				typeRes = R.string.supplier_workshop;
				break;
			default:
				break;
		}
		if (typeRes == 0) return name;
		return new StringBuilder(getString(typeRes)).append("-").append(name);
	}

	private static String emptyToDash(String s) {
		return s == null || s.length() == 0 ? "-" : s;
	}

	private int colorOf(CerCompliance.Status status) {
		// VIOLATION maps to red, RISK to yellow, and any other status to green.
		if (status == CerCompliance.Status.VIOLATION) return _cRed;
		if (status == CerCompliance.Status.RISK) return _cRisk;
		return _cGreen;
	}

	/** 预览证书图 */
	private void previewCer(CertificateDOBase cer) {
		InspectionCerPreview.preview(this, wpp, cer.getPic());
	}

	/**
	 * Goods without an inspection day only get a toast. Otherwise the inspection is loaded and
	 * previewed, and the returned certificate is stored on the goods, so a later preview passes it
	 * back in.
	 */
	private void previewGoodsInspection(BeanCerItemGoods goods) {
		if (goods == null) return;
		if (goods.getCerDay() == null) {
			Toast.makeText(this, R.string.supply_check_no_inspection_sim, Toast.LENGTH_SHORT).show();
			return;
		}
		InspectionCerPreview.loadAndPreview(this, wpp,
				goods.getId(), goods.getSt(), (byte) 0,
				goods.getCerDay(), goods.getCer(), new InspectionCerPreview.CerConsumer() {
					@Override public void onCer(String cer) {
						goods.setCer(cer);
					}
				});
	}

	// region ==================== Adapters ====================
	private static int goodsTypeResid(byte type) {
		// Type codes 1 through 64, with 32 and 64 sharing one label; any other code maps to the
		// common empty string, which bindGoodsType treats as hidden.
		return switch (type) {
			case 1 -> R.string.supply_goods_food_factory;
			case 2 -> R.string.supply_goods_farm;
			case 4 -> R.string.supply_goods_fresh_meat;
			case 8 -> R.string.supply_goods_imm_make;
			case 16 -> R.string.supply_goods_unfood;
			case 32, 64 -> R.string.supply_goods_simple_make;
			default -> com.seldevan.common.R.string.empty;
		};
	}

	private final class AdapterNav extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts the visible rows, so collapsed children are neither counted nor drawn.
			return _navItems.size();
		}

		@Override
		public Object getItem(int position) {
			return _navItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = _inf.inflate(R.layout.certificate_nav_item, parent, false);
			}
			TextView tv = v.findViewById(R.id.cni_tv_name);
			NavItem item = _navItems.get(position);
			tv.setText(item.title);

			// Level-1 rows are indented by the common mlr dimension; level-0 rows get no start
			// margin.
			int mlr = getResources().getDimensionPixelSize(com.seldevan.common.R.dimen.mlr);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
			lp.setMarginStart(item.level <= 0 ? 0 : mlr);
			tv.setLayoutParams(lp);

			// The status is computed again for every row on each bind, using the same self and
			// first-level flags as the detail panel.
			CerCompliance.Status status = CerCompliance.statusForNav(
					item.item,
					item.item == _root,
					item.level == 0,
					_loginShopType,
					_today,
					getResources());
			int c = colorOf(status);
			// The selected row shows white background with the status as text color; other rows
			// invert this, filling the background with the status color.
			boolean selected = position == _navSelected;
			v.setBackgroundColor(_cWhite);
			if (selected) {
				tv.setBackgroundColor(_cWhite);
				tv.setTextColor(c);
			} else {
				tv.setBackgroundColor(c);
				tv.setTextColor(_cWhite);
			}
			return v;
		}
	}

	private final class AdapterGoods extends BaseAdapter {
		private final java.util.List<BeanCerItemGoods> _list;
		private final boolean _isOwner;
		private final int _cGray;

		AdapterGoods(java.util.List<BeanCerItemGoods> list, boolean isOwner) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			_list = list == null ? new ArrayList<BeanCerItemGoods>(0) : list;
			_isOwner = isOwner;
			_cGray = getResources().getColor(com.seldevan.common.R.color.text_gray);
		}

		BeanCerItemGoods getGoods(int position) {
			// Bounds-checked accessor for click handling; returns null when the position is out of
			// range.
			return position >= 0 && position < _list.size() ? _list.get(position) : null;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderGoods h;
			if (v == null) {
				h = new ViewHolderGoods();
				v = _inf.inflate(R.layout.certificate_item_goods, parent, false);
				h.tvName = v.findViewById(R.id.cig_tv_name);
				h.tvType = v.findViewById(R.id.cig_tv_type);
				h.tvCer = v.findViewById(R.id.cig_tv_cer);
				h.tvBarcode = v.findViewById(R.id.cig_tv_barcode);
				h.tvNorm = v.findViewById(R.id.cig_tv_norm);
				h.tvUnitBase = v.findViewById(R.id.cig_tv_unit_base);
				v.setTag(h);
			} else {
				h = (ViewHolderGoods) v.getTag();
			}

			BeanCerItemGoods g = _list.get(position);
			h.tvName.setText(emptyToDash(g.getName()));
			bindGoodsType(h.tvType, g);
			bindGoodsCer(h.tvCer, g);
			bindGoodsBarcode(h.tvBarcode, g);
			bindGoodsNorm(h.tvNorm, g);
			bindGoodsUnitBase(h.tvUnitBase, g);
			return v;
		}

		private void bindGoodsType(TextView tv, BeanCerItemGoods g) {
			int typeRes = goodsTypeResid(g.getType());
			// Hidden when the type is 0 or maps to no label.
			if (g.getType() == 0 || typeRes == com.seldevan.common.R.string.empty) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(typeRes);
				tv.setTextColor(_cGray);
			}
		}

		private void bindGoodsCer(TextView tv, BeanCerItemGoods g) {
			// With an inspection day, shows the report date colored against today and a notice
			// period that depends on owner and login type. Without one, types 1, 8 and 16 show a
			// missing-inspection warning, red for type 1 and yellow for 8 and 16; other types hide
			// the line.
			boolean forceSimRisk = isMissingInspection(g);
			Integer cerDay = g.getCerDay();
			if (cerDay != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(new StringBuilder(getString(R.string.inspection_report))
						.append(MyUtils.getDayFull(cerDay.intValue())));
				tv.setTextColor(colorOf(CerCompliance.statusOfGoodsDate(
						g, _today, CerCompliance.noticeDaysGoods(_isOwner, _loginShopType))));
				return;
			}
			if (forceSimRisk) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(R.string.supply_check_no_inspection_sim);
				byte simType = g.getType();
				tv.setTextColor(colorOf(simType == 1
						? CerCompliance.Status.VIOLATION
						: CerCompliance.Status.RISK));
				return;
			}
			tv.setVisibility(View.GONE);
		}

		private void bindGoodsBarcode(TextView tv, BeanCerItemGoods g) {
			// A positive barcode is shown in gray. Only type 1 goods without one get a yellow
			// missing-barcode warning; all others hide the line.
			boolean missingBarcode = g.getType() == 1 && g.getBarcode() <= 0;
			if (g.getBarcode() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.valueOf(g.getBarcode()));
				tv.setTextColor(_cGray);
			} else if (missingBarcode) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(R.string.supply_check_no_barcode);
				tv.setTextColor(colorOf(CerCompliance.Status.RISK));
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		private void bindGoodsNorm(TextView tv, BeanCerItemGoods g) {
			String norm = g.getNorm();
			if (norm != null && norm.length() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(norm);
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		private void bindGoodsUnitBase(TextView tv, BeanCerItemGoods g) {
			// Only visibility and a risk color are set here; the row's text is never set by this
			// adapter.
			if (CerCompliance.needsPatchUnitNorm(g)) {
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(colorOf(CerCompliance.Status.RISK));
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		/**
		 * Only types 1, 8 and 16 count as missing an inspection, and only when no inspection day
		 * is set.
		 */
		private boolean isMissingInspection(BeanCerItemGoods g) {
			if (g.getCerDay() != null) return false;
			byte type = g.getType();
			return type == 1
					|| type == 8
					|| type == 16;
		}
	}

	private static final class ViewHolderGoods {
		TextView tvName, tvType, tvCer, tvBarcode, tvNorm, tvUnitBase;
	}

	private final class AdapterWorker extends BaseAdapter {
		private final java.util.List<BeanCerItemWorker> _list;

		AdapterWorker(java.util.List<BeanCerItemWorker> list) {
			_list = list == null ? new ArrayList<BeanCerItemWorker>(0) : list;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderWorker h;
			if (v == null) {
				h = new ViewHolderWorker();
				v = _inf.inflate(R.layout.certificate_item_worker, parent, false);
				h.tvName = v.findViewById(R.id.ciw_tv_name);
				h.tvTip = v.findViewById(R.id.ciw_tv_tip);
				h.lvCer = v.findViewById(R.id.ciw_lv_cer);
				v.setTag(h);
			} else {
				h = (ViewHolderWorker) v.getTag();
			}

			final BeanCerItemWorker w = _list.get(position);
			h.tvName.setText(emptyToDash(w.getName()));

			// Unlike the entity tips, the color here comes from the issues without deduplication.
			java.util.List<CerCompliance.Issue> tips = CerCompliance.collectWorkerTipIssues(
					w, _loginShopType, getResources());
			String tipText = CerCompliance.joinTips(tips);
			if (tipText.length() > 0) {
				h.tvTip.setVisibility(View.VISIBLE);
				h.tvTip.setText(tipText);
				h.tvTip.setTextColor(colorOf(CerCompliance.statusOfIssues(tips)));
			} else {
				h.tvTip.setVisibility(View.GONE);
				h.tvTip.setText("");
			}

			// Set on every bind, so a recycled row dials the worker it now shows; a long press
			// dials that worker's tel.
			h.tvName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View v) {
					MyUtils.dial(ActShopCertificate.this, w.getTel());
					return true;
				}
			});

			// Each worker row gets its own certificate list with the worker notice period.
			h.lvCer.setAdapter(new AdapterCer(w.getCers(), CerCompliance.noticeDaysWorker(), RQ_T_WORKER));
			return v;
		}
	}

	private static final class ViewHolderWorker {
		TextView tvName;
		TextView tvTip;
		ListView lvCer;
	}

	private final class AdapterCer extends BaseAdapter {
		private final java.util.List<? extends CertificateDOBase> _list;
		private final int _noticeDays;
		private final byte _rqT;

		AdapterCer(java.util.List<? extends CertificateDOBase> list, int noticeDays, byte rqT) {
			// A null list becomes an empty one, so contracts or certificates that are missing show
			// no rows.
			_list = list == null ? new ArrayList<CertificateDOBase>(0) : list;
			_noticeDays = noticeDays;
			_rqT = rqT;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderCer h;
			if (v == null) {
				h = new ViewHolderCer();
				v = _inf.inflate(R.layout.certificate_item, parent, false);
				h.tvName = v.findViewById(R.id.ci_tv_cer);
				h.tvEnd = v.findViewById(R.id.ci_tv_time);
				v.setTag(h);
			} else {
				h = (ViewHolderCer) v.getTag();
			}

			final CertificateDOBase cer = _list.get(position);
			h.tvName.setText(cer.getName());
			h.tvEnd.setText(cer.getTimeSpan());
			// End-date color compares the certificate with today and this adapter's notice period.
			h.tvEnd.setTextColor(colorOf(CerCompliance.statusOfCer(cer, _today, _noticeDays)));

			// Set again on every bind, so a recycled row previews the certificate it now shows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					previewCer(cer);
				}
			});
			return v;
		}
	}

	private static final class ViewHolderCer {
		TextView tvName, tvEnd;
	}
	// endregion
}
