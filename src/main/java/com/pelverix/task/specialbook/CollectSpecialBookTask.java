/*
 * Collects a book list for the logged-in account and records the result in a process-wide set of
 * collected list ids. The set is static and shared with UnCollectSpecialBookTask through
 * setCollected. Screens can then ask isCollected without a server call, until reset() empties the
 * set.
 */
package com.pelverix.task.specialbook;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookSeriesService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 收藏书单. The ids of the lists collected (or uncollected) in this session are kept, so a
 * screen can tell a collected list (isCollected); reset() forgets them (another user).
 */
public class CollectSpecialBookTask extends AccountAuthenticatedTask<Boolean> {

    /**
     * Wrapped with synchronizedSet so each add, remove, contains and clear is atomic; it holds one
     * entry per list id.
     */
    private static final Set<String> collected = Collections.synchronizedSet(new HashSet<String>());

    @Inject
    BookSeriesService bookSeriesService;

    private final String seriesId;

    public CollectSpecialBookTask(Context context, String seriesId) {
        super(context);
        this.seriesId = seriesId;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        boolean ok = bookSeriesService.collectSpecial(account.name, getToken(), seriesId, true);
        // A false result removes the id, so a failed collect never leaves the list marked.
        setCollected(seriesId, ok);
        return ok;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public static boolean isCollected(String seriesId) {
        return collected.contains(seriesId);
    }

    /**
     * Package-private so the uncollect task in this package can clear an id; adding an id already
     * present or removing an absent one changes nothing.
     */
    static void setCollected(String seriesId, boolean isCollected) {
        if (isCollected) {
            collected.add(seriesId);
        } else {
            collected.remove(seriesId);
        }
    }

    public static void reset() {
        collected.clear();
    }
}
