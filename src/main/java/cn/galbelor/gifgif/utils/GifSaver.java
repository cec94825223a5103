/*
 * Saves a GIF item's image into a save directory and the system gallery, and hands items to the
 * share manager. saveGif starts a worker thread that finds a local copy of the image: first a
 * local path, then the cache, then a blocking Glide download. That thread copies the file and
 * posts every toast and the gallery insert back through the caller's Handler. shareGif runs on the
 * calling thread, records a ping-back for the share, and passes either the item's local path or a
 * cached copy to the share manager.
 */
package cn.galbelor.gifgif.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.share.PingBackRecord;
import cn.galbelor.gifgif.utils.file.FileCopier;

import com.luck.picture.lib.GlideApp;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class GifSaver {


    /**
     * A null item does nothing. Otherwise the method returns at once while a worker thread does
     * the saving, so results reach the user only through handler.
     */
    public static void saveGif(final GifItem item, Handler handler, int type, String source) {
        if (item == null) {
            return;
        }
        downloadAndSave(item, handler, type, source);
    }

    private static void downloadAndSave(final GifItem item, final Handler handler, final int type, final String source) {
        // Runs off the calling thread because the Glide fallback below blocks until its download
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                if (item.getUrl() != null && item.getUrl().startsWith("file://")) {
                    file = new File(item.getUrl().replace("file://", ""));
                } else {
                    file = ImageCache.getCachedFile(item.url);
                }
                // Reached when the cache has no entry. downloadOnly with Integer.MIN_VALUE for
                // both sizes, which Glide treats as original size, blocks in get(). An interrupt
                // or failure leaves file null.
                if (file == null) {
                    try {
                        file = GlideApp.with(AppController.getInstance())
                                .load(item.getUrl())
                                .skipMemoryCache(true)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                File dirFile = FileCopier.getSaveDirectory(
                        AppController.getInstance(), "表情炮");
                // A missing save directory gives the failure toast and no copy.
                if (dirFile == null) showToastOnHandler("保存失败!", handler);
                else {
                    String fileName = dirFile.getPath();
                    // The target path is the directory's path with the extension appended
                    // directly. A path P becomes P + ".jpg" when type is 1 and P + ".gif"
                    // otherwise; with no source file it stays P.
                    if (!(file == null || !file.exists())) {
                        fileName += (type == 1) ? ".jpg" : ".gif";
                    }
                    // An existing target is reported as saved without copying, inserting into the
                    // gallery or sending a ping-back.
                    if (new File(fileName).exists()) showToastOnHandler("已保存到相册", handler);
                    else if (!(file == null || !file.exists())) {
                        File outputFile = new File(fileName);
                        // The copy runs on the worker thread. saved and savedPath are effectively
                        // final so the posted Runnable can read them.
                        boolean saved = FileCopier.copyFile(file, outputFile);
                        String savedPath = fileName;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (saved) {
                                    ToastUtils.show("已保存到相册");
                                    insertImageToGallery(AppController.getInstance(), new File(savedPath));
                                    if (item != null) {
                                        // A relateId of -1 means the item's own id is reported
                                        // instead. The fixed value 3 is passed, and the
                                        // black-and-white flag is sent as 1 or 0.
                                        AppInfoUtils.reportPingBack(item.relateId == -1 ? item.id : item.relateId,
                                                3, item.pingBacktext, source,
                                                item.isBlackWhite ? 1 : 0, item.isHaveSwap);
                                    }
                                }
                                else ToastUtils.show("保存失败");
                            }
                        });
                    } else showToastOnHandler("保存失败!", handler);
                }
            }
        }).start();
    }

    /**
     * Posts the toast to the handler's thread so that it does not run on the worker thread.
     */
    private static void showToastOnHandler(final String message, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Runs on the caller's thread and never downloads. Without a bitmap it only shows a wait
     * message.
     */
    public static void shareGif(final Activity activity, final GifItem item,
                                final Bitmap bitmap, int type, int gifType, String source) {
        if (bitmap == null) {
            ToastUtils.show("正在加载图片，请稍后操作");
        } else {
            // The ping-back record is stored on the shared share manager before any share call,
            // and it stays set even if no cached file is found below.
            SharedHolder.getShareManager().shareRecord = new PingBackRecord(item.relateId == -1 ? item.id : item.relateId, type, item.pingBacktext,
                    source, item.isHaveSwap, item.isBlackWhite ? 1 : 0);
            // A local item is shared from its own path. Otherwise the cached share_url file is
            // preferred over the cached url file.
            if (item.getUrl() != null && item.getUrl().startsWith("file://")) {
                final String path = item.getUrl().replace("file://", "");
                SharedHolder.getShareManager().shareImage(type, activity, bitmap, path, gifType);
            } else {
                File ret = ImageCache.getCachedFile(item.share_url);
                if (ret != null) {
                    // The cached file is copied to the name share.gif joined directly to the
                    // storage directory string, so each share overwrites the previous copy.
                    final File shareGifFile = new File(SharedHolder.getStorageHelper().getDirectory() + "share.gif");
                    BitmapUtils.copyFile(ret.getAbsolutePath(), shareGifFile.getAbsolutePath());
                    SharedHolder.getShareManager().shareImage(type, activity, bitmap, shareGifFile.getAbsolutePath(), gifType);
                } else {
                    ret = ImageCache.getCachedFile(item.url);
                    // If neither URL is cached, nothing is shared and no message is shown.
                    if (ret != null) {
                        final File shareGifFile = new File(SharedHolder.getStorageHelper().getDirectory() + "share.gif");
                        BitmapUtils.copyFile(ret.getAbsolutePath(), shareGifFile.getAbsolutePath());
                        SharedHolder.getShareManager().shareImage(type, activity, bitmap, shareGifFile.getAbsolutePath(), gifType);
                    }
                }
            }
        }
    }

    /**
     * insert图片到系统图库
     *
     * @param context 保存图片的上下文环境
     * @param file 需要保存的图片
     */
    public static void insertImageToGallery(@NonNull Context context, @NonNull File file) {
        // These checks are made despite @NonNull because the annotation is not enforced at run
        // time.
        if (file == null || !file.exists() || context == null) return;
        try {
            // The file's name becomes the title and the description is null. A failure here is
            // printed, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

}
