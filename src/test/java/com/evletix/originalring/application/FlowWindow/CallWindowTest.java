package com.evletix.originalring.application.FlowWindow;

import static com.evletix.originalring.download.DlSupport.app;
import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.application.CallFlowWindow;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.download.DlSupport;
import com.evletix.originalring.download.FakeContacts;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.RingApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallWindowTest {
	static final String NUMBER = "13800001111";
	String contactVideo, userVideo;

	@Before
	public void setUp() throws Exception {
		DlSupport.reset();
		new File(RingApi.filesDir).mkdirs();
		contactVideo = RingApi.filesDir + "contact.mp4";
		userVideo = RingApi.filesDir + "mine.mp4";
		new FileOutputStream(contactVideo).close();
		new FileOutputStream(userVideo).close();
	}

	/** This test runs as the :fwce process, where FwService lives. */
	private void inCallProcess() {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(FwService.PROCESSNAME, Process.myPid(), null);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		Robolectric.buildService(FwService.class).create();
	}

	private void callState(int state) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, NUMBER);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The screen composes the window: its video surface becomes available and the player gets its video. */
	private FlowWindowView playing(View root) throws Exception {
		final FlowWindowView window = (FlowWindowView) ((TextureView) root.findViewById(R.id.flow_surfaceview)).getSurfaceTextureListener();
		window.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
		waitFor(() -> window.mediaPlayer != null && shadowOf(window.mediaPlayer).getDataSource() != null);
		return window;
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@Test
	public void servicesStartEachOtherAndListenForCalls() {
		Robolectric.buildService(FlowWindowService.class).create();
		assertEquals(FwService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent("android.intent.action.PHONE_STATE")));
		Robolectric.buildService(FwService.class).create();
		assertEquals(FlowWindowService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(FlowWindowService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void ringingContactShowsItsVideoNameAndAreaUntilTheCallEnds() throws Exception {
		FakeContacts.install("7", "张三", "138 0000 1111");
		Person.getPersonData(app()).setVideoPath(userVideo);
		RingItem row = new RingItem();
		row.setContactId("7");
		row.setContactPhone(NUMBER);
		PhoneDao.getInstance(app()).insert(row);
		PhoneDao.getInstance(app()).updateRing("7", "contact ring", "r7", "1", contactVideo);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(contactVideo), new ShadowMediaPlayer.MediaInfo(3000, 0));
		inCallProcess();

		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, windows().size());
		final View root = windows().get(0);
		final TextView name = (TextView) root.findViewById(R.id.phoneinfo);
		final TextView area = (TextView) root.findViewById(R.id.phonelocation);
		waitFor(() -> name.getText().length() > 0 && area.getText().length() > 0);
		assertEquals("张三 " + NUMBER, name.getText().toString());
		assertEquals("中国移动", area.getText().toString());

		FlowWindowView window = playing(root);
		assertEquals(DataSource.toDataSource(contactVideo), shadowOf(window.mediaPlayer).getDataSource());
		assertEquals(0f, shadowOf(window.mediaPlayer).getLeftVolume(), 0f);

		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 300);
		Bitmap bmp = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File("target/screens").mkdirs();
		FileOutputStream png = new FileOutputStream("target/screens/call_window.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, windows().size());
	}

	/** Without a contact ring the user's own video ring plays. */
	@Test
	public void unknownCallerGetsTheUsersVideoRing() throws Exception {
		Person.getPersonData(app()).setVideoPath(userVideo);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(userVideo), new ShadowMediaPlayer.MediaInfo(3000, 0));
		inCallProcess();
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(DataSource.toDataSource(userVideo), shadowOf(playing(windows().get(0)).mediaPlayer).getDataSource());
	}

	/** A call answered while the phone lies in landscape: the window was never added, and nothing fails. */
	@Test
	public void windowNeverAddedIsNotRemoved() {
		Person.getPersonData(app()).setVideoPath(userVideo);
		RuntimeEnvironment.setQualifiers("+land");
		inCallProcess();
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, windows().size());
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(0, windows().size());
	}

	/** A playback error closes the window, and no new player starts for it. */
	@Test
	public void playbackErrorClosesTheWindowForGood() throws Exception {
		Person.getPersonData(app()).setVideoPath(userVideo);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(userVideo), new ShadowMediaPlayer.MediaInfo(3000, 0));
		inCallProcess();
		callState(TelephonyManager.CALL_STATE_RINGING);
		final FlowWindowView window = playing(windows().get(0));
		waitFor(() -> shadowOf(window.mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
		shadowOf(window.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(0, windows().size());
		Thread.sleep(300);
		assertNull(window.mediaPlayer);
	}

	/** The call ends while the window still waits for its surface: the released player is not touched. */
	@Test
	public void callEndingBeforeTheSurfaceIsQuiet() throws Exception {
		Person.getPersonData(app()).setVideoPath(userVideo);
		inCallProcess();
		callState(TelephonyManager.CALL_STATE_RINGING);
		final FlowWindowView window = (FlowWindowView) ((TextureView) windows().get(0).findViewById(R.id.flow_surfaceview)).getSurfaceTextureListener();
		waitFor(() -> window.mediaPlayer != null);
		callState(TelephonyManager.CALL_STATE_IDLE);
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			window.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
			Thread.sleep(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(crash[0]);
	}

	private void callFlow(int state) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, NUMBER);
		new CallFlowWindow().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	/** The older call window: one overlay while it rings (told twice), removed once when answered and then hung up. */
	@Test
	public void callFlowWindowShowsOnceAndGoesOnce() {
		Person.getPersonData(app()).setVideoPath(userVideo);
		callFlow(TelephonyManager.CALL_STATE_RINGING);
		callFlow(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, windows().size());
		callFlow(TelephonyManager.CALL_STATE_OFFHOOK);
		callFlow(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, windows().size());
	}
}
