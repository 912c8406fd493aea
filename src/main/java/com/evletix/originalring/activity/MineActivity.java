/*
 * Shows the user's own profile page: counts, gold bean and diamond balances, charm and wealth
 * levels, head image, default ring name and entries to related screens. onCreate binds views in
 * initView and hands handler to RingUtils and WXEntryActivity. Each onResume reloads currentUser
 * from Person and starts a thread that calls RingApi.refreshUserAttribute, then posts UPDATE_FLAG
 * to handler whether the refresh succeeded or threw, so initData redraws on the main thread.
 * initData also reads the login flag that onClick uses to put most entries behind
 * RingUtils.showLoginDialog, while the static minehandler shows or hides the unread marker from
 * MainActivity.gzme.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.LevelFormatter;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.WealthLevels;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.wxapi.ShareHelper;
import com.evletix.originalring.wxapi.WXEntryActivity;

import java.io.File;

/**
 * 我的Activity.
 */
public class MineActivity extends BaseSoftActivity implements View.OnClickListener{

	/**
	 * Row and count views bound in initView; most get this activity as their click listener and
	 * are told apart by view id in onClick.
	 */
	private RelativeLayout mine_add_friend_layout;
	private RelativeLayout mine_my_room_layout;
	private RelativeLayout mine_ring_manager_layout;
	private RelativeLayout mine_dynamic_state_layout;
	private RelativeLayout mine_my_collect_layout;
	private RelativeLayout mine_my_download_layout;
	private RelativeLayout mine_my_setting_layout;
	private RelativeLayout mine_help_report_layout;
	private RelativeLayout title;
	
	private LinearLayout mine_ring_count_layout;
	private LinearLayout mine_attention_count_layout;
	
	private RelativeLayout mine_fans_count_layout;
	private LinearLayout mine_gift_count_layout;
	
	private ImageView mine_head_iv;
	/**
	 * Static so that the static minehandler can reach it without an activity instance; it is null
	 * until initView has run, which the handler checks before using it.
	 */
	private static ImageView mine_unread_iv;
	private ImageView mine_charm_level_current_iv;
	
	private TextView mine_name_tv;
	private TextView mine_ring_count;
	private TextView mine_attention_tv;
	private TextView mine_fans_tv;
	
	private TextView mine_charm_level_current;
	private TextView mine_wealth_level_current;
	private TextView mine_wealth_level_target;
	private ProgressBar wealth_pb;
	private TextView mine_wealth_curtar;
	
	private TextView tv_default_ring;
	private TextView mine_dynamicnum;
	
	Dialog publishDialog;
	
	private TextView title_name;
	
	private TextView mine_get_money;//兑换金币
	private TextView mine_charge_money;//充值
	private TextView mine_check_detail;//消费明细
	
	private TextView mine_gold_bean_num;//金豆数量
	private TextView mine_dimond_bean_num;//钻石数量
	
	/**
	 * Replaced by a new instance on each PopWindow call; onResume, AddFriendPressed and
	 * HelpPressed dismiss whichever instance it holds.
	 */
	PopupWindow MoreDialog;
	
	/**
	 * Null until the first onResume; initData and the logged-in branches of onClick read it, so
	 * they depend on onResume having run first.
	 */
	private Person currentUser = null;
	public static final String TAG = MineActivity.class.getSimpleName();
	/**
	 * Message codes: HANDERUNREAD is handled by minehandler, UPDATE_FLAG and UPDATE_UI by handler.
	 */
	public static final int HANDERUNREAD = 1092;
	public static final int UPDATE_FLAG = 546;
	public static final int UPDATE_UI = 819;
	
	/**
	 * When non-empty, the next logged-in initData decodes the head image from this file instead of
	 * loading the user's image URL, then resets it to empty so later refreshes use the URL again.
	 */
	public static String selectedpicPath = "";
	
