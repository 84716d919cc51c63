/*
 * Shows one feedback item (type, text, sender, organisations, time and pictures) and, when the
 * user's permission allows, a chat-style message thread with reply controls. The item is taken
 * from the feedback list or the message list at the position passed in the intent. Text replies,
 * shortcut phrases, a tel-type message and picture messages are posted to "feedback/resp". After
 * each change notifyMsgDataChanged pushes the new latest message back into those shared lists. A
 * full-screen overlay previews pictures and swipes through all pictures of the feedback and its
 * thread, and a long press deletes the user's own unread messages.
 */
package com.seldevan.manage.feedback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.pic.ActPicCheck;
import com.seldevan.common.pic.UtilPic;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.common.widget.WdTel;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.msg.LogicMsg;
import com.seldevan.manage.msg.MsgNewDO;
import com.vellerix.manage.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * Fields marked InjectView are bound from the layout, and each one that has a click attribute
 * routes its taps to onClickCallback.
 */
final public class ActFeedbackDetail extends BaseAct{
    /**
     * Intent extra keys: "A" holds the position in the source list and "B" says whether that list
     * is the feedback list or the message list; both are read in onCreate.
     */
    public final static String INTENT_EXTRA_NAME = "A";
    final static String INTENT_EXTRA_IS_FROM_FEEDBACKlIST = "B";

    @InjectView(id = R.id.fad_wt)   private WdTel wt;
    @InjectView(id = R.id.fad_wtb)  private WdTopBar wtb;
    @InjectView(id = R.id.fad_tv_type)  private TextView tvType;
    @InjectView(id = R.id.fad_tv_cont)  private TextView tvCont;
    @InjectView(id = R.id.fad_tv_name)  private TextView tvName;
    @InjectView(id = R.id.fad_tv_orgs)  private TextView tvOrgs;
    @InjectView(id = R.id.fad_tv_time)  private TextView tvTime;
    @InjectView(id = R.id.fad_gv_pics)  private GridView gvPics;
    @InjectView(id = R.id.fad_lv_msg)   private ListView lvMsg;
    @InjectView(id = R.id.fad_et_msg)   private EditText etMsg;
    @InjectView(id = R.id.fad_sv)   private ScrollView sv;
    @InjectView(id = R.id.fad_v_bottom) private View vReply;
    @InjectView(id = R.id.fad_v_common_use) private View vCommonUse;
    @InjectView(id = R.id.fad_iv_big)   private ImageViewBbg ivPicBig;
    @InjectView(click = "onClickCallback",id = R.id.fad_v_bg_pic)   private View vPicBig;

    @InjectView(click = "onClickCallback",id = R.id.fad_tv_pic) private TextView tvPic;
    @InjectView(click = "onClickCallback",id = R.id.fad_tv_send) private TextView tvSend;
    @InjectView(click = "onClickCallback",id = R.id.fad_tv_praise_use)  private TextView tvPraiseUse;
    @InjectView(click = "onClickCallback",id = R.id.fad_tv_thanks_use)  private TextView tvThanksUse;
    @InjectView(click = "onClickCallback",id = R.id.fad_tv_tel_use)  private TextView tvTelUse;
    @InjectView(click = "onClickCallback",id = R.id.fad_tv_understanding_use)  private TextView tvUnderstandingUse;

