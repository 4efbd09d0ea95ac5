/*
 * Robolectric tests of the photo screens. Each test writes files under the emulated external
 * storage, starts SelectPhotoActivity and waits until the scan's result arrives. It then checks
 * the grid, the selection marks, the compare screen, the full-screen viewer and album grouping.
 * startGrid ends its wait once either gvPhotoList or bgimg is no longer visible, which these tests
 * treat as the scan having finished. cell builds a detached cell through the adapter so that marks
 * can be clicked without a layout pass. The drag and pinch checks read ImageShowActivity's private
 * rectOrg by reflection.
 */
package com.sysazo.hotmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sysazo.hotmac.adapter.AlbumBean;
import com.sysazo.hotmac.adapter.SelectPhotoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    /**
     * Writes a real 64x48 JPEG so that decoding yields a drawable, and sets its modified time so
     * the test controls the sort order.
     */
    private static File photo(String relativePath, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), TestSupport.jpeg(64, 48, Color.ORANGE));
        file.setLastModified(modified);
        return file;
    }

    private static SelectPhotoActivity startGrid() throws Exception {
        final SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // Polls through TestSupport.idleUntil, which runs the main looper so the posted scan
        // result can be delivered, and gives up after ten seconds.
        TestSupport.idleUntil(() -> activity.gvPhotoList.getVisibility() != View.VISIBLE
                || activity.bgimg.getVisibility() != View.VISIBLE);
        return activity;
    }

    private static View cell(GridView grid, int position) {
        // Passing a null convertView forces a new inflation, so every call gives a fresh cell that
        // is not attached to the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void gridListsPhotosNewestFirstAndSkipsOtherFiles() throws Exception {
        File old = photo("DCIM/old.jpg", 1000000000000L);
        File fresh = photo("Pictures/Trip/fresh.JPG", 1600000000000L);
        // A non-photo file in the storage root, which the extension check must skip.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), new byte[] {1});

        SelectPhotoActivity activity = startGrid();

        assertEquals(View.VISIBLE, activity.gvPhotoList.getVisibility());
        assertEquals(View.INVISIBLE, activity.bgimg.getVisibility());
        assertEquals(2, activity.gvPhotoList.getCount());
        // fresh.JPG comes first because its modified time is newer, even though it sits in a
        // deeper folder.
        assertEquals(fresh.getPath(), activity.allPhotoAdapter.allPhotoList.get(0).url);
        assertEquals(old.getPath(), activity.allPhotoAdapter.allPhotoList.get(1).url);
        // A non-null drawable shows that decodeScaledDown read the JPEG written by photo.
        assertNotNull(((ImageView) cell(activity.gvPhotoList, 0).findViewById(R.id.iv_photo)).getDrawable());
    }

    @Test
    public void gridHoldsTheNewest500Photos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // Writes 501 empty files, 0.jpg to 500.jpg, one second apart, so 500.jpg is newest. The
        // cap of 500 drops only 0.jpg, which leaves 1.jpg at index 499.
        for (int i = 0; i <= 500; i++) {
            File file = new File(dir, i + ".jpg");
            file.createNewFile();
            file.setLastModified(1000000000000L + i * 1000L);
        }

        SelectPhotoActivity activity = startGrid();

        assertEquals(500, activity.allPhotoAdapter.allPhotoList.size());
        assertEquals(new File(dir, "500.jpg").getPath(), activity.allPhotoAdapter.allPhotoList.get(0).url);
        assertEquals(new File(dir, "1.jpg").getPath(), activity.allPhotoAdapter.allPhotoList.get(499).url);
    }

    @Test
    public void gridWithNoPhotosShowsTheBackground() throws Exception {
        // No files are written, so the scan comes back empty.
        SelectPhotoActivity activity = startGrid();

        assertEquals(View.VISIBLE, activity.bgimg.getVisibility());
        assertEquals(View.INVISIBLE, activity.gvPhotoList.getVisibility());
    }

    @Test
    public void tappedCellOpensFullScreenWhereDragAndPinchMoveTheImage() throws Exception {
        File file = photo("DCIM/one.jpg", 1000000000000L);
        SelectPhotoActivity grid = startGrid();

        View cell = cell(grid.gvPhotoList, 0);
        grid.gvPhotoList.performItemClick(cell, 0, 0);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file.getPath(), started.getStringExtra("uri"));

        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, started).setup().get();
        // Advances the main looper 100 ms so that work posted by the viewer runs before rectOrg is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View surface = show.findViewById(R.id.img_show);
        // Copied so that first keeps the starting bounds whatever later happens to the field's
        // Rect.
        Rect first = new Rect(ReflectionHelpers.<Rect>getField(show, "rectOrg"));
        assertTrue(first.height() > 0);

        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of (+50, +30) should move the left and top edges by exactly that and leave the
        // width unchanged.
        touch(surface, MotionEvent.ACTION_MOVE, 150, 130);
        touch(surface, MotionEvent.ACTION_UP, 150, 130);
        Rect dragged = ReflectionHelpers.getField(show, "rectOrg");
        assertEquals(first.left + 50, dragged.left);
        assertEquals(first.top + 30, dragged.top);
        assertEquals(first.width(), dragged.width());

        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        // A second pointer goes down at index 1, so the two fingers start 100 px apart, at x 100
        // and x 200.
        touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The fingers move to x 50 and x 250, 200 px apart, a ratio of 2. The width should double
        // and the centre should stay within 1 px.
        touch(surface, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        Rect zoomed = ReflectionHelpers.getField(show, "rectOrg");
        assertEquals(dragged.width() * 2, zoomed.width());
        assertEquals(dragged.exactCenterX(), zoomed.exactCenterX(), 1f);
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer. Pointer ids equal their index, and the event is
        // recycled after dispatch.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void twoSelectionsEnableCompareWhichShowsBothAndOpensEither() throws Exception {
        File first = photo("DCIM/a.jpg", 1000000000000L);
        File second = photo("DCIM/b.jpg", 1100000000000L);
        SelectPhotoActivity grid = startGrid();
        assertFalse(grid.tv_compare.isEnabled());

        // Cell 1 is a.jpg, the older photo, and cell 0 is b.jpg, the newer one.
        View markA = cell(grid.gvPhotoList, 1).findViewById(R.id.iv_select);
        View markB = cell(grid.gvPhotoList, 0).findViewById(R.id.iv_select);
        markA.performClick();
        assertTrue(markA.isSelected());
        assertFalse(grid.tv_compare.isEnabled());
        markB.performClick();
        assertTrue(grid.tv_compare.isEnabled());
        markB.performClick();
        assertFalse(markB.isSelected());
        assertFalse(grid.tv_compare.isEnabled());
        // B is selected again after being cleared, so the selection order ends as a then b.
        markB.performClick();

        grid.tv_compare.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), started.getComponent().getClassName());
        // The extras follow the order of selection, not the order of the grid: uri1 is a.jpg,
        // chosen first.
        assertEquals(first.getPath(), started.getStringExtra("uri1"));
        assertEquals(second.getPath(), started.getStringExtra("uri2"));

        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, started).setup().get();
        assertNotNull(compare.img1.getDrawable());
        assertNotNull(compare.img2.getDrawable());
        compare.img2.performClick();
        Intent full = shadowOf(compare).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(second.getPath(), full.getStringExtra("uri"));
    }

    @Test
    public void marksDoNothingOutsideSelectMode() throws Exception {
        photo("DCIM/a.jpg", 1000000000000L);
        SelectPhotoActivity grid = startGrid();
        // Forces the activity out of select mode so the mark's click listener returns early.
        grid.m_bSelectStatus = false;

        View mark = cell(grid.gvPhotoList, 0).findViewById(R.id.iv_select);
        mark.performClick();

        assertFalse(mark.isSelected());
        assertTrue(grid.allPhotoAdapter.selectedPhotosSet.isEmpty());
    }

    @Test
    public void backClosesTheGrid() throws Exception {
        SelectPhotoActivity grid = startGrid();

        grid.tv_back.performClick();

        assertTrue(grid.isFinishing());
    }

    @Test
    public void usbDiskIsTheFirstVolumeOtherThanEmulatedAndSelf() throws Exception {
        // Creates /storage and its entries only where missing, and in finally deletes only what
        // the test made, so the host file system is left as it was.
        File storage = new File("/storage");
        boolean made = storage.mkdir();
        File emulated = new File(storage, "emulated");
        File self = new File(storage, "self");
        File usb = new File(storage, "usbdisk");
        boolean madeEmulated = emulated.mkdir();
        boolean madeSelf = self.mkdir();
        try {
            SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class).get();
            // With only emulated and self present, no volume qualifies and the result is null.
            assertNull(activity.GetUDiskPath());
            usb.mkdir();
            assertEquals(usb.getPath(), activity.GetUDiskPath());
        } finally {
            usb.delete();
            if (madeEmulated) {
                emulated.delete();
            }
            if (madeSelf) {
                self.delete();
            }
            if (made) {
                storage.delete();
            }
        }
    }

    @Test
    public void albumsGroupPhotosByFolderWithNewestAsCover() throws Exception {
        File dcim = photo("DCIM/a.jpg", 1000000000000L);
        File newest = photo("DCIM/b.jpg", 1200000000000L);
        File trip = photo("Pictures/Trip/c.png", 1100000000000L);
        final AtomicReference<ArrayList<AlbumBean>> albums = new AtomicReference<ArrayList<AlbumBean>>();

        // The activity is built without setup and serves only as a Context.
        AlbumBean.getAllAlbumFromLocalStorage(Robolectric.buildActivity(SelectPhotoActivity.class).get(),
                new AlbumBean.AlbumListCallback() {
                    @Override
                    public void onSuccess(ArrayList<AlbumBean> result) {
                        albums.set(result);
                    }
                });
        TestSupport.idleUntil(() -> albums.get() != null);

        // Expects DCIM first because the map keeps the order of the newest-first scan: b.jpg
        // (DCIM) comes first, then c.png (Trip), then a.jpg.
        assertEquals(2, albums.get().size());
        AlbumBean first = albums.get().get(0);
        assertEquals(dcim.getParentFile(), first.albumFolder);
        assertEquals("DCIM", first.folderName);
        // The cover is b.jpg, the newest photo in DCIM, not a.jpg, which was written first.
        assertEquals(newest.getPath(), first.topImagePath);
        assertEquals(2, first.imageCounts);
        AlbumBean second = albums.get().get(1);
        assertEquals("Trip", second.folderName);
        assertEquals(trip.getPath(), second.topImagePath);
        assertEquals(1, second.imageCounts);
    }
}
