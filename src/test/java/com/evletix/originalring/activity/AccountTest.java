package com.evletix.originalring.activity;

import static com.evletix.originalring.download.DlSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.evletix.originalring.R;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.utils.HttpUtil;
import com.evletix.originalring.utils.PrefsManager;
import com.evletix.originalring.utils.RingApi;
import com.evletix.originalring.utils.RingUtils;
import com.evletix.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Login, register, passwords, WeChat, profile and settings against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's bitmaps
public class AccountTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Robolectric keeps the app's statics between tests: drop those holding the last test's context. */
	@Before
	public void reset() {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(RingUtils.class, "toast", null);
		Person.setPersonDataNull();
	}

	/** A registered (not logged-in) user; returns its phone. */
	private static String newUser(String pwd) throws Exception {
		String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
		RingApi.sendCaptcha(app(), phone);
		RingApi.checkCaptcha(app(), phone, sms(phone));
		assertTrue(RingApi.registerUser(app(), phone, pwd));
		return phone;
	}

	private static String sms(String phone) throws Exception {
		return new JSONObject(HttpUtil.requestGet("http://ring-api.example:6003/sms?phone=" + phone)).getString("code");
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Class<?> nextStarted() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : Class.forName(i.getComponent().getClassName());
	}

	/** Clicks the view showing this text in the latest dialog. */
	private static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(find(d.getWindow().getDecorView(), text).performClick());
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static LoginActivity login(String phone, String pwd) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.activity_login_phone_et, phone);
		type(a, R.id.activity_login_password_et, pwd);
		a.findViewById(R.id.activity_login_login_btn).performClick();
		return a;
	}

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		String phone = newUser("secret1");
		LoginActivity a = login(phone, "secret1");
		waitToast("登录成功");
		waitFor(a::isFinishing);
		assertTrue(PrefsManager.getInstance(app()).isLogin());
		assertFalse(PrefsManager.getInstance(app()).isWeixinLogin());
		Person p = Person.getPersonData(app());
		assertEquals(phone, p.getUserPhone());
		assertFalse(p.getUserPid().isEmpty());
		assertFalse(p.getUserRosecount().isEmpty());
	}

	@Test
	public void registersWithSmsCodeThenIsLoggedIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.activity_registe_tv).performClick();
		assertEquals(RegisterActivity.class, nextStarted());
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		type(a, R.id.captcha_phone_et, phone);
		a.findViewById(R.id.captcha_code_btn).performClick();
		waitToast("验证码已发送");
		type(a, R.id.captcha_code_et, sms(phone));
		type(a, R.id.captcha_password_et, "secret2");
		a.findViewById(R.id.captcha_submit_btn).performClick();
		waitFor(a::isFinishing);
		assertTrue(PrefsManager.getInstance(app()).isLogin());
		assertEquals(phone, Person.getPersonData(app()).getUserPhone());
		assertTrue(RingApi.checkPhoneRegistered(app(), phone));
	}

	@Test
	public void resetsForgottenPasswordThenChangesIt() throws Exception {
		String phone = newUser("oldpass");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.activity_login_phone_et, phone);
		login.findViewById(R.id.activity_login_forget_tv).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class, i).setup().get();
		assertEquals(phone, ((EditText) f.findViewById(R.id.captcha_phone_et)).getText().toString());
		f.findViewById(R.id.captcha_code_btn).performClick();
		waitToast("验证码已发送");
		type(f, R.id.captcha_code_et, sms(phone));
		type(f, R.id.captcha_password_et, "newpass");
		f.findViewById(R.id.captcha_submit_btn).performClick();
		waitFor(f::isFinishing);
		assertTrue(RingApi.login(app(), phone, "newpass"));

		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		s.findViewById(R.id.mine_setting_cgpwd).performClick();
		assertEquals(ChangePasswordActivity.class, nextStarted());
		ChangePasswordActivity c = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(c, R.id.change_old_password_et, "newpass");
		type(c, R.id.change_new_password_et, "third3");
		c.findViewById(R.id.change_password_btn).performClick();
		waitToast("密码修改成功");
		assertEquals("third3", Person.getPersonData(app()).getUserPwd(true));
		assertTrue(RingApi.login(app(), phone, "third3"));
	}

	/** The WeChat stand-in has no WeChat app: the button says so and the user stays logged out. */
	@Test
	public void weChatLoginWithoutTheWeChatApp() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(find(login.getWindow().getDecorView(), "微信登录").performClick());
		waitToast("未安装微信");
		assertFalse(login.isFinishing());
		assertFalse(PrefsManager.getInstance(app()).isLogin());
	}

	/** A saved WeChat sign-in whose refresh fails (WeChat's server is not here) ends the login with its message. */
	@Test
	public void weChatLoginFromTheSavedTokenThatFailsSaysSo() throws Exception {
		Person.getPersonData(app()).setWX_Token("token");
		Person.getPersonData(app()).setWX_OpenId("openid");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(find(login.getWindow().getDecorView(), "微信登录").performClick());
		waitToast(app().getString(R.string.login_fail));
		waitFor(login::isFinishing);
		assertFalse(PrefsManager.getInstance(app()).isLogin());
	}

	@Test
	public void editsProfileWithNewAvatar() throws Exception {
		String phone = newUser("secret1");
		assertTrue(RingApi.login(app(), phone, "secret1"));
		Intent i = new Intent(app(), MineUpdateInfoActivity.class).putExtra("userName", "old")
				.putExtra("userId", phone).putExtra("userSex", "1").putExtra("signature", "").putExtra("imageUrl", "");
		MineUpdateInfoActivity a = Robolectric.buildActivity(MineUpdateInfoActivity.class, i).setup().get();
		a.findViewById(R.id.update_info_head_iv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		File pic = new File(app().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedpicPath", pic.getPath()));
		assertEquals(8, ((ImageView) a.findViewById(R.id.update_info_head_iv)).getDrawable().getIntrinsicWidth());
		type(a, R.id.update_info_name_et, "新名字");
		a.findViewById(R.id.update_info_female_rb).performClick();
		type(a, R.id.update_info_signature_et, "hello");
		a.findViewById(R.id.update_info_save_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals(pic.getPath(), MineActivity.selectedpicPath);
		Person.setPersonDataNull();
		assertTrue(RingApi.login(app(), phone, "secret1"));
		Person p = Person.getPersonData(app());
		assertEquals("新名字", p.getUserName());
		assertEquals("2", p.getUserSex());
		assertEquals("hello", p.getUserSignature());
		String url = p.getUserImageUrl();
		waitFor(() -> HttpUtil.requestGet(url) != null);
	}

	@Test
	public void savingOnlyANewNameKeepsAnUnsetSex() throws Exception {
		String phone = newUser("secret1");
		assertTrue(RingApi.login(app(), phone, "secret1"));
		Person me = Person.getPersonData(app());
		assertEquals("0", me.getUserSex()); // a new user's
		Intent i = new Intent(app(), MineUpdateInfoActivity.class).putExtra("userName", me.getUserName())
				.putExtra("userSex", me.getUserSex());
		MineUpdateInfoActivity a = Robolectric.buildActivity(MineUpdateInfoActivity.class, i).setup().get();
		type(a, R.id.update_info_name_et, "只改名");
		a.findViewById(R.id.update_info_save_btn).performClick();
		waitFor(a::isFinishing);
		Person.setPersonDataNull();
		assertTrue(RingApi.login(app(), phone, "secret1"));
		assertEquals("0", Person.getPersonData(app()).getUserSex());
	}

	@Test
	public void settingsOpenSubScreensAndKeepToggles() throws Exception {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		int[] rows = { R.id.mine_setting_notify, R.id.mine_setting_incomeset, R.id.mine_setting_about, R.id.mine_setting_single };
		Class<?>[] screens = { NotifySettingActivity.class, InComeSettingActivity.class, AboutSettingActivity.class,
				SingleSettingActivity.class };
		for (int k = 0; k < rows.length; k++) {
			s.findViewById(rows[k]).performClick();
			assertEquals(screens[k], nextStarted());
			Activity sub = Robolectric.setupActivity((Class<? extends Activity>) screens[k]);
			sub.findViewById(R.id.mine_setting_back_btn).performClick();
			assertTrue(sub.isFinishing());
		}
		SingleSettingActivity single = Robolectric.setupActivity(SingleSettingActivity.class);
		((CheckBox) single.findViewById(R.id.mine_setting_auto_play_tb)).setChecked(false);
		((CheckBox) single.findViewById(R.id.mine_setting_auto_download_tb)).setChecked(true);
		assertFalse(PrefsManager.getInstance(app()).isAutoPlay());
		assertTrue(PrefsManager.getInstance(app()).isAutoDownload());
		NotifySettingActivity notify = Robolectric.setupActivity(NotifySettingActivity.class);
		((CheckBox) notify.findViewById(R.id.notify_quiet_cb)).setChecked(true);
		assertTrue(PrefsManager.getInstance(app()).isQuietMode());
		AboutSettingActivity.copy("CODE42");
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE42", cm.getPrimaryClip().getItemAt(0).getText().toString());

		PrefsManager.getInstance(app()).putString("rings&page=0", "cached");
		s.findViewById(R.id.mine_setting_clear_cache).performClick();
		clickInDialog(app().getString(R.string.dialog_ok));
		waitToast("清理完成!");
		assertEquals("", PrefsManager.getInstance(app()).getString("rings&page=0"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void logoutClearsTheFlagsLoginSet() throws Exception {
		String phone = newUser("secret1");
		assertTrue(RingApi.login(app(), phone, "secret1"));
		PrefsManager.getInstance(app()).setWxLogin(true);
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		s.findViewById(R.id.mine_setting_exit).performClick();
		clickInDialog(app().getString(R.string.dialog_ok));
		assertTrue(s.isFinishing());
		assertFalse(PrefsManager.getInstance(app()).isLoggedIn());
		assertFalse(PrefsManager.getInstance(app()).isWeChatLogin());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyCall() throws Exception {
		String phone = newUser("secret1");
		LoginActivity a = login(phone, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		assertFalse(PrefsManager.getInstance(app()).isLogin());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String phone = newUser("secret1");
		LoginActivity a = login(phone, "wrong99");
		waitToast("用户名密码不匹配");
		assertFalse(a.isFinishing());
		assertFalse(PrefsManager.getInstance(app()).isLogin());
	}

	@Test
	public void weChatUserCannotChangePassword() throws Exception {
		PrefsManager.getInstance(app()).setWxLogin(true);
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		s.findViewById(R.id.mine_setting_cgpwd).performClick();
		waitToast("微信用户不支持修改密码！");
		assertNull(nextStarted());
	}
}
