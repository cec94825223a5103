/*
 * Declares the Retrofit endpoints behind FeedApi: every method is an HTTP POST whose single @Body
 * is either a fastjson JSONObject or a prebuilt MultipartBody, and each returns an RxJava
 * Observable of the type the response is converted into. How JSONObject bodies are serialized and
 * responses parsed is decided by the converters registered on the ApiClient that creates this
 * interface.
 */
package cn.galbelor.gifgif.api;

import okhttp3.MultipartBody;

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

import rx.Observable;

/**
 * 帖子，gif
 */
public interface FeedService {

    /**
     * Receives the multipart form built by FeedApi.uploadFace, with parts json, img and grey.
     */
    @POST("/ttgif/post/feed/v1/upload")
    Observable<FaceJson> uploadImage(@Body MultipartBody body);

    @POST("/ttgif/post/feed/v1/list")
    Observable<GifListJson> getGifList(@Body JSONObject payload);

    /**
     * Receives the same three-part form from FeedApi.uploadFaces; the response lists results as
     * FaceListJson.
     */
    @POST("ttgif/post/feed/v1/upload_face")
    Observable<FaceListJson> uploadFace(@Body MultipartBody body);

    @POST("ttgif/search/tag")
    Observable<GifListJson> searchTag(@Body JSONObject payload);

    /**
     * Receives the form from FeedApi.uploadGif, whose third part is "from" rather than "grey".
     */
    @POST("ttgif/post/feed/v1/upload_img")
    Observable<GifItem> uploadGifImage(@Body MultipartBody body);

    @POST("ttgif/post/feed/v1/pack_detail")
    Observable<GifListJson> getPackDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/packages")
    Observable<GifListJson> getPackages(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/all_packs")
    Observable<GifListJson> getAllPacks(@Body JSONObject payload);

    /**
     * Body is {"data": [...]} with one object per pingback.
     */
    @POST("/ttgif/post/feed/v1/batch_pingback")
    Observable<BaseJson> batchPingback(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/detail")
    Observable<GifDetailListJson> getGifDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/rec_list")
    Observable<GifDetailListJson> getRecList(@Body JSONObject payload);

    @POST("/ttgif/post/feed/v1/font")
    Observable<FontJson> getFont(@Body JSONObject payload);

    /**
     * Single-event counterpart of batchPingback, body is a flat object.
     */
    @POST("/ttgif/post/feed/v1/pingback")
    Observable<BaseJson> pingback(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/like_post")
    Observable<BaseJson> likePost(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/fav_package")
    Observable<BaseJson> favPackage(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/swap_list")
    Observable<GifListJson> getSwapList(@Body JSONObject payload);

    /**
     * getPosts and getMyPosts take the same cnt and offset payload; FeedApi picks one by its my
     * flag.
     */
    @POST("ttgif/post/feed/v1/posts")
    Observable<TopicListJson> getPosts(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/my_posts")
    Observable<TopicListJson> getMyPosts(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/post_detail")
    Observable<TopicListJson> getPostDetail(@Body JSONObject payload);

    @POST("ttgif/post/feed/v1/create_post")
    Observable<TopicJson> createPost(@Body JSONObject payload);

    /**
     * The payload may lack "name" when only the photo changes.
     */
    @POST("ttgif/post/feed/v1/edit_user")
    Observable<Account> editUser(@Body JSONObject json);

    @POST("ttgif/post/feed/v1/user_extra")
    Observable<Account> getUserExtra(@Body JSONObject json);

    @POST("ttgif/post/feed/v1/del_post")
    Observable<BaseJson> deletePost(@Body JSONObject json);

    /**
     * Payload carries cnt, offset and type.
     */
    @POST("ttgif/push/hist")
    Observable<MessageListJson> getPushHistory(@Body JSONObject json);


    @POST("ttgif/post/feed/v1/del_post")
    Observable<BaseJson> removePost(@Body JSONObject json);

    /**
     * bindPush and unbindPush both take {"cid": ...}.
     */
    @POST("ttgif/push/bind")
    Observable<BaseJson> bindPush(@Body JSONObject json);

    @POST("ttgif/push/unbind")
    Observable<BaseJson> unbindPush(@Body JSONObject obj);

    /**
     * Called with an empty object as body.
     */
    @POST("ttgif/post/feed/v1/get_badge")
    Observable<NotifyJson> getBadge(@Body JSONObject json);

    @POST("ttgif/search/hot_words")
    Observable<HotWordsJson> getHotWords(@Body JSONObject json);

}
