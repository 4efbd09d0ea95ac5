/*
 * Hands command-line paths to a Robolectric run, since JUnitCore builds the test instance itself
 * and cannot pass arguments to it. main joins the paths into the hotmac.photos system property and
 * runs this class. start reads the property back before it launches anything, so the copies exist
 * before the activity's scan begins.
 */
package com.sysazo.hotmac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.sysazo.hotmac.adapter.SelectPhotoAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its host here: copies the photo files named on the command
 * line into the emulated external storage, starts the manifest's launcher activity and prints
 * what the grid then shows. Not a test: it asserts nothing, and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        System.setProperty("hotmac.photos", String.join(File.pathSeparator, args));
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when start ran without throwing; any failure trace is printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // With no arguments the property is empty, which splits to a single empty string that the
        // check below skips.
        for (String path : System.getProperty("hotmac.photos", "").split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                // Files.copy without a replace option throws if the target exists, so two
                // arguments with the same file name stop the run.
                Files.copy(Paths.get(path), new File(camera, new File(path).getName()).toPath());
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the manifest's launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gv_photo);
        final View background = activity.findViewById(R.id.imagegackground);
        // The same wait as the tests: it ends once the grid or the background image is hidden.
        TestSupport.idleUntil(() -> grid.getVisibility() != View.VISIBLE || background.getVisibility() != View.VISIBLE);

        System.out.println("Started " + launcher.getSimpleName());
        if (grid.getVisibility() != View.VISIBLE) {
            System.out.println("No photos: the background image shows and the grid is hidden.");
            return;
        }
        System.out.println("The grid shows " + grid.getCount() + " photos, newest first:");
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is the adapter's entity, whose url is the copied file's path.
            System.out.println("  " + ((SelectPhotoAdapter.SelectPhotoEntity) grid.getItemAtPosition(i)).url);
        }
    }
}
