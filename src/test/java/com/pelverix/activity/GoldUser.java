package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.TestSupport;
import com.pelverix.base.SupperApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Server;

/** A reader registered on the server with some gold, logged in through the login screen. */
final class GoldUser {

    static final String PWD = "pw123";

    private GoldUser() {
    }

    static void logIn(Server server, String id, int gold) throws Exception {
        server.store.register(id, PWD, id);
        if (gold > 0)
            server.store.addGold(id, "recharge", gold);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.popup_act_login_user_name)).setText(id);
        ((EditText) login.findViewById(R.id.popup_act_login_password)).setText(PWD);
        login.findViewById(R.id.popup_act_login_btn_ok).performClick();
        settleUntil(() -> id.equals(SupperApplication.getLoginUserId()));
    }

    /** Lets background work run until the condition holds, for at most about half a minute (a busy machine is slow). */
    static void settleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 10 && !done.call(); i++)
            TestSupport.settle();
    }

    /** The latest dialog that is not a progress dialog, or null. */
    static AlertDialog prompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? null : d;
    }

    /** The gold the server keeps for the user. */
    static float gold(Server server, String id) throws Exception {
        return server.store.userInfo(id, PWD).get("androidGoldNum").getAsFloat();
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        MainActivityStartTest.collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }
}
