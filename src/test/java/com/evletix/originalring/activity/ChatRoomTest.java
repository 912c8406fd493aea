package com.evletix.originalring.activity;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationListFragment;
import com.evletix.originalring.R;
import com.evletix.originalring.fragment.ChatFragment;
import com.evletix.originalring.fragment.ChatGetFailFragment;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RingSummary;
import com.evletix.originalring.model.RoomItem;
import com.evletix.originalring.utils.AppConstants;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.MusicPlayerService;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.originalring.view.umeng.NotificationInitSampleHelper;
import com.evletix.originalring.view.umeng.UmengImManager;
import com.evletix.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The chat tab, rooms and their chatting pages, on the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void reset() {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ReflectionHelpers.setStaticField(RingUtils.class, "toast", null);
		Person.setPersonDataNull();
	}

	/** Registers and signs in a new user the way the app does (IM login included); returns phone and pid. */
	private static String[] signIn() throws Exception {
		String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		RingApi.sendCaptcha(app(), phone);
		String sms = HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone);
		RingApi.checkCaptcha(app(), phone, new JSONObject(sms).getString("code"));
		RingApi.registerUser(app(), phone, "secret1");
		login(phone);
		return new String[] { phone, Person.getPersonData(app()).getUserPid() };
	}

	private static void login(String phone) throws Exception {
		assertTrue(RingApi.login(app(), phone, "secret1"));
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/** Taps the list row that shows the text. */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void clickDialog(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The chat tab (Robolectric starts no tab activities: it is started beside its tab host). */
	private static ChatActivity chatTab() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(ChatActivity.class).setup().get();
	}

	/** The name of the sort whose header stands above the room on the room page. */
	private static String sortOf(ListView page, String title) {
		String sort = null;
		for (int i = 0; page.getAdapter() != null && i < page.getAdapter().getCount(); i++) {
			Object o = page.getAdapter().getItem(i);
			if (o instanceof RingSummary) {
				sort = ((RingSummary) o).getSortName();
			} else if (title.equals(((RoomItem) o).getTitle())) {
				return sort;
			}
		}
		return null;
	}

	/** The page that the history tab's ChatFragment shows in its own fragments. */
	private static Fragment history(ChatActivity chat) {
		for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				return f.getChildFragmentManager().findFragmentById(R.id.framelayout);
			}
		}
		return null;
	}

	private static String png() throws Exception {
		File f = new File(app().getCacheDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	/** The room page lists the sorts and rooms, the history page the conversations and their unread counts. */
	@Test
	public void chatTabListsRoomsAndUnreadConversations() throws Exception {
		String[] a = signIn();
		String[] b = signIn();
		RingItem ring = new RingItem();
		ring.setRingId("1");
		ring.setRingMemo("听听这个");
		UmengImManager.sendRingNotice(app(), a[1], ring);
		login(a[0]);
		ChatActivity chat = chatTab();
		waitFor(() -> find(chat, "铃友大厅") != null && find(chat, "音乐") != null);
		chat.mPager.setCurrentItem(1);
		waitFor(() -> history(chat) instanceof ConversationListFragment && find(chat, b[1] + "  (1)") != null);
		waitFor(() -> chat.necktitle_two.getCompoundDrawables()[2] != null);
	}

	/** Without an IM login the history page offers a retry, which shows the conversations once logged in. */
	@Test
	public void historyRetriesTheImLogin() throws Exception {
		PrefsManager.getInstance(app()).setLoggedIn(false);
		UmengImManager.relogin();
		ChatActivity chat = chatTab();
		chat.mPager.setCurrentItem(1);
		waitFor(() -> history(chat) instanceof ChatGetFailFragment);
		signIn();
		chat.findViewById(R.id.jump_button).performClick();
		waitFor(() -> history(chat) instanceof ConversationListFragment && chat.mPager.getCurrentItem() == 1);
	}

	/** Back on the history page leaves the screen; the conversations stay on the page until then. */
	@Test
	public void backOnTheHistoryPageLeavesTheScreen() throws Exception {
		signIn();
		ChatActivity chat = chatTab();
		chat.mPager.setCurrentItem(1);
		waitFor(() -> history(chat) instanceof ConversationListFragment);
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
		assertTrue(history(chat) instanceof ConversationListFragment);
	}

	/** A new room of the signed-in user, made as CreateRoomActivity does it; returns it as the server lists it. */
	private static RoomItem room(String pid, String title) throws Exception {
		return room(pid, title, "4");
	}

	private static RoomItem room(String pid, String title, String type) throws Exception {
		RoomItem room = new RoomItem();
		room.setType(type);
		room.setTitle(title);
		room.setContent("文字");
		room.setCover("2024/01/01/c.png");
		ShadowToast.reset();
		UmengImManager.createTribe(app(), room);
		waitFor(() -> "房间创建成功".equals(ShadowToast.getTextOfLatestToast()));
		for (RoomItem r : RingApi.getRoomList(app(), null, pid)) {
			if (title.equals(r.getTitle())) {
				return r;
			}
		}
		throw new AssertionError(title);
	}

	/** A music room made from one's room list, entered, its music played, a message sent, then left. */
	@Test
	public void createEnterAndLeaveARoom() throws Exception {
		String[] a = signIn();
		Intent mine = new Intent(app(), PersonalRoomListActivity.class).putExtra("name", "me").putExtra("pid", a[1]);
		ActivityController<PersonalRoomListActivity> list = Robolectric.buildActivity(PersonalRoomListActivity.class, mine).setup();
		list.get().findViewById(R.id.btn_create).performClick();
		CreateRoomActivity create = next(CreateRoomActivity.class);
		((EditText) create.findViewById(R.id.chat_name_edit_area)).setText("夜曲房");
		create.findViewById(R.id.chat_music_tv).performClick();
		File song = new File(app().getCacheDir(), "song.mp3");
		new FileOutputStream(song).close();
		app().sendBroadcast(new Intent("get_room_resource").putExtra("soundfilename", song.getPath()));
		ShadowLooper.idleMainLooper();
		create.findViewById(R.id.chose_pic).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectedpicPath", png()));
		create.findViewById(R.id.btn_ok).performClick();
		assertTrue(create.isFinishing());
		waitFor(() -> "房间创建成功".equals(ShadowToast.getTextOfLatestToast()));

		list.pause().resume();
		ListView rooms = (ListView) list.get().findViewById(R.id.list);
		waitFor(() -> find(rooms, "夜曲房") != null);
		clickRow(rooms, "夜曲房");
		Intent open = shadowOf(app()).getNextStartedActivity();
		RoomItem room = (RoomItem) open.getSerializableExtra("room");
		ChattingActivity page = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		waitFor(() -> page.findViewById(R.id.ringdetail_controliv) != null);
		page.findViewById(R.id.ringdetail_controliv).performClick();
		ShadowLooper.idleMainLooper();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			clickDialog(app().getString(R.string.not_wifi_play));
		}
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent music = shadowOf(app()).getNextStartedService();
		assertEquals(MusicPlayerService.class.getName(), music.getComponent().getClassName());
		assertEquals(room.getContentUrl(), music.getStringExtra("dataSource"));

		((EditText) findType(page.getWindow().getDecorView(), EditText.class)).setText("大家好");
		find(page, "发送").performClick();
		waitFor(() -> find(page, "大家好") != null);

		page.findViewById(R.id.chat_room_back_btn).performClick();
		clickDialog(app().getString(R.string.dialog_ok));
		assertTrue(page.isFinishing());
	}

	/** Entering the operator's room, its header comes from the server; leaving it drops its conversation. */
	@Test
	public void enterAndLeaveTheLobby() throws Exception {
		signIn();
		ChatActivity chat = chatTab();
		waitFor(() -> find(chat, "铃友大厅") != null);
		clickRow((ListView) chat.findViewById(R.id.list), "铃友大厅");
		ChattingActivity page = next(ChattingActivity.class);
		waitFor(() -> find(page, "大家来聊聊原创铃声") != null);
		page.findViewById(R.id.chat_room_back_btn).performClick();
		clickDialog(app().getString(R.string.dialog_ok));
		assertTrue(page.isFinishing());
		assertNull(UmengImManager.getInstance().getImKit().getConversationService().getConversationByConversationId("1001"));
	}

	/** A ring notice is notified at the receiver's login, shows as the app's message and opens the ring; roses go back. */
	@Test
	public void ringNoticeNotifiesOpensTheRingAndRosesAnswer() throws Exception {
		String[] b = signIn();
		String[] a = signIn();
		String rid = RingApi.publishRing(app(), "1", "1", "新歌", "0", "1", "", "", "2024/01/01/c.png",
				"2024/01/01/n.mp4", "", "", "8").get("rid");
		RingItem ring = new RingItem();
		ring.setRingId(rid);
		ring.setRingType("1");
		ring.setRingUpid(a[1]);
		ring.setRingMemo("新歌");
		UmengImManager.sendRingNotice(app(), b[1], ring);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		login(b[0]);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		ChatActivity chat = chatTab();
		chat.mPager.setCurrentItem(1);
		waitFor(() -> find(chat, a[1] + "  (1)") != null);
		clickRow((ListView) findType(history(chat).getView(), ListView.class), a[1] + "  (1)");
		ChattingActivity page = next(ChattingActivity.class);
		waitFor(() -> find(page, "新歌") != null);
		View notice = find(page, "新歌");
		while (!notice.hasOnClickListeners()) {
			notice = (View) notice.getParent();
		}
		notice.performClick();
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(RingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rid, detail.getStringExtra(RingDetailActivity.RINGID));

		find(page, "送花").performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog gifts = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(gifts).clickOnItem(0);
		waitFor(() -> find(page, " × 1") != null);
	}

	/** In quiet mode a one-to-one message is not notified. */
	@Test
	public void quietModeNotifiesNothing() throws Exception {
		String[] b = signIn();
		signIn();
		UmengImManager.sendRingNotice(app(), b[1], new RingItem());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		NotificationInitSampleHelper.getInstans().setNeedQuiet(true);
		try {
			login(b[0]);
		} finally {
			NotificationInitSampleHelper.getInstans().setNeedQuiet(PrefsManager.getInstance(app()).isQuietMode());
		}
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/** A user's rooms and the rooms of a sort are listed, each type under its sort; the owner deletes his room. */
	@Test
	public void roomListsAndDeletingOnesRoom() throws Exception {
		String[] a = signIn();
		room(a[1], "书房");
		String[] b = signIn();
		room(b[1], "影院", "1");
		room(b[1], "乐房", "2");
		room(b[1], "画室", "3");
		login(a[0]);
		ListView page = (ListView) chatTab().findViewById(R.id.list);
		waitFor(() -> "视频".equals(sortOf(page, "影院")) && "音乐".equals(sortOf(page, "乐房"))
				&& "图片".equals(sortOf(page, "画室")) && "文字".equals(sortOf(page, "书房")));
		IntrRoomListActivity sort = Robolectric.buildActivity(IntrRoomListActivity.class,
				new Intent(app(), IntrRoomListActivity.class).putExtra(AppConstants.ROOM_LIST_TYPE, 4)).setup().get();
		waitFor(() -> find(sort, "书房") != null);
		PersonalRoomListActivity mine = Robolectric.buildActivity(PersonalRoomListActivity.class,
				new Intent(app(), PersonalRoomListActivity.class).putExtra("name", "me").putExtra("pid", a[1])).setup().get();
		ListView rooms = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> find(rooms, "书房") != null);
		rooms.getOnItemLongClickListener().onItemLongClick(rooms, rooms.getChildAt(0), 0, 0);
		clickDialog(app().getString(R.string.dialog_ok));
		waitFor(() -> "房间已删除".equals(ShadowToast.getTextOfLatestToast()) && rooms.getCount() == 0);
	}

	/** An empty title, then a room without content, are refused with the app's messages. */
	@Test
	public void createRoomRefusesEmptyTitleAndMissingContent() throws Exception {
		signIn();
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
		create.findViewById(R.id.btn_ok).performClick();
		assertEquals("一个好房间需要一个吸引人的标题~", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.chat_name_edit_area)).setText("空房");
		create.findViewById(R.id.btn_ok).performClick();
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertTrue(!create.isFinishing());
	}

	/** The server's room limit: the fourth room is refused and gets no tribe. */
	@Test
	public void fourthRoomIsRefused() throws Exception {
		String[] a = signIn();
		for (int i = 0; i < 3; i++) {
			room(a[1], "房" + i);
		}
		int before = UmengImManager.getInstance().getImKit().getConversationService().getConversationList().size();
		RoomItem room = new RoomItem();
		room.setType("4");
		room.setTitle("房3");
		UmengImManager.createTribe(app(), room);
		waitFor(() -> "创建房间达到上限!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, UmengImManager.getInstance().getImKit().getConversationService().getConversationList().size());
	}

	/** Entering a room without an IM login asks the user to log in. */
	@Test
	public void enteringWithoutLoginAsksForIt() throws Exception {
		PrefsManager.getInstance(app()).setLoggedIn(false);
		UmengImManager.relogin();
		IntrRoomListActivity sort = Robolectric.buildActivity(IntrRoomListActivity.class,
				new Intent(app(), IntrRoomListActivity.class).putExtra(AppConstants.ROOM_LIST_TYPE, 1)).setup().get();
		ListView rooms = (ListView) sort.findViewById(R.id.list);
		waitFor(() -> find(rooms, "铃友大厅") != null);
		clickRow(rooms, "铃友大厅");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static View findType(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findType(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
