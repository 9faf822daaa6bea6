/*
 * Drives the account settings and profile screens under Robolectric against NewsServer, and checks
 * both what the screens show and what the server stored. Each test first waits for the guest
 * account the app creates on start. Most then turn that guest into a phone account with
 * registerFresh, which calls UserApi directly and polls until the stored user's token type is "1".
 * serverUser reads the server's state back to confirm each edit, while editIn and text drive and
 * read the widgets. prefs is the application's single PreferenceController, so what a test writes
 * there is the login state every screen reads when it next resumes.
 */
package com.sollavik.mobile.topnews;

import static com.sollavik.mobile.topnews.AccountTest.confirmDialog;
import static com.sollavik.mobile.topnews.AccountTest.dialogText;
import static com.sollavik.mobile.topnews.AccountTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.ui.activity.AccountSettingActivity;
import com.sollavik.mobile.topnews.ui.activity.LoginMobileActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileCodePwdInputActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.ProfileDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.UserProfileActivity;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J33 account settings and J34 the profile screens, by login state. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileTest {

    /**
     * Taken from the application instance rather than built per test, so writes through it reach
     * the same store that UserStatusUtil and the screens read.
     */
    private final PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Every test starts from a stored guest; without this wait the app's own guest creation could
     * finish later and overwrite an account the test registered.
     */
    @Before
    public void guestStored() throws Exception {
        ServerSupport.waitForAccount();
    }

    /** Turns the stored guest into a new phone account through the app's UserApi calls. */
    private void registerFresh(String mobile) throws Exception {
        // The code request's reply is ignored: the code is read from the server's record instead,
        // so the next line polls until NewsServer holds one for this number.
        UserApi.UserIdentifyingCode(mobile, r -> { }, null);
        ServerSupport.waitFor(() -> NewsServer.lastCode(mobile) != null);
        // Registers with password 123456 and stores the reply's loginUserInfo as the account; the
        // reply is only delivered while a waitFor runs the main looper.
        UserApi.UserRegister(mobile, "123456", NewsServer.lastCode(mobile),
                r -> prefs.saveAccountUserInfo(r.optJSONObject("loginUserInfo").toString()), null);
        // The phone number is stored at once, before the register reply is delivered.
        prefs.saveAccountUserPhoneInfo(mobile);
        // Token type "1" is the registered phone user and "0" the guest, as the log-out test
        // asserts, so this waits until the register reply has been stored.
        ServerSupport.waitFor(() -> "1".equals(UserStatusUtil.getUser().getTokenType()));
    }

    /**
     * Linear scan of the server's users array for an exact Mobile match; returns that JSON entry,
     * or null when no user has the number, and callers then fail on getString.
     */
    private static JSONObject serverUser(String mobile) throws Exception {
        JSONArray users = NewsServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (mobile.equals(users.getJSONObject(i).optString("Mobile"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Clicks a row, types into its edit dialog and presses OK. The dialog is taken as the latest
     * one shown, so the row click must open it. It is returned so a test can retype after a
     * rejected value.
     */
    private static Dialog editIn(Activity activity, int row, int edit, String text) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(edit)).setText(text);
        dialog.findViewById(R.id.button_ok).performClick();
        return dialog;
    }

    /**
     * Reads a TextView's current text as a String; the id must belong to a TextView or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountSettingsChangeNicknameSignatureAndAvatar() throws Exception {
        // Each test registers its own number, so accounts in the server's shared users list never
        // collide; the default nickname ends in the number's last four digits, 0002 here.
        String mobile = "13900160002";
        registerFresh(mobile);
        ActivityController<AccountSettingActivity> controller = Robolectric.buildActivity(AccountSettingActivity.class).setup();
        AccountSettingActivity account = controller.get();
        assertEquals("手机用户0002", text(account, R.id.account_name_text1));
        assertEquals("手机号" + mobile, text(account, R.id.ss_name));

        // A one-character nickname is rejected before any request with a prompt asking for 2 to 10
        // characters; confirming that prompt leaves the edit dialog usable for the retry.
        Dialog nick = editIn(account, R.id.account_user_name, R.id.modify_username_edit, "夜");
        assertEquals("昵称字数请在2-10个以内,请重新输入...", dialogText());
        confirmDialog();
        ((EditText) nick.findViewById(R.id.modify_username_edit)).setText("夜读者 0002");
        nick.findViewById(R.id.button_ok).performClick();
        // The success is checked in three places: the dialog text, the server's stored Nickname
        // and the name shown on the screen.
        ServerSupport.waitFor(() -> "修改昵称成功！".equals(dialogText()));
        assertEquals("夜读者 0002", serverUser(mobile).getString("Nickname"));
        assertEquals("夜读者 0002", text(account, R.id.account_name_text1));

        editIn(account, R.id.account_user_desc, R.id.modify_userdesc_edit, "每天 看新闻");
        ServerSupport.waitFor(() -> "修改签名成功!".equals(dialogText()));
        assertEquals("每天 看新闻", serverUser(mobile).getString("Signature"));
        assertEquals("每天 看新闻", UserStatusUtil.getUser().getSignature());

        // Avatar change: the head row opens a chooser dialog, and its image item starts an
        // ACTION_PICK for a result.
        account.findViewById(R.id.account_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.inputImageImageview).performClick();
        ShadowActivity shadow = shadowOf(account);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is reported back, after which the screen starts a crop for a result
        // whose EXTRA_OUTPUT names the file the crop is to write.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few bytes are written to that path so the file exists when the crop result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // The screen is made anew while the crop runs (the device turned); the crop's file is still known.
        controller.recreate();
        // The result goes to the recreated activity, so the upload must find the crop file through
        // state that outlives recreation.
        shadowOf(controller.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        ServerSupport.waitFor(() -> "修改头像成功!".equals(dialogText()));
        String icon = UserStatusUtil.getUser().getHeaderIcon();
        // The stored icon must be an avatar URL of the form u<digits>_<digits>.jpg on the image
        // host, and must equal what the server recorded.
        assertTrue(icon, icon.matches("http://v1\\.api\\.newsapp\\.example/img/avatar/u\\d+_\\d+\\.jpg"));
        assertEquals(icon, serverUser(mobile).getString("HeaderIcon"));
    }

    @Test
    public void accountSettingsChangePasswordThenLogOut() throws Exception {
        String mobile = "13900160003";
        registerFresh(mobile);
        UserBean phoneUser = UserStatusUtil.getUser();
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // The password change first asks to confirm sending a code to the registered number, then
        // shows a send-success dialog. Both are confirmed before next finds the started
        // MobileCodePwdInputActivity.
        account.findViewById(R.id.change_password_btn).performClick();
        assertEquals("将给手机" + mobile + "发送验证码", dialogText());
        confirmDialog();
        ServerSupport.waitFor(() -> "验证码发送成功!".equals(dialogText()));
        confirmDialog();
        // The reset screen is built from the intent the settings screen started, so it gets
        // whatever extras that screen put in it.
        ActivityController<MobileCodePwdInputActivity> controller = Robolectric.buildActivity(
                MobileCodePwdInputActivity.class, next(account, MobileCodePwdInputActivity.class)).setup();
        MobileCodePwdInputActivity reset = controller.get();
        ((EditText) reset.findViewById(R.id.code_input)).setText(NewsServer.lastCode(mobile));
        ((EditText) reset.findViewById(R.id.password_input)).setText("654321");
        reset.findViewById(R.id.next_btn).performClick();
        ServerSupport.waitFor(() -> "设置密码成功！".equals(dialogText()));
        // The server keeps the password as sent, so the new value is compared directly.
        assertEquals("654321", serverUser(mobile).getString("Password"));
        controller.destroy();

        // Log-out ends in a toast rather than a dialog. It replaces the phone user with a new
        // guest, token type 0 with a different id, and finishes the settings screen.
        account.findViewById(R.id.logout).performClick();
        ServerSupport.waitFor(() -> "用户注销成功!".equals(ShadowToast.getTextOfLatestToast()));
        UserBean guest = UserStatusUtil.getUser();
        assertEquals("0", guest.getTokenType());
        assertNotEquals(phoneUser.getId(), guest.getId());
        assertTrue(account.isFinishing());
    }

    @Test
    public void profileScreensFollowLoginState() throws Exception {
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        main.get().findViewById(R.id.main_tab_user).performClick();
        // The user tab's views are not there straight after the click, so the wait polls until
        // name_view exists.
        ServerSupport.waitFor(() -> main.get().findViewById(R.id.name_view) != null);
        // All three screens are built while the user is a guest and kept open through both login
        // changes; each is later paused and resumed so it reads the login state again.
        ActivityController<ProfileDetailActivity> detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup();
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();

        // As a guest, the name and avatar taps lead to LoginMobileActivity, and the guest's
        // nickname is shown on the main and profile screens.
        String guestName = UserStatusUtil.getUser().getNickName();
        assertEquals(guestName, text(main.get(), R.id.name_view));
        assertEquals("去设置用户信息", text(main.get(), R.id.social_name_view));
        main.get().findViewById(R.id.name_view).performClick();
        next(main.get(), LoginMobileActivity.class);
        assertEquals("去登陆", text(detail.get(), R.id.action_text));
        detail.get().findViewById(R.id.action_layout).performClick();
        next(detail.get(), LoginMobileActivity.class);
        assertEquals(guestName, text(profile.get(), R.id.name_view));
        profile.get().findViewById(R.id.user_avatar).performClick();
        next(profile.get(), LoginMobileActivity.class);

        // Registering while the screens stay open; without the pause and resume below they would
        // still show the guest.
        registerFresh("13900160004");
        main.pause().resume();
        detail.pause().resume();
        profile.pause().resume();
        assertEquals("手机用户0004", text(main.get(), R.id.name_view));
        // A phone user with no signature shows an empty social line instead of the guest's prompt,
        // and the same taps now lead to AccountSettingActivity.
        assertEquals("", text(main.get(), R.id.social_name_view));
        main.get().findViewById(R.id.user_avatar).performClick();
        next(main.get(), AccountSettingActivity.class);
        assertEquals("设置", text(detail.get(), R.id.action_text));
        assertEquals("手机用户0004", text(detail.get(), R.id.name_view));
        detail.get().findViewById(R.id.action_layout).performClick();
        next(detail.get(), AccountSettingActivity.class);
        assertEquals("手机用户0004", text(profile.get(), R.id.name_view));
        profile.get().findViewById(R.id.name_view).performClick();
        next(profile.get(), AccountSettingActivity.class);

        // An empty stored account is neither guest nor phone user: the name reads 未登录 and a tap
        // again leads to login.
        prefs.saveAccountUserInfo("");
        main.pause().resume();
        assertEquals("未登录", text(main.get(), R.id.name_view));
        main.get().findViewById(R.id.name_view).performClick();
        next(main.get(), LoginMobileActivity.class);
    }
}
