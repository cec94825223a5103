/*
 * Lists the device's images from the media store in the background. doInBackground reads every
 * external image row into gifs and, unless the task is cancelled, sorts them newest first.
 * onPostExecute then hands that same list to the callback on the main thread, but only if the task
 * was not cancelled. The worker fills the list and only the callback reads it afterwards.
 */
package cn.galbelor.gifgif.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.galbelor.gifgif.json.GifDetailJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalGifLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * This task owns the list and hands it to the callback as it is, without copying it.
     */
    private final ArrayList<GifDetailJson> gifs = new ArrayList<>();

    private ContentResolver resolver;
    private LoadCallback callback;

    public LocalGifLoadTask(ContentResolver resolver, LoadCallback callback) {
        this.resolver = resolver;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        queryLocalImages();
        if (!isCancelled()) {
            sortByDateDesc();
        }

        return null;
    }

    public interface LoadCallback {
        void onGifsLoaded(ArrayList<GifDetailJson> gifs);
    }

    private void queryLocalImages() {
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_ID,MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE};

        // content:// style URI for the "primary" external storage volume
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Make the query.
        Cursor cur = resolver.query(imagesUri,
                projection,     // Which columns to return
                null,           // Which rows to return (all rows)
                null,           // Selection arguments (none)
                null   // Ordering
        );

        // A null cursor or an empty result leaves the list empty, and the callback still receives
        // that empty list.
        if (cur != null) {
            if (cur.moveToFirst()) {
                int dataColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int idColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dateColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                int bucketIDColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int typeColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                long filesizeColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

                // Because isCancelled is checked on each row, a cancel stops the scan early; rows
                // already read stay in the list.
                do {
                    int bucketID = cur.getInt(bucketIDColumn);
                    GifDetailJson gif = new GifDetailJson();
                    gif.id = cur.getInt(idColumn);
                    gif.url = cur.getString(dataColumn);
                    gif.pictureType = cur.getString(typeColumn);
                    if(!TextUtils.isEmpty(gif.url) && new File(gif.url).exists()) {
                        gif.dateAdded = cur.getLong(dateColumn);
                        gif.url = "file://" + gif.url;
                        gifs.add(gif);
                    }

                } while (!isCancelled() && cur.moveToNext());
            }

            // The cursor is closed on every non-null path, including after an early cancel.
            cur.close();
        }

    }


    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            callback.onGifsLoaded(gifs);
        }
    }


    private void sortByDateDesc() {
        Collections.sort(gifs, new Comparator<GifDetailJson>() {
            @Override
            public int compare(GifDetailJson lhs, GifDetailJson rhs) {
                return compareByDateDesc(lhs, rhs);

            }

            // Returns -1 when lhs is newer, so larger dateAdded values sort first; for example,
            // 300, 100, 200 comes out as 300, 200, 100. Equal dates return 0, and Collections.sort
            // is stable, so those rows keep their query order.
            public int compareByDateDesc(GifDetailJson lhs, GifDetailJson rhs) {
                return lhs.dateAdded == rhs.dateAdded ? 0 : lhs.dateAdded < rhs.dateAdded ? 1 : -1;
            }
        });
    }


}
