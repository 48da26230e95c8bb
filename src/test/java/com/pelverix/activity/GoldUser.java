package com.pelverix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.pelverix.TestSupport;

import org.robolectric.shadows.ShadowAlertDialog;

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
        TestSupport.logIn(id, PWD);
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
}
