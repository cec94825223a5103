/*
 * Wraps the server calls for feeds, search, packs, posts, pingbacks, user edits and push: each
 * public method packs its arguments into a fastjson JSONObject, or for uploads into a multipart
 * form, and passes it to the matching FeedService method, returning that Observable unchanged. All
 * calls share the one FeedService built when a FeedApi is constructed, and no other state is kept,
 * so the methods can be called in any order. Paging methods take cnt as the page size and offset
 * as the start position, and send both to the server as given.
 */
package cn.galbelor.gifgif.api;

import okhttp3.RequestBody;
import okhttp3.MediaType;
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
import cn.galbelor.gifgif.network.ApiClient;
import cn.galbelor.gifgif.ui.collection.PingBack;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * api service class
 */
public class FeedApi {

    /**
     * Content type given to every uploaded file part, whatever the file's real format.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Set once per FeedApi instance by the initializer below, before any method can run.
     */
    private FeedService service;
    {
        // Obtains a FeedService implementation from the shared ApiClient, so requests go through
        // that client's base URL and converters.
        service = ApiClient.getInstance().create(FeedService.class);
    }

    /**
     * Sends {"cnt": cnt, "offset": offset}; for example, cnt 20 and offset 40 asks for the third
     * page of 20.
     */
    public Observable<GifListJson> getFeedList(int cnt, int offset) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        return service.getGifList(json);
    }

    public Observable<GifListJson> searchGifs(int offset, String text) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("offset", offset);
        // Delegates to the three-argument overload with a fixed page size of 45, so searchGifs(0,
        // "cat") requests the first 45 results.
        return searchGifs(offset, text, 45);
    }

    public Observable<HotWordsJson> getHotWords() {
        JSONObject json = new JSONObject();
        // The request carries an empty JSON object {} as its body.
        return service.getHotWords(json);
    }

    /**
     * Builds {"text", "offset", "cnt"} for the search tag endpoint; text is put as given,
     * including null.
     */
    public Observable<GifListJson> searchGifs(int offset, String text, int cnt) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("offset", offset);
        json.put("cnt", cnt);
        return service.searchTag(json);
    }

    /**
     * Same paging keys as the feed, plus pid to pick which pack's gifs are listed.
     */
    public Observable<GifListJson> getPackageGifs(int cnt, int offset, int pid) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("pid", pid);
        return service.getPackDetail(json);
    }

    /**
     * Paging keys plus grey, posted to the swap list endpoint.
     */
    public Observable<GifListJson> getGreyGifs(int cnt, int offset, int grey) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("grey", grey);
        return service.getSwapList(json);
    }

    /**
     * Paging keys plus cid, posted to the packages endpoint.
     */
    public Observable<GifListJson> getCategoryGifs(int cnt, int offset, int cid) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("cid", cid);
        return service.getPackages(json);
    }

    public Observable<GifListJson> getAllPacks(int cnt, int offset) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        return service.getAllPacks(json);
    }

    /**
     * Sends the image as a multipart form with three parts: "json" holding the common header
     * fields as text, "img" holding the file bytes, and "grey" as text.
     */
    public Observable<FaceJson> uploadFace(File image, int grey) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        // Fills the common fields into a JSON object that travels as the "json" form field, not as
        // HTTP headers.
        ApiConfig.addCommonHeaders(headerJson);

        //file
        RequestBody body = RequestBody.create(OCTET_STREAM, image);

        // FORM sets the multipart/form-data type that the server reads named fields from.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("json", headerJson.toString());
        builder.addFormDataPart("img", image.getName(), body);
        // Appending "" turns the int into text, so grey 1 is sent as "1".
        builder.addFormDataPart("grey", grey + "");
        return service.uploadImage(builder.build());
    }

    /**
     * Builds the same three-part form as uploadFace, but posts it to the upload_face endpoint and
     * expects a FaceListJson.
     */
    public Observable<FaceListJson> uploadFaces(File image, int grey) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        ApiConfig.addCommonHeaders(headerJson);

        //file
        RequestBody body = RequestBody.create(OCTET_STREAM, image);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("json", headerJson.toString());
        builder.addFormDataPart("img", image.getName(), body);
        builder.addFormDataPart("grey", grey + "");
        return service.uploadFace(builder.build());
    }

    /**
     * Sends img_id, url, grey and from together; a null url or from is put into the map as given.
     */
    public Observable<GifDetailListJson> getGifDetail(int imgId, String url, int grey, String from) {
        JSONObject json = new JSONObject();
        json.put("img_id", imgId);
        json.put("url", url);
        json.put("grey", grey);
        json.put("from", from);
        return service.getGifDetail(json);
    }

    /**
     * Paging by offset only, with no cnt, for recommendations related to imgId.
     */
    public Observable<GifDetailListJson> getRecommendGifs(int imgId, int swap, int offset, int grey) {
        JSONObject json = new JSONObject();
        json.put("img_id", imgId);
        json.put("swap", swap);
        json.put("offset", offset);
        json.put("grey", grey);
        return service.getRecList(json);
    }

    public Observable<FontJson> getFont(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.getFont(json);
    }

    /**
     * Reports one event with six fields; unlike the batch form it carries no "time" field.
     */
    public Observable<BaseJson> sendPingback(int id, int type, String text, String from, int grey, int swap) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        json.put("text", text);
        json.put("from", from);
        json.put("grey", grey);
        json.put("swap", swap);
        return service.pingback(json);
    }

    /**
     * Converts each PingBack into one JSON object and wraps them as {"data": [...]} in a single
     * request.
     */
    public Observable<BaseJson> batchPingback(List<PingBack> pingBacks) {
        JSONArray array = new JSONArray();
        // A null list throws NullPointerException here; an empty list still sends {"data": []}.
        for (PingBack item : pingBacks) {
            JSONObject json = new JSONObject();
            json.put("id", item.type);
            json.put("type", item.state);
            json.put("text", item.detail);
            json.put("from", item.message);
            json.put("grey", item.retries);
            // Only the batch form carries a per-event time.
            json.put("time", item.time);
            json.put("swap", item.errorCode);
            array.add(json);
        }

        JSONObject top = new JSONObject();
        top.put("data", array);
        return service.batchPingback(top);
    }

    /**
     * The like value is sent as given, with no check of its range.
     */
    public Observable<BaseJson> likePost(int id, int like) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("like", like);
        return service.likePost(json);
    }

    public Observable<BaseJson> favPackage(int id, int fav) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("fav", fav);
        return service.favPackage(json);
    }

    /**
     * Both endpoints get the same paging payload; the my flag only chooses which one is called.
     */
    public Observable<TopicListJson> getPosts(int cnt, int offset, boolean my) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        return my ? service.getMyPosts(json) : service.getPosts(json);
    }

    /**
     * reply_id and reply_only are sent alongside paging so the server can narrow the detail to
     * replies.
     */
    public Observable<TopicListJson> getPostDetail(int id, int replyId, int replyOnly, int offset) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("reply_id", replyId);
        json.put("offset", offset);
        json.put("reply_only", replyOnly);
        return service.getPostDetail(json);
    }

    /**
     * Multipart form like uploadFace, except the third part is "from" carrying traceInfo instead
     * of grey.
     */
    public Observable<GifItem> uploadGif(File file, String traceInfo) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        ApiConfig.addCommonHeaders(headerJson);

        //file
        RequestBody body = RequestBody.create(OCTET_STREAM, file);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("json", headerJson.toString());
        builder.addFormDataPart("img", file.getName(), body);
        builder.addFormDataPart("from", traceInfo);
        return service.uploadGifImage(builder.build());
    }

    public Observable<TopicJson> createPost(int pid, Integer[] ids, String desc) {
        JSONObject json = new JSONObject();
        json.put("desc", desc);
        json.put("pid", pid);
        // The Integer array is stored as-is and becomes a JSON array when the payload is
        // serialized.
        json.put("ids", ids);

        return service.createPost(json);
    }

    public Observable<Account> editUser(String newName, int newPhoto) {
        JSONObject json = new JSONObject();
        // A null name leaves the "name" key out entirely, so only the photo is sent.
        if (newName != null) {
            json.put("name", newName);
        }
        // img_id is always sent, including 0.
        json.put("img_id", newPhoto);
        return service.editUser(json);
    }

    /**
     * Sends an empty JSON object {} as its body.
     */
    public Observable<Account> getUserExtra() {
        JSONObject json = new JSONObject();
        return service.getUserExtra(json);
    }

    /**
     * Payload holds only the post id.
     */
    public Observable<BaseJson> deletePost(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.deletePost(json);
    }

    public Observable<BaseJson> removePost(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.removePost(json);
    }

    /**
     * cid is the push client id registered with the server; unbindPush sends the same shape.
     */
    public Observable<BaseJson> bindPush(String cid) {
        JSONObject json = new JSONObject();
        json.put("cid", cid);
        return service.bindPush(json);
    }


    public Observable<BaseJson> unbindPush(String cid) {
        JSONObject json = new JSONObject();
        json.put("cid", cid);
        return service.unbindPush(json);
    }

    /**
     * type is passed through to select which kind of push history is listed.
     */
    public Observable<MessageListJson> getMessageHistory(int cnt, int offset, int type) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("type", type);
        return service.getPushHistory(json);
    }

    /**
     * Empty body {}; the reply is parsed as NotifyJson.
     */
    public Observable<NotifyJson> getBadge() {
        JSONObject json = new JSONObject();
        return service.getBadge(json);
    }

}
