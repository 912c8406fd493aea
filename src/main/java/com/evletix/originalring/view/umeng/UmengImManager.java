package com.evletix.originalring.view.umeng;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.tribe.YWTribe;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.ChatActivity;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;

/**
 * The app's side of the IM: logs the signed-in user in, keeps his kit, makes the tribe of a new
 * room and registers the room on the server, enters, leaves and disbands rooms' tribes, sends
 * ring notices, and reports the unread count (IM messages and mentions) to the chat tab.
 */
public class UmengImManager {
	public static final String APP_KEY = "YOUR_IM_APP_KEY";
	private static UmengImManager instance = new UmengImManager();
	private YWIMKit mIMKit;
	private Handler loginHandler;

	public static UmengImManager getInstance() {
		return instance;
	}

	/** The kit of the logged-in user; null until the IM login succeeded. */
	public YWIMKit getImKit() {
		return mIMKit;
	}

	/** Told RESUMEUI once a login succeeds. */
	public void setLoginHandler(Handler handler) {
		loginHandler = handler;
	}

	/** Logs the signed-in user into the IM; without one the kit stays null. */
	public static void relogin() {
		Context context = MyApp.getAppContext();
		String pid = Person.getPersonData(context).getUserPid();
		if (!PrefsManager.getInstance(context).isLoggedIn() || pid == null || pid.length() == 0) {
			instance.mIMKit = null;
			return;
		}
		final YWIMKit kit = YWAPI.getIMKitInstance(pid, APP_KEY);
		kit.login(new Callback() {
			@Override
			public void onSuccess(Object... result) {
				instance.mIMKit = kit;
				NotificationInitSampleHelper.init();
				kit.getConversationService().addTotalUnreadChangeListener(unreadListener);
				if (instance.loginHandler != null) {
					instance.loginHandler.sendEmptyMessage(ChatActivity.RESUMEUI);
				}
			}

			@Override
			public void onError(int code, String info) {
				instance.mIMKit = null;
				super.onError(code, info);
			}
		});
	}

	/**
	 * Makes the room's tribe and registers the room on the server under the tribe's id, off the
	 * calling thread; a room the server refuses loses its tribe again. The room carries the
	 * uploaded files' object keys (or the room's text). Throws when the user is not logged into
	 * the IM.
	 */
	public static void createTribe(final Context context, final RoomItem room) {
		final YWIMKit kit = kit();
		MyApp.getInstance().coreThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!RingApi.canCreateRoom(context)) {
						return;
					}
				} catch (Exception e) {
					RingUtils.showToast(context, e.getMessage());
					return;
				}
				kit.getTribeService().createTribe(new Callback() {
					@Override
					public void onSuccess(Object... result) {
						YWTribe tribe = (YWTribe) result[0];
						room.setRoomCode(String.valueOf(tribe.getTribeId()));
						String error = context.getString(R.string.room_create_fail);
						try {
							if (RingApi.createRoom(context, room)) {
								RingUtils.showToast(context, context.getString(R.string.room_created));
								return;
							}
						} catch (Exception e) {
							error = e.getMessage();
						}
						RingUtils.showToast(context, error);
						kit.getTribeService().disbandTribe(new Callback(), tribe.getTribeId());
					}
				}, room.getTitle());
			}
		});
	}

	/** Joins the room's tribe and opens its chatting page, which gets the room as extra "room". */
	public static void enterTribe(final Context context, final RoomItem room) {
		final YWIMKit kit = instance.mIMKit;
		if (kit == null) {
			RingUtils.showLoginDialog(context);
			return;
		}
		final long tribeId = tribeId(room);
		kit.getTribeService().joinTribe(new Callback() {
			@Override
			public void onSuccess(Object... result) {
				context.startActivity(kit.getTribeChattingActivityIntent(context, tribeId).putExtra("room", room));
			}

			@Override
			public void onError(int code, String info) {
				RingUtils.showToast(context, context.getString(R.string.room_enter_fail));
			}
		}, tribeId);
	}

	/** Leaves the room's tribe (its owner stays). */
	public static void quitTribe(Context context, RoomItem room) {
		if (instance.mIMKit != null && room != null) {
			instance.mIMKit.getTribeService().exitFromTribe(new Callback(), tribeId(room));
		}
	}

	/** Disbands the tribe of the owner's deleted room. */
	public static void disbandTribe(RoomItem room) {
		if (instance.mIMKit != null) {
			instance.mIMKit.getTribeService().disbandTribe(new Callback(), tribeId(room));
		}
	}

	/** Tells the user pid about a ring in a one-to-one custom message. */
	public static void sendRingNotice(Context context, String pid, RingItem item) {
		if (instance.mIMKit != null) {
			instance.mIMKit.getConversationService().getConversationByUserId(pid).getMessageSender()
					.sendMessage(ChattingOperationCustomSample.createAtMessage(item), 2 * 60, new Callback());
		}
	}

	private static YWIMKit kit() {
		if (instance.mIMKit == null) {
			throw new IllegalStateException("IM not logged in");
		}
		return instance.mIMKit;
	}

	private static long tribeId(RoomItem room) {
		try {
			return Long.parseLong(room.getTribeId());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** What the chat tab counts as unread: IM messages plus the mentions MainActivity read. */
	public static int getUnreadCount() {
		YWIMKit kit = instance.mIMKit;
		return (kit == null ? 0 : kit.getConversationService().getAllUnreadCount())
				+ MainActivity.atmecount + MainActivity.commentcount + MainActivity.giftcount;
	}

	private static final IYWConversationUnreadChangeListener unreadListener = new IYWConversationUnreadChangeListener() {
		@Override
		public void onUnreadChange() {
			Message msg = ChatActivity.chathandler.obtainMessage(ChatActivity.UPDATEUI);
			Bundle data = new Bundle();
			data.putInt("unread", getUnreadCount());
			msg.setData(data);
			msg.sendToTarget();
		}
	};

	/** Logs the outcome of an IM call. */
	private static class Callback implements IWxCallback {
		@Override
		public void onSuccess(Object... result) {
			Logger.log("XRF", "IM onSuccess");
		}

		@Override
		public void onError(int code, String info) {
			Logger.log("XRF", "IM onError:" + code + " " + info);
		}

		@Override
		public void onProgress(int progress) {
		}
	}
}
