/*
 * Reuses the post list of BookClubSpecialActivity with its own title and a post kind of good with
 * no value; paging, refresh and item clicks are all inherited.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;

/**
 * 精品区: the comments picked as good, newest first.
 */
public class BookClubFancyActivity extends BookClubSpecialActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookClubFancyActivity.class);
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("精品区");
    }

    @Override
    protected String[] getPostKind() {
        return new String[]{"good", null};
    }
}
