/*
 * Shows one ring item, which can be a video, audio, image or text post, together with its
 * uploader, a comment list, follow, collect, flower, share, download and set-ring actions, and an
 * emoticon popup for the comment box. onCreate picks a layout from the ring type, initView binds
 * the views, and initData fills them once a RingItem exists. initFragment then starts two worker
 * threads, one for the detail extras and the pay check and one for the first comment page, and
 * both report back through the handler on the main thread. Clicks run network calls on their own
 * threads and return results through handler codes or runOnUiThread. The shared state they read
 * and write is ringItem, extraItem, comments, commentlen, ci and isNeedPay.
 */
package com.evletix.originalring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.evletix.originalring.R;
import com.evletix.originalring.adapter.CommentAdapter;
import com.evletix.originalring.adapter.EmoticonsPagerAdapter;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.download.RingDownloader;
import com.evletix.originalring.model.AdItem;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingDetail;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.ActivityStack;
import com.evletix.originalring.utils.DensityUtils;
import com.evletix.originalring.utils.DeviceInfo;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.MusicPlayerService;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.NewDialogUtils;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingActionHelper;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.VideoPlayUtil_bak;
import com.evletix.originalring.view.CircleImageView;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.view.SLListView;
import com.evletix.originalring.view.SLScrollView;
import com.evletix.originalring.view.UserFlowerCountView;
import com.evletix.originalring.wxapi.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 详情页面
 * */
