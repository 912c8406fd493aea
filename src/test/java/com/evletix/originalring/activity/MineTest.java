package com.evletix.originalring.activity;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.Gift;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SortItem;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.LevelFormatter;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.WealthLevels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The mine tab and its screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's bitmaps
public class MineTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() throws Exception {
		DlSupport.reset();
	}

	@Test
	public void mineTabShowsTheUserAndOpensItsRows() throws Exception {
		String me = login();
		String name = Person.getPersonData(app).getUserName();
		String rid = publish("mine tab ring", "a.mp3");
		login();
		assertTrue(RingApi.addOrDeleteAttention(app, me, "1"));
		assertTrue(RingApi.sendGift(app, gift(rid, "2")));
		relogin(me);
		// an audio ring set as the phone ring, as RingActionHelper leaves it
		PrefsManager.getInstance(app).saveRingType("2");
		PrefsManager.getInstance(app).saveRingTitle("my phone ring");
		assertTrue(MainActivity.hasReward);
		final MineActivity mine = mineTab();
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals(MainActivity.logintext, text(reward.getWindow().getDecorView(), R.id.textView1));
		assertFalse(MainActivity.hasReward);
		waitFor(mine, () -> "1".equals(text(mine, R.id.mine_fans_count))
				&& mine.findViewById(R.id.unread_iv).getVisibility() == View.VISIBLE);
		assertEquals(name, text(mine, R.id.mine_name_tv));
		assertEquals("1", text(mine, R.id.mine_ring_count));
		assertEquals("my phone ring", text(mine, R.id.tv_default_ring));
		assertEquals("2", text(mine, R.id.mine_dimond_bean_num));
		// charm from the charm value (2, from the gift), wealth from the wealth value (0)
		assertEquals(LevelFormatter.format("2").toString(), text(mine, R.id.mine_charm_level_current));
		assertEquals(WealthLevels.currentLevel("0").toString(), text(mine, R.id.mine_wealth_level_current));

		mine.findViewById(R.id.mine_ring_count_layout).performClick();
		Intent open = next();
		assertEquals(PersonalRingListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(me, open.getStringExtra("pid"));
		mine.findViewById(R.id.mine_fans_count_layout).performClick();
		open = next();
		assertEquals(MinePersonListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("fans", open.getStringExtra("type"));
		mine.findViewById(R.id.mine_ring_manager_layout).performClick();
		assertEquals(RingManagerActivity.class.getName(), next().getComponent().getClassName());
		mine.morePressed(null);
		mine.AddFriendPressed(null);
		assertEquals(FindFriendActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void readingTheGiftsAndTheFansClearsTheirUnreadMarks() throws Exception {
		String me = login();
		String rid = publish("unread ring", "a.mp3");
		login();
		assertTrue(RingApi.addOrDeleteAttention(app, me, "1"));
		assertTrue(RingApi.sendGift(app, gift(rid, "3")));
		relogin(me);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		final View dot = mine.findViewById(R.id.unread_iv);
		// the chat tab's 礼物 badge, and the fans count that the screen shows once it knows the user is logged in
		waitFor(mine, () -> dot.getVisibility() == View.VISIBLE && MainActivity.giftcount == 1
				&& "1".equals(text(mine, R.id.mine_fans_count)));
		main.pause();
		mine.findViewById(R.id.mine_gift_count_layout).performClick();
		PersonalGiftListActivity gifts = Robolectric.buildActivity(PersonalGiftListActivity.class, next()).setup().get();
		waitFor(gifts, () -> ((ListView) gifts.findViewById(R.id.list)).getAdapter().getCount() == 1);
		mine.findViewById(R.id.mine_fans_count_layout).performClick();
		MinePersonListActivity fans = Robolectric.buildActivity(MinePersonListActivity.class, next()).setup().get();
		waitFor(fans, () -> ((ListView) fans.findViewById(R.id.list)).getAdapter().getCount() == 1);
		main.resume();
		waitFor(mine, () -> dot.getVisibility() == View.GONE && MainActivity.giftcount == 0);
		Map<String, String> unread = RingApi.getMentionedStatus(app);
		assertEquals("0", unread.get("gift"));
		assertEquals("0", unread.get("gzme"));
	}

	@Test
	public void loggedOutUserIsAskedToLogInFirst() throws Exception {
		PrefsManager.getInstance(app).setLoggedIn(false);
		final MineActivity mine = mineTab();
		waitFor(mine, () -> "未登录".equals(text(mine, R.id.mine_name_tv)));
		for (int row : new int[] { R.id.mine_ring_count_layout, R.id.mine_attention_count_layout, R.id.mine_check_detail }) {
			mine.findViewById(row).performClick();
			assertNull(Shadows.shadowOf(app).getNextStartedActivity());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertNotNull(d.findViewById(R.id.imageView2));
			d.dismiss();
		}
	}

	@Test
	public void myRingsOpenAndDeleteOnlyTheOneTapped() throws Exception {
		String me = login();
		publish("one", PLAYABLE);
		publish("two", PLAYABLE);
		Intent i = new Intent(app, PersonalRingListActivity.class).putExtra("pid", me).putExtra("name", "me");
		final PersonalRingListActivity a = Robolectric.buildActivity(PersonalRingListActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(a, () -> list.getAdapter().getCount() == 1);
		// the list shows the rings in the order the service gives them, two to a row
		List<RingItem> shown = RingApi.getMyRingList(app, "0", me);
		final View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.personal_ring_item_body_2).findViewById(R.id.person_info_ring_iv).performClick();
		waitFor(a, () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		RingItem opened = (RingItem) next().getSerializableExtra(RingDetailActivity.ITEM);
		assertEquals(shown.get(1).getRingId(), opened.getRingId());

		String kept = shown.get(1).getRingId();
		row.findViewById(R.id.personal_ring_item_body_1).findViewById(R.id.person_info_ring_iv).performLongClick();
		press(ShadowDialog.getLatestDialog(), app.getString(R.string.dialog_ok));
		waitFor(a, () -> list.getAdapter().getView(0, row, list).findViewById(R.id.personal_ring_item_body_2)
				.getVisibility() == View.INVISIBLE);
		assertEquals("," + kept, ids(RingApi.getMyRingList(app, "0", me)));
	}

	@Test
	public void fansFollowedBackFromTheListAndFollowsRingsShown() throws Exception {
		String me = login();
		String fan = login();
		String fanRing = publish("a fan's ring", "a.mp3");
		assertTrue(RingApi.addOrDeleteAttention(app, me, "1"));
		relogin(me);
		Intent i = new Intent(app, MinePersonListActivity.class).putExtra("type", "fans").putExtra("userpid", me)
				.putExtra("name", "me");
		final MinePersonListActivity a = Robolectric.buildActivity(MinePersonListActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(a, () -> list.getAdapter().getCount() == 1);
		assertEquals(fan, ((PersonData) list.getAdapter().getItem(0)).getUserPid());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.addfork), text(row, R.id.person_follow));
		row.findViewById(R.id.person_follow).performClick();
		waitFor(a, () -> "1".equals(((PersonData) list.getAdapter().getItem(0)).getIsFriend()));
		assertEquals(fan, RingApi.fetchFansOrFollowList(app, me, "1", "0").get(0).getUserPid());

		// the dynamic row: rings of the people followed
		i = new Intent(app, PersonalAttentionListActivity.class).putExtra("pid", me);
		final PersonalAttentionListActivity d = Robolectric.buildActivity(PersonalAttentionListActivity.class, i).setup().get();
		final ListView rings = (ListView) d.findViewById(R.id.list);
		waitFor(d, () -> rings.getAdapter().getCount() > 0);
		rings.getAdapter().getView(0, null, rings).findViewById(R.id.person_info_ring_iv).performLongClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(ids(RingApi.loadSquareList(app, 0, "", "", "1", "", false, "")).contains(fanRing));
	}

	@Test
	public void anotherUsersPageFollowReportAndBlacklist() throws Exception {
		String other = login();
		String name = Person.getPersonData(app).getUserName();
		String rid = publish("other's ring", "a.mp3");
		login();
		Intent i = new Intent(app, PersonalInfoActivity.class).putExtra("userpid", other);
		final PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(a, () -> name.equals(text(a, R.id.personal_info_name)) && list.getAdapter().getCount() == 1);
		a.findViewById(R.id.personal_info_follow).performClick();
		waitFor(a, () -> app.getString(R.string.delfork).equals(text(a, R.id.personal_info_follow)));
		assertEquals("1", RingApi.getUserInfo(app, other).getIsFriend());

		a.findViewById(R.id.personal_info_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitFor(a, () -> app.getString(R.string.report_done).equals(ShadowToast.getTextOfLatestToast()));
		// the same report again is refused by the service, whose reason is shown
		a.findViewById(R.id.personal_info_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitFor(a, () -> "我们已经在快马加鞭处理呢,不要那么心急哦!".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.personal_info_black).performClick();
		waitFor(a, () -> app.getString(R.string.black_done).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void giftsReceivedAndRingManagement() throws Exception {
		String me = login();
		String rid = publish("gifted ring", "a.mp3");
		login();
		String giver = Person.getPersonData(app).getUserName();
		assertTrue(RingApi.sendGift(app, gift(rid, "3")));
		relogin(me);
		final PersonalGiftListActivity gifts = Robolectric.buildActivity(PersonalGiftListActivity.class).setup().get();
		final ListView list = (ListView) gifts.findViewById(R.id.list);
		waitFor(gifts, () -> list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list), android.R.id.text1).startsWith(giver + " 送了 3 份礼物"));

		// a contact with a ring of its own, as setting a contact ring leaves it
		RingItem row = new RingItem();
		row.setContactId("7");
		row.setContactName("Alice");
		row.setContactPhone("13900000007");
		PhoneDao.getInstance(app).insert(row);
		PhoneDao.getInstance(app).updateRing("7", "gifted ring", rid, "2", "/sdcard/a.mp3");
		final RingManagerActivity manager = Robolectric.buildActivity(RingManagerActivity.class).setup().get();
		final ListView contacts = (ListView) manager.findViewById(R.id.list);
		waitFor(manager, () -> contacts.getAdapter().getCount() == 1);
		Shadows.shadowOf(contacts).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, contacts.getAdapter().getCount());
		assertEquals("", PhoneDao.getInstance(app).findByPhone("13900000007").getRingId());
	}

	@Test
	public void findFriendsRecommendedAndSearchedAndFollowed() throws Exception {
		String found = login();
		// the backend keeps users of earlier tests: a name no other user's name holds, the top recommended user
		Person named = Person.getPersonData(app);
		String foundName = "寻友" + found + "号";
		named.setUserName(foundName);
		assertTrue(RingApi.updateUser(app, named, ""));
		login();
		final FindFriendActivity a = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(a, () -> list.getAdapter().getCount() > 0);
		final String other = ((PersonData) list.getAdapter().getItem(0)).getUserPid();
		View row = list.getAdapter().getView(position(list, other), null, list);
		row.findViewById(R.id.person_follow).performClick();
		waitFor(a, () -> "1".equals(((PersonData) list.getAdapter().getItem(position(list, other))).getIsFriend()));
		assertEquals("1", RingApi.getUserInfo(app, other).getIsFriend());
		row.performClick();
		assertEquals(other, next().getStringExtra("userpid"));

		((TextView) a.findViewById(R.id.find_friend_et)).setText(" " + foundName + " ");
		a.findViewById(R.id.find_friend_btn).performClick();
		waitFor(a, () -> list.getAdapter().getCount() == 1 && position(list, found) == 0);
	}

	@Test
	public void commentsOnMyRingsAndTheUnreadCount() throws Exception {
		String me = login();
		String rid = publish("commented ring", "a.mp3");
		login();
		CommentItem c = new CommentItem();
		c.setRingId(rid);
		c.setRingUid(me);
		c.setFirstContent("nice one");
		c.setSecondUid("");
		assertNotNull(RingApi.setComment(app, c));
		relogin(me);
		assertEquals("1", RingApi.getMentionedStatus(app).get("comt"));
		Intent i = new Intent(app, MessageActivity.class).putExtra("flag", MessageActivity.FLAG_COMMENT);
		final MessageActivity a = Robolectric.buildActivity(MessageActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(a, () -> list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list), android.R.id.text1).endsWith("nice one"));
		assertEquals("0", RingApi.getMentionedStatus(app).get("comt"));
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals(rid, next().getStringExtra(RingDetailActivity.RINGID));
	}

	@Test
	public void billboards() throws Exception {
		String me = login();
		String name = Person.getPersonData(app).getUserName();
		String rid = publish("billboard ring", "a.mp3");
		login();
		assertTrue(RingApi.sendGift(app, gift(rid, "5")));
		final RoseBangActivity rose = Robolectric.buildActivity(RoseBangActivity.class).setup().get();
		final ListView people = (ListView) find(rose.getWindow().getDecorView(), ListView.class);
		final String row = ". " + name + " ";
		waitFor(rose, () -> people.getAdapter() != null && position(people, row) >= 0);
		Shadows.shadowOf(people).performItemClick(position(people, row));
		assertEquals(me, next().getStringExtra("userpid"));

		SortItem bang = new SortItem();
		bang.setId("13");
		bang.setName("新歌榜");
		Intent i = new Intent(app, RingBangActivity.class).putExtra("sortItem", (android.os.Parcelable) bang).putExtra("type", "4");
		final RingBangActivity rings = Robolectric.buildActivity(RingBangActivity.class, i).setup().get();
		final ListView list = (ListView) find(rings.getWindow().getDecorView(), ListView.class);
		waitFor(rings, () -> list.getAdapter().getCount() > 0);
		Shadows.shadowOf(list).performItemClick(0);
		assertEquals(RingDetailActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void feedbackExchangeAndAccountDetails() throws Exception {
		String me = login();
		final HelpReportActivity help = Robolectric.buildActivity(HelpReportActivity.class).setup().get();
		help.findViewById(R.id.help_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		((TextView) help.findViewById(R.id.help_memo)).setText("the ring does not play");
		((TextView) help.findViewById(R.id.help_contact)).setText("qq 123");
		help.findViewById(R.id.help_submit).performClick();
		waitFor(help, () -> help.isFinishing() && app.getString(R.string.feedback_succ).equals(ShadowToast.getTextOfLatestToast()));

		final MineActivity mine = mineTab();
		waitFor(mine, () -> text(mine, R.id.mine_name_tv).length() > 0 && !"未登录".equals(text(mine, R.id.mine_name_tv)));
		mine.findViewById(R.id.mine_get_money).performClick();
		waitFor(mine, () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		Intent credit = next();
		assertEquals(CreditActivity.class.getName(), credit.getComponent().getClassName());
		assertTrue(credit.getStringExtra("url").endsWith("ucode=" + me));
		Robolectric.buildActivity(CreditActivity.class, credit).setup();
		assertNotNull(CreditActivity.creditsListener);

		mine.findViewById(R.id.mine_check_detail).performClick();
		Intent detail = next();
		WebviewToShowActivity page = Robolectric.buildActivity(WebviewToShowActivity.class, detail).setup().get();
		WebView web = (WebView) find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("http://consume.example/wap/ring/consume.htm?ucode=" + me, Shadows.shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void rechargeChargesTheShownPackageAndStaysUnpaid() throws Exception {
		login();
		RingApi.refreshUserAttribute(app);
		String flowers = Person.getPersonData(app).getUserRosecount();
		org.robolectric.android.controller.ActivityController<ChargeActivity> c = Robolectric
				.buildActivity(ChargeActivity.class).setup();
		final ChargeActivity a = c.get();
		final ViewGroup items = (ViewGroup) a.findViewById(R.id.charge_gold_item_layout);
		waitFor(a, () -> items.getChildCount() > 0);
		assertEquals("1元 购10朵花", ((TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(0)).getText().toString());
		((ViewGroup) items.getChildAt(0)).getChildAt(1).performClick();
		// back from elsewhere the packages are shown again, the first one chosen
		c.pause().resume();
		waitFor(a, () -> items.getChildCount() > 0 && a.findViewById(R.id.successlay).getVisibility() == View.VISIBLE);
		ShadowLog.clear();
		a.findViewById(R.id.charge_check_btn).performClick();
		waitFor(a, () -> app.getString(R.string.pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logged("select_rose_item:0"));
		RingApi.refreshUserAttribute(app);
		assertEquals(flowers, Person.getPersonData(app).getUserRosecount());
		assertTrue(HttpUtil.requestGet("http://consume.example/wap/ring/consume.htm?ucode="
				+ Person.getPersonData(app).getUserPid()).contains("未支付"));
	}

	@Test
	public void loggedOutRechargeIsSentToRegister() throws Exception {
		PrefsManager.getInstance(app).setLoggedIn(false);
		ChargeActivity a = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		press(ShadowDialog.getLatestDialog(), app.getString(R.string.activity_register));
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
	}

	// ---- helpers

	private final Map<String, String> phones = new HashMap<String, String>();

	/** Registers and signs in a new user (remembering the phone, to sign in again); gives the pid. */
	private String login() throws Exception {
		String pid = DlSupport.login();
		phones.put(pid, Person.getPersonData(app).getUserPhone());
		return pid;
	}

	private void relogin(String pid) throws Exception {
		assertTrue(RingApi.login(app, phones.get(pid), "secret1"));
	}

	private String publish(String memo, String file) throws Exception {
		String rid = RingApi.publishRing(app, "1", "2", memo, "0", "1", "", "", "a.png", file, "", "", "8").get("rid");
		assertNotNull(rid);
		return rid;
	}

	/** A file the backend stand-in serves, so the ring's address answers. */
	private static final String PLAYABLE = "http://app.example:8080/www/startup.png";

	private static Gift gift(String rid, String count) {
		Gift g = new Gift();
		g.setRingId(rid);
		g.setGiftId("1");
		g.setCount(count);
		return g;
	}

	/** The tab host first (its status bar and unread counts), then its mine tab. */
	private MineActivity mineTab() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(MineActivity.class).setup().get();
	}

	/** The screen the last tap started; a tap that started none fails here. */
	private Intent next() {
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", started);
		return started;
	}

	private static String ids(List<RingItem> rings) {
		StringBuilder b = new StringBuilder();
		for (RingItem r : rings) {
			b.append(',').append(r.getRingId());
		}
		return b.toString();
	}

	private static int position(ListView list, String pidOrName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof PersonData && pidOrName.equals(((PersonData) o).getUserPid())
					|| o instanceof String && ((String) o).contains(pidOrName)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (text.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void press(Dialog d, String label) {
		View root = d.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}
}