	/**
	 * Bound to the main looper, so a message sent from any thread touches the view on the UI
	 * thread. Only HANDERUNREAD is acted on: the marker shows when MainActivity.gzme is above
	 * zero, for example 3, and hides at 0 or below.
	 */
	public static Handler minehandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.log("XRF", "minehandler:" + minehandler);
			if(mine_unread_iv != null){
				if(msg.what == HANDERUNREAD){
					if(MainActivity.gzme > 0){
						mine_unread_iv.setVisibility(View.VISIBLE);
					}else{
						mine_unread_iv.setVisibility(View.GONE);
					}
				}
			}
		}
		
	};
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so its messages
	 * run on the main thread. onCreate hands it to RingUtils and WXEntryActivity, and the refresh
	 * thread in onResume posts UPDATE_FLAG to it.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
            if(msg.what == UPDATE_FLAG){
                 initData();
            }
			else if(msg.what == UPDATE_UI){
				// Calls onResume directly, repeating the whole refresh: status bar tint, unread
				// marker, reward dialog check, user reload, background refresh, popup dismissal
				// and default ring name.
				onResume();
			}
		}
	};
	
	/**
	 * Set from PrefsManager at the start of each initData. It is false until initData first runs,
	 * so a tap on a gated entry before then shows the login dialog.
	 */
	private boolean isLogin;

	@Override
	public void initFragment() {

	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.layout_mine);
		// Registered under TAG; onDestroy removes the same key.
		ActivityStack.getInstance(this).addActivity(TAG, this);
		super.mContext = this;
		// initView binds every view before handler is handed out, so a later UPDATE_FLAG finds the
		// views it writes to already set.
		initView();
		RingUtils.setMessageHandler(handler);
		WXEntryActivity.setMineHandler(handler);
		
	}
	private void initView()
	{
		final ImageView headImage = (ImageView) findViewById(R.id.imageView);
		// Glide delivers the drawable to a SimpleTarget rather than a view; it is set as the
		// background of imageView only while MainActivity.mineurl is non-empty, otherwise
		// imageView keeps the visibility from the layout.
		Glide.with(mContext).load(MainActivity.minepic).crossFade().into(new SimpleTarget<GlideDrawable>() {

			@Override
			public void onResourceReady(GlideDrawable resource,
										GlideAnimation<? super GlideDrawable> glideAnimation) {
				setHeadImage(resource, glideAnimation);
			}

			public void setHeadImage(GlideDrawable resource,
								   GlideAnimation<? super GlideDrawable> glideAnimation) {
				if (!TextUtils.isEmpty(MainActivity.mineurl) && resource != null) {
					headImage.setBackgroundDrawable(resource);
					headImage.setVisibility(View.VISIBLE);
				}

			}

		});

		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With mineurl empty the click does nothing.
				if (!TextUtils.isEmpty(MainActivity.mineurl)) {
					Bundle b = new Bundle();
					DeviceInfo.init();
    				DeviceInfo deviceInfo = DeviceInfo.getInstance(mContext);
    				String deviceModel = deviceInfo.getModel();
    				String deviceOSVersion = deviceInfo.getOsVersion();
					// A URL containing ?ie=1 opens in an external browser, when one is available,
					// with device data appended as extra query parameters: mineurl x?ie=1, model M
					// and OS 9 give x?ie=1&m=M&v=9. Otherwise WebviewToShowActivity gets the bare
					// URL plus ?m=M&v=9 as a separate urlparam extra.
					if (MainActivity.mineurl.contains("?ie=1") && RingUtils.isBrowserAvailable(mContext)) {
						Uri uri = Uri.parse(MainActivity.mineurl + "&m="
								+ deviceModel + "&v=" + deviceOSVersion);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// NEW_TASK is required because the intent is started from the application
						// context rather than from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyApp.getAppContext().startActivity(intent);

					} else {
						Intent intent = new Intent(mContext,
								WebviewToShowActivity.class);
						b.putString("showurl", MainActivity.mineurl);
						b.putString("titlename", "机型适配");
						b.putString("urlparam", "?m=" + deviceModel + "&v="
								+ deviceOSVersion);
						intent.putExtras(b);
						mContext.startActivity(intent);// 启动Activity
					}

				}

			}
		});

		//设置背景透明度
    	findViewById(R.id.iv_more).getBackground().setAlpha(255);
    	// The four setAlpha calls give these backgrounds full opacity, 255.
    	findViewById(R.id.btn_camera).getBackground().setAlpha(255);
    	findViewById(R.id.title).getBackground().setAlpha(255);
    	findViewById(R.id.iv_search).getBackground().setAlpha(255);
		
    	mine_head_iv = (ImageView) findViewById(R.id.mine_head_iv);
    	mine_unread_iv= (ImageView) findViewById(R.id.unread_iv);
    	mine_charm_level_current_iv = (ImageView) findViewById(R.id.mine_charm_level_current_iv);
    	mine_head_iv.setOnClickListener(this);
    	
    	
		mine_name_tv = (TextView) findViewById(R.id.mine_name_tv);
    	mine_name_tv.setOnClickListener(this);
    	mine_dynamicnum = (TextView) findViewById(R.id.textView);
    	mine_ring_count = (TextView) findViewById(R.id.mine_ring_count);
    	mine_attention_tv = (TextView) findViewById(R.id.mine_attention_count);
    	mine_fans_tv = (TextView) findViewById(R.id.mine_fans_count);
    	mine_wealth_curtar=(TextView) findViewById(R.id.mine_wealth_curtar);
    	mine_gold_bean_num = (TextView) findViewById(R.id.mine_gold_bean_num);
    	//金豆点击跳转到消费明细界面
    	mine_gold_bean_num.setOnClickListener(this);
    	mine_dimond_bean_num = (TextView) findViewById(R.id.mine_dimond_bean_num);
    	// onClick has no case for this view's id, so a tap on it reaches the default branch.
    	mine_dimond_bean_num.setOnClickListener(this);
    	title_name = (TextView)findViewById(R.id.title_name);
    	mine_charm_level_current = (TextView) findViewById(R.id.mine_charm_level_current);
    	mine_wealth_level_current = (TextView) findViewById(R.id.mine_wealth_level_current);
    	mine_wealth_level_target = (TextView) findViewById(R.id.mine_wealth_level_target);
    	wealth_pb=(ProgressBar) findViewById(R.id.mine_wealth_num_pb);
    	
    	title = (RelativeLayout) findViewById(R.id.title);
    	mine_add_friend_layout = (RelativeLayout) findViewById(R.id.mine_add_friend_layout);
    	mine_add_friend_layout.setOnClickListener(this);
    	mine_my_room_layout = (RelativeLayout) findViewById(R.id.mine_my_room_layout);
    	mine_my_room_layout.setOnClickListener(this);
    	mine_ring_manager_layout = (RelativeLayout) findViewById(R.id.mine_ring_manager_layout);
    	mine_ring_manager_layout.setOnClickListener(this);
    	
    	tv_default_ring=(TextView) findViewById(R.id.tv_default_ring);
    	
    	mine_dynamic_state_layout = (RelativeLayout) findViewById(R.id.mine_dynamic_state_layout);
    	mine_dynamic_state_layout.setOnClickListener(this);
    	mine_my_collect_layout = (RelativeLayout) findViewById(R.id.mine_my_collect_layout);
    	mine_my_collect_layout.setOnClickListener(this);
    	mine_my_download_layout = (RelativeLayout) findViewById(R.id.mine_my_download_layout);
    	mine_my_download_layout.setOnClickListener(this);
    	mine_my_setting_layout = (RelativeLayout) findViewById(R.id.mine_my_setting_layout);
    	mine_my_setting_layout.setOnClickListener(this);
    	mine_help_report_layout = (RelativeLayout) findViewById(R.id.mine_help_report_layout);
    	mine_help_report_layout.setOnClickListener(this);
    	
    	mine_ring_count_layout = (LinearLayout) findViewById(R.id.mine_ring_count_layout);
    	mine_ring_count_layout.setOnClickListener(this);
    	mine_attention_count_layout = (LinearLayout) findViewById(R.id.mine_attention_count_layout);
    	mine_attention_count_layout.setOnClickListener(this);
    	
    	mine_fans_count_layout = (RelativeLayout) findViewById(R.id.mine_fans_count_layout);
    	mine_fans_count_layout.setOnClickListener(this);
    	mine_gift_count_layout = (LinearLayout) findViewById(R.id.mine_gift_count_layout);
    	mine_gift_count_layout.setOnClickListener(this);
    	
    	mine_get_money = (TextView) findViewById(R.id.mine_get_money);
    	mine_get_money.setOnClickListener(this);
    	
    	mine_charge_money = (TextView) findViewById(R.id.mine_charge_money);
    	mine_charge_money.setOnClickListener(this);
    	
    	mine_check_detail = (TextView) findViewById(R.id.mine_check_detail);
    	mine_check_detail.setOnClickListener(this);
    	
    	title_name.setText(getString(R.string.mine));
        title_name.setTextColor(Color.parseColor("#ffffff"));
    	// The title text and bar colours are set here in code, white text on orange, regardless of
    	// the layout.
    	title.setBackgroundColor(Color.parseColor("#fc682c"));
    	
    	((Button)findViewById(R.id.btn_camera)).setTextColor(Color.parseColor("#ffffff"));
    	findViewById(R.id.view1).setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Copies currentUser into the views and refreshes isLogin. It needs currentUser set, which
	 * onResume does before starting the thread whose UPDATE_FLAG leads here on the main thread.
	 */
	private void initData(){
		//判断是否已经登录一次
    	isLogin=PrefsManager.getInstance(mContext).isLogin();
		String countString = currentUser.getUserRosecount();
		// Each count falls back to 0 when empty, non-numeric, zero or negative: 12 is shown as is,
		// while abc or -5 show 0.
		if(TextUtils.isEmpty(countString) || this.isNegative(countString)){
			countString = "0";	
		}
		mine_gold_bean_num.setText(countString);
		
		String diamondCountString = currentUser.getUserDiamondCount();
		if(TextUtils.isEmpty(diamondCountString) || this.isNegative(diamondCountString)){
			diamondCountString = "0";	
		}
		mine_dimond_bean_num.setText(diamondCountString);
		// mine_dynamic_num is a format string; the dynamic count is inserted into it with
		// String.format.
		String format = getResources().getString(R.string.mine_dynamic_num);
		String dymanicCount = currentUser.getUserDynamicCount();
		if(TextUtils.isEmpty(dymanicCount) || this.isNegative(dymanicCount))
		{
			dymanicCount = "0";	
		}
		mine_dynamicnum.setText(String.format(format, dymanicCount));
		
		String ringCount = currentUser.getUserRingCount();
		if(TextUtils.isEmpty(ringCount) || this.isNegative(ringCount) ){
			ringCount = "0";	
		}
		mine_ring_count.setText(ringCount);
		
		String attentionCount = currentUser.getUserAttentionCount();
		if(TextUtils.isEmpty(attentionCount) || this.isNegative(attentionCount) ){
			attentionCount = "0";	
		}
		mine_attention_tv.setText(attentionCount);
		
		String fansCount = currentUser.getUserFansCount();
		if(TextUtils.isEmpty(fansCount) || this.isNegative(fansCount) ){
			fansCount = "0";	
		}
		mine_fans_tv.setText(fansCount);

        // Only empty values are defaulted here. wealthvalue is parsed with Integer.parseInt below,
        // so it must be an integer string.
        String wealthvalue= TextUtils.isEmpty(currentUser.getUserWealthvalue())?"0":currentUser.getUserWealthvalue();
        String charmvalue= TextUtils.isEmpty(currentUser.getUserCharmvalue())?"0":currentUser.getUserCharmvalue();

        mine_charm_level_current.setText(LevelFormatter.format(charmvalue));
        mine_wealth_level_current.setText(WealthLevels.currentLevel(wealthvalue));
        mine_wealth_level_target.setText(WealthLevels.targetLevel(wealthvalue));
        
        // The bar spans only the current level band. If minValue were 100, maxValue 300 and wealth
        // 150, max would be 200 and progress 50, and the text below would read 50 and 200.
        wealth_pb.setMax(WealthLevels.maxValue-WealthLevels.minValue);
        wealth_pb.setProgress(Integer.parseInt(wealthvalue)-WealthLevels.minValue);
       
        String format1 = getResources().getString(R.string.mine_wealth_cur_tar);
        // The text uses the same band-relative numbers as the bar, progress first and band width
        // second.
        mine_wealth_curtar.setText(String.format(format1, Integer.parseInt(wealthvalue)-WealthLevels.minValue,WealthLevels.maxValue-WealthLevels.minValue));
		Logger.log("XRF", "isLogin:"+isLogin);
		// Logged out shows the default photo and a fixed label; logged in shows the user name, or
		// the phone number when the name is empty.
		if(!isLogin){
			mine_head_iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_photo));
			mine_name_tv.setText("未登录");
		}else{
			if(TextUtils.isEmpty(currentUser.getUserName())){
				mine_name_tv.setText(currentUser.getUserPhone());
			}else{
				mine_name_tv.setText(currentUser.getUserName());
			}
            if(TextUtils.isEmpty(selectedpicPath)){
                loadImage(currentUser.getUserImageUrl(), mine_head_iv);
            }
            else{
                mine_head_iv.setImageBitmap(BitmapFactory.decodeFile(selectedpicPath));
                selectedpicPath = "";
            }
		}
	}
	
	/**
	 * Anything that fails to parse counts as 0, and 0 counts as negative here: -3, 0 and x return
	 * true, 7 returns false. Callers treat true as a signal to display 0. The method is static, so
	 * the this-qualified calls in initData reach this same code.
	 */
	public static boolean isNegative(String num){
		int parseInt;
		try {
			parseInt = Integer.parseInt(num);
		} catch (Exception e) {
			Logger.log("XRF","数字转化异常:"+e.getMessage()+" num:"+num);
			parseInt = 0;
		}
		if(parseInt <=0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Dispatches by view id. Entries that need an account check isLogin first and show the login
	 * dialog when it is false; the others open their screen directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_head_iv:
		case R.id.mine_name_tv:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				Intent intent = new Intent(mContext,MineUpdateInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("userName", currentUser.getUserName());
				// The userId extra carries the phone number, not the pid.
				b.putString("userId", currentUser.getUserPhone());
				b.putString("userSex", currentUser.getUserSex());
				b.putString("signature", currentUser.getUserSignature());
				b.putString("imageUrl", currentUser.getUserImageUrl());
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		case R.id.mine_add_friend_layout:
			startActivity(new Intent(this, FindFriendActivity.class));
			break;
		case R.id.mine_my_room_layout:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				
				Intent intent = new Intent(mContext,PersonalRoomListActivity.class);
				intent.putExtra("name", currentUser.getUserName());
				intent.putExtra("pid", currentUser.getUserPid());
				startActivity(intent);
			}
			break;
		case R.id.mine_ring_manager_layout:
			startActivity(new Intent(this, RingManagerActivity.class));
			break;
		case R.id.mine_dynamic_state_layout:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				Intent intent2 = new Intent(mContext,PersonalAttentionListActivity.class);
				intent2.putExtra("name", currentUser.getUserName());
				intent2.putExtra("pid", currentUser.getUserPid());
				startActivity(intent2);
			}
			break;
		case R.id.mine_my_collect_layout:
			startActivity(new Intent(this, MineCollectActivity.class));
			break;
		case R.id.mine_my_download_layout:
			startActivity(new Intent(this, MineDownloadActivity.class));
			break;
		case R.id.mine_my_setting_layout:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.mine_help_report_layout:
			startActivity(new Intent(this, HelpReportActivity.class));
			break;
		case R.id.mine_ring_count_layout:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				Intent intent3 = new Intent(mContext,PersonalRingListActivity.class);
				intent3.putExtra("name", currentUser.getUserName());
				intent3.putExtra("pid", currentUser.getUserPid());
				startActivity(intent3);	
			}
			break;
		case R.id.mine_attention_count_layout:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				Intent intent1 = new Intent(mContext,MinePersonListActivity.class);
				// The attention and fans rows open the same activity with the same extras except
				// type, attention here and fans below.
				intent1.putExtra("type", "attention");
				intent1.putExtra("userpid", currentUser.getUserPid());
				intent1.putExtra("name", currentUser.getUserName());
				startActivity(intent1);
			}
			break;
		case R.id.mine_fans_count_layout:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				Intent intent4 = new Intent(mContext,MinePersonListActivity.class);
				intent4.putExtra("type", "fans");
				intent4.putExtra("userpid", currentUser.getUserPid());
				intent4.putExtra("name", currentUser.getUserName());
				startActivity(intent4);
			}
			break;
		case R.id.mine_gift_count_layout:
			startActivity(new Intent(this, PersonalGiftListActivity.class));
			break;
		case R.id.mine_get_money:
			//兑换金豆
			new Thread(new Runnable() {
				
				// The URL fetch runs on a new thread. An exception leaves dbUrl null, which takes
				// the same failure toast as an empty URL. The wait dialog is dismissed before the
				// result is checked, on both paths.
				@Override
				public void run() {
					RingUtils.showWaitDialogWithMessage(mContext, "请稍候...");
					String dbUrl = null;
					try {
						dbUrl = RingApi.getDbUrl(mContext,"");
					} catch (Exception e) {
						e.printStackTrace();
					}
					RingUtils.dismissWaitDialog();
					if(TextUtils.isEmpty(dbUrl)) {
						RingUtils.showToast(mContext, "兑换失败");
					} else {
						final String url = dbUrl;
						// Starting CreditActivity and setting its static creditsListener happen in
						// one main-thread task, so the listener is assigned before any of the new
						// activity's main-thread callbacks can run.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent intentCredit = new Intent();
								intentCredit.setClass(mContext, CreditActivity.class);
								intentCredit.putExtra("navColor", "#fed201");
								intentCredit.putExtra("titleColor", "#ffffff");
								intentCredit.putExtra("url", url);
								startActivity(intentCredit);
								CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
									
									@Override
									public void onShareClick(WebView webView, final String shareUrl, final String shareThumbnail, final String shareTitle,
											final String shareSubtitle) {
										new WxAlertDialog.Builder(mContext)
										.setTitle("分享")
										.setItems(new String[] { 
												getResources().getString(R.string.together_circle),	//朋友圈
												getResources().getString(R.string.together_friend)}, new DialogInterface.OnClickListener() 	//好友
										{
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Item 0 passes true and item 1 passes false to
												// shareWebpage, in the order of the two item labels;
												// either choice then cancels the dialog.
												if (0 == which) {
													ShareHelper.shareWebpage(mContext, true, shareUrl, shareThumbnail, shareTitle, shareSubtitle);
												} else if (1 == which) {
													ShareHelper.shareWebpage(mContext, false, shareUrl, shareThumbnail, shareTitle, shareSubtitle);
												}
												dialog.cancel();
											}
										}
										).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										}).create().show();
									}
									
									@Override
									public void onLoginClick(WebView arg0, String arg1) {
										RingUtils.showLoginDialog(MineActivity.this.mContext);
									}
									
									@Override
									public void onCopyCode(WebView webView, String code) {
										AboutSettingActivity.copy(code);
										RingUtils.showToast(mContext, "已复制");
									}

									@Override
									public void onLocalRefresh(WebView webView, String userRoseCount) {
										// Writes the count exactly as given, without the
										// isNegative fallback; the next initData overwrites it.
										mine_gold_bean_num.setText(userRoseCount);
									}
								};
							}
						});
					}
				}
			}).start();
			break;
		case R.id.mine_charge_money:
			//充值界面
			RingApi.getInstance(MyApp.getInstance()).recordStatEvent("E0PAY", "13", "", "", "", "1");
			// A stat event is recorded through RingApi before the charge screen opens.
			startActivity(new Intent(this, ChargeActivity.class));
			break;
		case R.id.mine_check_detail:
		case R.id.mine_gold_bean_num:
			if(!isLogin){
				RingUtils.showLoginDialog(mContext);
			}else{
				// The spending page receives a showurl ending in ucode= and the user's pid as the
				// urlparam extra.
				Intent intent5 = new Intent(this, WebviewToShowActivity.class);    
                Bundle b = new Bundle();    
                b.putString("showurl", "http://consume.example/wap/ring/consume.htm?ucode=");
                b.putString("titlename", "查看明细");
                b.putString("urlparam", currentUser.getUserPid());
                intent5.putExtras(b);    
				startActivity(intent5);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Type "1" needs a stored title and an existing file at the Person video path. Type "2" needs
	 * only a stored title. Any other type, or a failed check, leaves the label unchanged.
	 */
	public void SetDefaultRingName(){
		String ringPath = Person.getPersonData(mContext).getVideoPathFromFile();
		// exists stays false when the path is empty, which stops type 1 in the check below.
		boolean exists = false;
		if(!TextUtils.isEmpty(ringPath)){
			File file = new File(ringPath);
			exists = file.exists();
		}
		String defaultRingType = PrefsManager.getInstance(MyApp.getInstance()).getDefaultRingType();

		if ("1".equals(defaultRingType)) {
			// The existence check uses the path from getVideoPathFromFile, not the stored default
			// ring title.
			if ("".equals(PrefsManager.getInstance(MyApp.getInstance()).getDefaultRingTitle()) || exists == false) {
				return;
			} else {
				if (tv_default_ring != null) {
					RingUtils.setEmojiText(PrefsManager.getInstance(MyApp.getInstance()).getDefaultRingTitle(), tv_default_ring);
				}
			}
		} else if ("2".equals(defaultRingType)) {
			if ("".equals(PrefsManager.getInstance(MyApp.getInstance()).getDefaultRingTitle())) {
				return;
			} else {
				if (tv_default_ring != null) {
					RingUtils.setEmojiText(PrefsManager.getInstance(MyApp.getInstance()).getDefaultRingTitle(), tv_default_ring);
				}
			}
		}
	}
	/**
	 * Falls back to the login_reward string when MainActivity.logintext is empty and stores it
	 * back there, so later calls reuse it. The exit button is wired after show and only dismisses
	 * the dialog.
	 */
	private void showLoginRewardDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        final View layout = inflater.inflate(R.layout.login_reward_layout, null);
        if(TextUtils.isEmpty(MainActivity.logintext)){
        	MainActivity.logintext = getResources().getString(R.string.login_reward);
        }
        TextView txttext = (TextView) layout.findViewById(R.id.textView1);
        txttext.setText(MainActivity.logintext);
        builder.setTheme(R.style.NoBg_Dialog).setContentView(layout);
        final CustomDialog dialog =builder.create();
        
        dialog.show();
        layout.findViewById(R.id.btn_dialog_exit).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	dialog.dismiss();
            }
        });
        layout.setFocusable(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.mSystemBarTintManager.setStatusBarTintResource(R.color.title_selected_text);
		// Sent rather than called, so the unread marker updates after onResume returns.
		minehandler.sendEmptyMessage(HANDERUNREAD);

		//设置签到后再奖励
		if(MainActivity.hasReward){
			// hasReward is cleared right after the dialog is shown, so one raised flag gives one
			// dialog even if onResume runs again.
			showLoginRewardDialog();
			MainActivity.hasReward = false; //只弹出最新的一条
		}
		
		// currentUser is loaded before the refresh thread starts; initData, reached through
		// UPDATE_FLAG on success or failure, reads this field.
		currentUser = Person.getPersonData(mContext);
        new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				    RingApi.refreshUserAttribute(mContext);
				    Logger.log("XRF", "用户个人信息更新成功!");
				    handler.sendEmptyMessage(UPDATE_FLAG);
				} catch (Exception e) {
					Logger.log("XRF", "用户个人信息更新失败!");
					handler.sendEmptyMessage(UPDATE_FLAG);
				}
			}
		}).start();
		
		// Popups still open from before the activity lost focus are closed on return.
		if (publishDialog != null) {
			publishDialog.dismiss();
		}
		if (MoreDialog != null) {
			MoreDialog.dismiss();
		}
		// The default ring settings are read again on every resume.
		SetDefaultRingName();
	}
	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added under TAG.
		ActivityStack.getInstance(this).removeActivity(TAG);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MineActivity.this);
	}

	public void morePressed(View v) {
    	PopWindow();
    }
    
    /**
     * Builds a new PopupWindow on each call from title_select_layout, with width from
     * R.dimen.select_dialog and wrap-content height. Focusable together with a non-null background
     * lets a touch outside close it. It drops below the title view, shifted right by
     * pop_padding_left and up by pop_top_height.
     */
    public void PopWindow(){
        LayoutInflater layoutInflater
        = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
       View popupView = layoutInflater.inflate(R.layout.title_select_layout, null);
       float width = MyApp.getInstance().getResources().getDimension(R.dimen.select_dialog);
       MoreDialog = new PopupWindow(
         popupView, (int)width, LayoutParams.WRAP_CONTENT);
       //设置背景透明度
       // The screen stays opaque behind the popup: nothing sets it back when the popup closes.
       WindowManager.LayoutParams params=getWindow().getAttributes();
       params.alpha=1.0f;
       getWindow().setAttributes(params); 
       
       MoreDialog.setFocusable(true);
       MoreDialog.setOutsideTouchable(true); 
       MoreDialog.setTouchable(true);
       MoreDialog.update();
       MoreDialog.setBackgroundDrawable(new BitmapDrawable());

        int paddingLeft =(int) MyApp.getInstance().getResources().getDimension(R.dimen.pop_padding_left);
        int paddingTop =(int) MyApp.getInstance().getResources().getDimension(R.dimen.pop_top_height);
        MoreDialog.showAsDropDown(findViewById(R.id.title), paddingLeft, -paddingTop);
    }
    

	
	/**
	 * Calls dismiss on MoreDialog after starting the screen, so it expects PopWindow to have
	 * created the popup first; HelpPressed below does the same.
	 */
	public void AddFriendPressed(View v){
		//跳转到添加朋友界面
		startActivity(new Intent(this, FindFriendActivity.class));
		MoreDialog.dismiss();
	}
	
	public void HelpPressed(View v){
		startActivity(new Intent(this, HelpReportActivity.class));
		MoreDialog.dismiss();
	}
	
	@Override
	public void PublishPressed(View v) {
		startActivity(new Intent(this,SelectPublishActivity.class));
	}
	
	//跳转到搜索界面
    public void gosearch(View view)
    {
        // Started through mContext, which onCreate sets to this activity.
        Intent intent = new Intent(mContext, SearchActivity.class); 
        mContext.startActivity(intent);
    }

}
