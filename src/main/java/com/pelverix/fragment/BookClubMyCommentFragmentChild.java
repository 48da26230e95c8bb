package com.pelverix.fragment;

/**
 * 我的求书: the logged-in user's seek-book posts.
 */
public class BookClubMyCommentFragmentChild extends BookClubMyCommentFragment {

    @Override
    protected String getPostKind() {
        return "seek";
    }
}
