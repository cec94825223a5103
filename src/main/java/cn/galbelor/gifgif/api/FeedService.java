package cn.galbelor.gifgif.api;

import c.x;

import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.json.FaceJson;
import cn.galbelor.gifgif.json.FaceListJson;
import cn.galbelor.gifgif.json.FontJson;
import cn.galbelor.gifgif.json.GifDetailListJson;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.json.HotWordsJson;
import cn.galbelor.gifgif.json.MessageListJson;
import cn.galbelor.gifgif.json.NotifyJson;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.json.TopicListJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.d_2;

/**
 * 帖子，gif
 */
public interface FeedService {

    /**
     * A leading slash makes Retrofit resolve the path from the host root and drop any path in the
     * base URL. Paths without it are appended to the base URL's path.
     */
    @POST("/ttgif/post/feed/v1/upload")
    d_2<FaceJson> uploadImage(@Body x body);

    @POST("/ttgif/post/feed/v1/list")
    d_2<GifListJson> getGifList(@Body JSONObject payload);

    /**
     * This takes the same kind of body as uploadImage, but the response is parsed as FaceListJson.
     */
    @POST("ttgif/post/feed/v1/upload_face")
    d_2<FaceListJson> uploadFace(@Body x body);

    /**
     * Search sits under ttgif/search, outside the feed/v1 prefix.
     */
    @POST("ttgif/search/tag")
    d_2<GifListJson> searchTag(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/upload_img")
    d_2<GifItem> uploadGifImage(@Body x body);

    @POST("ttgif/post/feed/v1/pack_detail")
    d_2<GifListJson> getPackDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/packages")
    d_2<GifListJson> getPackages(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/all_packs")
    d_2<GifListJson> getAllPacks(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/batch_pingback")
    d_2<BaseJson> batchPingback(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/detail")
    d_2<GifDetailListJson> getGifDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/rec_list")
    d_2<GifDetailListJson> getRecList(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/font")
    d_2<FontJson> getFont(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/pingback")
    d_2<BaseJson> pingback(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/like_post")
    d_2<BaseJson> likePost(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/fav_package")
    d_2<BaseJson> favPackage(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/swap_list")
    d_2<GifListJson> getSwapList(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/posts")
    d_2<TopicListJson> getPosts(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/my_posts")
    d_2<TopicListJson> getMyPosts(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/post_detail")
    d_2<TopicListJson> getPostDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/create_post")
    d_2<TopicJson> createPost(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/edit_user")
    d_2<Account> editUser(@Body JSONObject json);

    @POST("ttgif/post/feed/v1/user_extra")
    d_2<Account> getUserExtra(@Body JSONObject json);

    /**
     * del_post is also declared by removePost below. Changing this path moves only deletePost.
     */
    @POST("ttgif/post/feed/v1/del_post")
    d_2<BaseJson> deletePost(@Body JSONObject json);

    /**
     * Push endpoints sit under ttgif/push rather than feed/v1.
     */
    @POST("ttgif/push/hist")
    d_2<MessageListJson> getPushHistory(@Body JSONObject json);


    /**
     * This is the same path as deletePost.
     */
    @POST("ttgif/post/feed/v1/del_post")
    d_2<BaseJson> removePost(@Body JSONObject json);

    @POST("ttgif/push/bind")
    d_2<BaseJson> bindPush(@Body JSONObject json);

    @POST("ttgif/push/unbind")
    d_2<BaseJson> unbindPush(@Body JSONObject obj);

    @POST("ttgif/post/feed/v1/get_badge")
    d_2<NotifyJson> getBadge(@Body JSONObject json);

    @POST("ttgif/search/hot_words")
    d_2<HotWordsJson> getHotWords(@Body JSONObject json);

}
