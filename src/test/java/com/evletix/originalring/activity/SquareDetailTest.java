package com.evletix.originalring.activity;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.model.CommentItem;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.MusicPlayerService;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.VideoPlayUtil_bak;
import com.evletix.originalring.wxapi.ShareHelper;
import com.evletix.originalring.wxapi.WXEntryActivity;
import com.evletix.ptrwf.lib.ui.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The square tab, the ring detail page and what it does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareDetailTest {

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Publishes a ring as the signed-in user and reads it back as the square hands it out. */
	private static RingItem publish(String type, String memo, String price) throws Exception {
		String rid = RingApi.publishRing(app(), "1", type, memo, price, "1", "", "", "2024/01/01/c.png",
				"2024/01/01/" + memo.hashCode() + ("1".equals(type) ? ".mp4" : ".mp3"), "", "", "8").get("rid");
		return RingApi.getRingDetailInfo(app(), rid, type, Person.getPersonData(app()).getUserPid(), "3").getRingItem();
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The detail page as the square list opens it. */
	private static RingDetailActivity open(RingItem item) throws Exception {
		Intent i = new Intent(app(), RingDetailActivity.class).putExtra(RingDetailActivity.ITEM, (android.os.Parcelable) item);
		return open(i);
	}

	private static RingDetailActivity open(Intent i) throws Exception {
		RingDetailActivity a = Robolectric.buildActivity(RingDetailActivity.class, i).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int imageRes(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static boolean lists(ListView lv, String rid) {
		for (int i = 0; i < rows(lv); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof RingItem && rid.equals(((RingItem) o).getRingId())) {
				return true;
			}
		}
		return false;
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void screenshot(Activity a, String name) throws Exception {
		layout(a);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		a.getWindow().getDecorView().draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 240, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 240, 500, 0));
	}

	@Test
	public void squareTabLoadsPagesRefreshesFiltersAndOpens() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup(); // the tab host (its tabs do not start here)
		DlSupport.login();
		RingItem mine = null;
		for (int i = 0; i <= RingApi.pageSize; i++) {
			mine = publish("2", "square " + i + " " + System.nanoTime(), "0");
		}
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) square.findViewById(R.id.square_lable_list);
		ListView lv = ptr.getRefreshableView();
		String newest = mine.getRingId();
		waitFor(() -> lists(lv, newest));
		int firstPage = rows(lv);

		for (int i = 0; i < firstPage; i++) {
			lv.scrollListBy(lv.getHeight()); // scrolled to the last row: the next page comes
		}
		waitFor(() -> rows(lv) > firstPage);

		String later = publish("2", "square later " + System.nanoTime(), "0").getRingId();
		for (int i = 0; i < firstPage; i++) {
			lv.scrollListBy(-lv.getHeight());
		}
		pull(ptr);
		waitFor(() -> lists(lv, later));

		square.morePressed(null); // filter: only followed users, who are none
		square.select_view.findViewById(R.id.rb_care).performClick();
		square.select_view.findViewById(R.id.btn_sure_dialog).performClick();
		waitToast(app().getString(R.string.have_no_data));
		waitFor(() -> shows(ptr.getRootView(), app().getString(R.string.refresh)));
		square.morePressed(null);
		square.select_view.findViewById(R.id.rb_all).performClick();
		square.select_view.findViewById(R.id.btn_sure_dialog).performClick();
		waitFor(() -> lists(lv, later) && "0".equals(square.getSee_Type()));

		lv.scrollListBy(lv.getHeight());
		square.findViewById(R.id.rl_title).performClick(); // back to the top
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0, lv.getFirstVisiblePosition());
		nextStartedClear();
		square.findViewById(R.id.relativelayout).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		square.findViewById(R.id.btn_camera).performClick();
		assertEquals(SelectPublishActivity.class.getName(), nextStarted().getComponent().getClassName());

		ListAdapter rowsAdapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rowsAdapter.getCount(); i++) {
			if (later.equals(((RingItem) rowsAdapter.getItem(i)).getRingId())) {
				rowsAdapter.getView(i, null, lv).performClick();
			}
		}
		Intent detail = nextStarted();
		assertEquals(RingDetailActivity.class.getName(), detail.getComponent().getClassName());
		RingDetailActivity page = open(detail);
		assertTrue(text(page, R.id.ringdetail_memo).startsWith("square later"));
	}

	@Test
	public void aNewSquareScreenShowsTheFeedInItsOwnViews() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(SquareActivity.class).setup().pause().stop().destroy();
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		assertSame(square, square.findViewById(R.id.square_lable_list).getContext());
	}

	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void nextStartedClear() {
		while (nextStarted() != null) {
		}
	}

	@Test
	public void detailShowsUploaderCountsAndStatesAndClosesOnDeletedRing() throws Exception {
		DlSupport.login();
		String uploader = Person.getPersonData(app()).getUserName();
		RingItem ring = publish("3", "a picture " + System.nanoTime(), "0");
		RingItem gone = publish("3", "gone " + System.nanoTime(), "0");
		CommentItem c = new CommentItem();
		c.setRingId(ring.getRingId());
		c.setRingUpid(ring.getRingUpid());
		c.setContent("first!");
		assertNotNull(RingApi.setComment(app(), c));
		assertTrue(RingApi.deleteRing(app(), gone.getRingId(), gone.getRingType()));
		DlSupport.login();

		RingDetailActivity a = open(ring);
		waitFor(() -> "1".equals(text(a, R.id.ringdetail_comment_count)));
		assertEquals(uploader, text(a, R.id.ringdetail_uname));
		assertEquals(ring.getRingMemo(), text(a, R.id.ringdetail_memo));
		assertEquals(app().getString(R.string.addfork), text(a, R.id.ringdetail_fork));
		assertEquals(R.mipmap.collect_no, imageRes(a, R.id.ringdetail_collect));
		ListView comments = (ListView) a.findViewById(R.id.ringdetail_comment_list);
		waitFor(() -> rows(comments) == 2); // the comment and the footer

		// a ring named in a chat message: by id, the detail call brings the ring
		Intent byId = new Intent(app(), RingDetailActivity.class).putExtra(RingDetailActivity.RINGID, ring.getRingId())
				.putExtra(RingDetailActivity.RINGTYPE, "3").putExtra(RingDetailActivity.RINGUPID, ring.getRingUpid());
		RingDetailActivity b = open(byId);
		waitFor(() -> ring.getRingMemo().equals(text(b, R.id.ringdetail_memo)));

		RingDetailActivity deleted = open(byId.putExtra(RingDetailActivity.RINGID, gone.getRingId()));
		waitToast("铃声已被删除!");
		waitFor(deleted::isFinishing);
	}

	@Test
	public void playsSoundAndVideo() throws Exception {
		DlSupport.login();
		RingItem sound = publish("2", "sound " + System.nanoTime(), "0");
		RingItem video = publish("1", "video " + System.nanoTime(), "0");
		DlSupport.login();
		wifi();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getRingUrl()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getRingUrl()), new ShadowMediaPlayer.MediaInfo(8000, 0));

		RingDetailActivity a = open(sound);
		a.findViewById(R.id.ringdetail_controliv).performClick();
		Intent play = shadowOf(app()).getNextStartedService();
		assertEquals(sound.getRingUrl(), play.getStringExtra("dataSource"));
		Robolectric.buildService(MusicPlayerService.class, play).create().startCommand(0, 1);
		waitFor(MusicPlayerService::isplaying);
		assertEquals(R.mipmap.ic_detail_pause, imageRes(a, R.id.ringdetail_controliv));
		a.findViewById(R.id.ringdetail_controliv).performClick();
		assertFalse(MusicPlayerService.isplaying());
		assertEquals(R.mipmap.icon_audio, imageRes(a, R.id.ringdetail_controliv));

		// video: the page plays by itself on Wi-Fi once the surface is there; the seek bar seeks
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { // the decoded video's size
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		RingDetailActivity v = open(video);
		TextureView tv = (TextureView) v.findViewById(R.id.ringdetail_videoview);
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		waitFor(() -> VideoPlayUtil_bak.mediaPlayer != null && VideoPlayUtil_bak.mediaPlayer.isPlaying());
		waitFor(() -> !"00:00".equals(text(v, R.id.timecount)));
		SeekBar bar = (SeekBar) v.findViewById(R.id.ringdetail_seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onProgressChanged(bar, 50, true);
		seek.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertTrue(VideoPlayUtil_bak.mediaPlayer.getCurrentPosition() >= 4000);
		v.findViewById(R.id.ringdetail_controliv).performClick();
		assertFalse(VideoPlayUtil_bak.mediaPlayer.isPlaying());
	}

	@Test
	public void commentsPageWriteReplyAndDelete() throws Exception {
		DlSupport.login();
		RingItem ring = publish("2", "talk " + System.nanoTime(), "0");
		for (int i = 0; i <= RingApi.pageSize; i++) {
			CommentItem c = new CommentItem();
			c.setRingId(ring.getRingId());
			c.setRingUpid(ring.getRingUpid());
			c.setContent("comment " + i);
			RingApi.setComment(app(), c);
		}
		DlSupport.login();
		RingDetailActivity a = open(ring);
		ListView list = (ListView) a.findViewById(R.id.ringdetail_comment_list);
		int total = RingApi.pageSize + 1;
		waitFor(() -> rows(list) == RingApi.pageSize + 1); // first page and the footer
		a.onBottom();
		waitFor(() -> rows(list) == total + 1);

		a.findViewById(R.id.ringdetail_pllay).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ringdetail_comment_lay).getVisibility());
		((EditText) a.findViewById(R.id.ringdetail_comment_et)).setText("nice ring");
		a.findViewById(R.id.ringdetail_comment_commit).performClick();
		waitToast(app().getString(R.string.comment_succ));
		assertEquals("" + (total + 1), text(a, R.id.ringdetail_comment_count));

		list.getAdapter().getView(1, null, list).performClick(); // another user's comment: a reply
		((EditText) a.findViewById(R.id.ringdetail_comment_et)).setText("thanks");
		a.findViewById(R.id.ringdetail_comment_commit).performClick();
		waitFor(() -> ("" + (total + 2)).equals(text(a, R.id.ringdetail_comment_count)));
		CommentItem reply = (CommentItem) list.getAdapter().getItem(0);
		assertEquals(ring.getRingUpid(), reply.getReplyPid());
		a.findViewById(R.id.ringdetail_collectlay).performClick();
		waitToast("收藏成功");
		screenshot(a, "ring-detail-comments");

		list.getAdapter().getView(0, null, list).performClick(); // one's own: delete
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
		waitFor(() -> ("" + (total + 1)).equals(text(a, R.id.ringdetail_comment_count)));
		assertEquals(RingApi.pageSize, RingApi.getCommentList(app(), ring.getRingId(), "0", null).size());
		assertEquals(total + 1 - RingApi.pageSize, RingApi.getCommentList(app(), ring.getRingId(), "1", null).size());
	}

	@Test
	public void emptyCommentIsRefusedAndTheFirstOneClearsTheTip() throws Exception {
		DlSupport.login();
		RingItem ring = publish("3", "quiet " + System.nanoTime(), "0");
		RingDetailActivity a = open(ring);
		a.findViewById(R.id.ringdetail_pllay).performClick();
		((EditText) a.findViewById(R.id.ringdetail_comment_et)).setText("   ");
		a.findViewById(R.id.ringdetail_comment_commit).performClick();
		waitToast("未填写评论");
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals("0", text(a, R.id.ringdetail_comment_count));
		assertEquals(0, RingApi.getCommentList(app(), ring.getRingId(), "0", null).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ringdetail_nocommenttip).getVisibility());

		((EditText) a.findViewById(R.id.ringdetail_comment_et)).setText("the first word");
		a.findViewById(R.id.ringdetail_comment_commit).performClick();
		waitFor(() -> "1".equals(text(a, R.id.ringdetail_comment_count)));
		assertEquals(View.GONE, a.findViewById(R.id.ringdetail_nocommenttip).getVisibility());
	}

	@Test
	public void collectsAndFollows() throws Exception {
		DlSupport.login();
		RingItem ring = publish("3", "keep " + System.nanoTime(), "0");
		DlSupport.login();
		RingDetailActivity a = open(ring);
		a.findViewById(R.id.ringdetail_collectlay).performClick();
		waitToast("收藏成功");
		assertEquals(R.mipmap.collect_yes, imageRes(a, R.id.ringdetail_collect));
		assertEquals("1", RingApi.getRingDetailInfo(app(), ring.getRingId(), "3", ring.getRingUpid(), "1").getCollectState());
		a.findViewById(R.id.ringdetail_collectlay).performClick();
		waitToast("取消收藏成功");
		assertEquals(R.mipmap.collect_no, imageRes(a, R.id.ringdetail_collect));

		a.findViewById(R.id.ringdetail_fork).performClick();
		waitFor(() -> app().getString(R.string.delfork).equals(text(a, R.id.ringdetail_fork)));
		assertEquals("1", RingApi.getRingDetailInfo(app(), ring.getRingId(), "3", ring.getRingUpid(), "1").getForkState());
		a.findViewById(R.id.ringdetail_fork).performClick();
		waitFor(() -> app().getString(R.string.addfork).equals(text(a, R.id.ringdetail_fork)));
	}

	@Test
	public void aDetailOpenedOfflineStillCollectsAndTakesFlowers() throws Exception {
		DlSupport.login();
		RingItem ring = publish("3", "offline " + System.nanoTime(), "0");
		DlSupport.login();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RingDetailActivity a = open(ring); // its counts and states can't load
		shadowOf(cm).setActiveNetworkInfo(net); // back on line
		wifi();
		a.findViewById(R.id.ringdetail_collectlay).performClick();
		waitToast("收藏成功");
		assertEquals(R.mipmap.collect_yes, imageRes(a, R.id.ringdetail_collect));
		a.findViewById(R.id.ringdetail_shlay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 5
		LinearLayout flowers = (LinearLayout) a.findViewById(R.id.unusedid_1);
		waitFor(() -> flowers.getVisibility() == View.VISIBLE);
		assertEquals("5", ((TextView) flowers.findViewById(R.id.uphoto_flowercount_tv)).getText().toString());
	}

	@Test
	public void sendsFlowersAndPaysToDownload() throws Exception {
		DlSupport.login();
		RingItem free = publish("3", "flowers " + System.nanoTime(), "0");
		RingItem cheap = publish("2", "cheap " + System.nanoTime(), "2");
		DlSupport.login();
		RingApi.refreshUserAttribute(app());
		int had = Integer.parseInt(Person.getPersonData(app()).getUserRosecount());
		RingDetailActivity a = open(free);
		a.findViewById(R.id.ringdetail_shlay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 5
		LinearLayout flowers = (LinearLayout) a.findViewById(R.id.unusedid_1);
		waitFor(() -> flowers.getVisibility() == View.VISIBLE);
		assertEquals("5", ((TextView) flowers.findViewById(R.id.uphoto_flowercount_tv)).getText().toString());
		waitFor(() -> String.valueOf(had - 5).equals(Person.getPersonData(app()).getUserRosecount()));
		a.findViewById(R.id.ringdetail_shlay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 10, more than are left
		waitToast("余额不足!");
		String left = Person.getPersonData(app()).getUserRosecount();
		LinearLayout shown = (LinearLayout) open(free).findViewById(R.id.unusedid_1); // read back from the server
		waitFor(() -> shown.getVisibility() == View.VISIBLE
				&& "5".equals(((TextView) shown.findViewById(R.id.uphoto_flowercount_tv)).getText().toString()));

		RingDetailActivity b = open(cheap);
		assertTrue(RingApi.checkNeedPay(app(), cheap.getRingId(), cheap.getRingUpid()));
		b.findViewById(R.id.ringdetail_downlay).performClick();
		waitToast("首次下载付费");
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.detail_downtip), ((TextView) pay.findViewById(R.id.dialog_title)).getText().toString());
		pay.findViewById(R.id.btn_true).performClick();
		waitFor(() -> {
			try {
				return !RingApi.checkNeedPay(app(), cheap.getRingId(), cheap.getRingUpid());
			} catch (Exception e) {
				return false;
			}
		});
		waitFor(() -> !left.equals(Person.getPersonData(app()).getUserRosecount()));
	}

	@Test
	public void tooFewFlowersGetsTheAppsMessage() throws Exception {
		DlSupport.login();
		RingItem dear = publish("2", "dear " + System.nanoTime(), "500");
		DlSupport.login();
		RingDetailActivity a = open(dear);
		a.findViewById(R.id.ringdetail_ringlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
		waitToast("余额不足!");
		assertTrue(RingApi.checkNeedPay(app(), dear.getRingId(), dear.getRingUpid()));
	}

	@Test
	public void sharesOnTheWeChatStandInAndRewardsAShare() throws Exception {
		DlSupport.login();
		RingItem ring = publish("3", "share " + System.nanoTime(), "0");
		DlSupport.login();
		RingDetailActivity a = open(ring);
		a.findViewById(R.id.ringdetail_sharelay).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.together_circle), shadowOf(choose).getItems()[0].toString());
		shadowOf(choose).clickOnItem(0);
		waitToast("未安装微信"); // no WeChat on this machine: nothing is sent

		// WeChat's answer to a share it took: the stand-in hands it to WXEntryActivity
		ShareHelper.shareMode = 1;
		ShareHelper.ringType = ring.getRingType();
		ShareHelper.ringId = ring.getRingId();
		int before = Integer.parseInt(RingApi.getUserInfo(app(), Person.getPersonData(app()).getUserPid()).getUserRosecount());
		Intent resp = new Intent(app(), WXEntryActivity.class).putExtra(WXAPIFactory.KEY_COMMAND_TYPE, 2)
				.putExtra(WXAPIFactory.KEY_ERR_CODE, 0);
		Robolectric.buildActivity(WXEntryActivity.class, resp).setup();
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		waitFor(() -> {
			try {
				return Integer.parseInt(RingApi.getUserInfo(app(), Person.getPersonData(app()).getUserPid())
						.getUserRosecount()) == before + 1;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
