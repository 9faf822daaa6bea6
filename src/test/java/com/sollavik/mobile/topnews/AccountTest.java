/*
 * Drives the account screens against a stub server under Robolectric. Each test builds a screen,
 * types into its fields and clicks its buttons, then waits for the dialog, toast or stored user
 * that the server's answer produces. The server is started once per class. Each test first waits
 * for the guest account stored at the app's start, so that a late answer cannot overwrite a login.
 * Helpers read and confirm the latest dialog and follow the started intent, which the register and
 * reset tests use to build the next screen.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.ui.activity.AccountSettingActivity;
import com.sollavik.mobile.topnews.ui.activity.LoginMobileActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileCodePwdActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileCodePwdInputActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileFindInputActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileInputActivity;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J29 phone login, J30 register, J31 reset password, J32 QQ / WeChat / Weibo login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Read from the application singleton, so it sees whatever the screens under test store.
     */
    private final PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** The app's start stores a guest account first; a later answer would overwrite the login. */
    @Before
    public void guestStored() throws Exception {
        ServerSupport.waitForAccount();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown yet or the dialog has no content
        // view. This lets waitFor conditions poll it before an answer arrives without throwing.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.dlg_builder_content);
        return content == null ? "" : content.getText().toString();
    }

    static void confirmDialog() {
        // Throws if no dialog has been shown yet, so callers use it only after waiting for the
        // dialog's text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_builder_confirm).performClick();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each launch can be checked only
        // once. When nothing was started, the null intent fails with an exception rather than an
        // assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginChecksInputThenStoresAccount() throws Exception {
        LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        // First an empty number, then a ten-digit one, then a valid number with no password. Each
        // click stops at the first failed check and shows it in a dialog.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入用户名！", dialogText());
        type(login, R.id.mobile_input, "1380013800");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入正确的手机号!", dialogText());
        type(login, R.id.mobile_input, "13800138000");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码！", dialogText());

        // The server judges the password, so its toast is awaited rather than asserted at once.
        type(login, R.id.password_input, "000000");
        login.findViewById(R.id.login_btn).performClick();
        ServerSupport.waitFor(() -> "登录失败，密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.password_input, "123456");
        login.findViewById(R.id.login_btn).performClick();
        ServerSupport.waitFor(() -> "用户登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored user must be the account the server returned for this number and password,
        // with id 1001 and token type 1.
        UserBean user = UserStatusUtil.getUser();
        assertEquals(1001, user.getId());
        assertEquals("1", user.getTokenType());
        assertEquals("13800138000", prefs.getAccountUserPhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeStoresAccountAndOpensAccountScreen() throws Exception {
        String mobile = "13900160001";
        MobileInputActivity input = Robolectric.buildActivity(MobileInputActivity.class).setup().get();
        type(input, R.id.mobile_input, "13800138000");
        input.findViewById(R.id.next_btn).performClick();
        // A number that is already registered is refused before any code is sent.
        ServerSupport.waitFor(() -> "手机号已被注册".equals(dialogText()));

        type(input, R.id.mobile_input, mobile);
        input.findViewById(R.id.next_btn).performClick();
        ServerSupport.waitFor(() -> "验证码发送成功!".equals(dialogText()));
        confirmDialog();
        ActivityController<MobileCodePwdActivity> controller =
                Robolectric.buildActivity(MobileCodePwdActivity.class, next(input, MobileCodePwdActivity.class)).setup();
        MobileCodePwdActivity codePwd = controller.get();
        // The countdown, let run to its last second, ends in a resend, which counts down from 60 again.
        Field second = MobileCodePwdActivity.class.getDeclaredField("second");
        second.setAccessible(true);
        // Passing null as the target works only because the countdown field is static.
        second.set(null, 1);
        TextView resend = codePwd.findViewById(R.id.resend_btn);
        ServerSupport.waitFor(() -> "重新发送".equals(resend.getText().toString()));
        resend.performClick();
        // Seeing 59 shows that the resend restarted the countdown and that it has already ticked
        // once.
        ServerSupport.waitFor(() -> "59".equals(resend.getText().toString()));
        type(codePwd, R.id.password_input, "abc123");
        // The code is read from the stub server, which keeps the last code it sent for each
        // number.
        type(codePwd, R.id.code_input, NewsServer.lastCode(mobile));
        codePwd.findViewById(R.id.next_btn).performClick();
        ServerSupport.waitFor(() -> "注册成功!".equals(dialogText()));

        UserBean user = UserStatusUtil.getUser();
        assertEquals("1", user.getTokenType());
        assertEquals("手机用户0001", user.getNickName());
        // Once the registration has used the sent code, the server no longer holds any code for
        // this number.
        assertNull(NewsServer.lastCode(mobile));
        confirmDialog();
        next(codePwd, AccountSettingActivity.class);
        controller.destroy();
    }

    @Test
    public void findPasswordSendsCodeThenResetsIt() throws Exception {
        MobileFindInputActivity find = Robolectric.buildActivity(MobileFindInputActivity.class).setup().get();
        type(find, R.id.mobile_input, "13800138000");
        find.findViewById(R.id.next_btn).performClick();
        ServerSupport.waitFor(() -> "短信发送成功！".equals(dialogText()));
        // Sending the code already stores the number in the preferences, before the reset screen
        // opens.
        assertEquals("13800138000", prefs.getAccountUserPhone());
        confirmDialog();
        ActivityController<MobileCodePwdInputActivity> controller = Robolectric.buildActivity(
                MobileCodePwdInputActivity.class, next(find, MobileCodePwdInputActivity.class)).setup();
        MobileCodePwdInputActivity reset = controller.get();
        type(reset, R.id.code_input, NewsServer.lastCode("13800138000"));
        type(reset, R.id.password_input, "123456");
        reset.findViewById(R.id.next_btn).performClick();
        ServerSupport.waitFor(() -> "设置密码成功！".equals(dialogText()));
        // Resetting the password signs in the same account, id 1001, as the phone login does.
        assertEquals(1001, UserStatusUtil.getUser().getId());
        confirmDialog();
        assertTrue(reset.isFinishing());
        controller.destroy();
    }

    @Test
    public void qqWeChatAndWeiboLoginsStorePlatformAccounts() throws Exception {
        // The three arrays are parallel: the i-th button must lead to the i-th token type and the
        // i-th nickname.
        int[] buttons = {R.id.btn_qzone, R.id.btn_weixin, R.id.btn_weibo};
        String[] tokenTypes = {"3", "2", "4"};
        String[] names = {"qq_tester", "wechat_tester", "weibo_tester"};
        for (int i = 0; i < buttons.length; i++) {
            String tokenType = tokenTypes[i];
            LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
            login.findViewById(buttons[i]).performClick();
            // Every login replaces the stored user. Waiting for this platform's token type, rather
            // than for any user, keeps the second and third runs from passing at once on the
            // previous login.
            ServerSupport.waitFor(() -> tokenType.equals(UserStatusUtil.getUser().getTokenType()));
            assertEquals(names[i], UserStatusUtil.getUser().getNickName());
            // The avatar address the server gave must answer with HTTP 200.
            HttpURLConnection avatar = (HttpURLConnection) URI.create(UserStatusUtil.getUser().getHeaderIcon()).toURL().openConnection();
            assertEquals(200, avatar.getResponseCode());
            assertTrue(login.isFinishing());
            assertTrue(NewsApplication.getInstance().ifThirdPlatLogin);
        }
    }
}
