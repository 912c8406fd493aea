package com.evletix.originalring.fragment;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.ui.ChattingActivity;
import com.evletix.originalring.R;
import com.evletix.originalring.activity.FindActivity;
import com.evletix.originalring.activity.MainActivity;
import com.evletix.originalring.activity.MyDemandReqActivity;
import com.evletix.originalring.activity.PublishWordActivity;
import com.evletix.originalring.activity.SearchActivity;
import com.evletix.originalring.model.LabelItem;
import com.evletix.originalring.model.LabelItem2;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.PersonData;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.RingResponse;
import com.evletix.originalring.model.SeekRingItem;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.RingApi;
import com.evletix.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Find tab, search, seek ring and a demand's responses, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		BackendServer.start();
	}

	@Test
	public void findTabShowsLabelRingsOpensThemAndPagesAndRefreshes() throws Exception {
		login();
		// more than a page of rings, so the newest-rings label has a second page
		String first = publish("1", "a ring to find", "");
		for (int i = 0; i <= RingApi.pageSize; i++) {
			publish("1", "filler " + i, "");
		}
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		assertTrue(FindActivity.statebar_height > 0);
		final ViewPager pager = (ViewPager) find.findViewById(R.id.find_viewpager);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		int pages = pager.getAdapter().getCount();
		assertEquals("推荐", pager.getAdapter().getPageTitle(0));
		assertEquals("最新", pager.getAdapter().getPageTitle(1));
		assertEquals("求铃", pager.getAdapter().getPageTitle(pages - 1));

		// the recommended label: sort lists, rooms and rings; a list opens the sort's rings
		final LableFragment rec = (LableFragment) page(find, pager, 0);
		waitFor(find, loaded(rec));
		assertEquals("RingBangActivity", open(find, rec, position(rec, "1", null)));
		// a room row enters the room: its page stays, with the room's header and send bar
		rec.adapter.getView(position(rec, "2", null), null, rec.multiColumnListView).findViewById(R.id.find_item_largeiv).performClick();
		ShadowLooper.idleMainLooper();
		ChattingActivity room = Robolectric.buildActivity(ChattingActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
		assertFalse(room.isFinishing());
		assertNotNull(room.findViewById(R.id.chat_room_back_btn));
		assertTrue(texts(room.getWindow().getDecorView()).contains("发送"));

		final LableFragment latest = (LableFragment) page(find, pager, 1);
		waitFor(find, loaded(latest));
		assertEquals(RingApi.pageSize, latest.adapter.getCount());
		// the last row in view loads the next page
		latest.multiColumnListView.setSelection(latest.multiColumnListView.getCount() - 1);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return latest.adapter.getCount() > RingApi.pageSize;
			}
		});
		assertTrue(position(latest, "0", first) >= 0);
		assertEquals("RingDetailActivity", open(find, latest, position(latest, "0", first)));

		// a pull at the top reloads the first page, with a ring published meanwhile
		final String fresh = publish("1", "published after the first load", "");
		latest.multiColumnListView.setSelection(0);
		layout(find);
		pull(latest.mPtrListView);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return position(latest, "0", fresh) == 0;
			}
		});
	}

	@Test
	public void theBannerOfTheVersionRecordLinksClosesAndWithoutLinkOpensTheRoseBillboard() throws Exception {
		RingApi.checkVersion(app, "2"); // the start's version check hands the banner over
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		final ViewPager pager = (ViewPager) find.findViewById(R.id.find_viewpager);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		View page = page(find, pager, 0).getView();
		final View banner = page.findViewById(R.id.imageView);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		banner.performClick();
		assertEquals("WebviewToShowActivity", next(find));
		page.findViewById(R.id.imageView1).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		MainActivity.findurl = "";
		banner.performClick();
		assertEquals("RoseBangActivity", next(find));
	}

	@Test
	public void searchByHotWordAndByTypedName() throws Exception {
		final String pid = login();
		final String rid = publish("1", "生日 song " + pid, "");
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		final SearchActivity search = screen.get();
		final ViewPager pager = (ViewPager) search.findViewById(R.id.search_viewpager);
		final ViewGroup tags = (ViewGroup) search.findViewById(R.id.search_rsb);
		waitFor(search, new Callable<Boolean>() {
			public Boolean call() {
				return tags.getChildCount() == 4;
			}
		});
		TextView birthday = null;
		for (int i = 0; i < tags.getChildCount(); i++) {
			TextView tv = (TextView) tags.getChildAt(i).findViewById(R.id.search_tag_tv);
			if ("生日".equals(tv.getText().toString())) {
				birthday = tv;
			}
		}
		birthday.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("生日", ((EditText) search.findViewById(R.id.search_et)).getText().toString());
		final SearchOriginalResultFragment rings = find(search, SearchOriginalResultFragment.class);
		waitFor(search, new Callable<Boolean>() {
			public Boolean call() {
				return rings.adapter != null && position(rings, "0", rid) >= 0;
			}
		});

		((EditText) search.findViewById(R.id.search_et)).setText(" 铃友" + pid + " ");
		search.findViewById(R.id.search_btn).performClick();
		final SearchUserResultFragment users = find(search, SearchUserResultFragment.class);
		waitFor(search, new Callable<Boolean>() {
			public Boolean call() {
				return users.adapter != null && users.adapter.getCount() == 1
						&& pid.equals(((PersonData) users.adapter.getItem(0)).getUserPid());
			}
		});
		users.listView.getAdapter().getView(0, null, users.listView).performClick();
		assertEquals("PersonalInfoActivity", next(search));
		// the screen lets its result tabs' searches go
		screen.pause().stop().destroy();
	}

	@Test
	public void emptyKeywordIsNotSearched() throws Exception {
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = screen.get();
		((EditText) search.findViewById(R.id.search_et)).setText("   ");
		search.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewPager) search.findViewById(R.id.search_viewpager)).getCurrentItem());
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();
	}

	@Test
	public void aNewSearchScreenShowsItsResultTabsInItsOwnViews() throws Exception {
		Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		layout(search);
		assertSame(search, find(search, SearchUserResultFragment.class).getView().getContext());
		assertSame(search, find(search, SearchOriginalResultFragment.class).getView().getContext());
	}

	@Test
	public void seekRingSquareMyDemandsAndMyResponses() throws Exception {
		login();
		String memo = "want a rain ring " + System.nanoTime();
		Intent i = new Intent(app, PublishWordActivity.class).putExtra("publishtype", "3");
		final PublishWordActivity word = Robolectric.buildActivity(PublishWordActivity.class, i).setup().get();
		((EditText) word.findViewById(R.id.publish_word_memo)).setText(memo);
		((EditText) word.findViewById(R.id.publish_word_reward)).setText("5");
		word.findViewById(R.id.publish_word_diamond).performClick();
		word.findViewById(R.id.publish_word_send).performClick();
		waitFor(word, new Callable<Boolean>() {
			public Boolean call() {
				return word.isFinishing();
			}
		});
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		SeekRingFragment[] tabs = seekTabs(find);
		SeekRingItem demand = demand(find, tabs[0], memo);
		assertEquals("2", demand.getSeekMoneyType());
		assertNotNull(demand(find, tabs[1], memo));
		// a tap on a demand opens its responses
		tabs[0].listView.getAdapter().getView(indexOf(tabs[0], demand), null, tabs[0].listView).performClick();
		Intent open = shadowOf(find).getNextStartedActivity();
		assertEquals(MyDemandReqActivity.class.getName(), open.getComponent().getClassName());

		login();
		String resp = publish("2", "here is rain", demand.getSeekId());
		find = Robolectric.buildActivity(FindActivity.class).setup().get();
		final SeekRingFragment mine = seekTabs(find)[2];
		waitFor(find, loaded(mine));
		RingResponse r = (RingResponse) mine.adapter.getItem(0);
		assertEquals(resp, r.getResponseRing().getRingId());
		assertEquals(demand.getSeekId(), r.getRequestRing().getRingId());

		// deleting the last response shows the tab's no-response text
		mine.listView.getAdapter().getView(0, null, mine.listView).findViewById(R.id.resp_ring_del).performClick();
		confirm();
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return mine.adapter.getCount() == 0 && texts(mine.getView()).contains("没有回复了");
			}
		});
		assertTrue(RingApi.getMyResponseList(app, "0").isEmpty());
	}

	@Test
	public void demandResponsesAnswerAndDelete() throws Exception {
		String owner = login();
		String did = publish("3", "need a bird ring", "");
		List<SeekRingItem> square = RingApi.getSeekRingSquareList(app, 0, "");
		SeekRingItem demand = null;
		for (SeekRingItem s : square) {
			if (did.equals(s.getSeekId())) {
				demand = s;
			}
		}
		Intent open = new Intent(app, MyDemandReqActivity.class).putExtra(MyDemandReqActivity.SEEKITEM, demand);

		// the owner sees his own empty-demand text, and may not answer himself
		MyDemandReqActivity page = Robolectric.buildActivity(MyDemandReqActivity.class, open).setup().get();
		final MyDemandReqFragment ownerView = reqFragment(page);
		waitFor(page, new Callable<Boolean>() {
			public Boolean call() {
				return texts(ownerView.getView()).contains("还没有人回应你的求铃");
			}
		});
		ownerView.getView().findViewById(R.id.find_seek_local_answer).performClick();
		waitFor(page, new Callable<Boolean>() {
			public Boolean call() {
				return "该需求已失效".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		login();
		String responder = phone;
		String rid = publish("2", "a bird sings", did);
		login();
		page = Robolectric.buildActivity(MyDemandReqActivity.class, open).setup().get();
		final MyDemandReqFragment other = reqFragment(page);
		waitFor(page, loaded(other));
		assertEquals(rid, ((RingItem) other.adapter.getItem(0)).getRingId());
		assertEquals(View.GONE, row(other).findViewById(R.id.resp_ring_del).getVisibility());
		other.getView().findViewById(R.id.find_seek_local_answer).performClick();
		final MyDemandReqActivity answering = page;
		waitFor(page, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(answering).peekNextStartedActivity() != null;
			}
		});
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals("com.evletix.originalring.activity.SelectPublishActivity", chooser.getComponent().getClassName());
		assertEquals(8, chooser.getIntExtra("needshow", 0));
		assertEquals("2", chooser.getStringExtra("publishtype"));
		assertEquals(did, chooser.getStringExtra("ringid"));
		assertEquals(owner, chooser.getStringExtra("otherpid"));

		// the responder deletes his own response
		relogin(responder);
		page = Robolectric.buildActivity(MyDemandReqActivity.class, open).setup().get();
		final MyDemandReqFragment mine = reqFragment(page);
		waitFor(page, loaded(mine));
		View del = row(mine).findViewById(R.id.resp_ring_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		confirm();
		waitFor(page, new Callable<Boolean>() {
			public Boolean call() {
				return mine.adapter.getCount() == 0;
			}
		});
		assertTrue(RingApi.getRespRingList(app, did, "0").isEmpty());
	}

	@Test
	public void responsesOfADemandPassedWithoutItsItemShowTheEmptyText() throws Exception {
		login();
		String did = publish("3", "need a cat ring", "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final MyDemandReqFragment f = MyDemandReqFragment.newInstance(new LabelItem(Integer.parseInt(did), "求铃详情"));
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		waitFor(host, new Callable<Boolean>() {
			public Boolean call() {
				return texts(f.getView()).contains(f.getString(R.string.no_data));
			}
		});
	}

	// ---- helpers

	private String phone;

	/** Registers a new user with an SMS code and logs in, as the account screens do. */
	private String login() throws Exception {
		phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		assertTrue(RingApi.sendCaptcha(app, phone));
		String sms = HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone);
		assertTrue(RingApi.checkCaptcha(app, phone, new JSONObject(sms).getString("code")));
		assertTrue(RingApi.registerUser(app, phone, "secret1"));
		return relogin(phone);
	}

	private String relogin(String who) throws Exception {
		assertTrue(RingApi.login(app, who, "secret1"));
		phone = who;
		return Person.getPersonData(app).getUserPid();
	}

	private String publish(String type, String memo, String demand) throws Exception {
		String rid = RingApi.publishRing(app, type, "2", memo, "5", "2", "", "", "a.png", "3".equals(type) ? ""
				: "a.mp3", demand, "", "8").get("rid");
		assertNotNull(rid);
		return rid;
	}

	private static Callable<Boolean> loaded(final BaseFragment f) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return f.adapter != null && f.adapter.getCount() > 0;
			}
		};
	}

	private static Fragment page(Activity a, ViewPager pager, int i) throws Exception {
		pager.setCurrentItem(i);
		layout(a);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	private static void layout(Activity a) throws Exception {
		waitFor(a, new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	private static SeekRingFragment[] seekTabs(FindActivity find) throws Exception {
		final ViewPager pager = (ViewPager) find.findViewById(R.id.find_viewpager);
		waitFor(find, new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		SeekRingContainerFragment box = (SeekRingContainerFragment) page(find, pager, pager.getAdapter().getCount() - 1);
		SeekRingFragment[] tabs = new SeekRingFragment[3];
		ViewPager inner = (ViewPager) box.getView().findViewById(R.id.seek_seekringviewpager);
		for (int i = 0; i < 3; i++) {
			tabs[i] = (SeekRingFragment) page(find, inner, i);
		}
		return tabs;
	}

	private static SeekRingItem demand(Activity a, final SeekRingFragment tab, final String memo) throws Exception {
		waitFor(a, new Callable<Boolean>() {
			public Boolean call() {
				return tab.adapter != null && indexOf(tab, memo) >= 0;
			}
		});
		return (SeekRingItem) tab.adapter.getItem(indexOf(tab, memo));
	}

	private static int indexOf(SeekRingFragment tab, Object memoOrItem) {
		for (int i = 0; i < tab.adapter.getCount(); i++) {
			SeekRingItem s = (SeekRingItem) tab.adapter.getItem(i);
			if (s == memoOrItem || memoOrItem.equals(s.getSeekMemo())) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the first row of the given type (and ring id, when given). */
	private static int position(BaseFragment f, String type, String rid) {
		for (int i = 0; i < f.adapter.getCount(); i++) {
			LabelItem2 item = (LabelItem2) f.adapter.getItem(i);
			if (type.equals(item.getType()) && (rid == null || rid.equals(item.getRingItem().getRingId()))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the picture of a waterfall row; answers the simple name of the screen it opens. */
	private static String open(Activity a, LableFragment f, int i) {
		assertTrue(i >= 0);
		f.adapter.getView(i, null, f.multiColumnListView).findViewById(R.id.find_item_largeiv).performClick();
		return next(a);
	}

	private static String next(Activity a) {
		ShadowLooper.idleMainLooper();
		String cls = shadowOf(a).getNextStartedActivity().getComponent().getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	private static void pull(View list) {
		long t = System.currentTimeMillis();
		int[] ys = { 10, 60, 200, 400 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int k = 1; k < ys.length; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 100, ys[k], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
	}

	private static void confirm() {
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static MyDemandReqFragment reqFragment(FragmentActivity a) {
		return find(a, MyDemandReqFragment.class);
	}

	private static View row(MyDemandReqFragment f) {
		return f.adapter.getView(0, null, f.listView);
	}

	private static <T> T find(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		fail("no " + cls.getSimpleName());
		return null;
	}

	private static String texts(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