public class RingDetailActivity extends BaseSoftActivity implements
		View.OnClickListener, SLScrollView.OnGetBottomListener {
	/**
	 * Used as this screen's key in ActivityStack and passed to the music service as activityName;
	 * onDestroy compares the app's recorded activity name against it before stopping playback.
	 */
	private static final String TAG = RingDetailActivity.class.getSimpleName();
	// 进详情页的TAG
	public static String SOURCE = "SOURCE"; // 来源
	public static String TOCOMMENT = "TOCOMMENT"; // 是否需要滚动到评论区
	public static String ITEM = "ITEM"; // 铃声数据
	/**
	 * Read into takeneedfee, which becomes the price in Col_Ring_Dialog when SOURCE is "2".
	 */
	public static String FEE = "FEE";
	/**
	 * RINGID, RINGUPID and RINGTYPE identify the ring when no ITEM parcel is passed; getExtraInfo
	 * and the pay check use them only when all three are non-empty.
	 */
	public static String RINGID = "RINGID";
	public static String RINGUPID = "RINGUPID";
	public static String RINGTYPE = "RINGTYPE";

	// widget
	private RelativeLayout rl_parent;
	private TextView title_tv; // 标题
	private Button btn_publish; // 发布按钮
	private SLScrollView scrollView;
	private SLListView listView; // 评论列表
	private CircleImageView photoiv; // 上传者头像
	private TextView unametv; // 用户名字
	private TextView datetv; // 上传时间
	private TextView playcounttv; // 下载和播放的次数
	private ImageView down_txt; // 下载次数的文字
	private ImageView usexiv; // 用户性别
	private ImageView locationiv; // 同城
	private ImageView iconiv; // 铃声封面
	private Button forkbtn; // 关注按钮
	private RelativeLayout unusedid;
	private TextureView videoView; // 视频
	private SeekBar seekbar; // 播放进度及缓冲
	private ImageView controliv; // 播放暂停图标
	private TextView memo; // 铃声名称
	private LinearLayout giveflowuserlay; // 赠送鲜花的集合
	private LinearLayout shlay; // 赠送鲜花的布局
	private LinearLayout pllay; // 评论的布局
	private LinearLayout ringlay; // 设置铃声布局
	private LinearLayout downlay; // 下载铃声布局
	private LinearLayout collectlay; // 收藏铃声布局
	private ImageView collectiv; // 收藏图标
	private LinearLayout sharelay; // 分享铃声布局
	private TextView commentcount; // 评论条数
	private TextView comment_tv; // 评论
	private RelativeLayout comment_lay; // 评论栏布局
	private EditText comment_et; // 评论输入框
	private Button comment_commit; // 评论提交
	private TextView currtime; // 音频或者视频播放当前的进度时间
	private TextView timecount; // 音频或者视频时长
	private RelativeLayout unusedid_6;
	private TextView ringdetail_nocommenttip; // 评论框为空时提示

	/**
	 * Written by getExtraInfo on a worker thread and read on the main thread by the handler and
	 * the click handlers; null until loaded or after a failed request.
	 */
	private RingDetail extraItem; // 关注，收藏，评论等数据
	/**
	 * Null at start when the screen is opened with ids only; the RINGDETAILEXTRA case then takes
	 * it from extraItem and runs initData.
	 */
	private RingItem ringItem;

	int toComment = 0; // 是否需要滚动到评论区，1为是
	/**
	 * Fee from the FEE extra; any value above 0 makes the confirm path send gift type "4".
	 */
	int takeneedfee = 0;
	String ringid = "";
	String ringtype = "";
	String ringupid = "";

	/**
	 * screenWidth and tarmin_height are the two sizes the audio cover switches between in
	 * onTopScroll, and icon_currheight is the current size, starting at full width.
	 */
	private int screenWidth = 0;
	private int tarmin_height = 0;
	private int icon_currheight = 0;
	/**
	 * Kept in step with the server count plus local adds and deletes, so the counter text can
	 * change without a reload.
	 */
	int commentlen = 0; // 评论条数

	/**
	 * These codes select the handler branch; OPTSTAT is 0, the same as the default Message.what,
	 * so a message whose what is left unset lands in that branch.
	 */
	private static final int RINGDETAILEXTRA = 0x00000001;
	private static final int RINGDETAILCOMMENT = 0x00000002;
	private static final int FORK_OPT_SUCC = 0x00000003;
	private static final int COLLECT_OPT_SUCC = 0x00000004;
	private static final int COMMENT_STAT = 0x00000005;
	private static final int OPTSTAT = 0x00000000;
	/**
	 * Static, so once the user agrees to play over a non-WiFi connection, later detail screens in
	 * the same process skip the confirmation dialog.
	 */
	private static boolean allowGPRSPlay = false;

	boolean Dialog_show = false; // 是否存在弹框

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	 * thread and may touch views that the worker threads must not touch.
	 */
	private Handler handler = new Handler() { // 处理handler
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// obj carries the text to show; arg1 0 makes the fork button clickable again after the
			// fork click disabled it. An empty text changes nothing.
			case OPTSTAT: // 操作状态返回
				if (!TextUtils.isEmpty((String) msg.obj)) {
					if (msg.arg1 == 0) {
						forkbtn.setClickable(true);
					}
					RingUtils.showToast(mContext, msg.obj.toString());
				}
				break;
			case RINGDETAILEXTRA: //
				if (extraItem != null) {
					if ("-3".equals(extraItem.getStatus())) { // 状态码为-3表示铃声已被删除
						RingUtils.showToast(mContext, "铃声已被删除!");
						// The sleep runs on its own thread so the toast stays visible for about
						// 1.5 seconds before the screen closes, without blocking the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1500L);
									finish();
								} catch (Exception e) {
								}
							}
						}).start();
						return;
					}
					// Only when the screen was opened with ids and no ITEM parcel; initData needs
					// a non-null ringItem, so it runs only here after ringItem is set.
					if (ringItem == null) {
						// ringItem为空时，从extraItem里面获取
						ringItem = extraItem.getRingItem();
						if (ringItem == null) {
							RingUtils.showToast(mContext, "铃声已被删除!");
							finish();
							return;
						}
						// 初始化ringitem相关控件数据
						initData();
					}
					// A non-numeric count is ignored, which leaves commentlen at its earlier
					// value, 0 on first load.
					if (!TextUtils.isEmpty(extraItem.getCommentCount())) { // 评论条数
						try {
							commentlen = Integer.parseInt(extraItem.getCommentCount());
						} catch (Exception e) {
						}
					}
					commentcount.setText(commentlen == 0 ? "0" : ""
							+ commentlen);
					if (commentlen == 0) {
						ringdetail_nocommenttip.setVisibility(View.VISIBLE);
					} else {
						ringdetail_nocommenttip.setVisibility(View.GONE);
					}
					// The play count stays hidden when the server sent none, or for types "3" and
					// "4", checked first on ringItem and then on the RINGTYPE extra.
					if (TextUtils.isEmpty(extraItem.getPlayCount())) { // 播放量为空时隐藏
						playcounttv.setVisibility(View.INVISIBLE);
						down_txt.setVisibility(View.INVISIBLE);
					} else if (ringItem != null
							&& ("4".equals(ringItem.getRingType()) || "3"
									.equals(ringItem.getRingType()))) {
						playcounttv.setVisibility(View.INVISIBLE);
						down_txt.setVisibility(View.INVISIBLE);
					} else {
						if ("4".equals(ringtype) || "3".equals(ringtype)) {
							playcounttv.setVisibility(View.INVISIBLE);
							down_txt.setVisibility(View.INVISIBLE);
						} else {
							playcounttv.setVisibility(View.VISIBLE);
							playcounttv.setText(extraItem.getPlayCount()); // 设置铃声播放量或者下载量
						}
					}

					// 设置是否关注
					forkbtn.setText("1".equals(extraItem.getForkState()) ? mContext.getResources()
							.getString(R.string.delfork) : mContext
							.getResources().getString(R.string.addfork));
					// A fork state of "1" selects the delfork text and the cancel background; any
					// other value selects the add style.
					forkbtn.setBackgroundResource("1".equals(extraItem.getForkState()) ? R.drawable.ringdetail_fork_cancel
							: R.drawable.ringdetail_fork);
					// 判断内容是否已收藏
					if ("1".equals(extraItem.getCollectState())) {
						collectiv.setImageResource(R.mipmap.collect_yes); // 已收藏
					} else {
						collectiv.setImageResource(R.mipmap.collect_no); // 未收藏
					}

					// Passing -1 makes setFlowerInfo recompute the total from the extras' two
					// flower counts instead of adding to the running count.
					setFlowerInfo(extraItem.getFlowerUsers(), -1); // 设置赠送鲜花的头像
					break;
				}
				// Failed extras skip every view update and super.handleMessage.
				return;
			case RINGDETAILCOMMENT:
				Logger.info("GBCOMMENT", "GET FIRST PAGE COMMENT");
				// 设置评论列表
				initCommentAdapter(null);
				break;
			case FORK_OPT_SUCC: // 关注结果回调
				// The text is chosen from the state before the flip and the background from the
				// state after it. Example: state "0" shows delfork, becomes "1", and then picks
				// the cancel background.
				forkbtn.setClickable(true);
				forkbtn.setText(mContext.getResources().getString(
						"1".equals(extraItem.getForkState()) ? R.string.addfork
								: R.string.delfork));
				extraItem.setForkState("1".equals(extraItem.getForkState()) ? "0" : "1");
				forkbtn.setBackgroundResource("1".equals(extraItem.getForkState()) ? R.drawable.ringdetail_fork_cancel
						: R.drawable.ringdetail_fork);
				break;
			case COLLECT_OPT_SUCC: // 收藏结果回调
				// Without the extras optCollect asked to collect, so that is what succeeded.
				collectiv
						.setImageResource(extraItem != null && "1".equals(extraItem.getCollectState()) ? R.mipmap.collect_no
								: R.mipmap.collect_yes); // 切换收藏图标
				// The icon was picked from the old state, so the flip must come after it. With no
				// extras the icon always becomes collect_yes and the success toast below is shown.
				if (extraItem != null)
					extraItem.setCollectState("1".equals(extraItem.getCollectState()) ? "0" : "1");
				// The toast and the stat event fire only for a new collect; the ring id comes from
				// ringItem, or from the RINGID extra when no item was loaded.
				if (extraItem == null || "1".equals(extraItem.getCollectState())) {
					RingUtils.showToast(mContext, "收藏成功");
					RingApi.getInstance(MyApp.getInstance())
							.recordStatEvent(
									"ARING",
									"6",
									"",
									"0",
									(ringItem == null ? ringid : ringItem
											.getRingId()), "4");
				} else {
					RingUtils.showToast(mContext, "取消收藏成功");
				}
				break;
			case COMMENT_STAT: // 评论结果

				// commitComment sets arg1 to 1 only when the server returned a non-empty comment
				// id, and obj is then the sent CommentItem.
				if (msg.arg1 > 0) {
					RingUtils.showToast(mContext, mContext.getResources()
							.getString(R.string.comment_succ));
					comment_et.setText("");
					Logger.debug("GBCOMMENT", "MSG HANDLER");

					// The new item goes into the adapter through addOneData, so no reload is
					// needed; ci is then cleared so the next comment is not sent as a reply.
					initCommentAdapter((CommentItem) msg.obj); // 重新设置评论列表
					commentlen++; // 评论条数加1
					commentcount.setText("" + commentlen); // 设置评论条数
					ringdetail_nocommenttip.setVisibility(View.GONE);
					ci = null; // 重置评论

				} else {
					RingUtils.showToast(mContext, mContext.getResources()
							.getString(R.string.comment_fail));
					// A failed send also drops ci, and with it any reply target; the typed text
					// stays in the box.
					ci = null;
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * One dialog at a time: showDialog dismisses any open one through cancelDlog before it creates
	 * the next.
	 */
	AlertDialog tipDialog = null;

	private CommentAdapter commentAdapter;
	private View popUpView;
	private PopupWindow popupWindow;
	private RadioButton iv_face;
	private RelativeLayout rl_face;

	EmoticonsPagerAdapter Pageradapter;

	private String source;
	private boolean isNeedPay = true;
	/**
	 * The pending comment; a reply click sets its reply pid and name, and the commit click fills
	 * in the rest and reuses it, so the reply target travels with the sent comment.
	 */
	private CommentItem ci = null;
	/**
	 * Replaced by getListData on a worker thread; the adapter is built over whatever list this
	 * holds at its first creation.
	 */
	private List comments;
	/**
	 * Running flower total shown in the count cell of the flower row.
	 */
	private int flowcount = 0; // 赠送鲜花的数量

	/**
	 * When neither an ITEM parcel nor RINGTYPE is given, the screen finishes before
	 * setContentView, so no view work happens on that path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance(this).addActivity(TAG, this);
		mContext = this;

		ringItem = getIntent().getParcelableExtra(ITEM);
		ringtype = getIntent().getStringExtra(RINGTYPE);

		// 如果ringItem为空且类型为空就提示
		if (ringItem != null) {
			// Types "1" and "2" use the bak layout and every other type uses the plain one; both
			// layouts must hold every id that initView looks up.
			if ("1".equals(ringItem.getRingType())
					|| "2".equals(ringItem.getRingType())) {
				Logger.debug("GBVideoPlayUtil_bak", "bak1");
				setContentView(R.layout.activity_ring_detail_bak);
			} else {
				Logger.debug("GBVideoPlayUtil_bak", "no bak1");
				setContentView(R.layout.activity_ring_detail);
			}
		} else {
			if (TextUtils.isEmpty(ringtype)) {
				RingUtils.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.ring_has_del));
				finish();
				return;
			}
			if ("1".equals(ringtype) || "2".equals(ringtype)) {
				Logger.debug("GBVideoPlayUtil_bak", "bak2");
				setContentView(R.layout.activity_ring_detail_bak);
			} else {
				Logger.debug("GBVideoPlayUtil_bak", "no bak2");
				setContentView(R.layout.activity_ring_detail);
			}
		}

		source = getIntent().getStringExtra(SOURCE); // 此页面的来源
		toComment = getIntent().getIntExtra(TOCOMMENT, 0); // 是否需要滚动到评论区
		takeneedfee = getIntent().getIntExtra(FEE, 0); // 用户付费
		ringid = getIntent().getStringExtra(RINGID);
		ringupid = getIntent().getStringExtra(RINGUPID);
		if (ringItem == null && TextUtils.isEmpty(ringid)
				&& TextUtils.isEmpty(ringupid) && TextUtils.isEmpty(ringtype)) {
			RingUtils.showToast(mContext,
					mContext.getResources().getString(R.string.ring_has_del));
			finish();
		} else {
			// The wait dialog is dismissed by the extras thread in initFragment once its requests
			// end, whether they succeed or fail.
			RingUtils.postWaitDialog(mContext, "", ""); // 弹出加载ing的对话框

			initView(); // 初始化控件
			if (ringItem != null) {
				Logger.debug("GBVideoPlayUtil_bak", "ring item not null");
				initData(); // 初始化控件内容
			}

			// 以下初始化表情
			keyboardHeight = (int) getResources().getDimension(
					R.dimen.keyboard_height);
			// Order matters here: changeKeyboardHeight needs rl_face from initView and ignores
			// heights of 100 or less, enablePopUpView needs facelist from initFaceList, and
			// checkKeyboardHeight must come after the popup exists because its listener dismisses
			// it.
			changeKeyboardHeight(keyboardHeight);
			initFaceList();
			enablePopUpView();
			checkKeyboardHeight(rl_parent);

			// Both loads run in the background; initData has already filled the views when an item
			// was passed.
			initFragment(); // 开始加载评论和详情内容

			// DeviceInfo returns sizes as strings; a non-numeric value throws
			// NumberFormatException here.
			screenWidth = Integer.parseInt(DeviceInfo.getInstance(mContext)
					.getScreenWidth());
			// The smaller cover size is 30% of the screen height, rounded. Example: 1920 gives
			// 1920 * 0.3 + 0.5 = 576.5, stored as 576.
			tarmin_height = (int) (Integer.parseInt(DeviceInfo.getInstance(
					mContext).getScreenHeight())
					* 0.3f + 0.5f);

			icon_currheight = screenWidth;
		}

	}

	/**
	 * 点击后退
	 * 
	 * @param v
	 */
	public void onBackPress(View v) {
		finish();
	}

	private View splitelineview;

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Anchor for the comment section; onWindowFocusChanged reads its screen position to scroll
		// there.
		splitelineview = findViewById(R.id.unusedid_2);

		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		title_tv = (TextView) findViewById(R.id.tv_title);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setVisibility(View.GONE); // 发布按钮暂不显示
		scrollView = (SLScrollView) findViewById(R.id.ringdetail_scrollview);
		scrollView.setBottomListener(this);
		listView = (SLListView) findViewById(R.id.ringdetail_comment_list);
		// The footer from initFooterView must be added before setAdapter in initCommentAdapter,
		// because ListView takes footers added before the adapter.
		listView.addFooterView(initFooterView(mContext));
		listView.setFocusable(false);

		photoiv = (CircleImageView) findViewById(R.id.ringdetail_photoiv);
		photoiv.setOnClickListener(RingDetailActivity.this);
		unametv = (TextView) findViewById(R.id.ringdetail_uname);
		datetv = (TextView) findViewById(R.id.ringdetail_date);
		playcounttv = (TextView) findViewById(R.id.ringdetail_downcount);
		down_txt = (ImageView) findViewById(R.id.down_txt);
		usexiv = (ImageView) findViewById(R.id.ringdetail_usex);
		locationiv = (ImageView) findViewById(R.id.find_seek_local_area);
		forkbtn = (Button) findViewById(R.id.ringdetail_fork);
		forkbtn.setOnClickListener(RingDetailActivity.this);
		iconiv = (ImageView) findViewById(R.id.ringdetail_ricon);
		unusedid = (RelativeLayout) findViewById(R.id.unusedid);

		videoView = (TextureView) findViewById(R.id.ringdetail_videoview);
		videoView.setOnClickListener(RingDetailActivity.this);
		seekbar = (SeekBar) findViewById(R.id.ringdetail_seekbar);
		controliv = (ImageView) findViewById(R.id.ringdetail_controliv);
		controliv.setOnClickListener(RingDetailActivity.this);
		memo = (TextView) findViewById(R.id.ringdetail_memo);

		giveflowuserlay = (LinearLayout) findViewById(R.id.unusedid_1);
		// The flower row starts hidden; only setFlowerInfo shows it, and only when it has givers.
		giveflowuserlay.setVisibility(View.GONE);
		commentcount = (TextView) findViewById(R.id.ringdetail_comment_count);
		comment_tv = (TextView) findViewById(R.id.unusedid_3);

		ringdetail_nocommenttip = (TextView) findViewById(R.id.ringdetail_nocommenttip);

		iv_face = (RadioButton) findViewById(R.id.btn_face);
		iv_face.setOnClickListener(this);
		findViewById(R.id.relativelayout).setOnClickListener(this);
		rl_face = (RelativeLayout) findViewById(R.id.rl_face);
		// The popup view is inflated here but not attached; enablePopUpView wraps it in the
		// PopupWindow.
		popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);

		shlay = (LinearLayout) findViewById(R.id.ringdetail_shlay);
		shlay.setOnClickListener(RingDetailActivity.this);
		pllay = (LinearLayout) findViewById(R.id.ringdetail_pllay);
		pllay.setOnClickListener(RingDetailActivity.this);
		ringlay = (LinearLayout) findViewById(R.id.ringdetail_ringlay);
		ringlay.setOnClickListener(RingDetailActivity.this);
		downlay = (LinearLayout) findViewById(R.id.ringdetail_downlay);
		downlay.setOnClickListener(RingDetailActivity.this);
		collectlay = (LinearLayout) findViewById(R.id.ringdetail_collectlay);
		collectlay.setOnClickListener(RingDetailActivity.this);
		sharelay = (LinearLayout) findViewById(R.id.ringdetail_sharelay);
		sharelay.setOnClickListener(RingDetailActivity.this);
		collectiv = (ImageView) findViewById(R.id.ringdetail_collect);

		comment_lay = (RelativeLayout) findViewById(R.id.ringdetail_comment_lay);
		comment_lay.setOnClickListener(RingDetailActivity.this);
		comment_et = (EditText) findViewById(R.id.ringdetail_comment_et);
		comment_commit = (Button) findViewById(R.id.ringdetail_comment_commit);
		comment_commit.setOnClickListener(RingDetailActivity.this);

		// 视频播放的进度时长
		currtime = (TextView) findViewById(R.id.currtime);
		timecount = (TextView) findViewById(R.id.timecount);
		unusedid_6 = (RelativeLayout) findViewById(R.id.unusedid_6);

		unusedid = (RelativeLayout) findViewById(R.id.unusedid);

		// The type defaults to "1" when there is neither an item nor a RINGTYPE extra. Only type
		// "1" gets a player; otherwise player stays null and every player call below checks for
		// null.
		String type = ringItem == null ? (TextUtils.isEmpty(ringtype) ? "1"
				: ringtype) : ringItem.getRingType();
		if ("1".equals(type)) {
			player = new VideoPlayUtil_bak(mContext, videoView, seekbar,
					unusedid);
		}

		// This is only a warning; the loads in initFragment still start.
		if (!NetworkUtil2.isNetworkAvailable(mContext)) { // 没网
			RingUtils.showToast(mContext, mContext.getResources().getString(
					R.string.nonet));
		}
	}

	/**
	 * 设置控件内容
	 */
	private void initData() {
		// 如果是自己创建的铃声，不显示关注按钮
		if (ringItem != null
				&& Person.getPersonData(mContext).getUserPid()
						.equals(ringItem.getRingUpid())) {
			// Own uploads hide the follow button, because the current user's pid equals the
			// uploader pid.
			forkbtn.setVisibility(View.GONE);
		}
		title_tv.setText("铃声详情");
		// From here on ringItem is used without a null check, so callers run this only after they
		// have made sure ringItem is set.
		loadImage(ringItem.getRingUserPhoto(), photoiv);
		unametv.setText(ringItem.getRingUserName());
		usexiv.setImageResource("1".equals(ringItem.getRingUserSex()) ? R.mipmap.usex_boy
				: R.mipmap.usex_girl);
		// 是否显示同城
		if (Person.getPersonData(mContext).getUserPid()
				.equals(ringItem.getRingUpid())
				|| TextUtils.isEmpty(Person.getPersonData(mContext)
						.getUserAddress())
				|| TextUtils.isEmpty(ringItem.getRingUserLocation())
				|| "0".equals(ringItem.getRingUserLocation())
				|| ringItem
						.getRingUserLocation()
						.equals(Person.getPersonData(mContext).getUserAddress())) {
			// 这里暂时没有同城
			locationiv.setVisibility(View.GONE);
		} else {
			// 这里暂时没有同城
			locationiv.setVisibility(View.GONE);
		}
		datetv.setText(ringItem.getRingMakeData());
		String type_ = ringItem.getRingType();

		Logger.debug("GBVideoPlayUtil_bak", "type_:" + type_);

		// 如果是铃声文字类型，下载，播放，收藏等不显示
		if ("4".equals(type_)) {
			videoView.setVisibility(View.GONE);
			iconiv.setVisibility(View.GONE);
			controliv.setVisibility(View.GONE);
			playcounttv.setVisibility(View.GONE);
			down_txt.setVisibility(View.GONE);
			ringlay.setVisibility(View.GONE);
			downlay.setVisibility(View.GONE);
			collectlay.setVisibility(View.GONE);
			sharelay.setVisibility(View.GONE);
			unusedid_6.setVisibility(View.GONE);
			unusedid.setVisibility(View.GONE);
		} else if ("3".equals(type_)) { // 图片类型特殊处理
			videoView.setVisibility(View.GONE);
			controliv.setVisibility(View.GONE);
			playcounttv.setVisibility(View.GONE);
			down_txt.setVisibility(View.GONE);
			ringlay.setVisibility(View.GONE);
			downlay.setVisibility(View.GONE);
			collectlay.setVisibility(View.GONE);
			sharelay.setVisibility(View.GONE);
			unusedid_6.setVisibility(View.GONE);
			// R.color._db is the placeholder while the cover loads.
			loadImage(ringItem.getRingIcon(), R.color._db, iconiv);
		} else { // 其他类型铃声的时候走的逻辑
			// 设置铃声封面
			loadImage(ringItem.getRingIcon(), R.color._db, iconiv);
			if ("2".equals(ringItem.getRingType())) {
				// 如果是音乐,控制按钮显示播放
				controliv.setImageResource(R.mipmap.icon_audio);
				unusedid_6.setVisibility(View.GONE);
			} else {
				Logger.debug("GBVideoPlayUtil_bak", "is ring video");
				// 视频时控制按钮显示播放
				controliv.setImageResource(R.mipmap.ic_detail_play);
			}
		}

		// 设置标题
		RingUtils.setEmojiText(ringItem.getRingMemo(), memo);

		// Only type "1" feeds the video player; setPlayButton, setScrollView and the time views
		// let the player drive those views itself.
		if ("1".equals(ringItem.getRingType())) { // 视频铃声处理播放器内容
			if (player != null) {
				player.setVideoUrl(ringItem.getRingUrl());
				Logger.debug("GBGB", "SSSSDDD");
				player.setPlayButton(controliv);
				player.setScrollView(scrollView);
				player.setCurrentTimeView(currtime);
				player.setDurationView(timecount);
				player.setVideoTitle(ringItem.getRingId());
				// Auto-play needs three things together: a network, a network type of "WIFI", and
				// the auto-play-on-WiFi preference. The cover is hidden first so the video shows
				// through.
				if (NetworkUtil2.isNetworkAvailable(mContext)
						&& "WIFI".equals(NetworkUtil2.getNetworkType())
						&& PrefsManager.getInstance(mContext).isAutoPlayOnWifi()) { // 有网且在WIFI下开启了自动播放的开关
					iconiv.setVisibility(View.GONE);
					player.play();
				}
			}
		} else if ("2".equals(ringItem.getRingType())) {
			// For audio, scrolling resizes the square cover. Flag 1 grows it back to screenWidth;
			// any other flag shrinks it to tarmin_height. Example: 1080 wide and 576 minimum, so a
			// non-1 flag takes 1080 to 576.
			scrollView.setOnTopScrollListener(new SLScrollView.OnTopScrollListener() {

				@Override
				public void onTopScroll(int flag) {
					boolean ischange_ = false;
					Logger.debug(TAG, "onTopScroll flag_:" + flag);
					if (1 == flag) {
						if (icon_currheight < screenWidth) {
							icon_currheight = screenWidth;
							ischange_ = true;
						}
					} else {
						if (tarmin_height < icon_currheight) {
							int hh = (int) ((float) tarmin_height
									/ (float) icon_currheight * icon_currheight + 0.5f);
							icon_currheight = tarmin_height;
							ischange_ = true;
						}
					}
					Logger.debug(TAG, "onTopScroll ischange_:" + ischange_);
					// Layout and the scroll to the top happen only when the size changed, so
					// repeated events at the same size do nothing.
					if (ischange_) {
						// One params object with a square size serves both the cover and the video
						// view, keeping them the same size and centered.
						RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
								icon_currheight, icon_currheight);
						ll.addRule(RelativeLayout.CENTER_IN_PARENT);
						iconiv.setLayoutParams(ll);

						videoView.setLayoutParams(ll);

						Logger.debug(TAG, "onTopScroll h_:" + icon_currheight
								+ " w_:" + icon_currheight);
						scrollView.smoothScrollTo(0, 0);
					}
				}
			});
		}
	}

	/**
	 * 初始化评论列表数据，评论长度数据 *
	 */

	private void initCommentAdapter(final CommentItem cii) {
		// With cii null and no loaded comments this does nothing; with cii set it makes sure a
		// list exists so the new comment has somewhere to go.
		Logger.debug("GBCOMMENT", "initCommentAdapter");
		if (cii == null) {
			if (comments == null || comments.size() <= 0) {
				Logger.debug("GBCOMMENT", "cii null return");
				return;
			}
		} else {
			if (comments == null) {
				Logger.debug("GBCOMMENT", "new ArrayList<CommentItem>()");
				comments = new ArrayList();
			}
		}
		// The adapter and its listeners are made once, on the first call that gets this far; later
		// calls only add and refresh.
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(mContext,
					(ArrayList) comments);
			listView.setOnScrollListener(new ScrListener(commentAdapter));
			listView.setAdapter(commentAdapter);
			commentAdapter.setDataList(comments);
			commentAdapter
					.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {

						@Override
						public int onItemClick(final CommentItem comment) {
							// Tapping someone else's comment opens the box as a reply to them;
							// tapping your own offers delete or reply through showDialog.
							if (!Person.getPersonData(mContext).getUserPid()
									.equals(comment.getUserPid())) { // 不是自己的评论，点击回复该用户
								showCommentView(true);
								if (ci == null) {
									ci = new CommentItem();
								}
								ci.setReplyPid(comment.getUserPid());
								ci.setReplyName(comment.getUserName());
							} else {
								View.OnClickListener onDelClick = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cancelDlog();
										// delOne runs on a worker thread and needs the ring id on
										// the comment; it also gets the counter view.
										comment.setRingId(ringItem.getRingId());
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													boolean isdel = commentAdapter
															.delOne(
																	comment,
																	commentcount);

													if (isdel) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		// The counter is decremented first; at zero or below
																		// it shows "0" and the empty tip.
																		if (--commentlen <= 0) {
																			commentcount
																					.setText("0");
																			ringdetail_nocommenttip
																					.setVisibility(View.VISIBLE);
																		} else {
																			commentcount
																					.setText(""
																							+ commentlen);
																		}
																	}
																});
													} else {
														RingUtils
																.showToast(
																		mContext,
																		mContext.getResources()
																				.getString(
																						R.string.delete_fail));
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								};
								View.OnClickListener onCommentClick = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cancelDlog();
										showCommentView(true);
										if (ci == null) {
											ci = new CommentItem();
										}
										ci.setReplyPid(comment.getUserPid());
										ci.setReplyName(comment.getUserName());
									}
								};
								showDialog(onDelClick, onCommentClick);
							}

							return 0;
						}
					});
		}
		if (cii != null) {
			commentAdapter.addOneData(cii);
		}
		Logger.debug("GBCOMMENT", "notifyDataSetChanged");
		// Refresh runs for both paths, so a first page loaded in the background appears here.
		commentAdapter.notifyDataSetChanged();
	}

	private void cancelDlog() {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}

	/** 自己评论的操作弹框（删除/回复）及事件回调 **/
	void showDialog(View.OnClickListener allback,
			View.OnClickListener callback_) {
		cancelDlog();
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialog.show();
		tipDialog.setCancelable(true); // 可以用“返回键”取消

		final View lay = View.inflate(mContext, R.layout.deltip_lay, null);
		TextView deletebtn = (TextView) lay.findViewById(R.id.deletebtn);
		TextView commentbtn = (TextView) lay.findViewById(R.id.commentbtn);
		commentbtn.setVisibility(View.VISIBLE);
		tipDialog.setContentView(lay);
		deletebtn.setOnClickListener(allback);
		commentbtn.setOnClickListener(callback_);
	}

	@Override
	protected void onDestroy() {
		if (MyApp.getInstance().musicPlayerService != null) {
			if (TAG.equals(MyApp.getInstance().Official_RingPlay_ActivityName)) {
				MusicPlayerService.Ring_Stop();
				MyApp.getInstance().stopService(
						MyApp.getInstance().musicPlayerService);
			}

		}

		super.onDestroy();
	}

	@Override
	public void initFragment() {
		// 获取数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 详情
				if (extraItem == null) {
					Log.e("GB", "get extraitem");
					getExtraInfo();
					// The message is sent even when the request failed, and the handler ignores a
					// null extraItem. The pay check runs after it, so isNeedPay keeps its default
					// true until the check returns.
					handler.sendEmptyMessage(RINGDETAILEXTRA);
					// 判断是否需要付费
					if (ringItem == null
							&& !TextUtils.isEmpty(ringid)
							&& !TextUtils.isEmpty(ringtype)
							&& !TextUtils.isEmpty(ringupid)) {
						// Ids are used only when no item exists and all three ids are present; any
						// exception leaves payment required.
						try {
							isNeedPay = RingApi.checkNeedPay(mContext, ringid,
									ringupid);
						} catch (Exception e) {
							isNeedPay = true;
						}
					} else {
						try {
							isNeedPay = RingApi.checkNeedPay(mContext,
									ringItem.getRingId(),
									ringItem.getRingUpid());
						} catch (Exception e) {
							isNeedPay = true;
						}
					}
				}
				// 加载完后停止进度窗体
				RingUtils.dismissWaitDialog();
			}
		}).start();

		// 评论
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Loads page pageindex and then asks the handler to show it.
				if (comments == null || comments.size() <= 0) {
					Log.e("GB", "get comments");
					getListData(pageindex);
					handler.sendEmptyMessage(RINGDETAILCOMMENT);
				}
			}
		}).start();

	}

	@Override
	protected List getListData(int pageIndex) {/// 获取评论列表
		Logger.debug(TAG, "pageIndex == " + pageIndex + " pageindex == " + pageindex);
		try {
			if (ringItem != null) {
				// 获取评论数据
				comments = RingApi.getCommentList(mContext, ringItem.getRingId(),
						pageIndex + "", source);
			} else {
				comments = RingApi.getCommentList(mContext, ringid, pageIndex
						+ "", source);
			}
			if (pageIndex == 0) {
				Logger.debug(TAG, "pageindex == 0");
				if (comments == null || comments.size() <= 0) {
					pageindex = -1;
					Logger.debug(TAG, "pageindex == -1");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			comments = null;
		}
		return comments;
	}

	/**
	 * 获取详情附加数据
	 */
	private void getExtraInfo() {
		// The id path sends "3" and the item path sends "1" as the last argument; any exception
		// leaves extraItem null, which the handler treats as a failed load.
		try {
			if (ringItem == null && !TextUtils.isEmpty(ringid)
					&& !TextUtils.isEmpty(ringtype)
					&& !TextUtils.isEmpty(ringupid)) {
				extraItem = RingApi.getRingDetailInfo(mContext, ringid,
						ringtype, ringupid, "3");
			} else {
				extraItem = RingApi.getRingDetailInfo(mContext,
						ringItem.getRingId(), ringItem.getRingType(),
						ringItem.getRingUpid(), "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			extraItem = null;
		}
	}

	/**
	 * 提交评论
	 */
	private void commitComment(final CommentItem ci) {
		// The request runs on a worker thread; the result goes to the handler as COMMENT_STAT.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String commentId = null;
				android.os.Message msg = null;
				try {
					commentId = RingApi.setComment(mContext, ci);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg = handler.obtainMessage();
				msg.what = COMMENT_STAT;
				if (!TextUtils.isEmpty(commentId)) {
					// The server's id is stored on the item before it is handed to the adapter, so
					// later actions on that entry can refer to it.
					ci.setCommentId(commentId);
					msg.arg1 = 1;
					msg.obj = ci;
				} else {
					msg.arg1 = 0;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置鲜花人的头像
	 */
	private void setFlowerInfo(ArrayList<AdItem> itemsdata, int flowersign_) {// 设置赠送鲜花的头像
		// Slot -1 is the count cell; after it comes one avatar per non-null giver. Both extras
		// counts must be numeric strings, because parseInt throws otherwise.
		if (itemsdata != null && itemsdata.size() > 0) {
			giveflowuserlay.removeAllViews();
			for (int i = -1; i < itemsdata.size(); i++) {
				if (i == -1) {
					RelativeLayout countlay = (RelativeLayout) View.inflate(
							mContext, R.layout.item_usergift, null);
					flowercoun_tv = (TextView) countlay
							.findViewById(R.id.uphoto_flowercount_tv);
					// Without the extras only the flowers just given are counted.
					int rebaseCount = extraItem == null ? 0 : Integer.parseInt(extraItem.getFlowerCount());
					int zxCount = extraItem == null ? 0 : Integer.parseInt(extraItem.getOtherFlowerCount());
					// A sign of 0 or less recomputes the total, and a positive sign adds to it.
					// Example: extras counts "5" and "3" give 8; then giving 2 gives 10.
					if (flowersign_ <= 0)
						flowcount = rebaseCount + zxCount;
					else {
						flowcount += flowersign_;
					}
					flowercoun_tv.setText("" + flowcount);
					countlay.setFocusable(false);
					LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramss.weight = 1;
					countlay.setLayoutParams(paramss);
					giveflowuserlay.addView(countlay);
				} else {
					AdItem ai = itemsdata.get(i);
					if (ai != null) {
						UserFlowerCountView item = (UserFlowerCountView) View
								.inflate(mContext, R.layout.item_userflower,
										null);
						item.setImageSource(ai.getImageUrl());
						item.setUid(ai.getUserPid());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1;
						item.setLayoutParams(params);
						giveflowuserlay.addView(item);
					}
				}
			}
			giveflowuserlay.setVisibility(View.VISIBLE);
		} else {
			giveflowuserlay.setVisibility(View.GONE);// 因为元素数据为空是不显示，所以这里隐藏掉
			Log.e("GB", "no usergiveflowers info");
		}
	}

	int keyboardHeight;

	/**
	 * Every click target registered in initView, plus the emoticon buttons, comes through this one
	 * switch on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ringdetail_comment_commit: // 提交评论
			String content = comment_et.getText().toString();
			// Blank or whitespace-only text is rejected, and so is text longer than 3000 chars.
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
				if (3000 < content.length()) {
					RingUtils.showToast(mContext, "评论过长");
				} else {
					if (ci == null) {
						ci = new CommentItem();
					}
					// ci is reused, so a reply target set earlier is kept; ringItem must be loaded
					// here.
					ci.setRingId(ringItem.getRingId());
					ci.setRingUpid(ringItem.getRingUpid());
					ci.setContent(content);
					ci.setUserImageUrl(Person.getPersonData(mContext).getUserImageUrl());
					ci.setUserName(Person.getPersonData(mContext).getUserName());
					ci.setUserPid(Person.getPersonData(mContext).getUserPid());
					// The time is set to a local "just now" text so the comment can be shown at
					// once when the server accepts it.
					ci.setTime(mContext.getResources()
							.getString(R.string.onlyjust));
					commitComment(ci);
					// The box closes as soon as the request starts; the result arrives later
					// through COMMENT_STAT.
					showCommentView(false);
				}
			} else {
				RingUtils.showToast(mContext, "未填写评论");
			}
			break;
		case R.id.ringdetail_comment_lay: // 关闭评论框
			showCommentView(false);
			// Closing the box drops the pending reply target.
			ci = null;
			break;
		case R.id.ringdetail_sharelay: // 分享
			new WxAlertDialog.Builder(mContext)
					.setTitle("分享")
					.setItems(
							new String[] {
									getResources().getString(
											R.string.together_circle),
									getResources().getString(
											R.string.together_friend) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Item 0 shares to the timeline and item 1 to a chat; both
									// need a loaded ringItem.
									if (which == 0) {
										// 分享到朋友圈
										if (ringItem != null) {
											// 分享的铃声模型
											ShareHelper.shareRingToTimeline(
													mContext, ringItem, null);
										} else {
											RingUtils.showToast(mContext,
													"数据加载失败");
										}
									} else if (which == 1) {
										// 分享给朋友
										if (ringItem != null) {
											// 分享的铃声模型
											ShareHelper.shareRingToSession(
													mContext, ringItem, null);
										} else {
											RingUtils.showToast(mContext,
													"数据加载失败");
										}
									}
									dialog.cancel();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
			break;
		case R.id.ringdetail_collectlay: // 收藏
			optCollect();
			break;
		case R.id.ringdetail_shlay: // 赠送鲜花
			giveFlower();
			break;
		case R.id.ringdetail_pllay: // 评论
			showCommentView(true);
			break;
		case R.id.ringdetail_ringlay: // 设置铃声
			Col_Ring_Dialog(1);
			break;
		case R.id.ringdetail_downlay: // 下载
			Col_Ring_Dialog(0);
			break;
		case R.id.ringdetail_photoiv: // 头像 点击进入用户详情
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("userpid", ringItem.getRingUpid());
			startActivity(intent);
			break;
		case R.id.ringdetail_fork: // 关注
			// The button stays disabled until the handler gets FORK_OPT_SUCC, or OPTSTAT with arg1
			// 0.
			forkbtn.setClickable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isFork = false;
					try {
						if (extraItem == null) {
							return;
						}
						// The action sent is "2" when the user already follows the uploader (state
						// "1") and "1" otherwise.
						isFork = RingApi
								.addOrDeleteAttention(mContext, ringItem
										.getRingUpid(), "1".equals(extraItem
										.getForkState()) ? "2" : "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (isFork) {
						handler.sendEmptyMessage(FORK_OPT_SUCC);
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = OPTSTAT;
						msg.arg1 = 0;
						msg.obj = mContext.getResources().getString(
								R.string.operate_fail);
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.ringdetail_controliv: // 播放暂停按钮
		case R.id.ringdetail_videoview: // 视频整体视图

			// No network shows a toast; WiFi plays at once; any other network asks first, unless
			// an earlier confirmation set allowGPRSPlay.
			if (NetworkUtil2.isNetworkAvailable(mContext)) {
				if ("WIFI".equals(NetworkUtil2.getNetworkType())) {
					wholePlay();
				} else {
					if (!allowGPRSPlay) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								mContext);
						builder.setMessage(
								MyApp.getAppContext().getResources()
										.getString(R.string.not_wifi_hint))
								.setPositiveButton(R.string.not_wifi_play,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												allowGPRSPlay = true;
												wholePlay();
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.zm_down_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					} else {
						wholePlay();
					}
				}
			} else {
				RingUtils.showToast(
						mContext,
						MyApp.getAppContext().getResources()
								.getString(R.string.nonet));
			}
			break;
		case R.id.btn_face:
		case R.id.relativelayout:
			// Opens the emoticon popup at the measured keyboard height at the bottom of the
			// screen; a second tap closes it and brings back the soft keyboard on the comment box.
			if (!popupWindow.isShowing()) {
				popupWindow.setHeight(keyboardHeight);
				rl_face.setVisibility(View.VISIBLE);
				iv_face.setChecked(true);
				popupWindow.showAtLocation(rl_parent, Gravity.BOTTOM, 0, 0);
			} else {
				popupWindow.dismiss();
				InputMethodManager imm = (InputMethodManager) RingDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
				comment_et.requestFocus();
			}
			break;
		default:
			break;
		}
	}

	private TextView flowercoun_tv;

	/**
	 * Public with a single View parameter, the form Android's XML onClick attribute requires.
	 */
	public void setring(View v) {
		Col_Ring_Dialog(1);
	}

	/**
	 * 立即播放
	 */
	private void wholePlay() {
		// Only types "1" and "2" play; other types do nothing.
		String type = ringItem.getRingType();
		if ("1".equals(type)) {
			videoPlay();
		} else if ("2".equals(type)) {
			musicPlay();
		}
	}

	/**
	 * 视频播放
	 */
	private void videoPlay() {
		// Toggles play and pause; the cover is hidden before play so the video surface is visible.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				iconiv.setVisibility(View.GONE);
				player.play();
			}
		}
	}

	/**
	 * Tracks only this screen's audio toggle; onPause resets it when it pauses playback.
	 */
	boolean isplay = false; // 记录音频播放状态

	/**
	 * 音频播放
	 */
	private void musicPlay() {
		if (isplay) {
			MusicPlayerService.SetPause(ringItem.getRingUrl());
			isplay = false;
			controliv.setImageResource(R.mipmap.icon_audio);
		} else {
			// The service intent is stored on the app so onStop and onDestroy can find it.
			// activityName lets onDestroy tell whether this screen started the current playback.
			MyApp.getInstance().musicPlayerService = new Intent(MyApp
					.getInstance(), MusicPlayerService.class);
			MyApp.getInstance().musicPlayerService.putExtra("ringId",
					ringItem.getRingId());
			MyApp.getInstance().musicPlayerService.putExtra("dataSource",
					ringItem.getRingUrl());
			MyApp.getInstance().musicPlayerService.putExtra("ringType",
					ringItem.getRingType());
			MyApp.getInstance().musicPlayerService.putExtra("activityName", TAG);
			MyApp.getInstance().startService(
					MyApp.getInstance().musicPlayerService);
			// SetUI hands the control view to the service so it can change the play or pause
			// state.
			MusicPlayerService.SetUI(controliv); // 改变播放或者暂停
			isplay = true;
			controliv.setImageResource(R.mipmap.ic_detail_pause);
		}
	}

	private VideoPlayUtil_bak player;

	/**
	 * 收藏的业务逻辑
	 */
	private void optCollect() {
		// The worker thread sends "0" to remove a collect when the state is "1" and "1" otherwise;
		// "1" is also sent when the extras are missing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtil2.isNetworkAvailable(mContext)) {
					RingUtils.showToast(mContext, mContext.getResources()
							.getString(R.string.nonet));
				} else {
					String isCollect = extraItem == null ? "1" : "1"
							.equals(extraItem.getCollectState()) ? "0" : "1";
					try {
						ArrayMap<String, String> map = RingApi
								.requestCollect(mContext, ringItem.getRingId(),
										ringItem.getRingType(), isCollect);

						// A "ret" value of "1" means success; otherwise the server's "desc" text
						// is shown through OPTSTAT.
						boolean succ = "1".equals(map.get("ret"));
						if (succ) {
							handler.sendEmptyMessage(COLLECT_OPT_SUCC);
						} else {
							android.os.Message ms = new android.os.Message();
							ms.what = OPTSTAT;
							ms.obj = map.get("desc");
							handler.sendMessage(ms);
						}
					} catch (Exception e) {
						if (!NetworkUtil2.isNetworkAvailable(mContext)) {
							RingUtils.showToast(mContext, getResources()
									.getString(R.string.nonet));
						}
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 赠送礼花的业务逻辑
	 */
	private void giveFlower() {
		// Gift type "1" is sent through the gift dialog; its completion callback reports how many
		// flowers were given and updates the giver row.
		Gift ft = new Gift();
		ft.setSenderName(Person.getPersonData(mContext).getUserName());
		ft.setRingId(ringItem.getRingId());
		ft.setReceiverPid(ringItem.getRingUpid());
		ft.setReceiverName(ringItem.getRingUserName());
		ft.setGiftType("1");
		NewDialogUtils.showGiftDialog(mContext, ft);
		NewDialogUtils
				.setOnCompleteListener(new NewDialogUtils.OnCompleteListener() {
					@Override
					public void onCommplete(int counts) {
						AdItem ai = new AdItem();
						ai.setImageUrl(Person.getPersonData(mContext).getUserImageUrl());
						ai.setFlowerCount(counts + "");
						ai.setUserPid(Person.getPersonData(mContext).getUserPid());
						ArrayList<AdItem> items = null;
						if (extraItem != null) {
							items = extraItem.getFlowerUsers();
							String afterFlowerId = ai.getUserPid();
							// A giver already at index 0 is redrawn with the count added. A giver
							// found further down is swapped with the first entry, and the method
							// returns there.
							for (int i = 0; i < items.size(); i++) {
								AdItem ad_items = items.get(i);
								if (afterFlowerId.equals(ad_items.getUserPid())) {
									if (i == 0) {
										setFlowerInfo(items, counts);
										return;
									}
									AdItem adItem = items.get(i);
									items.set(i, items.get(0));
									items.set(0, adItem);
									return;
								}
							}
							// A new giver is put first, and the list is capped at 8. Example: with
							// 8 entries, index 7 is removed and the new one inserted at 0, still
							// 8.
							if (items.size() < 8) {
								items.add(0, ai);
							} else {
								items.remove(7);
								items.add(0, ai);
							}
						} else {
							// Without extras the row shows only the current user, and the total
							// comes from this gift alone.
							items = new ArrayList<AdItem>();
							items.add(ai);
						}
						setFlowerInfo(items, counts);
					}
				});
	}

	/**
	 * 显示评论框的UI视图
	 * 
	 * @param b
	 *            true 显示评论框并弹出软键盘，false 隐藏评论框
	 */
	private void showCommentView(boolean b) {
		// The keyboard is shown or hidden 200 ms later on a Timer thread, after the box has become
		// visible and focused.
		if (b) {
			comment_lay.setVisibility(View.VISIBLE);
			comment_et.requestFocus();
		} else {
			comment_lay.setVisibility(View.GONE);
		}
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) RingDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (b) {
					inputManager
							.showSoftInput(comment_et, InputMethodManager.SHOW_FORCED);
					inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else {
					inputManager.hideSoftInputFromWindow(comment_et
							.getWindowToken(), 0);
				}
			}

		}, 200);
	}

	Dialog taskDialog = null;
	private String sourcetype = "";

	// 下载或设为铃声
	private final int down = 0;
	private final int setring = 1;

	/**
	 * 下载或设为铃声，需要付费时弹出付费框
	 * 
	 * @param type
	 *            0 下载，1 设为铃声
	 * */
	private void Col_Ring_Dialog(final int type) {
		// The price and price type come from the ring's strings, unless SOURCE is "2"; then the
		// FEE extra is used with price type 1. Unparsable strings leave 0, which means free.
		int price = 0;
		int pricet = 0;
		if (null == source || !"2".equals(source)) {
			// 正常榜单那来的
			try {
				price = Integer.parseInt(ringItem.getPrice());
				pricet = Integer.parseInt(ringItem.getPricetype());
			} catch (Exception e) {
			}
		} else {
			price = takeneedfee;
			if (price > 0) {
				pricet = 1;
			}
		}
		// 如果是用户自己的不需要付费

		if (Person.getPersonData(mContext).getUserPid()
				.equals(ringItem.getRingUpid())) {
			price = 0;
		}

		// Free items, including the user's own, skip the dialog and download or open
		// RingActionHelper at once.
		if (price <= 0) {
			if (type == 0) {
				RingUtils.postWaitDialog(mContext, "", "正在后台下载...");
				RingDownloader.downloadRing(ringItem);
			} else {
				new RingActionHelper(mContext, ringItem);
			}
			return;
		}
		// Any earlier dialog is closed so repeated taps never stack payment dialogs.
		if (taskDialog != null) {
			taskDialog.cancel();
			taskDialog.dismiss();
		}
		taskDialog = new CustomDialog(mContext, R.style.my_dialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.buy_col_ring_dialog_layout, null, false);
		taskDialog.setContentView(view);

		TextView dialog_titletv = (TextView) view
				.findViewById(R.id.dialog_title);

		RelativeLayout rl_dialog = (RelativeLayout) view
				.findViewById(R.id.rl_dialog);
		Button dialog_iv = (Button) view.findViewById(R.id.btn_dialog_exit);
		ImageView picIv = (ImageView) view.findViewById(R.id.iv_pic);
		TextView song_nametv = (TextView) view.findViewById(R.id.tv_song_name);
		TextView singer_nametv = (TextView) view
				.findViewById(R.id.tv_singer_name);
		TextView pricetv = (TextView) view.findViewById(R.id.tv_price);
		CheckBox download_cb = (CheckBox) view
				.findViewById(R.id.cb_download_for_ring);
		Button btn_true = (Button) view.findViewById(R.id.btn_true);
		Button btn_want_get = (Button) view.findViewById(R.id.btn_want_get);
		rl_dialog.setVisibility(View.VISIBLE);
		taskDialog.setCancelable(true);
		dialog_titletv.setText(type == down ? mContext.getResources()
				.getString(R.string.detail_downtip) : mContext.getResources()
				.getString(R.string.detail_setringtip));
		// 设置图片
		loadImage(ringItem.getRingIcon(), picIv);
		// 设置铃声名字
		RingUtils.setEmojiText(
				TextUtils.isEmpty(ringItem.getRingMemo()) ? mContext
						.getResources().getString(R.string.ringdetail_feetip)
						: ringItem.getRingMemo(), song_nametv);
		// 设置歌手名字
		singer_nametv.setText(TextUtils.isEmpty(ringItem.getRingName()) ? mContext
				.getResources().getString(R.string.app_name) : ringItem
				.getRingUserName());

		download_cb.setVisibility(View.GONE);
		btn_want_get.setVisibility(View.GONE);
		// Price type 1 uses the ringdetail_price suffix and other types use ringdetail_price1.
		// Example: price 2 with type 1 shows 2 followed by ringdetail_price.
		if (pricet == 1) {
			pricetv.setText(price
					+ mContext.getResources()
							.getString(R.string.ringdetail_price));
		} else {
			pricetv.setText(price
					+ mContext.getResources().getString(
							R.string.ringdetail_price1));
		}

		taskDialog.setCanceledOnTouchOutside(true);
		Window window = taskDialog.getWindow();
		window.setWindowAnimations(R.style.dialogstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		taskDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The dialog is shown only while payment is still required; after a paid action, or when
		// the pay check returned false, the action runs directly.
		if (isNeedPay) {
			// 最终弹出框
			taskDialog.show();
			RingUtils.showToast(mContext, "首次下载付费");
		} else {
			if (type == down) {
				RingUtils.postWaitDialog(mContext, "", "正在后台下载...");
				RingDownloader.downloadRing(ringItem);
			} else {
				new RingActionHelper(mContext, ringItem);
			}
		}

		dialog_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskDialog.cancel();
			}
		});

		// Copies the price values into final locals so the confirm listener's worker thread can
		// read them.
		final int finalPricet = pricet;
		final int finalPrice = price;
		btn_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taskDialog.cancel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Gift ft = new Gift();
						ft.setReceiverName(ringItem.getRingUserName());
						ft.setReceiverPid(ringItem.getRingUpid());
						ft.setRingId(ringItem.getRingId());
						ft.setPriceType(finalPricet + "");
						ft.setPrice(finalPrice + "");
						ft.setSenderName(Person.getPersonData(mContext).getUserName());
						// SOURCE "2" with a fee sends gift type "4"; the normal list path sends
						// "3".
						if (null != source && "2".equals(source)) {
							if (takeneedfee > 0) {
								ft.setGiftType("4");
							}
						} else {
							try {
								ft.setGiftType("3");
							} catch (Exception s) {

							}
						}
						boolean succ = false;
						try {
							succ = RingApi.sendGift(mContext, ft);
						} catch (Exception e) {
							// On an exception its message is shown and no download or ring action
							// runs.
							RingUtils.showToast(mContext, e.getMessage());
							return;
						}
						if (succ) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (type == down) {
										RingDownloader.downloadRing(ringItem);
									} else {
										new RingActionHelper(mContext, ringItem);
									}
									// Once paid, isNeedPay is cleared, so later taps on this
									// screen skip the dialog.
									isNeedPay = false;
								}
							});
						} else {
							RingUtils.showToast(mContext, mContext
									.getResources().getString(
											R.string.giveflow_fail));
						}
					}
				}).start();
			}
		});
	}

	@Override
	public void onBottom() {
		// Loads the next comment page when the scroll view reports the bottom, if paging is
		// allowed.
		if (canpaging) {
			new LoadMoreTask().execute();
		}
	}

	ArrayList<String> facelist;
	int Screen_width;
	private List<Button> btns = new ArrayList<Button>();

	public void initFaceList() {
		facelist = RingUtils.listEmojiAssets();
	}

	/**
	 * Heights of 100 or less are ignored. Each page holds (height / (screen width / 7)) * 6
	 * emoticons. Example: 1080 wide and 831 high give col 154, 831 / 154 = 5, so 30 per page.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			rl_face.setLayoutParams(params);
			Screen_width = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			int col = Screen_width / 7;// 7列
			int emoticons_every_page_num = (keyboardHeight / col) * 6;// 每页表情数
			if (Pageradapter != null) {
				Pageradapter.Every_page_num(emoticons_every_page_num);
				Pageradapter.notifyDataSetChanged();
			}
		}
	}

	private void enablePopUpView() {
		ViewPager pager = (ViewPager) popUpView
				.findViewById(R.id.emoticons_pager);
		// Builds the pager with the same page-size formula and creates the popup unfocusable, so
		// the comment box keeps input focus while it is open.
		pager.setOffscreenPageLimit(3);
		Screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		int emoticons_every_page_num = (keyboardHeight / (Screen_width / 7)) * 6;// 7列

		Pageradapter = new EmoticonsPagerAdapter(this, facelist, null,
				comment_et, emoticons_every_page_num);
		pager.setAdapter(Pageradapter);
		popupWindow = new PopupWindow(popUpView, RelativeLayout.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rl_face.setVisibility(View.GONE);
				iv_face.setChecked(false);
			}
		});
		initDot(popUpView, pager);
	}

	/**
	 * 初始化那些圆点
	 */
	private void initDot(View popView, ViewPager pager) {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				SetselectBtn(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		int count = pager.getAdapter().getCount();
		LinearLayout linearLayout = (LinearLayout) popView
				.findViewById(R.id.linearLayout);
		for (int i = 0; i < count; i++) {
			Button btn = new Button(mContext);
			btn.setBackgroundResource(R.drawable.circle_btn_drawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(mContext, 10),
					DensityUtils.dip2px(mContext, 10));
			params.setMargins(DensityUtils.dip2px(mContext, 2), 0, DensityUtils
					.dip2px(mContext, 2), 0);
			btn.setLayoutParams(params);
			linearLayout.addView(btn);
			btns.add(btn);
		}
		SetselectBtn(0);
	}

	private void SetselectBtn(int position) {
		for (Button btn : btns) {
			btn.setSelected(false);
		}
		// The size check keeps an index past the dot count from throwing.
		if (btns.size() > position) {
			btns.get(position).setSelected(true);
		}
	}

	/** 检测键盘高度及是否显示 **/
	int previousHeightDiffrence;
	private boolean isKeyBoardVisible;

	/**
	 * heightDiff is the root height minus the visible frame's bottom. A drop of more than 50 from
	 * the last value dismisses the popup, and a value above 100 counts as an open keyboard.
	 * Example: 1920 - 1089 = 831 sets keyboardHeight to 831.
	 */
	private void checkKeyboardHeight(final View parentView) {
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {// 当键盘弹出隐藏的时候会 调用此方法。
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentView.getWindowVisibleDisplayFrame(r);
						int heightDiff = parentView.getRootView().getHeight()
								- r.bottom;
						if (previousHeightDiffrence - heightDiff > 50) {
							popupWindow.dismiss();
						}
						previousHeightDiffrence = heightDiff;
						if (heightDiff > 100) {
							isKeyBoardVisible = true;
							changeKeyboardHeight(heightDiff);
						} else {
							isKeyBoardVisible = false;
						}
					}
				});
	}

	@Override
	public void onStop() {
		// Leaving the screen pauses both the music service and the video player.
		super.onStop();
		if (MyApp.getInstance().musicPlayerService != null) {
			MusicPlayerService.SetPause();
		}
		if (player != null) {
			player.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing stops this screen's audio and resets its icon, or pauses the video, depending on
		// the type.
		super.onPause();
		if (ringItem != null) {
			String type = ringItem.getRingType();
			if ("2".equals(type)) {
				if (isplay) {
					MusicPlayerService
							.SetPause(ringItem.getRingUrl());
					isplay = false;
					controliv.setImageResource(R.mipmap.icon_audio);
				}
			} else if ("1".equals(type)) {// 视频的时候
				if (player != null) {
					player.pause();
				}
			}
		}
	}

	private boolean isfirstin = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus, once the layout has positions. For types "1" and "2" the
		// scroll is offset by screen width plus 12 * density, for others by 60 * density. Example:
		// 1080 wide, density 3, anchor at 2000 scrolls to 2000 - 1116 = 884.
		if (hasFocus && isfirstin) {
			isfirstin = false;
			Logger.debug(TAG, "tocomment_:" + toComment);
			if (1 == toComment) {
				int[] location = new int[2];
				splitelineview.getLocationOnScreen(location);
				com.evletix.originalring.utils.Logger
						.debug(TAG, "location_:" + location[1]);
				if (location[1] > 0) {
					String strtype = ringItem == null ? ringtype : ringItem
							.getRingType();

					float f = Float
							.parseFloat(TextUtils
									.isEmpty(DeviceInfo.getCachedInstance()
											.getScreenDensity()) ? "3"
									: DeviceInfo.getCachedInstance()
											.getScreenDensity());
					int currheight_ = 0;
					if ("1".equals(strtype) || "2".equals(strtype)) {// 视频和音频的时候都是正方形
						currheight_ = (int) (Integer
								.parseInt(DeviceInfo.getCachedInstance()
										.getScreenWidth())
								+ f * 12.0f + 0.5);
					} else {
						currheight_ = (int) (60 * f + 0.5);
					}
					com.evletix.originalring.utils.Logger
							.debug(TAG, "H_:" + currheight_);
					scrollView.smoothScrollTo(0, location[1] - currheight_);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from screens that RingActionHelper started are passed back to it here.
		RingActionHelper.handleResult(this, requestCode, resultCode, data);
	}
}
