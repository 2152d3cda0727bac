/*
 * Each method builds one request for a channel topic, discussion or comment and passes it with the
 * caller's callback to ApiSupport.send. String ids go through ApiSupport.nz, and each nested call
 * repeats its parents' ids in team, topic, discussion, comment order, so a deeper call needs every
 * id above it. Plain requests use ApiSupport.main(); createDiscuss alone uses ApiSupport.file()
 * for its multipart upload and returns the call. Listing methods page with a long sort cursor that
 * is passed through unchanged.
 */
package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.channel.entity.Comment;
import com.nordevan.pellaro.channel.entity.CommentPayload;
import com.nordevan.pellaro.channel.entity.CreateDiscussPayload;
import com.nordevan.pellaro.channel.entity.DiscussListPayload;
import com.nordevan.pellaro.channel.entity.DiscussPayload;
import com.nordevan.pellaro.channel.entity.TopicListPayload;
import com.nordevan.pellaro.channel.entity.TopicPayload;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;

/**
 * A team's channel: topics, their discussions (with images / videos) and comments. team id "" / "0" = the user's
 * own space. Errors: status 1 with status_code 403 (not a member), 4031 (not allowed), 4041/4042/4043 (topic /
 * discussion / comment deleted).
 */
public class ChannelApi {

    /** A page of topics (sort 0 = the first page, else the previous page's "sort"). */
    public static void getTopicList(String teamId, String keyword, long sort, ApiCallback<BaseEntity<TopicListPayload>> callback) {
        // keyword and teamId go through nz; sort is sent as given, so the caller keeps the cursor
        // from one page to the next.
        ApiSupport.send(ApiSupport.main().getTopicList(ApiSupport.nz(teamId), ApiSupport.nz(keyword), sort), callback);
    }

    public static void createTopic(String teamId, String title, ApiCallback<BaseEntity<TopicPayload>> callback) {
        // Creates a topic from a title; the answer's payload is the new topic as a TopicPayload.
        ApiSupport.send(ApiSupport.main().createTopic(ApiSupport.nz(teamId), ApiSupport.nz(title)), callback);
    }

    public static void getTopicDetail(String teamId, String topicId, ApiCallback<BaseEntity<TopicPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getTopicDetail(ApiSupport.nz(teamId), ApiSupport.nz(topicId)), callback);
    }

    /**
     * isSetTop is sent as the raw int flag, with no range check here.
     */
    public static void setTopTopic(String teamId, String topicId, int isSetTop, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setTopTopic(ApiSupport.nz(teamId), ApiSupport.nz(topicId), isSetTop), callback);
    }

    /**
     * Deletion takes the topic's team and topic id; the answer payload is a plain Object.
     */
    public static void deleteTopic(String teamId, String topicId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteTopic(ApiSupport.nz(teamId), ApiSupport.nz(topicId)), callback);
    }

    /**
     * Pages the topic's discussions with a sort cursor sent unchanged, like getTopicList.
     */
    public static void getDiscussList(String teamId, String topicId, long sort, ApiCallback<BaseEntity<DiscussListPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getDiscussList(ApiSupport.nz(teamId), ApiSupport.nz(topicId), sort), callback);
    }

    public static void getDiscussDetail(String teamId, String topicId, String discussId,
                                        ApiCallback<BaseEntity<DiscussPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getDiscussDetail(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId)), callback);
    }

    /**
     * A discussion with its text and media (mediaInfo: a JSON array, one entry per file, in order); returns the call
     * on its way, which the caller may cancel.
     */
    public static Call<BaseEntity<CreateDiscussPayload>> createDiscuss(String teamId, String topicId, String content,
                                     int isAnonymous, String mediaInfo, List<File> files,
                                     ApiCallback<BaseEntity<CreateDiscussPayload>> callback) {
        // One part per file, all under the form name "file"; a null list sends none, and a file
        // for which filePart returns null is dropped, so the server sees only the remaining parts
        // in their order.
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                MultipartBody.Part part = ApiSupport.filePart("file", file);
                if (part != null) {
                    parts.add(part);
                }
            }
        }
        // Text fields, including the int isAnonymous, become request bodies through
        // ApiSupport.text; a null mediaInfo is sent as "[]", an empty JSON array, which matches an
        // upload with no files.
        Call<BaseEntity<CreateDiscussPayload>> call = ApiSupport.file().createDiscuss(ApiSupport.text(teamId),
                ApiSupport.text(topicId), ApiSupport.text(content), ApiSupport.text(isAnonymous),
                ApiSupport.text(mediaInfo == null ? "[]" : mediaInfo), parts);
        // The call is handed to send before it is returned, so the reference the caller keeps is
        // the same request already in flight and can be cancelled.
        ApiSupport.send(call, callback);
        return call;
    }

    /** operate 1 like, 0 unlike. */
    public static void likeDiscuss(String teamId, String topicId, String discussId, int operate,
                                   ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().likeDiscuss(ApiSupport.nz(teamId), ApiSupport.nz(topicId), ApiSupport.nz(discussId),
                operate), callback);
    }

    public static void setTopDiscuss(String teamId, String topicId, String discussId, int isSetTop,
                                     ApiCallback<BaseEntity<Object>> callback) {
        // Same flag style as setTopTopic, one level deeper with the discussion id.
        ApiSupport.send(ApiSupport.main().setTopDiscuss(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId), isSetTop), callback);
    }

    public static void deleteDiscuss(String teamId, String topicId, String discussId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteDiscuss(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId)), callback);
    }

    /**
     * Comments page by the same kind of sort cursor, sent unchanged.
     */
    public static void getCommentList(String teamId, String topicId, String discussId, long sort,
                                      ApiCallback<BaseEntity<CommentPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getCommentList(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId), sort), callback);
    }

    /** A comment on the discussion, or (toCommentId set) a reply to a comment. */
    public static void createComment(String teamId, String topicId, String discussId, String toCommentId, String content,
                                     int isAnonymous, ApiCallback<BaseEntity<Comment>> callback) {
        // toCommentId and content go through nz like the ids; isAnonymous is sent as a plain int.
        ApiSupport.send(ApiSupport.main().createComment(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId), ApiSupport.nz(toCommentId), ApiSupport.nz(content), isAnonymous), callback);
    }

    /**
     * Deletion takes the whole id chain down to the comment, each string through nz.
     */
    public static void deleteComment(String teamId, String topicId, String discussId, String commentId,
                                     ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteComment(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId), ApiSupport.nz(commentId)), callback);
    }

    /**
     * operate is passed through unchanged, as in likeDiscuss.
     */
    public static void likeComment(String teamId, String topicId, String discussId, String commentId, int operate,
                                   ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().likeComment(ApiSupport.nz(teamId), ApiSupport.nz(topicId),
                ApiSupport.nz(discussId), ApiSupport.nz(commentId), operate), callback);
    }
}
