/*
 * Main screen with four bottom tabs that swap fragments in one container. Each tab fragment is
 * created the first time its tab is selected. After that it is only hidden and shown inside a
 * single transaction, so it keeps its state while another tab is visible. Back presses go through
 * exit(): with the default first page, a second press within two seconds ends the whole app;
 * otherwise only this screen closes. The activity registers with AppManager on create and is
 * removed from it on destroy.
 */
package com.seldevan.manage.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldevan.common.activity.AppManager;
import com.seldevan.common.course.FgCourse;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.fragment.FgMainFuction;
import com.seldevan.manage.msg.MsgMainFg;
import com.seldevan.manage.stat.MainTabStat;
import com.vellerix.manage.R;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 主界面
 */
public final class ActMain extends FragmentActivity {

	@InjectView(id = R.id.id_btn_tab_bottom_order)
	private ImageButton mBtnOrder;

	/**
	 * The click attribute names onClickCallBack, so that public method must keep its name and
	 * signature for tab clicks to arrive.
	 */
	@InjectView(id = R.id.id_tab_bottom_order, click = "onClickCallBack")
	private LinearLayout mTabBtnOder;

	@InjectView(id = R.id.id_btn_tab_bottom_message)
	private ImageButton mBtnMessager;

	@InjectView(id = R.id.id_tab_bottom_message, click = "onClickCallBack")
	private LinearLayout mTabBtnMessage;

	@InjectView(id = R.id.bbm_v_tools, click = "onClickCallBack")
	private LinearLayout mTabBtnPersonal;

	@InjectView(id = R.id.bbm_ib_tools)
	private ImageButton mBtnSetting;

	@InjectView(id = R.id.bbm_ib_course)
	private ImageButton mBtnCourse;

	@InjectView(id = R.id.bbm_v_course, click = "onClickCallBack")
	private LinearLayout mTabBtnCourse;

	/**
	 * Lazily created tab fragments whose names do not follow tab order: mTab01 is stats (index 2),
	 * mTab03 messages (1), mTab04 tools (3), fgCourse course (4).
	 */
	private Fragment mTab01;
	private Fragment fgCourse;
	private Fragment mTab03;
	private Fragment mTab04;

	/**
	 * Fragment 管理者
	 */
	private FragmentManager fragmentManager;
	private UpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Must run after setContentView so the annotated views exist, and before any of them are
		// used below.
		InjectUtil.inject(this);

		AppManager.getAppManager().addActivity(this);
		// The extra defaults to true, so only a launch that passes isAutoLogin false, as
		// ActFirstPage does, skips the version check.
		if (getIntent().getBooleanExtra("isAutoLogin", true)) {				
			updateManager = new UpdateManager(this);// 检查新版本
			updateManager.checkNewVersion(false);
		}
		init();
		// A long press on the course tab restarts the app through MyUtils.restart instead of
		// selecting the tab.
		mTabBtnCourse.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyUtils.restart(ActMain.this);
				return true;
			}
		});
	}

	/**
	 * 初始化数据 设置选择第一个
	 */
	private void init() {
		fragmentManager = getSupportFragmentManager();
		// The screen opens on the message tab.
		setTabSelection(1);
	}

	/**
	 * button click response
	 */
	public void onClickCallBack(View view) {
		switch (view.getId()) {
		case R.id.id_tab_bottom_order:
			setTabSelection(2);
			break;
		case R.id.id_tab_bottom_message:
			setTabSelection(1);
			break;
		case R.id.bbm_v_tools:
			setTabSelection(3);
			break;
		case R.id.bbm_v_course:
			setTabSelection(4);
			break;
		}
	}

	/**
	 * index 1 is message, 2 stats, 3 tools, 4 course. Any other value leaves every fragment hidden
	 * and no button selected.
	 */
	private void setTabSelection(int index) {
		// All buttons and fragments are cleared first, so for indexes 1 to 4 exactly one tab shows
		// as selected after the commit.
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case 1:// message
			mBtnMessager.setSelected(true);
			if (mTab03 == null) {
				mTab03 = new MsgMainFg();
				// The fragment is added only once; later selections use show, so it is not
				// recreated.
				transaction.add(R.id.id_main_content, mTab03);
			} else {
				transaction.show(mTab03);
			}
			break;
		case 2:// order
			mBtnOrder.setSelected(true);
			if (mTab01 == null) {
				mTab01 = new MainTabStat();
				transaction.add(R.id.id_main_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			break;
		case 3:// tools
			mBtnSetting.setSelected(true);
			if (mTab04 == null) {
				mTab04 = new FgMainFuction();
				transaction.add(R.id.id_main_content, mTab04);
			} else {
				transaction.show(mTab04);
			}
			break;
		case 4:
			mBtnCourse.setSelected(true);
			if (fgCourse == null) {
				fgCourse = new FgCourse();
				transaction.add(R.id.id_main_content, fgCourse);
			} else {
				transaction.show(fgCourse);
			}
			break;
		}
		transaction.commit();
	}

	/** 清除所有图标选中状态 */
	private void resetBtn() {
		mBtnOrder.setSelected(false);
		mBtnCourse.setSelected(false);
		mBtnMessager.setSelected(false);
		mBtnSetting.setSelected(false);
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (fgCourse != null) {
			transaction.hide(fgCourse);
		}
		if (mTab03 != null) {
			transaction.hide(mTab03);
		}
		if (mTab04 != null) {
			transaction.hide(mTab04);
		}
	}

	/** 是否退出 */
	private boolean isExit = false;

	/**
	 * Any message resets isExit; exit() posts one with a 2000 ms delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		};
	};

	/**
	 * 按两次返回键退出
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		byte firstPage = MainDO.getIns().getFirstPage();
		// With any other first page, back only finishes this screen, and the two-press exit is not
		// used.
		if (firstPage == 0) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(ActMain.this, com.vellerix.store.R.string.t_login_out,
						Toast.LENGTH_SHORT).show();
				// 利用handler延迟发送更改状态信息
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				// Second press inside the two-second window: every activity tracked by AppManager
				// is finished, then the process is killed and the VM exited.
				AppManager.getAppManager().finishAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		} else {
			finish();
		}
	}

	private String getRunningActivityName() {
		String runningActivity = ((ActivityManager.RunningTaskInfo) ((ActivityManager) getSystemService("activity"))
				.getRunningTasks(1).get(0)).topActivity.getClassName();
		return runningActivity;
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from AppManager's tracking, matching addActivity in onCreate.
		AppManager.getAppManager().finishActivity(ActMain.this);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are forwarded to PermissionsBbg.
		PermissionsBbg.onRequestPermissionsResult(this, permissions, grantResults);
	}
}