    /**
     * State for onWindowFocusChanged: the scroll-view listener is registered only once, and the
     * height from its first layout pass is the baseline for spotting the keyboard.
     */
    private boolean firstLoad = true;
    private boolean firstChange = true;
    private int layoutHeight = 0;
    /**
     * Besides choosing the item in onCreate, this position is the row refreshed in the message
     * list when the screen was not opened from the feedback list.
     */
    private int _posi;          //列表位置
    /**
     * Index into _picsAll of the picture in the overlay; swipes move from here.
     */
    private int _posiPic;       //查看大图时，当前图片的位置
    /**
     * A quarter of the screen width, set in showDetail; it sizes chat pictures, and uploadImg
     * doubles it for the saved thumbnails.
     */
    private int _widthPic;
    private boolean _isFromFeedbackList;
    /**
     * Null means stale: it is cleared when a picture message is added and rebuilt lazily by
     * previewPic.
     */
    private String[] _picsAll;
    private FeedbackDO _feedbackDO;
    /**
     * Assigned from _feedbackDO.getMsgs() in showDetail, so adding or removing here acts on that
     * same list; it stays null until showDetail runs.
     */
    private List<FeedbackMsgDO> _listMsg;
    private AdapterChat _adapterChat;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_act_detail);
        Intent it = getIntent();
        // With no extra the position defaults to 0, the first item of the chosen list.
        int posi = it.getIntExtra(INTENT_EXTRA_NAME,0);
        _posi = posi;
        _isFromFeedbackList = it.getBooleanExtra(INTENT_EXTRA_IS_FROM_FEEDBACKlIST,false);
        // A message-list entry wraps its feedback in a MsgNewDO, so that path unwraps it with
        // getFeedbackDO.
        if(_isFromFeedbackList)
            _feedbackDO = LogicFeedback.getIns().getFeedbackList().get(posi);
        else
            _feedbackDO = LogicMsg.getIns().getMsgs().get(posi).getFeedbackDO();
        initView();

        // Only when MyUtils.and passes for the permission value and 2 is the thread shown,
        // directly if its messages are already loaded, otherwise after rqDetail fetches them. In
        // the other branch showDetail never runs, so _listMsg and _adapterChat stay null.
        if(MyUtils.and(MainDO.getIns().getPerm(),2)){
            if(_feedbackDO.getMsgs()==null)
                rqDetail();
            else
                showDetail();
        }else{ //隐藏回复区域
            vReply.setVisibility(View.GONE);
            vCommonUse.setVisibility(View.GONE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns its chosen paths under "ActPicCheckC". The message is added with
        // those local paths so it appears at once, _picsAll is dropped so the next preview
        // includes it, and the upload then starts.
        if(resultCode==RESULT_OK){
            String[] picNames = data.getStringArrayExtra("ActPicCheckC");
            FeedbackMsgDO msgDO = new FeedbackMsgDO(picNames);
            _listMsg.add(msgDO);
            _picsAll = null;
            _adapterChat.notifyDataSetChanged();
            lvMsg.setSelection(_listMsg.size()-1);
            uploadImg(msgDO);
        }
    }

    @Override public void onBackPressed(){
        // Back closes an open picture preview before it closes the screen.
        if(vPicBig.getVisibility()==View.VISIBLE)
            dismissPicBig();
        else
            super.onBackPressed();
    }

    private void initView(){
        FeedbackDO fd = _feedbackDO;
        // The top bar shows the current user's name, not the sender's; the sender goes into tvName
        // in showDetail.
        wtb.setText(MainDO.getIns().getMyName());

        tvCont.setText(fd.getCont());
        if(fd.getOrgs()!=null)
            tvOrgs.setText(fd.getOrgs());
        else
            tvOrgs.setVisibility(View.GONE);
        tvTime.setText(MyUtils.getFormatDate(fd.getTime()));
        // Type 0 is a suggestion, 1 praise and 2 a complaint; any other value leaves tvType as the
        // layout defines it.
        switch (fd.getType()){
            case 0:
                tvType.setText(R.string.suggest);
                tvType.setBackground(getDrawable(com.seldevan.common.R.drawable.bt_app));
                break;
            case 1:
                tvType.setText(R.string.praise);
                tvType.setBackground(getDrawable(com.vellerix.store.R.drawable.bt_green_wx));
                break;
            case 2:
                tvType.setText(R.string.complain);
                tvType.setBackground(getDrawable(R.drawable.bt_red));
                break;
        }

        String[] pics = _feedbackDO.getPics();
        if(pics!=null){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // 42 px are taken off the screen width and the rest is split five ways; a 1080 px
            // screen gives (1080 - 42) / 5 = 207 px per picture cell.
            int width = dm.widthPixels - 6*7;
            gvPics.setAdapter(new AdapterPic(this,pics,width/5));
            gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    previewPicOfFeedback(position);
                }
            });
        }
    }

    //请求反馈详情（msg）
    private void rqDetail(){
        // On success the "data" object fills the feedback through setDetail and the thread is
        // shown. On failure a no-network dialog offers a retry that calls this method again. The
        // progress dialog is dismissed in both cases.
        final DialogProgressBbg dg = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
        NetBbg.getBbgUi(new NetBbg.GetBbg() {
            @Override public void response(JSONObject joRs) {
                if (NetBbg.isSuc(joRs)) {
                    _feedbackDO.setDetail(BbgJSONUtil.getJSONObject(joRs, "data"));
                    showDetail();
                } else
                    MyUtils.showDialogNoNet(ActFeedbackDetail.this, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            rqDetail();
                        }
                    });
                dg.dismiss();
            }

            @Override public StringBuilder urlPathAndData() {
                // The query sends the feedback id and the current user's uid.
                return new StringBuilder("feedback/getDetail").append("?id=").append(_feedbackDO.getId())
                        .append("&uid=").append(MainDO.getIns().getUid());
            }
        });
    }

    private void showDetail(){
        FeedbackDO fd = _feedbackDO;
        // Shortcut buttons depend on the type: praise (1) hides the phone shortcut and a complaint
        // (2) hides the praise shortcut.
        switch(fd.getType()){
            case 1:
                tvTelUse.setVisibility(View.GONE);
                break;
            case 2:
                tvPraiseUse.setVisibility(View.GONE);
                break;
        }

        _listMsg = fd.getMsgs();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The picture width comes from the display metrics; a 1080 px wide screen gives 270 px.
        _widthPic = metrics.widthPixels/4;
        _adapterChat = new AdapterChat(this, fd, _widthPic);
        lvMsg.setAdapter(_adapterChat);
        // Returning true consumes the long press so no normal item click follows it.
        lvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                clickItemMsgForDel(position);
                return true;
            }
        });
        if(TextUtils.isEmpty(fd.getName()))
            tvName.setVisibility(View.GONE);
        else
            tvName.setText(fd.getName());
        // The phone widget stays hidden unless the feedback carries a non-empty number.
        if(com.seldevan.manage.app.MyUtils.unempty(fd.getTel())){
            wt.setText(fd.getTel());
            wt.setVisibility(View.VISIBLE);
        }

        //（在屏幕中显示不下）滚动到最新回复消息处
        if(_listMsg.size()>1){
            // This block runs only when the thread has at least two messages.
            final int lastIndex = _listMsg.size()-1;
            lvMsg.setSelection(lastIndex);
            //根据最后一条消息，显示“感谢支持/知道了/理解你” （请放心，其它两可能并存）
            FeedbackMsgDO fmd = _listMsg.get(lastIndex);
            // When the last message is the buyer's, the thanks or understanding shortcut is shown
            // depending on whether its text (none for pictures) contains the thanks_match string.
            if(fmd.getUid()==fd.getUid()){
                if(fmd.getMsg()!=null && fmd.getMsg().contains(getString(R.string.thanks_match)))
                    tvThanksUse.setVisibility(View.VISIBLE);
                else
                    tvUnderstandingUse.setVisibility(View.VISIBLE);
                // Praise is hidden once the buyer has the last word, whichever of the two other
                // shortcuts is shown.
                tvPraiseUse.setVisibility(View.GONE);
            }

            //动态计算反馈消息列表的高度（不超过ScrollView高度和屏幕高度的50%）
            ViewTreeObserver viewTreeObserver = lvMsg.getViewTreeObserver();
            // After layout the list height is capped at the smaller of the scroll view's height
            // and half the screen; with a 1920 px screen and a 1500 px scroll view the list gets
            // 960 px.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);//去除监听器
                    DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenHeight = dm.heightPixels;
                    int avail = screenHeight/2;
                    lvMsg.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            Math.min(sv.getHeight(), avail)));//注意LayoutParams的选择
                }
            });
        }
    }

    //键盘弹出时，滚动视图可见
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        // The listener waits for the first window focus so the scroll view has its full height.
        // The first layout pass records that height, and a later, shorter pass means the keyboard
        // has shrunk the window, so the view scrolls to show the reply area. For example, a
        // baseline of 1500 and a new height of 900 trigger scrollTo(0, 1500).
        if(hasFocus && firstLoad){//必须等布局一切就绪
            firstLoad = false;
            sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout() {
                    if(firstChange){
                        firstChange = false;
                        layoutHeight = sv.getMeasuredHeight();
                    }else{
                        int h = sv.getMeasuredHeight();
                        if(h<layoutHeight)//键盘弹出
                            sv.scrollTo(0,layoutHeight);
                    }
                }
            });
        }
    }

    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.fad_tv_send: send(); break;
            case R.id.fad_tv_praise_use: sendPraise(); break;
            case R.id.fad_tv_understanding_use: sendUnderstanding(); break;
            // The thanks shortcut sends its own button text as a plain type 0 message.
            case R.id.fad_tv_thanks_use: send(tvThanksUse.getText().toString(), (byte) 0, tvThanksUse); break;
            case R.id.fad_tv_tel_use: sendTel(); break;
            case R.id.fad_v_bg_pic: dismissPicBig();break;
            case R.id.fad_tv_pic:
                // Without storage permission a watcher is registered instead. PermissionsBbg later
                // calls granted to open the picker, or shows the string returned by refused.
                if(PermissionsBbg.hasPerm(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    gotoActPicSelect();
                else
                    PermissionsBbg.addWatcherPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            new PermissionsBbg.WatcherPermission() {
                                @Override public int refused() {
                                    return com.seldevan.common.R.string.permission_upload_pic;
                                }
                                @Override public void granted() {
                                    gotoActPicSelect();
                                }
                            });
                break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded so the watcher registered in onClickCallback can fire.
        PermissionsBbg.onRequestPermissionsResult(this, permissions, grantResults);
    }

    private void gotoActPicSelect(){
        // The request code is 0, and onActivityResult checks only the result code.
        startActivityForResult(new Intent(this, ActPicCheck.class), 0);
    }

    private void send(){
        // Input is trimmed, so text made only of spaces counts as empty and just shows a toast.
        final String msg = etMsg.getText().toString().trim();
        if(msg.length()==0)
            toast(com.seldevan.common.R.string.t_null);
        else
            send(msg, (byte) 0, tvSend);
    }

    private void sendPraise(){
        send(getString(R.string.feedback_msg_praise), (byte) 0, tvPraiseUse);
    }

    private void sendUnderstanding(){
        send(getString(R.string.feedback_msg_understanding), (byte) 0, tvUnderstandingUse);
    }

    private void sendTel(){
        //这里没有msg的内容，只发送类型
        send(null, (byte) 32, tvTelUse);
    }

    /**
     * The clicked view is disabled until the response arrives and is re-enabled whatever the
     * outcome, so a second tap cannot send twice. On success the new server id from "data" (0 if
     * absent) is stored on a new message, which is appended and scrolled to. The input box is
     * cleared for every type except 32, even after a shortcut, and then the shared lists are
     * notified.
     */
    private void send(final String msg, final byte type, final View vClicked){
        vClicked.setClickable(false);
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override public void response(JSONObject jo) {
                if(NetBbg.isSuc(jo)) {
                    long id = BbgJSONUtil.getLong(jo, "data", 0L);
                    FeedbackMsgDO msgDO = new FeedbackMsgDO(id, msg, type);
                    _listMsg.add(msgDO);
                    checkWxNotice(msgDO, jo);
                    _adapterChat.notifyDataSetChanged();
                    lvMsg.setSelection(_listMsg.size() - 1);
                    if (type == 32)
                        _feedbackDO.setMsg(getString(R.string.msg_tel));
                    else {
                        etMsg.setText("");
                        _feedbackDO.setMsg(msg);
                    }
                    notifyMsgDataChanged();
                }
                vClicked.setClickable(true);
            }

            @Override public String urlPath() { return "feedback/resp"; }

            @Override public Map<String, Object> request() {
                return getRqSendParams(msg, type);
            }
        });
    }

    /**
     * Body shared by text, tel and picture messages: fk is the feedback id, uid the sender, buyer
     * the feedback's owner and fcid the feedback logic's id. Type is 0 for text, 1 for a
     * comma-separated list of picture names, or 32 with a null msg.
     */
    private Map<String, Object> getRqSendParams(String msg, byte type) {
        Map<String, Object> map = new HashMap<>();
        map.put("fk", _feedbackDO.getId());
        map.put("uid", MainDO.getIns().getUid());
        map.put("msg", msg);
        map.put("type", type);
        map.put("fcid", LogicFeedback.getIns().getId());
        map.put("buyer", _feedbackDO.getUid());
        return map;
    }

    /**
     * A response code of 0 marks the message as noticed. Otherwise, only on the first reply (the
     * list holds just this message) and only when the feedback has a valid phone number and is a
     * suggestion or complaint, a dialog offers to call the buyer.
     */
    private void checkWxNotice(FeedbackMsgDO msgDO, JSONObject joRs) {
        //微信通知（buyer）失败，第一次回复时如果手机号码存在就提示拨打电话。
        if (BbgJSONUtil.getInt(joRs, "code", 0) == 0)
            msgDO.setWxNoticed();
        else if (_listMsg.size() == 1 && MyUtils.isPhonenum(null, _feedbackDO.getTel())){
            byte type = _feedbackDO.getType();
            // 表扬 不打，抱怨 建议 打
            if(type==0 || type==2)
                new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
                        .setMessage(R.string.feedback_dm_wx_notice_error)
                        .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                        .setPositiveButton(com.seldevan.common.R.string.tel, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                MyUtils.call(ActFeedbackDetail.this, _feedbackDO.getTel());
                            }
                        }).create().show();
        }
    }

    /**
     * From the feedback list, the feedback list is notified and the first message-list entry with
     * the same feedback id gets the new state merged in and its row refreshed. From the message
     * list, only row _posi is refreshed, since that entry holds this very feedback.
     */
    private void notifyMsgDataChanged(){
        LogicMsg lm = LogicMsg.getIns();
        if(_isFromFeedbackList){
            LogicFeedback.getIns().notifyMsgDataChanged();

            List<MsgNewDO> list = lm.getMsgs();
            long id = _feedbackDO.getId();
            for (int i=0, len=list.size(); i<len; i++){
                FeedbackDO feedbackDO = list.get(i).getFeedbackDO();
                if(feedbackDO!=null && feedbackDO.getId()==id){//找到列表中反馈信息存储位置
                    feedbackDO.combineFeedback(_feedbackDO);   //合并刚刚查看的信息
                    lm.notifyMsgDataChanged(i);                //更新界面显示
                    break;
                }
            }
        }else{
            lm.notifyMsgDataChanged(_posi);
        }
    }

    private void dismissPicBig(){
        // Both the dark background and the image are hidden; tapping the background calls this
        // too.
        vPicBig.setVisibility(View.GONE);
        ivPicBig.setVisibility(View.GONE);
    }
    //上面部分“初次”反馈时的图片查看
    private void previewPicOfFeedback(int position){
        String[] pics = _feedbackDO.getPics();
        // _posiPic is set after previewPic has built _picsAll, so the next swipe starts from this
        // picture; feedback pictures come first in _picsAll, so the index carries over.
        previewPic(pics[position]);
        _posiPic = position;
    }

    //消息列表中的图片查看
    void previewPicOfMsg(String picName){
        // previewPic runs first because it builds _picsAll when that is null, and the loop needs
        // it. If the name is not found, _posiPic keeps its previous value.
        previewPic(picName);
        String[] pics = _picsAll;
        for (int i=0, len=pics.length; i<len; i++){
            if(picName.equals(pics[i])){
                _posiPic = i;
                break;
            }
        }
    }
     private void previewPic(String picName){
        vPicBig.setVisibility(View.VISIBLE);
        ivPicBig.setVisibility(View.VISIBLE);
        // Images load from the "fb"/"b" folder, which uploadImg fills with full-size copies under
        // the server names.
        ivPicBig.setImagePrivate(new String[]{"fb","b"},picName,true);
         if(_picsAll==null)
             initPicsAllForPreview();
    }

    /**
     * Merges the feedback's own pictures and every message's pictures into one array for swiping,
     * feedback pictures first. The scratch array is sized to the total across feedback and
     * messages. Example: 2 feedback pictures plus 3 in messages give m = 4
     * and a 5-entry _picsAll.
     */
    private void initPicsAllForPreview() {
        String[] pics = _feedbackDO.getPics();
        String[] picsAll;
        // m is the index of the last filled slot; it starts at -1 so that the first ++m writes
        // slot 0.
        int m = -1;
        int total = pics==null ? 0 : pics.length;
        if(_listMsg != null)
            for (FeedbackMsgDO d : _listMsg)
                if(d.getPics()!=null) total += d.getPics().length;
        if(pics==null)picsAll = new String[total];
        else{
            m = pics.length-1;
            // copyOf pads to the total length, leaving the message slots to be filled below.
            picsAll = Arrays.copyOf(pics,total);
        }

        List<FeedbackMsgDO> listMsg = _listMsg;
        if(listMsg != null){
            for (int i = 0, len=listMsg.size(); i < len; i++){
                pics = listMsg.get(i).getPics();
                if(pics!=null)
                    for(int j=0;j<pics.length;j++)
                        picsAll[++m] = pics[j];
            }
        }

        final int posiMax = m;
        // ++m turns the last index into a length, so the copy is trimmed to the slots actually
        // filled.
        _picsAll = Arrays.copyOf(picsAll,++m);
        // A new listener is set on each rebuild, so the captured posiMax always matches the
        // current _picsAll.
        ivPicBig.setOnTouchListener(new View.OnTouchListener() {
            private float mPosX;
            // The swipe moves from _posiPic, the picture shown last.
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float xChange = event.getX() - mPosX;
                        // A move of more than 120 px counts as a swipe and the index wraps at both
                        // ends; with posiMax 4, a left swipe at 4 goes to 0 and a right swipe at 0
                        // goes to 4. Smaller moves do nothing, and every event is consumed.
                        if(xChange<-120){ //左滑，下一张
                            if (_posiPic < posiMax)_posiPic++;
                            else _posiPic = 0;
                            previewPic(_picsAll[_posiPic]);
                        }else if(xChange>120){ //右滑，上一张
                            if(_posiPic>0)_posiPic--;
                            else _posiPic = posiMax;
                            previewPic(_picsAll[_posiPic]);
                        }
                        //触碰反馈无反应
                }
                return true;
            }
        });
    }

    //长按消息列表项，删除自己发送的消息
    void clickItemMsgForDel(final int posi) {
        // Only messages sent by the current user can be deleted, and only while the other side has
        // not read them.
        final FeedbackMsgDO msgDO = _listMsg.get(posi);
        if(msgDO.getUid()==MainDO.getIns().getUid()) {
            if(msgDO.isRead()){
                toast(R.string.feedback_t_isread);
                return;
            }
            new AlertDialog.Builder(this).setTitle(com.vellerix.store.R.string.dialog_alert)
                    .setMessage(R.string.feedback_dm_del_msg)
                    .setNegativeButton(com.vellerix.store.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm_del, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            rqDelMsg(posi, msgDO);
                        }
                    }).create().show();
        }
    }

    //消息没有服务器id时直接删除（posi仅用于成功处理）
    private void rqDelMsg(final int posi, final FeedbackMsgDO msgDO) {
        // A positive id means the server has the message, so it is deleted there first. Any other
        // id means it only exists locally and is removed at once.
        if(msgDO.getId()>0) {
            NetBbg.postBbgUi(new NetBbg.PostBbg() {
                @Override public void response(JSONObject jo) {
                    if(NetBbg.isSuc(jo))
                        delSuc(posi);
                    else
                        Toast.makeText(ActFeedbackDetail.this, BbgJSONUtil.getString(jo,"msg"), Toast.LENGTH_SHORT).show();
                }
                @Override public String urlPath() { return "feedback/del"; }
                @Override public Map<String, Object> request() {
                    MainDO la = MainDO.getIns();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", msgDO.getId());
                    map.put("uid", la.getUid());
                    // The request carries the message id plus the current user's uid and the id
                    // that MainDO holds.
                    map.put("did", la.getId());
                    return map;
                }
            });
        }else{
            delSuc(posi);
        }
    }

    private void delSuc(int posi) {
        // posi is checked against the new size, so it matches only when the removed message was
        // the last one. For example, with 5 messages, removing index 4 leaves size 4, so the
        // summary is recomputed by updateMsgAfterDelLastMsg and the lists are notified.
        _listMsg.remove(posi);
        _adapterChat.notifyDataSetChanged();
        if(posi==_listMsg.size()){
            _feedbackDO.updateMsgAfterDelLastMsg();
            notifyMsgDataChanged();
        }
    }

    private void uploadImg(final FeedbackMsgDO msgDO) {
        // doInUI can be called several times during one upload. Each upload's callback keeps its
        // own flag so only its first callback with uploading == false is handled.
        DhNet net = new DhNet();
        String url = AppContext.config.getIp() + "/bbg/business/uploadPicFeedback";
        net.clear();
        net.setUrl(url);
        final String[] pics = msgDO.getPics();
        final File[] files = new File[pics.length];
        // Files over 777777 bytes are compressed into a cache file named by the current time in
        // milliseconds. The upload sends that file, while pics keeps the original path until the
        // server answers.
        final int maxSize = 777777;
        for(int i=0,len=pics.length;i<len;i++){
            files[i] = new File(pics[i]);
            if(files[i].length() > maxSize){
                files[i] = new File(getCacheDir(),Long.toString(System.currentTimeMillis()));
                UtilPic.saveCompressImage(pics[i],files[i],maxSize);
            }
            Log.d("ActFeedbackDetail","573-size = " + files[i].length() + "-file = " +files[i].getAbsolutePath());
            net.addFileListFile(files[i]);
        }
        net.uploadFileList(new NetTask(this) {
            private boolean isSent = false;
            @Override public void doInUI(Response response, Integer transfer) {
                // The callback can fire while the upload is still running; only the state with
                // uploading false is treated as the result.
                boolean uploading = (Boolean) response.getBundle("uploading");
                if(!uploading && !isSent) {
                    isSent = true;
                   // Code 40 means success. "data" lists the server names in file order, and each
                   // name is written back into the array from msgDO.getPics(). The uploaded file
                   // is copied to "fb"/"b", and a JPEG thumbnail at quality 80 and twice _widthPic
                   // is saved to "fb"/"s".
                   if(BbgJSONUtil.getInt(response.jSON(), "code", 0)== 40) {
                       String rsPicNames = BbgJSONUtil.getString(response.jSON(), "data");
                       // 将图片名称保存下来，以备后用
                       String[] rs = rsPicNames.split(",");
                       for(int i=0;i<rs.length;i++){
                           String nameServer = rs[i];
                           pics[i] = nameServer;
                           UtilPic.copyFile(files[i],MyUtils.getExternalFilesDir(ActFeedbackDetail.this,new String[]{"fb","b"}) + nameServer);
                           UtilPic.saveCompressImage(files[i].getAbsolutePath(),MyUtils.getExternalFilesDir(ActFeedbackDetail.this,new String[]{"fb","s"}) + nameServer,_widthPic*2, Bitmap.CompressFormat.JPEG,80);
                       }
                       // The server names replace the local ones; an open preview swipes through them.
                       if(_picsAll != null) initPicsAllForPreview();
                       // Once the files are on the server, the message itself is posted with the
                       // server names.
                       sendMsgOfPic(msgDO,rsPicNames);
                       _adapterChat.notifyDataSetChanged();
                   }else{
                       ActFeedbackDetail.this.toast(R.string.t_upload_pic_error);
                   }
                }
            }
        });
    }

    /**
     * The picture message is posted as type 1 with the comma-separated server names. On success it
     * takes the new server id, which later lets it be deleted on the server, and the list summary
     * becomes the msg_pic string.
     */
    private void sendMsgOfPic(final FeedbackMsgDO msgDO,final String rsPicNames) {
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override public void response(JSONObject jo) {
                if(NetBbg.isSuc(jo)){
                    long id = BbgJSONUtil.getLong(jo,"data",0L);
                    msgDO.setId(id);
                    checkWxNotice(msgDO, jo);
                    _feedbackDO.setMsg(getString(R.string.msg_pic));
                    notifyMsgDataChanged();
                }
            }
            @Override public String urlPath() { return "feedback/resp"; }
            @Override public Map<String, Object> request() {
                return getRqSendParams(rsPicNames,(byte) 1);
            }
        });
    }
}
