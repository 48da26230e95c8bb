/*
 * Connects the system AccountManager to this app's authenticator. onCreate makes one Authenticator
 * per service instance, and onBind hands out its binder only for the authenticator action. When an
 * account is added, addAccount returns an intent for LoginActivity instead of an account, carrying
 * the response object so the login screen can report back. Every other authenticator operation
 * returns null.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.pelverix.activity.LoginActivity;

/**
 * The authenticator of the app's account type (res/xml/base_authenticator.xml): adding an account
 * opens LoginActivity, which returns the account it logged in.
 */
public class AccountAuthenticatorService extends Service {

    /**
     * Created in onCreate, so it exists before onBind can be called.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds with any other action get null and reach nothing.
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()) ? authenticator.getIBinder() : null;
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        /**
         * Kept to build the LoginActivity intent in addAccount.
         */
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Intent intent = new Intent(context, LoginActivity.class);
            // The requested token type is passed through so the login screen knows what was asked
            // for.
            intent.putExtra(LoginActivity.AUTH_TOKEN_TYPE_EXTRA, authTokenType);
            // The response travels with the intent so LoginActivity can hand its result to the
            // waiting AccountManager call.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle result = new Bundle();
            // Returning KEY_INTENT instead of account data tells the AccountManager to start the
            // login screen.
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        // The app asks the authenticator only to add accounts.

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
