/*
 * Tests the phone-binding screen against the local server from ServerTest, using two registered
 * accounts. The bind helper walks through the whole flow: type a number, request a code, read back
 * the code the server stored for that number, type it and tap bind. The first account to bind a
 * number keeps it. A second account binding the same number gets a tip dialog, and the server
 * leaves its record without a tel field. A number that is too short is refused on the device, so
 * the server stores no code for it.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BindTelDialogThemeActivityTest extends ServerTest {

    private static final String PHONE = "13800138000";

    @Before
    public void setUp() throws Exception {
        // Two accounts let the second binding reuse the first's number under another login.
        server.store.register("reader01", "secret", "书虫");
        server.store.register("reader02", "secret2", "书迷");
    }

    private BindTelDialogThemeActivity open() {
        return Robolectric.buildActivity(BindTelDialogThemeActivity.class,
                BindTelDialogThemeActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
    }

    /** Types the number, gets a code, types the code the server keeps for it and taps bind. */
    private BindTelDialogThemeActivity bind(String phone) throws Exception {
        BindTelDialogThemeActivity activity = open();
        ((EditText) activity.findViewById(R.id.act_bindtel_dialog_theme_phone)).setText(phone);
        activity.findViewById(R.id.act_bindtel_dialog_theme_getCode).performClick();
        TestSupport.settle();
        // The toast confirms the code request reached the server before the stored code is read
        // back.
        assertEquals("验证码已发送至" + phone + ",请注意查收", ShadowToast.getTextOfLatestToast());
        // Reads the code straight from the server's store, so the test needs no SMS delivery.
        String code = server.store.smsCode(phone);
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.act_bindtel_dialog_theme_verCode)).setText(code);
        activity.findViewById(R.id.act_bindtel_dialog_theme_bind).performClick();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void phoneIsBoundWithTheServersCodeAndASecondBindingShowsTheDuplicateTip() throws Exception {
        TestSupport.logIn("reader01", "secret");
        bind(PHONE);
        assertEquals("绑定手机成功...", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, server.store.userInfo("reader01", "secret").get("tel").getAsString());

        TestSupport.logIn("reader02", "secret2");
        bind(PHONE);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        assertEquals("该手机号已被绑定,请更换其他手机号", Shadows.shadowOf(tip).getMessage().toString());
        // Reading the first account again shows the duplicate attempt did not move the number to
        // the second account.
        assertEquals(PHONE, server.store.userInfo("reader01", "secret").get("tel").getAsString());
        assertEquals(false, server.store.userInfo("reader02", "secret2").has("tel"));
    }

    @Test
    public void eightDigitNumberIsRefusedBeforeAnyRequest() throws Exception {
        BindTelDialogThemeActivity activity = open();
        ((EditText) activity.findViewById(R.id.act_bindtel_dialog_theme_phone)).setText("13800138");
        activity.findViewById(R.id.act_bindtel_dialog_theme_getCode).performClick();
        TestSupport.settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No code is stored for the short number, which shows the check runs on the device before
        // any request is sent.
        assertNull(server.store.smsCode("13800138"));
    }
}
