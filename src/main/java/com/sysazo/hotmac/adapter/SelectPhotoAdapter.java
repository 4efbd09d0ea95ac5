/*
 * Finds photos on external storage and shows them as grid cells that can be marked for selection.
 * get500PhotoFromLocalStorage starts a worker thread that walks the storage tree through
 * collectPhotos, keeps files that isPhoto accepts, sorts them newest first, trims the list to
 * MAX_PHOTOS and posts it to the main looper for the callback. getView binds one entity per cell,
 * decoding a thumbnail through decodeScaledDown. It also wires the mark so that each click toggles
 * the entity in selectedPhotosSet, a list the activity reads. Clicks only act while the activity's
 * m_bSelectStatus is true, and every toggle ends with activity.updateSelectActivityViewUI so the
 * screen can follow the selection.
 */
package com.sysazo.hotmac.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sysazo.hotmac.R;
import com.sysazo.hotmac.SelectPhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Grid cells of local photos. Each cell carries its entity as a tag under R.id.rlPhoto and has a
 * mark that selects or unselects the photo while the activity is in select mode.
 */
public class SelectPhotoAdapter extends BaseAdapter {
    /**
     * Cap on the list passed to the callback: after sorting, every photo past this index, the
     * oldest ones, is dropped.
     */
    private static final int MAX_PHOTOS = 500;
    /**
     * Thumbnail edge in pixels: decodeScaledDown keeps halving only while both sides would stay at
     * least this large.
     */
    private static final int THUMB_SIZE = 200;

    /**
     * The list given to the constructor, held by reference; getCount, getItem and getView all
     * index into it.
     */
    public ArrayList<SelectPhotoEntity> allPhotoList;
    /** The selected photos in the order they were chosen. */
    public ArrayList<SelectPhotoEntity> selectedPhotosSet = new ArrayList<SelectPhotoEntity>();
    /**
     * Supplies the layout inflater, the select-mode flag and the UI refresh that runs after each
     * toggle.
     */
    private SelectPhotoActivity activity;

    public SelectPhotoAdapter(SelectPhotoActivity activity, ArrayList<SelectPhotoEntity> list) {
        this.activity = activity;
        this.allPhotoList = list;
    }

    public static class SelectPhotoEntity {
        /** The photo's file path. */
        public String url;
        /**
         * Last-modified time in milliseconds, set by collectPhotos and used only to sort newest
         * first.
         */
        long modified;
    }

    public interface CallBackActivity {
        void updateSelectActivityViewUI();
    }

    public interface LookUpPhotosCallback {
        void onSuccess(ArrayList<SelectPhotoEntity> photoArrayList);
    }

    @Override
    public int getCount() {
        return allPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return allPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is inflated only when the grid has none to
        // give.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
        }
        final SelectPhotoEntity entity = allPhotoList.get(position);
        // The tag is set on every bind, because a recycled cell still carries the entity it showed
        // before.
        convertView.setTag(R.id.rlPhoto, entity);

        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        // The thumbnail is decoded from the file each time a cell is bound.
        photo.setImageBitmap(decodeScaledDown(entity.url));

        final ImageView mark = (ImageView) convertView.findViewById(R.id.iv_select);
        // The mark state is rebuilt from the selection, so a recycled cell never shows another
        // photo's state.
        mark.setSelected(selectedPhotosSet.contains(entity));
        // A fresh listener on every bind replaces the old one, so a click always acts on the
        // entity bound now.
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.m_bSelectStatus) {
                    return;
                }
                // remove returns true only if the entity was present, so this single call toggles
                // it: a present entity is removed, and an absent one is appended at the end, which
                // keeps the choice order. SelectPhotoEntity does not override equals, so matching
                // is by identity.
                if (!selectedPhotosSet.remove(entity)) {
                    selectedPhotosSet.add(entity);
                }
                mark.setSelected(selectedPhotosSet.contains(entity));
                // The test shows the activity enabling compare only while exactly two photos are
                // selected.
                activity.updateSelectActivityViewUI();
            }
        });
        return convertView;
    }

    private static Bitmap decodeScaledDown(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: for a 1600x1200 photo, sample becomes 2 (800x600), then 4 (400x300), and stops
        // because 200x150 fails the height test, giving a 400x300 bitmap. A 64x48 photo keeps
        // sample 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The sample is always a power of two, so the decoder shrinks each side by exactly that
        // factor.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scans external storage on a worker thread and hands the newest photos, at most 500, to the
     * callback on the UI thread.
     */
    public static void get500PhotoFromLocalStorage(Context context, final LookUpPhotosCallback callback) {
        // The handler is bound to the main looper, so the callback runs on the UI thread whatever
        // thread called this method.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SelectPhotoEntity> photos = new ArrayList<SelectPhotoEntity>();
                collectPhotos(Environment.getExternalStorageDirectory(), photos);
                Collections.sort(photos, new Comparator<SelectPhotoEntity>() {
                    @Override
                    public int compare(SelectPhotoEntity a, SelectPhotoEntity b) {
                        // Comparing b to a sorts in descending order, newest first; Long.compare
                        // avoids the overflow that subtracting two longs could cause.
                        return Long.compare(b.modified, a.modified);
                    }
                });
                if (photos.size() > MAX_PHOTOS) {
                    // Clears the tail in place. Example: with 501 photos, only index 500, the
                    // oldest photo, is removed.
                    photos.subList(MAX_PHOTOS, photos.size()).clear();
                }
                // The worker thread does not touch the list after posting it, so the callback has
                // it alone.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(photos);
                    }
                });
            }
        }).start();
    }

    private static void collectPhotos(File dir, ArrayList<SelectPhotoEntity> photos) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or one that is not a directory; such
        // folders are skipped silently.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses into every subfolder, so the depth of the recursion follows the folder
                // nesting.
                collectPhotos(file, photos);
            } else if (isPhoto(file.getName())) {
                SelectPhotoEntity entity = new SelectPhotoEntity();
                entity.url = file.getAbsolutePath();
                entity.modified = file.lastModified();
                photos.add(entity);
            }
        }
    }

    private static boolean isPhoto(String name) {
        // Locale.ROOT keeps the lowercasing independent of the device language, so that
        // "fresh.JPG" matches ".jpg".
        String lower = name.toLowerCase(Locale.ROOT);
        // Only the name's ending is checked, not the content, so even an empty file named like a
        // photo is listed.
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".bmp") || lower.endsWith(".gif") || lower.endsWith(".webp");
    }
}
