/*
 * Drives the actions a user can take on one ring item: collecting, buying, asking for it, sending
 * it as a gift, sharing, and applying it as the phone, notification, alarm or per-contact
 * ringtone. Each action opens a dialog or starts a server request, and a set-ring choice becomes
 * one string. That string is either a run of the codes "R1", "N2" and "A3" or a comma-joined list
 * of contact ids. applyRingSetType then reuses a cached download or starts one, and
 * applyDownloadedRing passes the file to the MediaStore or to contacts. Static fields hold the
 * open set-ring dialog, contact input and number between instances, so handleResult can finish a
 * picker round trip through a fresh helper.
 */
package com.evletix.originalring.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.ffmpeg.FFmpegSperate;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.activity.MineCollectActivity;
import com.evletix.originalring.activity.SelectContactActivity;
import com.evletix.originalring.activity.SetRingSuccHint;
import com.evletix.originalring.adapter.MyBaseAdapter;
import com.evletix.originalring.application.FlowWindow.FlowWindowService;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.download.DownloadClickListener;
import com.evletix.originalring.download.DownloadItem;
import com.evletix.originalring.download.DownloadManager2;
import com.evletix.originalring.download.DownloadStatusCache;
import com.evletix.originalring.download.RingDownloader;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.wxapi.ShareHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RingActionHelper implements View.OnClickListener{
	Context context;
	RingItem ringItem;
	/**
	 * Ring type used by reportStatistics and applyDownloadedRing to choose a branch; only the long
	 * constructor, applyContactsRing and applyDownloadedRing set it.
	 */
	String ringType;
	/**
	 * Static so that a helper created later, such as the one built in handleResult, still uses the
	 * save path from the last long-constructor call.
	 */
	static String savePath;
	/**
	 * Zero-based list position, shared statically; reportStatistics sends it one-based and
	 * setSystemRing receives it as a string.
	 */
	static int ringPosition;
	public static int requestCode101 = 101,requestCode102 = 102,requestCode103 = 103,requestCode104 = 104,requestCode105 = 105,requestCode106 = 106;
	/**
	 * Shared across instances: onClick and the buy dialog clear it before a contact dialog opens,
	 * and showWantGetDialog pre-fills the input from it.
	 */
	public static String contactNumber;
	/**
	 * Static so that setContactNumber, called on a fresh helper from handleResult, writes into the
	 * input of the dialog that is currently open.
	 */
	public static EditText contactInput;
	public static TextView contactNumText;
	/**
	 * Static for the same reason as contactInput: applyContactsRing, run on a new helper, cancels
	 * the dialog that an earlier helper opened.
	 */
	static Dialog setRingDialog;
	RelativeLayout contactLayout;
	/**
	 * Optional handler told with MineCollectActivity.UPDATE_WHAT after an uncollect succeeds, so a
	 * collection list can refresh itself.
	 */
	private Handler callbackHandler;
	/**
	 * The label and icon that sendRingRequest swaps after a collect toggle; only the long
	 * constructor assigns them.
	 */
	TextView collectText;
	ImageView collectIcon;
	MyBaseAdapter listAdapter;
	/**
	 * Contact ids from the last selection; the set-ring dialog's cancel button replaces the list
	 * with an empty one.
	 */
	public static ArrayList<String> selectedContacts = new ArrayList<String>();
	/**
	 * Toast text for a finished set; applyDownloadedRing and the setter methods fill it, and
	 * setSystemRing shows it only when it is not empty.
	 */
	String resultMessage = "";
	CheckBox phoneRingBox;
	CheckBox messageRingBox;
	CheckBox clockRingBox;
	/**
	 * Set by the buy dialog's checkbox; when true, confirming a purchase also applies the ring as
	 * the phone ringtone.
	 */
	boolean downloadForRing;
	
	/**
	 * Minimal constructor used by handleResult; ringItem stays null until applyContactsRing
	 * assigns one.
	 */
	public RingActionHelper(Context context){
		this.context = context;
	}
	
	/**
	 * Opens the set-ring dialog straight away and logs the open; it is the shortcut path that
	 * skips the action bar.
	 */
	public RingActionHelper(Context context, RingItem ringItem){
		this.context = context;
		this.ringItem = ringItem;
		reportStatistics("0", "3" , ringItem.getRingId());
		showSetRingDialog();
	}
	
	/**
	 * Stores the view and adapter references that the collect toggle updates; it opens no dialog,
	 * so the caller must route clicks into onClick.
	 */
	public RingActionHelper(Context context, RingItem ringItem, int resId, String savePath, int position, String ringType, TextView collectText,ImageView ivIsCollect, MyBaseAdapter adapter, List<RingItem> ringList){
		this.context = context;
		this.ringItem = ringItem;
		RingActionHelper.savePath = savePath;
		RingActionHelper.ringPosition = position;
		this.collectText = collectText;
		this.collectIcon = ivIsCollect;
		this.listAdapter = adapter;
		this.ringType = ringItem.getRingType();
	}
	
	/**
	 * Needed only by screens that must learn about a successful uncollect.
	 */
	public void setCallbackHandler(Handler handler){
		callbackHandler = handler;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by the clicked view's id; ids not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.btn_set_col:
			showBuyDialog();
			break;
		case R.id.ll_collect:
			reportStatistics("0", "4" , ringItem.getRingId());
			toggleCollect();
			break;
		case R.id.ll_set_ring:
			reportStatistics("0", "3" , ringItem.getRingId());
			showSetRingDialog();
			break;
		case R.id.ll_send:
			// Clears the shared number so the gift dialog does not show a number left over from an
			// earlier pick.
			contactNumber = "";
			showSendDialog();
			break;
		case R.id.ll_share:
			reportStatistics("0", "5" , ringItem.getRingId());
			ShareHelper.share(context, ringItem, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Flips the collect state: an item whose isCollect is "1" sends value "0", any other value
	 * sends "1". Without a network it only shows a toast.
	 */
	public void toggleCollect(){
		if (!NetworkUtil2.isNetworkAvailable(context)) {
			RingUtils.showToast(context, MyApp.getInstance().getResources().getString(R.string.no_net_tip));
			return;
		}
		if ("1".equals(ringItem.getIsCollect())) {
			sendRingRequest("7", "0");
		} else {
			sendRingRequest("7", "1");
		}
	}
	
	/**
	 * Runs the collect request on a new thread, then posts an ICallback to uiHandler so the
	 * dialog, toasts and views change on the main thread. requestSucceeded and errorMessage are
	 * fields shared by the two threads, so they are reset before the thread starts.
	 */
	public void sendRingRequest(final String action, final String value){
		requestSucceeded = false;
		errorMessage = "";
		RingUtils.showWaitDialog(context);
		new Thread() {
			public void run() {
				try {
					Map resultMap = RingApi.requestCollect(context, ringItem.getRingId(), action, value);
					if (resultMap != null) {
						if (resultMap.get("ret") != null) {
							// A "ret" value that ends in "1" counts as success, so "1" and "01"
							// both pass. A non-string value throws ClassCastException, which the
							// catch below turns into a failure.
							if (((String) resultMap.get("ret")).endsWith("1")) {
								requestSucceeded = true;
							} else {
								requestSucceeded = false;
								if (resultMap.get("desc") != null)
									errorMessage = (String) resultMap.get("desc");
							}
						}
					} else {
						// A null result leaves requestSucceeded false, so the callback still
						// dismisses the wait dialog and shows the failure toast.
						RingUtils.showToast(context, MyApp.getInstance().getResources().getString(R.string.no_net_tip));
					}
				} catch (Exception e) {
					requestSucceeded = false;
				}
				// The callback reads the value captured by the outer method to decide which way
				// the toggle went, and updates the model before the views.
				Message m = uiHandler.obtainMessage(0, new ICallback() {
					public void run() {
						RingUtils.dismissWaitDialog();
						if (requestSucceeded) {
							if ("1".equals(value)) {
								RingUtils.showToast(context, MyApp.getInstance().getResources().getString(R.string.collect_success));
								ringItem.setIsCollect("1");
								collectText.setText(R.string.cancel_collect);
								collectIcon.setImageResource(R.mipmap.ic_is_collect);
							} else {
								RingUtils.showToast(context, MyApp.getInstance().getResources().getString(R.string.collect_cancel_success));
								ringItem.setIsCollect("0");
								collectText.setText(R.string.collect);
								collectIcon.setImageResource(R.mipmap.ic_collect);
								// Only an uncollect notifies the callback handler, since only a
								// removal changes a list of collected rings.
								if(callbackHandler != null){
									callbackHandler.sendEmptyMessage(MineCollectActivity.UPDATE_WHAT);
								}
							}
							reportStatistics("1", "4" , ringItem.getRingId());
						} else {
							RingUtils.showToast(context, MyApp.getInstance().getResources().getString(R.string.operate_fail));
						}
					}
				});
				uiHandler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * 弹出购买对话框
	 */
	private void showBuyDialog() {
		// Builds the purchase dialog. Its confirm button buys and pays, and its second button
		// moves on to the ask-for dialog.
		final Dialog builder = new Dialog(context, R.style.my_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.buy_col_ring_dialog_layout, null);
		builder.setContentView(view);
		
		RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
		Button btnDialogExit = (Button) view.findViewById(R.id.btn_dialog_exit);
		ImageView ivPic = (ImageView)view.findViewById(R.id.iv_pic);
		TextView tvSongName = (TextView)view.findViewById(R.id.tv_song_name);
		TextView tvSingerName = (TextView)view.findViewById(R.id.tv_singer_name);
		TextView tvValidity = (TextView)view.findViewById(R.id.tv_validity);
		TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
		CheckBox cbDownloadForRing = (CheckBox) view.findViewById(R.id.cb_download_for_ring);
		Button btnTrue = (Button) view.findViewById(R.id.btn_true);
		Button btnwantGet = (Button)view.findViewById(R.id.btn_want_get);
		
		dialogLayout.setVisibility(View.VISIBLE);
		builder.setCancelable(true);
		
		if(ringItem.getRingIcon() != null)
			DownloadManager2.getInstance(context).displayImage(ringItem.getRingIcon(), ivPic);
		if(ringItem.getRingName() != null)
			tvSongName.setText(ringItem.getRingName());
		if(ringItem.getRingUserName() != null)
			tvSingerName.setText(ringItem.getRingUserName());
		if(ringItem.getRingValidity() != null)
			tvValidity.setText(ringItem.getRingValidity());
		//铃声费用
		if(ringItem.getPrice() != null){
			try{
				DecimalFormat df = new DecimalFormat("######0.00");
				tvPrice.setText(df.format(Double.parseDouble(ringItem.getPrice()) / 100) + MyApp.getInstance().getResources().getString(R.string.yuan));
			}catch (Exception e) {
				tvPrice.setText("0.00" + MyApp.getInstance().getResources().getString(R.string.yuan));
			}
		}
		builder.setCanceledOnTouchOutside(true);
		Window window = builder.getWindow();
		window.setWindowAnimations(R.style.dialogstyle);
		window.getAttributes();
		float dialogWidth = MyApp.getInstance().getResources().getDimension(R.dimen.dialog_col);
		// The width comes from a dimension resource and the height wraps the content.
		builder.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.show();

		btnDialogExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.cancel();
			}
		});

		btnTrue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Buys first, then reports the payment with flags "1","1"; the gift flow reports
				// "1","2".
				RingUtil.buyRing(MyApp.getInstance(), ringItem.getRingMobileid(), ringItem);
				builder.cancel();
				RingApi rApi = RingApi.getInstance(MyApp.getInstance());
				rApi.payForRing(MyApp.getInstance(), ringItem.getRingId(), ringItem.getPrice(), "1", "1");
				// When the checkbox is ticked, the ring is applied as the phone ringtone in the
				// same step, so phoneRingType is set to "R1" before the call.
				if(downloadForRing){
					phoneRingType = "R1";
					applyRingSetType(phoneRingType);
					reportStatistics("0", "3" , ringItem.getRingId());
				}
			}
		});

		btnwantGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared number so the ask-for dialog opens with an empty input.
				contactNumber = "";
				showWantGetDialog();
				builder.cancel();
			}
		});
		
		// Keeps downloadForRing in step with the checkbox, so the confirm listener reads its
		// latest state.
		cbDownloadForRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					downloadForRing = true;
				} else {
					downloadForRing = false;
				}
			}
		});
	}
	
	/**
	 * 我想要铃声
	 */
	private void showWantGetDialog(){
		// Builds the ask-for dialog. The address-book button fills the number via handleResult
		// with request code 21, and confirm sends the request.
		final Dialog builder = new Dialog(context, R.style.my_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.want_get_col_ring_dialog_layout, null);
		builder.setContentView(view);
		
		RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
		Button btnDialogExit = (Button) view.findViewById(R.id.btn_dialog_exit);
		ImageView ivPic = (ImageView)view.findViewById(R.id.iv_pic);
		TextView tvSongName = (TextView)view.findViewById(R.id.tv_song_name);
		TextView tvSingerName = (TextView)view.findViewById(R.id.tv_singer_name);
		TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
		Button btnAddressBook = (Button) view.findViewById(R.id.btn_address_book);
		// Kept in the static field so the contact picker's result, handled on another helper,
		// lands in this input.
		contactInput = (EditText) view.findViewById(R.id.et_contactway);
		Button btnTrue = (Button) view.findViewById(R.id.btn_true);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		// Re-fills the input when a number is already known, for example after the picker returns
		// before this dialog is rebuilt.
		if(contactNumber != null && !"".equals(contactNumber)){
			contactInput.setText(contactNumber);
		}
		
		dialogLayout.setVisibility(View.VISIBLE);
		builder.setCancelable(true);
		if(ringItem.getRingIcon() != null) 
			DownloadManager2.getInstance(context).displayImage(ringItem.getRingIcon(), ivPic);
		if(ringItem.getRingName() != null)
			tvSongName.setText(ringItem.getRingName());
		if(ringItem.getRingUserName() != null)
			tvSingerName.setText(ringItem.getRingUserName());
		// Same hundredths-to-yuan rule as the buy dialog.
		if(ringItem.getPrice() != null){
			try{
				DecimalFormat df = new DecimalFormat("######0.00");
				tvPrice.setText(df.format(Double.parseDouble(ringItem.getPrice()) / 100) + MyApp.getInstance().getResources().getString(R.string.yuan));
			}catch (Exception e) {
				tvPrice.setText("0.00" + MyApp.getInstance().getResources().getString(R.string.yuan));
			}
		}

		builder.setCanceledOnTouchOutside(true);
		Window window = builder.getWindow();
		window.setWindowAnimations(R.style.dialogstyle);
		window.getAttributes();
		float dialogWidth = MyApp.getInstance().getResources().getDimension(R.dimen.dialog_col);
		builder.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.show();

		btnDialogExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.cancel();
			}
		});
		
		btnAddressBook.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Request code 21 tells handleResult to read a phone number from the picked
				// contact; the context must be an Activity for the cast to hold.
				final Intent intent;
				intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                ((Activity) context).startActivityForResult(intent, 21);
			}
		});

		btnTrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or whitespace-only input gives the empty-contact toast, and fewer than
				// 11 characters gives the invalid-contact toast; only the remaining input is sent.
				if (contactInput.getText().toString().equals("") || contactInput.getText().toString() == null || contactInput.getText().toString().trim().equals("")) {
					RingUtils.showToast(context,MyApp.getInstance().getResources().getString(R.string.contact_is_null));
				} else if (contactInput.getText().length() < 11) {
					RingUtils.showToast(context,MyApp.getInstance().getResources().getString(R.string.contact_is_error));
				} else {
					RingUtil.queryAskFor(context,ringItem.getRingMobileid(),contactInput.getText().toString());
					builder.cancel();
					reportStatistics("0", "8" , ringItem.getRingId());
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}
	
	/**
	 * 赠送对话框
	 */
	public void showSendDialog() {
		// Reuses the ask-for layout, changing the title and hint to make it the gift dialog.
		// Confirm gives the ring to the typed number and reports the payment with flags "1","2".
		final Dialog builder = new Dialog(context, R.style.my_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.want_get_col_ring_dialog_layout, null);
		builder.setContentView(view);
		
		RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		Button btnDialogExit = (Button) view.findViewById(R.id.btn_dialog_exit);
		ImageView ivPic = (ImageView)view.findViewById(R.id.iv_pic);
		TextView tvSongName = (TextView)view.findViewById(R.id.tv_song_name);
		TextView tvSingerName = (TextView)view.findViewById(R.id.tv_singer_name);
		TextView tvPrice = (TextView)view.findViewById(R.id.tv_price);
		Button btnAddressBook = (Button) view.findViewById(R.id.btn_address_book);
		contactInput = (EditText) view.findViewById(R.id.et_contactway);
		Button btnTrue = (Button) view.findViewById(R.id.btn_true);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		tvTitle.setText(MyApp.getInstance().getResources().getString(R.string.send_col_ring));
		contactInput.setHint(MyApp.getInstance().getResources().getString(R.string.phone_be_sended));
		
		dialogLayout.setVisibility(View.VISIBLE);
		builder.setCancelable(true);
		if(ringItem.getRingIcon() != null) 
			DownloadManager2.getInstance(context).displayImage(ringItem.getRingIcon(), ivPic);
		if(ringItem.getRingName() != null)
			tvSongName.setText(ringItem.getRingName());
		if(ringItem.getRingUserName() != null)
			tvSingerName.setText(ringItem.getRingUserName());
		if(ringItem.getPrice() != null){
			try{
				DecimalFormat df = new DecimalFormat("######0.00");
				tvPrice.setText(df.format(Double.parseDouble(ringItem.getPrice()) / 100) + MyApp.getInstance().getResources().getString(R.string.yuan));
			}catch (Exception e) {
				tvPrice.setText("0.00" + MyApp.getInstance().getResources().getString(R.string.yuan));
			}
		}
		
		builder.setCanceledOnTouchOutside(true);
		Window window = builder.getWindow();
		window.setWindowAnimations(R.style.dialogstyle);
		window.getAttributes();
		float dialogWidth = MyApp.getInstance().getResources().getDimension(R.dimen.dialog_col);
		builder.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.show();

		btnDialogExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.cancel();
			}
		});
		
		btnAddressBook.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final Intent intent;
				intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                ((Activity) context).startActivityForResult(intent, 21);
			}
		});

		btnTrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as the ask-for dialog: the input must not be blank and must be at
				// least 11 characters long.
				if (contactInput.getText().toString().equals("") || contactInput.getText().toString() == null||contactInput.getText().toString().trim().equals("")) {
					RingUtils.showToast(context,MyApp.getInstance().getResources().getString(R.string.contact_is_null));
				} else if (contactInput.getText().length() < 11) {
					RingUtils.showToast(context,MyApp.getInstance().getResources().getString(R.string.contact_is_error));
				} else {
					RingUtil.giveRing(context,ringItem.getRingMobileid(),contactInput.getText().toString(),ringItem);
					builder.cancel();
					RingApi rApi = RingApi.getInstance(MyApp.getInstance());
					rApi.payForRing(MyApp.getInstance(), ringItem.getRingId(), ringItem.getPrice(),"1","2");
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();				
			}
		});
	}
	
	// 电话铃声设置
	String phoneRingType = "R1";

	/**
	 * 弹出铃声设置对话框
	 */
	private void showSetRingDialog() {
		// Reset on each open so a value left by the buy flow does not carry over.
		phoneRingType = "R1";
		setRingDialog = new Dialog(context, R.style.my_dialog);
		View view ;
		// Ring type "1" gets its own layout; the block after show() also disables and hides the
		// notification and alarm options for it.
		if("1".equals(ringItem.getRingType())){
			view = LayoutInflater.from(context).inflate(
					R.layout.set_ring_dialog_for_video_layout, null);
		}else{
			view = LayoutInflater.from(context).inflate(
					R.layout.set_ring_dialog_layout, null);
		}
		setRingDialog.setContentView(view);
		
		RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dialog);
		RelativeLayout notifyRingLayout = (RelativeLayout)view.findViewById(R.id.rl_notify);
		RelativeLayout alarmLayout = (RelativeLayout)view.findViewById(R.id.rl_alarm);
		Button btnDialogExit = (Button) view.findViewById(R.id.btn_dialog_exit);
		// The contact row launches SelectContactActivity; its result comes back through
		// handleResult as request code 22.
		contactLayout = (RelativeLayout)view.findViewById(R.id.rl_contact);
		contactNumText = (TextView)view.findViewById(R.id.tv_contact_num);
		phoneRingBox = (CheckBox)view.findViewById(R.id.rb_phone_ring);
		messageRingBox = (CheckBox)view.findViewById(R.id.rb_message_ring);
		clockRingBox = (CheckBox)view.findViewById(R.id.rb_clock_ring);
		Button btnTrue = (Button) view.findViewById(R.id.btn_true);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		dialogLayout.setVisibility(View.VISIBLE);
		setRingDialog.setCancelable(true);
		setRingDialog.setCanceledOnTouchOutside(true);
		Window window = setRingDialog.getWindow();
		window.setWindowAnimations(R.style.dialogstyle);
		window.getAttributes();
		float dialogWidth = MyApp.getInstance().getResources().getDimension(R.dimen.dialog_col);
		setRingDialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dialog is shown before its listeners are attached, all on the main thread, so no
		// click can arrive in between.
		setRingDialog.show();

		//视频铃声隐藏提示音和闹钟选项
		if(ringItem.getRingType()!=null&&"1".equals(ringItem.getRingType())){
			messageRingBox.setEnabled(false);
			clockRingBox.setEnabled(false);
			messageRingBox.setTextColor(MyApp.getInstance().getResources().getColor(R.color.middle_gray));
			clockRingBox.setTextColor(MyApp.getInstance().getResources().getColor(R.color.middle_gray));
			notifyRingLayout.setVisibility(View.GONE);
			alarmLayout.setVisibility(View.GONE);
		}
		
		btnDialogExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRingDialog.cancel();
			}
		});
		
		// Passes the ring item to the picker so it returns with the selected contacts and
		// applyContactsRing can apply it.
		contactLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ringItem", ringItem);
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent, 22);
			}
		});

		btnTrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the checked codes in a fixed order: phone plus alarm gives "R1A3", and all
				// three give "R1N2A3". When none are checked nothing is applied and the dialog
				// just closes.
				String ringTypes = "";
				if(phoneRingBox.isChecked())
					ringTypes = ringTypes + "R1";
				if(messageRingBox.isChecked())
					ringTypes = ringTypes + "N2";
				if(clockRingBox.isChecked())
					ringTypes = ringTypes + "A3";
				if(!"".equals(ringTypes))
					applyRingSetType(ringTypes);
				setRingDialog.cancel();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops any contact selection made before the user backed out.
				selectedContacts = new ArrayList<String>();
				setRingDialog.cancel();
			}
		});
	}
	
	/**
	 * 设置联系方式输入框中的号码
	 */
	public void setContactNumber(String contactNumber){
		// Writes the static field and the static input, so it works on a helper other than the one
		// that opened the dialog.
		this.contactNumber = contactNumber;
		contactInput.setText(this.contactNumber);
	}
	
	/**
	 * 从选择联系人界面进来应用铃声
	 */
	public void applyContactsRing(ArrayList<String> selectedContacts,RingItem ringItem){
		this.selectedContacts = selectedContacts;
		this.ringItem = ringItem;
		ringType = this.ringItem.getRingType();
		if(this.selectedContacts != null && this.selectedContacts.size()>0){
			// Shows the count of chosen contacts followed by the localized suffix.
			contactNumText.setText(this.selectedContacts.size() + MyApp.getInstance().getResources().getString(R.string.people));
			String contactIds = "";
			for(int i=0;i<this.selectedContacts.size();i++){
				contactIds = contactIds + this.selectedContacts.get(i);
				if(i < this.selectedContacts.size()-1){
					contactIds = contactIds + ",";
				}
			}
			if(!"".equals(contactIds)){
				applyRingSetType(contactIds);
			}
			// Closes the set-ring dialog opened by the earlier helper, through the static field.
			setRingDialog.cancel();
		}
	}
	
	/**
	 * Entry point for every set request. It shows a wait dialog and records the type on the item.
	 * It then either applies a cached file at once or starts a download; the download side applies
	 * the ring later. Each path that ends the work dismisses the wait dialog.
	 */
	public void applyRingSetType(String type){
	    Logger.log("GBringdialog", "xxx");
		RingUtils.postWaitDialog(context, "", "正在后台设置...");
		ringItem.setRingSetType(type);
		DownloadItem downloadItem = null;
		// The cache is asked for a download item only when its status-5 check passes for this ring
		// id.
		if (DownloadStatusCache.getInstance(MyApp.getInstance()).isStatus5Id(ringItem.getRingId())) {
			downloadItem = DownloadStatusCache.getInstance(MyApp.getInstance()).getDownItem(ringItem.getRingId());
		}
		if(downloadItem != null){
		    // The ring URL is switched to the cached local path only when that file exists; a
		    // missing file is downloaded again from the ring's own URL.
            downloadItem.setRingSetType(type);
		    if(downloadItem.getFilePath() != null && new File(downloadItem.getFilePath()).exists()){
		        ringItem.setRingUrl(downloadItem.getFilePath());
		        applyDownloadedRing(downloadItem);
	            return;
	        }
		}
		// Ring type "7" goes through DownloadClickListener, which does its own network check.
		// Other types check the network here and return early, closing the wait dialog, when it is
		// down.
		if(ringItem.getRingType() != null && "7".equals(ringItem.getRingType())){
            DownloadClickListener aBTDownListener = new DownloadClickListener(context, ringItem, savePath, "", "");
            aBTDownListener.checkNetworkAndDownload();
        }else if(!NetworkUtil2.isNetworkAvailable(context)) {
		    RingUtils.showToast(MyApp.getInstance(), MyApp.getInstance().getResources().getString(R.string.no_net_tip));
		    RingUtils.dismissWaitDialog();
		    return;
		}else{
			RingDownloader.downloadRingItem(ringItem, true);
		}
	}
	
	/**
	 * Applies a downloaded file by set type. A video ring (type "1") is handled on a worker thread
	 * and returns early. Any other type falls through to set each coded slot in turn, or to set
	 * contact ringtones when the type holds no code.
	 */
	public void applyDownloadedRing(DownloadItem item){
		ringType = item.getRingType();
		// 铃声设置类型
		String ring_set_type = item.getRingSetType();
		// 铃声下载路径
		String music_path = item.getFilePath();
		final String video_dir = item.getVideoDir();
		if("1".equals(ringType)){
			// For a ring of type "1", any of the three codes sets only the phone ringtone, from
			// the audio that FFmpegSperate extracts to RingApi.appAacPath. The video path is
			// stored on Person for later use.
			if (ring_set_type.contains("R1") || ring_set_type.contains("N2") || ring_set_type.contains("A3") ){
				Logger.log("ryan", "默认铃声"+item.getFilePath()+item.getTitle());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String ringTitle = (item.getRingName() == null || "".equals(item.getRingName())) ? MyApp.getInstance().getResources().getString(R.string.app_name) : item.getRingName();
						boolean separateSuccess = FFmpegSperate.SperateOperate(item.getFilePath());
						if(!separateSuccess)
						{
							RingUtils.showToast(context, context.getResources().getString(R.string.operate_fail));
						}else{
							Person.getPersonData(context).setVideoPath(item.getFilePath());
							setSystemRing("R1",RingApi.appAacPath, item.getRingId(),  ringTitle, item.getRingType(), video_dir, ringPosition + "");
						}
					}
				}).start();
				return;
			}else if(ring_set_type != null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						setDiyRing(item);
					}
				}).start();
				return;
			}
		}else if ("2".equals(ringType)) {
			// Uses the app name as the title when the item has no ring name.
			String ringTitle = (item.getRingName() == null || "".equals(item.getRingName())) ? MyApp.getInstance().getResources().getString(R.string.app_name) : item.getRingName();
			item.setTitle(ringTitle);
		}
		
		resultMessage = "";
		// Only a single exact code picks a success message, so a combined type such as "R1N2"
		// leaves resultMessage empty and shows no toast.
		if("R1".equals(ring_set_type))
			resultMessage = MyApp.getInstance().getResources().getString(R.string.set_phone_ring_success);
		else if("N2".equals(ring_set_type))
			resultMessage = MyApp.getInstance().getResources().getString(R.string.set_message_ring_success);
		else if("A3".equals(ring_set_type))
			resultMessage = MyApp.getInstance().getResources().getString(R.string.set_clock_ring_success);
		
		// The three checks are independent, so "R1A3" sets the ringtone and then the alarm from
		// the same file.
		if (ring_set_type.contains("R1")) {
			// 铃声设置
			setSystemRing("R1", music_path, item.getRingId(), item.getTitle(), item.getRingType(),video_dir, ringPosition + "");
		}
		
		if (ring_set_type.contains("N2")) {
			// 提示音设置
			setSystemRing("N2", music_path, item.getRingId(),  item.getTitle(), item.getRingType(),video_dir, ringPosition + "");
		}
		
		if (ring_set_type.contains("A3")) {
			// 闹钟铃声设置
			setSystemRing("A3", music_path, item.getRingId(), item.getTitle(), item.getRingType(),video_dir, ringPosition + "");
		}
		
		// A string with no code is taken as comma-separated contact ids.
		if (!ring_set_type.contains("R1") && !ring_set_type.contains("N2") && !ring_set_type.contains("A3")) {
			setCustomContactRing(music_path, item.getRingId(),  item.getTitle(), item.getRingType(),ring_set_type, video_dir, ringPosition + "");
		}
	}
	
	/**
	 * 系统铃声和通知
	 */
	public  void setSystemRing(String setType, String music_path, String ring_id, final String ringTitle,String ring_type, String video_path,String posit) {
		Logger.log("ryan", "music_path "+music_path);
		File sdfile = new File(music_path);
		ContentValues assetitemvalues = new ContentValues();
		assetitemvalues.put(MediaStore.MediaColumns.DATA,
				sdfile.getAbsolutePath());
		assetitemvalues.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
		assetitemvalues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		Uri uri = null;

		if("R1".equals(setType)){
			// Setting a non-video phone ringtone clears the stored video path and stops
			// FlowWindowService, so a video ring set earlier no longer applies.
			if(!"1".equals(ring_type)){
				if(Person.getPersonData(context).getVideoPath()!=null&&!"".equals(Person.getPersonData(context).getVideoPath())){
					Person.getPersonData(context).setVideoPath("");
					FlowWindowService.setOff(MyApp.getAppContext());
				}
			}
			assetitemvalues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			assetitemvalues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_ALARM, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
					.getAbsolutePath());
			// Deletes any existing row for the same file path before inserting, so repeated sets
			// of one file do not leave duplicate entries. Only the ringtone branch does this.
			MyApp.getInstance().getContentResolver()
					.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() });
			uri = MyApp.getInstance().getContentResolver()
					.insert(uri, assetitemvalues);
			RingtoneManager.setActualDefaultRingtoneUri(MyApp.getInstance(),
					RingtoneManager.TYPE_RINGTONE, uri);
			//保存设置值
			String set_name = "".equals(ringTitle) ? MyApp.getInstance().getResources().getString(R.string.app_name) : ringTitle;
			PrefsManager.getInstance(MyApp.getInstance()).saveRingTitle(set_name);
			PrefsManager.getInstance(MyApp.getInstance()).saveRingId(ring_id);
			PrefsManager.getInstance(MyApp.getInstance()).saveRingType(ring_type);
			Logger.log("ryan", "RINGTONE");
			// A video ringtone opens SetRingSuccHint instead of a toast. NEW_TASK is needed
			// because the start uses the application context, and resultMessage is cleared so no
			// toast follows.
			if("1".equals(ring_type)){
		   		resultMessage="";
				Intent intent = new Intent(MyApp.getAppContext(), SetRingSuccHint.class);
				intent.putExtra("ringType", ring_type);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApp.getAppContext().startActivity(intent);
			}
			if(!TextUtils.isEmpty(MainActivity.sharetext)){
			}
		}else if("N2".equals(setType)){
			assetitemvalues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			assetitemvalues.put(MediaStore.Audio.Media.IS_ALARM, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
					.getAbsolutePath());
			uri = MyApp.getInstance().getContentResolver()
					.insert(uri, assetitemvalues);
			RingtoneManager.setActualDefaultRingtoneUri(MyApp.getInstance(),
					RingtoneManager.TYPE_NOTIFICATION, uri);
			
			Logger.log("ryan", "NOTIFICATION");
		}else if("A3".equals(setType)){
			assetitemvalues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			assetitemvalues.put(MediaStore.Audio.Media.IS_ALARM, true);
			assetitemvalues.put(MediaStore.Audio.Media.IS_MUSIC, false);
			uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
					.getAbsolutePath());
			uri = MyApp.getInstance().getContentResolver()
					.insert(uri, assetitemvalues);
			RingtoneManager.setActualDefaultRingtoneUri(MyApp.getInstance(),
					RingtoneManager.TYPE_ALARM, uri);
			Logger.log("ryan", "ALARM");
		}
		RingUtils.dismissWaitDialog();
		if(!TextUtils.isEmpty(resultMessage))
			RingUtils.showToast(MyApp.getInstance(), resultMessage);
		reportStatistics("1", "3" , ring_id);
	}
	
	/**
	 * Splits contactIds on commas and writes the file URI as each contact's custom ringtone,
	 * mirroring each write into PhoneDao. For example "12,45" makes two updates. A null list does
	 * nothing, not even dismissing the wait dialog.
	 */
	public void setCustomContactRing(String musicPath, String ringId, String ringName,String ringType, String contactIds,final String video_path,String position){
		if(contactIds != null){
			Logger.log("ryan", "个性铃声" + contactIds);
			PhoneDao phoneDao = PhoneDao.getInstance(MyApp.getInstance());
			String[] contactList = contactIds.split(",");
			//获取铃声文件的存储路径并转换为uri
			Uri uri = Uri.fromFile(new File(musicPath));
			ContentValues values = new ContentValues();
			//增加或更新个性铃声
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			for(int i=0;i<contactList.length;i++){
				String contactId = contactList[i];
				MyApp.getInstance().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
				//更新数据库中铃声数据
				phoneDao.updateRing(contactId, ringName, ringId, ringType, musicPath);
			}
			// Ring type "1" gets the video message and every other type the plain one; both are
			// shown as a toast right away.
			if("1".equals(ringType)){
				resultMessage = MyApp.getInstance().getResources().getString(R.string.set_diy_video_success);
			}else
				resultMessage = MyApp.getInstance().getResources().getString(R.string.set_diy_ring_success);
			RingUtils.dismissWaitDialog();
			RingUtils.showToast(MyApp.getInstance(), resultMessage);
			reportStatistics("1", "3" , ringId);
		}
	}
	
	/**
	 * Runs on a worker thread. It extracts the audio of the video to RingApi.filesDir plus the
	 * ring id plus ".aac", so ring "88" becomes filesDir + "88.aac". That file is then set as the
	 * custom ringtone of each contact id in the set type.
	 */
	public  void setDiyRing(final DownloadItem item) {
		Logger.log("ryan", "个性铃声" + item.getRingSetType());
		String output_ring_path = RingApi.filesDir + item.getRingId() + ".aac";
    	Logger.log("ryan", "output_ring_path"+output_ring_path);
		boolean separateSuccess = FFmpegSperate.SperateOperate(item.getFilePath(),output_ring_path);
		if(separateSuccess){
			Logger.log("ryan", "set Ring"+output_ring_path);
			PhoneDao phoneDao = PhoneDao.getInstance(MyApp.getInstance());
			String[] contactList = item.getRingSetType().split(",");
			//获取铃声文件的存储路径并转换为uri
			Uri uri = Uri.fromFile(new File(output_ring_path));
			ContentValues values = new ContentValues();
			//增加或更新个性铃声
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			for(int i=0;i<contactList.length;i++){
				String contactId = contactList[i];
				MyApp.getInstance().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
				//更新数据库中铃声数据
				String ringTitle = MyApp.getInstance().getResources().getString(R.string.app_name);
				if(item.getTitle() != null && !"".equals(item.getTitle()))
					ringTitle = item.getTitle();
				// PhoneDao records the original video path with type "1", while the contact's
				// ringtone points at the extracted .aac file.
				phoneDao.updateRing(contactId, ringTitle, item.getRingId(), "1", item.getFilePath());
			}
			resultMessage = MyApp.getInstance().getResources().getString(R.string.set_diy_ring_success);
			reportStatistics("1", "3", item.getRingId());
			Intent intent = new Intent(MyApp.getAppContext(), SetRingSuccHint.class);
			intent.putExtra("ringType", item.getRingType());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.getAppContext().startActivity(intent);
		}else{
			// On a failed extraction nothing is written, and the wait dialog is still dismissed
			// below.
			RingUtils.showToast(context, context.getResources().getString(R.string.operate_fail));
		}
		
		RingUtils.dismissWaitDialog();
	}
	
	/**
	 * Field initializers run before each constructor body, so MyApp must be ready before any
	 * helper is built.
	 */
	String errorMessage = MyApp.getInstance().getResources().getString(R.string.operate_fail);
	/**
	 * Written by the request thread in sendRingRequest and read by the callback that uiHandler
	 * runs later on the main thread.
	 */
	boolean requestSucceeded = false;
	
	/**
	 * Bound to the main looper, so each ICallback posted as msg.obj runs on the UI thread, where
	 * views may be touched.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            ICallback cb = (ICallback) msg.obj;
            if (cb != null) cb.run();
        }
    };
    
    /**
     * Sends a stat event only for ring types "7", "2" and "1"; any other or null type reports
     * nothing. Type "7" sends the one-based position, so position 0 is sent as "1".
     */
    public void reportStatistics(String state,String power ,String ringId){
        if(ringType != null && "7".equals(ringType)){
	    	RingApi ringApi = RingApi.getInstance(MyApp.getInstance());
	    	ringApi.recordStatEvent("BRING","7", String.valueOf(ringPosition+1), state, ringId, power);
	    }else if(ringType != null && ("2".equals(ringType) || "1".equals(ringType)) ){
	    	RingApi ringApi = RingApi.getInstance(MyApp.getInstance());
	    	ringApi.recordStatEvent("ARING","6", "", state, ringId, power);
	    }
    }

    /**
     * 请求结果回到宿主 Activity 后交给这里: 21 为通讯录选中的号码(填入输入框), 22 为
     * SelectContactActivity 选中的联系人(设为个性铃声)。
     */
    public static void handleResult(Context context, int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results with no data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        // Takes the contact id from the picked URI's last path segment and looks up that contact's
        // phone numbers.
        if (requestCode == 21 && data.getData() != null) {
            android.database.Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { data.getData().getLastPathSegment() }, null);
            if (c != null) {
                // Uses the first number with spaces and hyphens removed, so "138 0013-8000"
                // becomes "13800138000", which passes the 11-character check in the dialogs.
                if (c.moveToFirst())
                    new RingActionHelper(context).setContactNumber(c.getString(0).replaceAll("[ -]", ""));
                c.close();
            }
        } else if (requestCode == 22) {
            // Expects the "contacts" id list and the "ringItem" that the set-ring dialog passed to
            // SelectContactActivity.
            new RingActionHelper(context).applyContactsRing(data.getStringArrayListExtra("contacts"), (RingItem) data.getParcelableExtra("ringItem"));
        }
    }
}
