/*
 * Tests the login screen against the test server, where setUp registers reader01 with password
 * secret and nickname 书虫. A successful login is checked in the platform's AccountManager, under
 * the app's package name as account type, and on the Me tab. Failures are checked through the
 * latest toast and an empty account list. The tests cover password login, phone login with the SMS
 * code kept in the server's store, and the QQ, Sina and weixin logins, which all end in 授权错误.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        server.store.register("reader01", "secret", "书虫");
    }

    /**
     * Accounts whose type equals the package name; after a successful login there is one, named by
     * the id that logged in.
     */
    private static Account[] accounts() {
        Context app = RuntimeEnvironment.getApplication();
        return AccountManager.get(app).getAccountsByType(app.getPackageName());
    }

    @Test
    public void registeredUserLogsInBecomesTheAccountAndShowsOnTheMeTab() throws Exception {
        LoginActivity login = TestSupport.logIn("reader01", "secret");
        assertTrue(login.isFinishing());
        // The screen finishes with RESULT_OK, and the account stores the password that was typed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        Account[] accounts = accounts();
        assertEquals(1, accounts.length);
        assertEquals("reader01", accounts[0].name);
        assertEquals("secret", AccountManager.get(login).getPassword(accounts[0]));

        MainActivity main = TestSupport.openTab(4);
        assertEquals(4, main.getCurrentTabIndex());
        List<String> texts = TestSupport.texts(main);
        assertTrue(texts.toString(), texts.contains("书虫"));
        // The gold count is 0 because registration added no gold.
        assertTrue(texts.toString(), texts.contains("金币: 0"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAddsNoAccount() throws Exception {
        LoginActivity login = TestSupport.logIn("reader01", "wrong");
        assertEquals("用户或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open for another try.
        assertFalse(login.isFinishing());
        assertEquals(0, accounts().length);
    }

    @Test
    public void phoneLoginWithTheServersCodeRefusesAWrongCodeThenLogsIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.act_login_account)).setText("13900139000");
        // Next step asks for a code and opens the code screen; the settle comes before follow so
        // that follow sees that start.
        login.findViewById(R.id.act_login_btn_next_step).performClick();
        TestSupport.settle();
        InputVerificationCodeActivity input = TestSupport.follow(login, InputVerificationCodeActivity.class);
        EditText code = (EditText) input.findViewById(R.id.act_input_verification_code_code);
        // The x prefix makes a code that cannot equal the server's, so this first try must be
        // refused.
        code.setText("x" + server.store.smsCode("13900139000"));
        input.findViewById(R.id.act_input_verification_code_ok).performClick();
        TestSupport.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts().length);

        // The same code without the prefix is accepted: both the code screen and the login screen
        // finish, and the phone number becomes the account.
        code.setText(server.store.smsCode("13900139000"));
        input.findViewById(R.id.act_input_verification_code_ok).performClick();
        TestSupport.settle();
        assertTrue(input.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("13900139000", accounts()[0].name);
    }

    @Test
    public void thirdPartyLoginReachesTheSignInStandInAndShowsTheCodesError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(app)).setup().get();
        // Toasts are reset before each platform button, so each assertion reads only that button's
        // error.
        for (int id : new int[]{R.id.act_login_platform_qq, R.id.act_login_platform_sina}) {
            ShadowToast.reset();
            login.findViewById(id).performClick();
            TestSupport.settle();
            assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // weixin is reached through the intent from createPlatformIntent rather than through a
        // button on the screen.
        Robolectric.buildActivity(LoginActivity.class, LoginActivity.createPlatformIntent(app, "weixin")).setup();
        TestSupport.settle();
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        // None of the third-party attempts finished the screen or added an account.
        assertFalse(login.isFinishing());
        assertEquals(0, accounts().length);
    }
}
