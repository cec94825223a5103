/*
 * Prepares an image for sharing. doInBackground turns the URL in params[0] into a local file.
 * onPostExecute copies that file to a fixed share name and passes it to the share manager,
 * together with the target, thumbnail and format given at construction.
 */
package cn.galbelor.gifgif.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.luck.picture.lib.GlideApp;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ShareGifTask extends AsyncTask<String, Void, File> {
    private Activity activity;
    int shareTarget;
    private Bitmap thumbnail;

    private final int format;

    public ShareGifTask(Activity context, int shareTarget, Bitmap thumbnail, int format) {
        this.activity = context;
        this.shareTarget = shareTarget;
        this.thumbnail = thumbnail;
        this.format = format;
    }

    @Override
    protected File doInBackground(String... params) {
        String gifUrl = params[0];
        File phoneFile = null;
        if (gifUrl != null && gifUrl.startsWith("file://")) {
            phoneFile = new File(gifUrl.replace("file://",""));
        } else {
            phoneFile = ImageCache.getCachedFile(gifUrl);
        }

        // If no file was found, Glide downloads the original-size file, and get() blocks this
        // worker thread until it finishes; an interrupt or a failure leaves the result null.
        if (phoneFile == null) {
            try {
                phoneFile = GlideApp.with(AppController.getInstance()).load(gifUrl).skipMemoryCache(true).
                        downloadOnly(SimpleTarget.SIZE_ORIGINAL,SimpleTarget.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return phoneFile;

    }

    @Override
    protected void onPostExecute(File result) {

        // A null result means no file could be found or downloaded, so the user is asked to try
        // again later.
        if (result == null) {
            ToastUtils.show("分享表情正在加载中，请稍后分享");
        } else {
            String path = SharedHolder.getStorageHelper().getShareNamePrefix();
            // format 1 selects a .jpg name and any other value a .gif name; an existing file with
            // that name is deleted first, so each share replaces the previous one.
            if (format == 1) {
                path = path+ ".jpg";
            } else {
                path = path + ".gif";
            }
            File fileShare = new File(path);
            if (fileShare.exists()) {
                fileShare.delete();
            }
            BitmapUtils.copyFile(result.getPath(), fileShare.getAbsolutePath());
            SharedHolder.getShareManager().shareImage(shareTarget, activity, thumbnail, fileShare.getAbsolutePath(), format);
        }
    }
}
