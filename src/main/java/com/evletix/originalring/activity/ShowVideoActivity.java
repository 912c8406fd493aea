/*
 * Previews a video item and offers to unlock or download it. onCreate reads the video, icon and
 * price extras, and the parsed price picks the button label and later the click path. It wires
 * VideoPlayUtil to the surface, seek bar, time labels and play button. Playback starts only when
 * auto-play is enabled and the network type is "WIFI"; otherwise it waits paused. The button opens
 * the static unlock dialog for a positive price, or a download notice off Wi-Fi. Both dialog
 * builders are static so they can be called with any Context.
 */
package com.evletix.originalring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.VideoPlayUtil;
import com.evletix.originalring.view.CustomDialog;
import com.evletix.originalring.wxapi.ShareHelper;

public class ShowVideoActivity extends BaseSoftActivity implements
		View.OnClickListener {
	private SurfaceView videoView;
	private VideoPlayUtil player;
	private SeekBar seekbar;
	private TextView currtime, timecount;
	private ImageView iconiv, controliv;
	/**
	 * Stays 0 when the price extra is missing or not numeric, so the click path then treats the
	 * item as free.
	 */
	private int mPrice;
	private Button unlockBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photoframe_video_activity);
		mContext = this;
		Intent intent = getIntent();
		String video_url = intent.getStringExtra("video_url");
		String icon_url = intent.getStringExtra("icon_url");
		String price = intent.getStringExtra("price");
		intent.getStringExtra("down_url");
		unlockBtn = (Button) findViewById(R.id.button1);
		unlockBtn.setOnClickListener(this);
		// Integer.parseInt throws on null or text such as "abc", and the catch then gives the
		// download label. "5" shows the unlock label, while "0" or "-1" show download.
		try{
			mPrice = Integer.parseInt(price);
			if(mPrice>0){
				unlockBtn.setText("解锁");
			}else{
				unlockBtn.setText("下载");
			}
		}catch(Exception e){
			unlockBtn.setText("下载");
		}
		videoView = (SurfaceView) findViewById(R.id.ringdetail_videoview);
		seekbar = (SeekBar) findViewById(R.id.ringdetail_seekbar);
		iconiv = (ImageView) findViewById(R.id.ringdetail_ricon);
		loadImage(icon_url, R.color._db, iconiv);
		controliv = (ImageView) findViewById(R.id.ringdetail_controliv);
		controliv.setOnClickListener(this);
		videoView.setOnClickListener(this);
		currtime = (TextView) findViewById(R.id.currtime);
		timecount = (TextView) findViewById(R.id.timecount);
		player = new VideoPlayUtil(mContext, videoView, seekbar, null);
		player.setScreenHeight(200, true);
		player.setUrl(video_url);
		player.setDurationView(timecount);
		player.setCurrentTimeView(currtime);
		player.setPlayButton(controliv);
		// networkType is compared by calling equals on it, so this relies on getNetworkType not
		// returning null.
		if (PrefsManager.getInstance(mContext).isAutoPlay()) {
			String networkType = NetworkUtil2.getNetworkType();
			// 当前网络是否是wifi
			if (networkType.equals("WIFI")) {
				iconiv.setVisibility(View.GONE);
				controliv.setVisibility(View.GONE);
				player.play();
			} else {
				controliv.setVisibility(View.VISIBLE);
				player.pause();
			}
		} else {
			controliv.setVisibility(View.VISIBLE);
			player.pause();
		}
	}

	/**
	 * Toggles on the player's own isPlaying state. The cover icon is hidden on the first play and
	 * never shown again here.
	 */
	private void playControl() {
		if (player != null) {
			if (player.isPlaying()) {
				controliv.setVisibility(View.VISIBLE);
				player.pause();
			} else {
				iconiv.setVisibility(View.GONE);
				controliv.setVisibility(View.GONE);
				player.play();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ringdetail_controliv:
		case R.id.ringdetail_videoview:
			playControl();
			break;
		case R.id.button1:
			// For a free item on Wi-Fi, this click does nothing further in this method.
			if(mPrice>0){
				unlockDialog(mContext, mPrice+"");
			}else{
				if (!NetworkUtil2.getNetworkType().equals("WIFI")) {
					showDownDialog(mContext);
				}
			}
			break;
		}
	}

	/**
	 * Not cancelable, and both buttons only dismiss it.
	 */
	public static void showDownDialog(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(
				context.getResources().getString(R.string.unlock_down_notify))
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.zm_down_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		CustomDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Left empty; this activity builds all its views in onCreate.
	 */
	@Override
	public void initFragment() {
	}

	/**
	 * Inflates the unlock layout with no parent and applies the NoBg_Dialog theme; the dialog
	 * closes on an outside touch. The views are looked up after show(), which works because the
	 * layout was inflated beforehand. Two choice rows switch between the share panel and the
	 * exchange panel and swap the selected and unselected images.
	 */
	public static void unlockDialog(final Context context, final String price) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		View layout = inflater.inflate(R.layout.unlock_dialog_layout, null);
		builder.setTheme(R.style.NoBg_Dialog).setContentView(layout);
		CustomDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final LinearLayout tv_choose_unlock_share_rl = (LinearLayout) layout
				.findViewById(R.id.choose_unlock_share_rl);
		final LinearLayout tv_choose_unlock_exchange_rl = (LinearLayout) layout
				.findViewById(R.id.choose_unlock_exchange_rl);
		final LinearLayout tv_unlock_exchange_rl = (LinearLayout) layout
				.findViewById(R.id.unlock_exchange_rl);
		final LinearLayout tv_unlock_share_rl = (LinearLayout) layout
				.findViewById(R.id.unlock_share_rl);
		final TextView titleTv = (TextView) layout
				.findViewById(R.id.textView);
		final TextView tv_one = (TextView) layout
				.findViewById(R.id.textView1);
		final TextView tv_two = (TextView) layout
				.findViewById(R.id.textView2);
		final TextView tv_three = (TextView) layout
				.findViewById(R.id.textView3);
		TextView tv_four = (TextView) layout
				.findViewById(R.id.textView4);
		// The price string fills the format placeholder of unlock_need_rose, so "5" appears in the
		// required-amount text.
		tv_four.setText(String.format(context.getResources().getString(
				R.string.unlock_need_rose), price));
		final ImageView imageView = (ImageView) layout
				.findViewById(R.id.imageView);
		final ImageView imageView1 = (ImageView) layout
				.findViewById(R.id.imageView1);
		tv_choose_unlock_share_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleTv.setText("选择分享");
				tv_unlock_share_rl.setVisibility(View.VISIBLE);
				tv_unlock_exchange_rl.setVisibility(View.GONE);
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.unlock_select));
				imageView1.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.unlock_unselect));
			}
		});
		tv_choose_unlock_exchange_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleTv.setText("选择兑换");
				tv_unlock_share_rl.setVisibility(View.GONE);
				tv_unlock_exchange_rl.setVisibility(View.VISIBLE);
				imageView1.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.unlock_select));
				imageView.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.unlock_unselect));
			}
		});
		tv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shareWebpage runs on a new thread, off the main thread. tv_one passes false and
				// tv_two passes true as the second argument, with empty strings for the rest.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ShareHelper.shareWebpage(context, false, "", "", "",
								"");
					}
				}).start();
			}
		});
		tv_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ShareHelper.shareWebpage(context, true, "", "", "", "");
					}
				}).start();
			}
		});
		tv_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		layout.setFocusable(true);
	}
}
