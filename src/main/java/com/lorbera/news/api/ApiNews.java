/*
 * Static helpers for the teacher news endpoints: news lists, followed tags, saved items, details,
 * likes, saves, comments and tag follows. Each builds a map of request fields and turns it into
 * string parameters with RequestEntityBuilder2.build. It then posts those through ApiBase2.post to
 * a path under the news base address, handing the typed callback along. No state is kept and no
 * call waits; results arrive only through the callback.
 */
package com.lorbera.news.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.news.model.NewsCommentModel;
import com.lorbera.news.model.NewsCommentTotalModel;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.model.TagNewsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯相关接口，路径都在 HOST_SERVER + "/teacher/news" 下
 */
public class ApiNews {

    /**
     * The base is concatenated on each call rather than stored, and each endpoint path is appended
     * to it.
     */
    private static String getNewsUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/news";
    }

    /**
     * 资讯列表
     *
     * @param clazzId 班级id
     * @param type    资讯类型（1首页资讯）
     */
    public static void listNews(Context context, String clazzId, int type, int page, int count,
                                final ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        // Keys are the server's field names. Values keep their Java types until build converts the
        // map into string parameters.
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("clazzId", clazzId);
        jsonparams.put("type", type);
        jsonparams.put("page", page);
        jsonparams.put("count", count);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // Returns at once; the outcome reaches the caller only through the callback, typed for
        // NewsTotalModel.
        ApiBase2.post(context, getNewsUrl() + "/listNews", params, callback);
    }

    /**
     * 我关注的标签
     */
    public static void getMyList(Context context, final ApiBase.ResponseMoldel<List<TagNewsModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // No fields are sent, yet the empty map still goes through build like every other call.
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/getMyList", params, callback);
    }

    /**
     * 我收藏的资讯
     */
    public static void listNewsCollect(Context context, int page, int count,
                                       final ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // Page and count are forwarded unchanged here and in the other list calls.
        jsonparams.put("page", page);
        jsonparams.put("count", count);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/listNewsCollect", params, callback);
    }

    /**
     * 资讯详情（含正文 content 或外链 url、点赞/收藏状态、评论数）
     */
    public static void getNewsDetail(Context context, String newsId,
                                     final ApiBase.ResponseMoldel<NewsModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // newsId names the item; the like, save and comment calls use the same key.
        jsonparams.put("newsId", newsId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/getNewsDetail", params, callback);
    }

    /**
     * 点赞/取消点赞
     *
     * @param type 1点赞 0取消
     */
    public static void likeNews(Context context, String newsId, int type,
                                final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("newsId", newsId);
        // type selects like (1) or undo (0) and is forwarded as given, as in collectNews and
        // followTag.
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/likeNews", params, callback);
    }

    /**
     * 收藏/取消收藏
     *
     * @param type 1收藏 0取消
     */
    public static void collectNews(Context context, String newsId, int type,
                                   final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("newsId", newsId);
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/collectNews", params, callback);
    }

    /**
     * 资讯的评论列表
     */
    public static void listNewsComment(Context context, String newsId, int page, int count,
                                       final ApiBase.ResponseMoldel<NewsCommentTotalModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("newsId", newsId);
        jsonparams.put("page", page);
        jsonparams.put("count", count);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/listNewsComment", params, callback);
    }

    /**
     * 发表评论，返回新评论
     */
    public static void addNewsComment(Context context, String newsId, String text,
                                      final ApiBase.ResponseMoldel<NewsCommentModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("newsId", newsId);
        // The comment text is sent exactly as passed in.
        jsonparams.put("text", text);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/addNewsComment", params, callback);
    }

    /**
     * 某个标签下的资讯
     *
     * @param type 标签类型（如 "tag"）
     */
    public static void listTagNews(Context context, String type, String tagId, int page, int count,
                                   final ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // Here type is a string naming the tag kind, unlike the numeric type in listNews.
        jsonparams.put("type", type);
        jsonparams.put("tagId", tagId);
        jsonparams.put("page", page);
        jsonparams.put("count", count);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/listTagNews", params, callback);
    }

    /**
     * 关注/取消关注标签
     *
     * @param type 1关注 0取消
     */
    public static void followTag(Context context, String tagId, int type,
                                 final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("tagId", tagId);
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getNewsUrl() + "/followTag", params, callback);
    }
}
