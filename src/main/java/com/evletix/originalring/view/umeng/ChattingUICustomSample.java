/*
 * Customizes the chat page. It masks incoming and outgoing image messages into bubble shapes. For
 * group (Tribe) conversations it replaces the title with a room header whose body shows the room's
 * video, music, picture or text content with play controls; for other conversations it records the
 * contact in currentperson and supplies no title view. The header's views and room live in static
 * fields: getCustomTitleView fills them, initUi builds the content, and the static handler and
 * click handlers act on them later. getCustomTitleView therefore has to run before handler
 * messages, clickEvent or playMusic are used.
 */
package com.evletix.originalring.view.umeng;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.utility.YWIMImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.application.exception.UserException;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.MusicPlayerService;
import com.evletix.originalring.utils.VideoPlayUtil;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.NetworkUtil2;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.view.CircleImageView;
import com.evletix.originalring.view.CustomDialog;

/**
 * 聊天页面界面定制
 */
public class ChattingUICustomSample extends IMChattingPageUI {

    public ChattingUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getChattingBackgroundResId() {
        return 0;
    }

    /**
     * 对接收的图片消息按照需要进行图片处理
     */
    @Override
    public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) {
    	// The output is a transparent bitmap the size of the image, e.g. 200x150 in gives 200x150
    	// out. The left bubble nine-patch is first stretched over the whole canvas, then the image
    	// is drawn over it, so the bubble's shape decides which image pixels remain.
    	Bitmap leftbg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Bitmap bg = YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.left_bubble);
    			NinePatch np = new NinePatch(bg, bg.getNinePatchChunk(), null);
    			Canvas canvas = new Canvas(leftbg);
    			Paint paint = new Paint();
    			Rect src = new Rect(0 , 0, bitmap.getWidth(), bitmap.getHeight());
    			RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    			// A nine-patch stretches only its stretchable regions, so the bubble's corners and
    			// tail keep their size while the body fills dst.
    			np.draw(canvas, dst);
    			canvas.drawARGB(0, 0, 0, 0);
    			// SRC_ATOP draws the image only where the bubble is already opaque and keeps the
    			// bubble's alpha, so pixels outside the bubble shape stay transparent.
    			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    			canvas.drawBitmap(bitmap, src, src, paint);
           return leftbg;
    }
    @Override
    public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) {
    	// Same masking as the left-image method, using the right bubble.
    	Bitmap rightbg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Bitmap bg = YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.right_bubble);
		NinePatch np = new NinePatch(bg, bg.getNinePatchChunk(), null);
		Canvas canvas = new Canvas(rightbg);
		Paint paint = new Paint();
		Rect src = new Rect(0 , 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		np.draw(canvas, dst);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(bitmap, src, src, paint);
    	return rightbg;
    }
    /**
     * 是否需要隐藏聊天页面的ActionBar
     */
    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }
   /**
    * Records that the user agreed to play over a non-Wi-Fi network. It is only ever set to true
    * here, so once confirmed, later clicks in the process play without asking.
    */
   private static boolean allowGPRSPlay = false;
   /**
    * Because these fields are static, they always refer to the most recent group page built by
    * getCustomTitleView. The handler and click handlers act on that page only.
    */
   public static Context mContext;
   private static View rootview;
   private static RelativeLayout content;
   private static RelativeLayout contentlayout;
   private static ImageView controliv; 
   /**
    * Set when a music room is shown, and read by musicPlay when it starts playback.
    */
   private static String ringUrl = "";
   private static String video_url = "";
   private static ImageView iconiv;
   private static VideoPlayUtil player;
   public static RingItem shareRing = null;
   /**
    * Room shown in the header. It comes from the activity's "room" extra or is fetched by tribe
    * id, and ChangeVideo messages overwrite its type and URLs.
    */
   public static RoomItem currentroom;
   public static PersonData currentperson;
   private static SurfaceView videoView;
   private static SeekBar seekbar;
   private static TextView currtime;
   private static TextView timecount;
   private static TextView word_content;
   @Override
    public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater, final YWConversation conversation) {
	   	mContext = context;
        // 该方法的返回值表示，当前会话窗口的标题头部区域是否要由该函数的返回值来替换
        Logger.log("XRF", "conversationId:" + conversation.getConversationId());
        // Only group conversations get the custom header. Any other type is cast to a one-to-one
        // body and returns null, meaning no replacement title view.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
        	RingUtils.dismissWaitDialog();
        	// This parent exists only so inflate can resolve the layout's params. With
        	// attachToRoot false, rootview is not added to it.
        	View contentView = new RelativeLayout(context);
        	rootview = inflater.inflate(R.layout.demo_custom_chatting_title, (ViewGroup) contentView, false);
        	content = (RelativeLayout) rootview.findViewById(R.id.linearLayout);
        	currentroom = (RoomItem) fragment.getActivity().getIntent().getExtras().get("room");
        	final String tribeId = conversation.getConversationId();
        	Logger.log("XRF", "tribeId:" + tribeId);
        	// Without a passed room, the room is fetched off the main thread. If the fetch throws,
        	// the error is only logged and initUi is not called, so the content area stays empty
        	// with no toast. If the fetch returns null, initUi shows the load-failure toast.
        	if(currentroom==null) {
        		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							currentroom = RingApi.fetchRoomInfo(context, "", tribeId);
							initUi(context,rootview,content);
						} catch (UserException e) {
							Logger.log("XRF", "UserException:" + e.getMessage());
						} catch (Exception e) {
							Logger.log("XRF", "Exception:" + e.getMessage());
						}
					}
        		}).start();
        	} else {
        		initUi(context,rootview,content);
        	}
        	rootview.findViewById(R.id.chat_room_hide_detail).setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			rootview.findViewById(R.id.room_detail_layout).setVisibility(View.GONE);
	    		}
        	});
        	// Leaving from the header's back button goes through a confirmation dialog instead of
        	// closing the page directly.
        	rootview.findViewById(R.id.chat_room_back_btn).setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			showAlertDialog_Exit(context,fragment);
	    		}
        	});
            return rootview;
        } else {
        	// The cast assumes every conversation that is not a Tribe carries a one-to-one body.
        	YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();  
            String userName = conversationBody.getContact().getShowName();
            String userId = conversationBody.getContact().getUserId(); 
            Logger.log("XRF", "userName:"+userName+" userId:"+userId);
            // A fresh PersonData replaces the previous one for each one-to-one page, holding only
            // the shown name and user id.
            currentperson = new PersonData();
            currentperson.setUserName(userName);
            currentperson.setUserPid(userId);
            return null;	
        }
    }
    private void showAlertDialog_Exit(final Context context,final Fragment fragment) {
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				mContext);
		customBuilder
				.setMessage(fragment.getResources().getString(R.string.mine_room_exit))
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// On confirm, the user leaves the current room's tribe and room
								// music is paused before the activity finishes. Cancelable is
								// false, so only the two buttons close the dialog.
								UmengImManager.quitTribe(context, currentroom);
								MusicPlayerService.SetPause();
								fragment.getActivity().finish();
							}
						})
				.setNegativeButton(R.string.zm_down_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}
    /**
     * The service is started with the room's ring id and this class's simple name alongside the
     * source, so currentroom must already be set. A new Intent replaces the one stored on the
     * application object each call.
     */
    public static void playMusic(String dataSource) {
    	Logger.log("XRF", "playMusic start:" + dataSource);
		MyApp.getInstance().musicPlayerService  = new Intent(MyApp.getInstance(), MusicPlayerService.class);
		MyApp.getInstance().musicPlayerService.putExtra("ringId",currentroom.getRingId());
		MyApp.getInstance().musicPlayerService.putExtra("dataSource", dataSource);
		MyApp.getInstance().musicPlayerService.putExtra("activityName", ChattingUICustomSample.class.getSimpleName());
		MyApp.getInstance().startService(MyApp.getInstance().musicPlayerService );
		Logger.log("XRF", "playMusic end:" + dataSource);
	}
    private static void initUi(final Context context, final View rootview, final RelativeLayout content){
    	// View work is posted to MyApp.handler, which lets initUi be called from the room-fetch
    	// thread as well as from this class's handler.
    	MyApp.handler.post(new Runnable() {
			@Override
			public void run() {
				if(currentroom==null) {
					Toast.makeText(context, "房间资源加载失败！",Toast.LENGTH_SHORT).show();
				} else {
					// Clearing first makes a content switch from ChangeVideo replace the old
					// layout instead of stacking a second one.
					content.removeAllViews();
					// A null or empty type becomes "", because switching on a null String throws
					// NullPointerException. Unknown types add no content, but the memo and owner
					// fields are still filled.
					switch (TextUtils.isEmpty(currentroom.getType())?"":currentroom.getType()){
	    			case "1":	//视频
	    				video_url = currentroom.getContentUrl();
	    				contentlayout =(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.chat_room_video_layout, null);
	    				content.addView(contentlayout);
	    				videoView = (SurfaceView)contentlayout.findViewById(R.id.ringdetail_videoview);
	    		    	seekbar = (SeekBar)contentlayout.findViewById(R.id.ringdetail_seekbar);
	    				iconiv = (ImageView)contentlayout.findViewById(R.id.ringdetail_ricon);
	    				loadImage(Glide.with(context),currentroom.getIconUrl(),R.color._db,iconiv);
	    		    	controliv = (ImageView)contentlayout.findViewById(R.id.ringdetail_controliv);
	    		    	controliv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEvent();
							}
						});
	    		    	videoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEvent();
							}
						});
	    		    	currtime = (TextView) contentlayout.findViewById(R.id.currtime);
	    		    	timecount = (TextView) contentlayout.findViewById(R.id.timecount);
	    				player = new VideoPlayUtil(mContext, videoView, seekbar, null);
	    				player.setScreenHeight(200, true);
	    				player.setUrl(video_url);
	    				player.setDurationView(timecount);
	    				player.setCurrentTimeView(currtime);
	    				player.setPlayButton(controliv);
	    				// Autoplay needs both the auto-play-on-Wi-Fi preference and a "WIFI"
	    				// network type. For example, with the preference on and mobile data, the
	    				// play button is shown and the player stays paused.
	    				if(PrefsManager.getInstance(mContext).isAutoPlayOnWifi()){
							if (NetworkUtil2.getNetworkType().equals("WIFI")) {
								// While playing, the cover image and play button are hidden so the
								// video surface is visible.
								iconiv.setVisibility(View.GONE);
								controliv.setVisibility(View.GONE);
								player.play();
							} else {
								controliv.setVisibility(View.VISIBLE);
								player.pause();
							}
						}else {
							controliv.setVisibility(View.VISIBLE);
							player.pause();
						}
	    				break;
	    			case "2":	//音乐
	    				contentlayout =(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.chat_room_music_layout, null);
	    				content.addView(contentlayout);
	    				iconiv = (ImageView)contentlayout.findViewById(R.id.ringdetail_ricon);
	        	    	controliv = (ImageView)contentlayout.findViewById(R.id.ringdetail_controliv);
	    				// Stored in the static field so that later taps through musicPlay replay
	    				// the same source.
	    				ringUrl = currentroom.getContentUrl();
						if(PrefsManager.getInstance(mContext).isAutoPlayOnWifi()){
							if (NetworkUtil2.getNetworkType().equals("WIFI")) {
								playMusic(ringUrl);
								controliv.setVisibility(View.GONE);
							} else {
								controliv.setVisibility(View.VISIBLE);
								MusicPlayerService.SetPause();
							}
						}else {
							controliv.setVisibility(View.VISIBLE);
							MusicPlayerService.SetPause();
						}
						iconiv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEvent();
							}
						});
						controliv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickEvent();
							}
						});
	    				loadImage(Glide.with(context),currentroom.getIconUrl(),R.color._db,iconiv);
	    				break;
	    			case "3":	//图片
	    				contentlayout =(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.chat_room_pic_layout, null);
	    				content.addView(contentlayout);
	    				iconiv = (ImageView)contentlayout.findViewById(R.id.ringdetail_ricon);
	    				// Pictures show the content URL and fall back to the room icon when that
	    				// URL is empty.
	    				loadImage(Glide.with(context),TextUtils.isEmpty(currentroom.getContentUrl())?currentroom.getIconUrl():currentroom.getContentUrl(),R.color._db,iconiv);
	    				break;
	    			case "4":	//文字
	    				contentlayout =(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.chat_room_word_layout, null);
	    				content.addView(contentlayout);
	    				word_content = (TextView)contentlayout.findViewById(R.id.textView);
	    				word_content.setMovementMethod(ScrollingMovementMethod.getInstance());
	    				// Text rooms display only the last path segment of the content URL. For
	    				// example, "a/b/note.txt" gives "note.txt", and "a/b/" gives "b" because
	    				// split drops trailing empty strings. A value without "/" is shown whole.
	    				String path = currentroom.getContentUrl();
	    				String[] pathArray =  path.split("\\/");
	    				word_content.setText(pathArray[pathArray.length - 1]);
	    				break;
	    			}
					((TextView)rootview.findViewById(R.id.chat_room_memo)).setText(currentroom.getMemo());
					((TextView)rootview.findViewById(R.id.chat_room_own_tv)).setText(currentroom.getOwnerName());
					// When this view is a CircleImageView, loadImage takes its target-based branch
					// and always uses the ic_photo placeholder.
					ImageView imgv = (ImageView) rootview.findViewById(R.id.chat_room_item_room_owner_head_iv);
					loadImage(Glide.with(context),currentroom.getOwnerHeadUrl(), R.mipmap.ic_photo,imgv);
				}
			}
    	});
		
    }
    /**
     * ChangeVideo is public so other screens can ask this header to switch content. HIDE_IV is
     * used only inside this class.
     */
    public static final int ChangeVideo = 2;
    private static final int HIDE_IV = 1;
    /**
     * A Handler built without a Looper binds to the looper of the thread that first initializes
     * this class. Since it changes views, that thread must be the UI thread.
     */
    public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDE_IV) {
				// Despite the HIDE_IV name, the message toggles the play button; it shows it again
				// when it is hidden.
				if (controliv.getVisibility() == View.VISIBLE) {
					controliv.setVisibility(View.GONE);
				} else {
					controliv.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == ChangeVideo) {
				// Both music and video are paused before the room is changed, so old content does
				// not keep playing behind the new layout.
				MusicPlayerService.SetPause();
				if(player!=null) {
					player.pause();
				}
				// The bundle carries "sharetype", "shareurl" and "shareicon". A type other than
				// "1" or "2" leaves the room unchanged, but the layout is still rebuilt.
				Bundle pathBundle = msg.getData();
				String sharetype = pathBundle.getString("sharetype");
				if("1".equals(sharetype)) {
					currentroom.setType("1");
					currentroom.setContentUrl(pathBundle.getString("shareurl"));
					currentroom.setIconUrl(pathBundle.getString("shareicon"));
				}else if("2".equals(sharetype)) {
					currentroom.setType("2");
					currentroom.setContentUrl(pathBundle.getString("shareurl"));
					currentroom.setIconUrl(pathBundle.getString("shareicon"));
				}
				// The rebuild uses the rootview and content saved by the last getCustomTitleView,
				// so it updates the most recent group page.
				initUi(mContext,rootview,content);
			}
		}
	};
    public static void wholePlay() {
    	// Only video ("1") and music ("2") rooms respond. Taps on picture or text rooms do nothing
    	// here.
    	if("1".equals(currentroom.getType())) {
    		videoPlay();
    	} else if("2".equals(currentroom.getType())) {
    		musicPlay();
    	}
	}
	public static void videoPlay() {
		// Toggles the player: a playing video is paused with the play button shown, and a paused
		// one hides the cover and button and plays. Before a video room has been built, player is
		// null and the call does nothing.
		if(player != null){
			if(player.isPlaying()){
				controliv.setVisibility(View.VISIBLE);
				player.pause();
			}else{
				iconiv.setVisibility(View.GONE);
				controliv.setVisibility(View.GONE);
				player.play();
			}
		}
	}
	public static void musicPlay() {
		// The service check and start run on the shared pool, so the play-button toggle is sent as
		// HIDE_IV to the handler rather than changing the view from the pool thread.
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HIDE_IV);
				if(MusicPlayerService.isplaying()) {
					MusicPlayerService.SetPause();
				} else {
					playMusic(ringUrl);
				}
			}
		});
	}
	// 非WIFI网络下，首次播放前需用户确认
	public static void clickEvent() {
		// Without a network only a toast is shown. On Wi-Fi playback toggles at once. On other
		// networks the user must confirm once, unless allowGPRSPlay is already true.
		if (NetworkUtil2.isNetworkAvailable(mContext)) {
			if ("WIFI".equals(NetworkUtil2.getNetworkType())) {
				wholePlay();
			} else {
				if(!allowGPRSPlay) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
					customBuilder.setMessage(MyApp.getAppContext().getResources().getString(R.string.not_wifi_hint))
							.setPositiveButton(R.string.not_wifi_play,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The flag is set before playing, so later clicks in this
										// process skip the dialog.
										allowGPRSPlay = true;
										wholePlay();
										dialog.dismiss();
									}
							}).setNegativeButton(R.string.zm_down_cancel,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							});
					customBuilder.create().show();
				} else {
					wholePlay();
				}
			}
		} else {
			RingUtils.showToast(mContext, MyApp.getAppContext().getResources().getString(R.string.nonet));
		}
	}
	private static void loadImage(RequestManager glide, String url, int id, final ImageView imageView) {
		// Circle views get the drawable through a SimpleTarget that sets it directly, and they
		// ignore id in favour of ic_photo. Every other view loads straight into the ImageView with
		// id as the placeholder.
		if (imageView instanceof CircleImageView) {
			glide.load(url).placeholder(R.mipmap.ic_photo).centerCrop().crossFade().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    showResource(resource, glideAnimation);
                }

                public void showResource(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            });
		} else {
			glide.load(url).placeholder(id).centerCrop().crossFade().into(imageView);
		}
	}

    @Override
    public float getRoundRadiusDps() {
		// Radius in dp for rounded chat images, which are turned on by needRoundChattingImage
		// returning true.
		return (float) 12.6;
	}
	/**
	* 需要使用圆角的地方实现这个方法，并返回true即可
	* @return true 使用圆角，false 不使用圆角
	*/
	@Override
	public boolean needRoundChattingImage() {
		return true;
	}
	@Override
	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
		return true;
	}
	@Override
	public int getLeftTextMsgBackgroundResId() {
		return 0;
	}
	@Override
	public int getRightTextMsgBackgroundResId() {
		return 0;
	}
	@Override
	public int getLeftImageMsgBackgroundResId() {
		return 0;
	}
	@Override
	public int getRightImageMsgBackgroundResId() {
		return 0;
	}
}
