package cn.galbelor.gifgif.api;

import c.ac;
import c.w;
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
import cn.galbelor.gifgif.net.ServiceFactory;
import cn.galbelor.gifgif.ui.collection.PingBack;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

import rx.d_2;

/**
 * api service class
 */
public class FeedApi {

    /**
     * One media type is shared by every uploaded file, whatever its real format.
     */
    private static final w OCTET_STREAM = w.a("application/octet-stream");

    /**
     * This is set by the instance initializer below, which runs before any constructor body. No
     * method can see it unset.
     */
    private FeedService service;
    {
        service = ServiceFactory.getInstance().create(FeedService.class);
    }

    /**
     * This pages the feed by asking for cnt items starting at offset.
     */
    public d_2<GifListJson> getFeedList(int cnt, int offset) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        return service.getGifList(json);
    }

    public d_2<GifListJson> searchGifs(int offset, String text) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("offset", offset);
        // Callers that give no cnt get a fixed page size of 45. The text and offset are passed
        // through unchanged.
        return searchGifs(offset, text, 45);
    }

    public d_2<HotWordsJson> getHotWords() {
        JSONObject json = new JSONObject();
        // An empty JSON object is sent as the body.
        return service.getHotWords(json);
    }

    public d_2<GifListJson> searchGifs(int offset, String text, int cnt) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        json.put("offset", offset);
        json.put("cnt", cnt);
        return service.searchTag(json);
    }

    public d_2<GifListJson> getPackageGifs(int cnt, int offset, int pid) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("pid", pid);
        return service.getPackDetail(json);
    }

    public d_2<GifListJson> getGreyGifs(int cnt, int offset, int grey) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("grey", grey);
        return service.getSwapList(json);
    }

    public d_2<GifListJson> getCategoryGifs(int cnt, int offset, int cid) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        json.put("cid", cid);
        return service.getPackages(json);
    }

    public d_2<GifListJson> getAllPacks(int cnt, int offset) {
        JSONObject json = new JSONObject();
        json.put("cnt", cnt);
        json.put("offset", offset);
        return service.getAllPacks(json);
    }

    public d_2<FaceJson> uploadFace(File image, int grey) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        // The common headers must be added before headerJson.toString() below. The string is taken
        // at that point, so anything added later is left out of the "json" value.
        ApiConfig.addCommonHeaders(headerJson);

        //file
        ac body = ac.a(OCTET_STREAM, image);

        x.a_2 builder = new x.a_2().a(x.e);
        builder.a("json", headerJson.toString());
        builder.a("img", image.getName(), body);
        // grey is sent as its decimal text, so 3 becomes "3".
        builder.a("grey", grey + "");
        return service.uploadImage(builder.a());
    }

    /**
     * This builds the same fields as uploadFace, but it posts to upload_face and the reply is read
     * as a FaceListJson.
     */
    public d_2<FaceListJson> uploadFaces(File image, int grey) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        ApiConfig.addCommonHeaders(headerJson);

        //file
        ac body = ac.a(OCTET_STREAM, image);

        x.a_2 builder = new x.a_2().a(x.e);
        builder.a("json", headerJson.toString());
        builder.a("img", image.getName(), body);
        builder.a("grey", grey + "");
        return service.uploadFace(builder.a());
    }

    public d_2<GifDetailListJson> getGifDetail(int grey, String style, int id, String type) {
        JSONObject json = new JSONObject();
        json.put("img_id", grey);
        json.put("url", style);
        json.put("grey", id);
        json.put("from", type);
        return service.getGifDetail(json);
    }

    public d_2<GifDetailListJson> getRecommendGifs(int grey, int id, int cnt, int filter) {
        JSONObject json = new JSONObject();
        json.put("img_id", grey);
        json.put("swap", id);
        json.put("offset", cnt);
        json.put("grey", filter);
        return service.getRecList(json);
    }

    public d_2<FontJson> getFont(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.getFont(json);
    }

    public d_2<BaseJson> sendPingback(int grey, int id, String content, String traceInfo, int type, int state) {
        JSONObject json = new JSONObject();
        json.put("id", grey);
        json.put("type", id);
        json.put("text", content);
        json.put("from", traceInfo);
        json.put("grey", type);
        json.put("swap", state);
        return service.pingback(json);
    }

    /**
     * Each PingBack becomes one object in "data", in list order. An empty list still sends
     * {"data": []}. A null list throws NullPointerException at the loop.
     */
    public d_2<BaseJson> batchPingback(List<PingBack> bbqItems) {
        JSONArray array = new JSONArray();
        for (PingBack item : bbqItems) {
            JSONObject json = new JSONObject();
            json.put("id", item.type);
            json.put("type", item.state);
            json.put("text", item.detail);
            json.put("from", item.message);
            json.put("grey", item.retries);
            json.put("time", item.time);
            json.put("swap", item.errorCode);
            array.add(json);
        }

        // The items are wrapped under "data" rather than sent as a bare array.
        JSONObject top = new JSONObject();
        top.put("data", array);
        return service.batchPingback(top);
    }

    public d_2<BaseJson> likePost(int id, int like) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("like", like);
        return service.likePost(json);
    }

    public d_2<BaseJson> favPackage(int id, int fav) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("fav", fav);
        return service.favPackage(json);
    }

    /**
     * grey is the page size (cnt) and swap is the offset.
     */
    public d_2<TopicListJson> getPosts(int grey, int swap, boolean my) {
        JSONObject json = new JSONObject();
        json.put("cnt", grey);
        json.put("offset", swap);
        // my chooses my_posts instead of posts. Both receive the same cnt/offset body.
        return my ? service.getMyPosts(json) : service.getPosts(json);
    }

    public d_2<TopicListJson> getPostDetail(int grey, int id, int cnt, int filter) {
        JSONObject json = new JSONObject();
        json.put("id", grey);
        json.put("reply_id", id);
        json.put("offset", filter);
        json.put("reply_only", cnt);
        return service.getPostDetail(json);
    }

    public d_2<GifItem> uploadGif(File file, String traceInfo) {
        //header
        org.json.JSONObject headerJson = new org.json.JSONObject();
        // As in uploadFace, the headers must be filled in before they are turned into a string.
        ApiConfig.addCommonHeaders(headerJson);

        //file
        ac body = ac.a(OCTET_STREAM, file);

        x.a_2 builder = new x.a_2().a(x.e);
        builder.a("json", headerJson.toString());
        builder.a("img", file.getName(), body);
        builder.a("from", traceInfo);
        return service.uploadGifImage(builder.a());
    }

    public d_2<TopicJson> createPost(int pid, Integer[] ids, String desc) {
        JSONObject json = new JSONObject();
        json.put("desc", desc);
        json.put("pid", pid);
        json.put("ids", ids);

        return service.createPost(json);
    }

    public d_2<Account> editUser(String newName, int newPhoto) {
        JSONObject json = new JSONObject();
        // A null name leaves the key out, so only the photo is sent. img_id is always present.
        if (newName != null) {
            json.put("name", newName);
        }
        json.put("img_id", newPhoto);
        return service.editUser(json);
    }

    /**
     * The body is always an empty JSON object.
     */
    public d_2<Account> getUserExtra() {
        JSONObject json = new JSONObject();
        return service.getUserExtra(json);
    }

    public d_2<BaseJson> deletePost(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.deletePost(json);
    }

    /**
     * This uses the same endpoint and body as deletePost.
     */
    public d_2<BaseJson> removePost(int id) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        return service.removePost(json);
    }

    public d_2<BaseJson> bindPush(String cid) {
        JSONObject json = new JSONObject();
        json.put("cid", cid);
        return service.bindPush(json);
    }


    /**
     * bindPush and unbindPush send the same cid body and differ only in path.
     */
    public d_2<BaseJson> unbindPush(String cid) {
        JSONObject json = new JSONObject();
        json.put("cid", cid);
        return service.unbindPush(json);
    }

    /**
     * grey is the page size (cnt), swap is the offset and id is sent as type.
     */
    public d_2<MessageListJson> getMessageHistory(int grey, int swap, int id) {
        JSONObject json = new JSONObject();
        json.put("cnt", grey);
        json.put("offset", swap);
        json.put("type", id);
        return service.getPushHistory(json);
    }

    /**
     * The body is always an empty JSON object.
     */
    public d_2<NotifyJson> getBadge() {
        JSONObject json = new JSONObject();
        return service.getBadge(json);
    }

}
