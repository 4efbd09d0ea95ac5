package com.sysazo.hotmac.adapter;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A folder that holds photos: the folder, its name, its newest photo as cover and its count.
 */
public class AlbumBean {
    public File albumFolder;
    public String topImagePath;
    public int imageCounts;
    public String folderName;

    public interface AlbumListCallback {
        void onSuccess(ArrayList<AlbumBean> result);
    }

    /**
     * Groups the photos of the grid's scan by folder and hands one AlbumBean a folder to the
     * callback on the UI thread.
     */
    public static void getAllAlbumFromLocalStorage(Context context, final AlbumListCallback callback) {
        SelectPhotoAdapter.get500PhotoFromLocalStorage(context, new SelectPhotoAdapter.LookUpPhotosCallback() {
            @Override
            public void onSuccess(ArrayList<SelectPhotoAdapter.SelectPhotoEntity> photoArrayList) {
                // The scan lists the newest photo first, so the first photo seen in a folder is
                // its cover.
                LinkedHashMap<String, AlbumBean> albums = new LinkedHashMap<String, AlbumBean>();
                for (SelectPhotoAdapter.SelectPhotoEntity photo : photoArrayList) {
                    File folder = new File(photo.url).getParentFile();
                    AlbumBean album = albums.get(folder.getPath());
                    if (album == null) {
                        album = new AlbumBean();
                        album.albumFolder = folder;
                        album.folderName = folder.getName();
                        album.topImagePath = photo.url;
                        albums.put(folder.getPath(), album);
                    }
                    album.imageCounts++;
                }
                callback.onSuccess(new ArrayList<AlbumBean>(albums.values()));
            }
        });
    }
}
