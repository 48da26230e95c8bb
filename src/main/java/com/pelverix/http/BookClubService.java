package com.pelverix.http;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;

import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentReply;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.Praise;
import com.pelverix.model.SeekBook;
import com.pelverix.model.SeekBookReply;

import java.util.HashMap;
import java.util.List;

/**
 * 书友会接口
 */
@Singleton
public class BookClubService extends HttpService
{
    /** keys "GoodCount" (精品区) and "PostCount" (书荒区) */
    public HashMap<String, Integer> getFancyAndSeek() throws Exception
    {
        return request(new TypeToken<HashMap<String, Integer>>() {}.getType(), "club/fancyAndSeek");
    }

    /** The clubs of the books (ids joined by ":::") the server knows */
    public List<BookClub> getBookClubs(String bookIds) throws Exception
    {
        return request(listOf(BookClub.class), "club/clubs", "bookIds", bookIds);
    }

    /** kind: book (value = book id), good (精品区), mine (value = user id); 10 a page */
    public List<BookComment> getComments(String kind, String value, int page) throws Exception
    {
        return request(listOf(BookComment.class), "club/comments", "kind", kind, "value", value, "page", page);
    }

    /** 求书帖, all or the user's (userId null), 10 a page */
    public List<SeekBook> getSeekBooks(String userId, int page) throws Exception
    {
        return request(listOf(SeekBook.class), "club/seekBooks", "userId", userId, "page", page);
    }

    public List<BookCommentReply> getCommentReplies(String commentId, int page) throws Exception
    {
        return request(listOf(BookCommentReply.class), "club/replies", "targetId", commentId, "type", "Comment", "page", page);
    }

    public List<SeekBookReply> getSeekBookReplies(String postId, int page) throws Exception
    {
        return request(listOf(SeekBookReply.class), "club/replies", "targetId", postId, "type", "Seek", "page", page);
    }

    /** type: Comment or Seek; replyTargetId: the reply answered, null for the post itself */
    public boolean reply(String userId, String pwd, String targetId, String replyTargetId, String text, String type) throws Exception
    {
        return request(Boolean.class, "club/reply", "userId", userId, "pwd", pwd, "targetId", targetId,
                "replyTargetId", replyTargetId, "text", text, "type", type);
    }

    public List<Praise> getPraises(String targetId, boolean isSeek) throws Exception
    {
        return request(listOf(Praise.class), "club/praises", "targetId", targetId, "type", isSeek ? "Seek" : "Comment");
    }

    /** Once per user and post */
    public boolean praise(String userId, String pwd, String targetId, String type) throws Exception
    {
        return request(Boolean.class, "club/praise", "userId", userId, "pwd", pwd, "targetId", targetId, "type", type);
    }

    /** 书评广场, newest first, 25 a page */
    public List<BookReviewInfo> getBookReviews(int page) throws Exception
    {
        return request(listOf(BookReviewInfo.class), "club/reviews", "page", page);
    }
}
