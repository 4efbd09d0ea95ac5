/*
 * Robolectric tests that run HotWirelessAutoCon, SignalThread, SignalAsyncTask, CheckHWDevice and
 * CheckDeviceAsyncTask against CameraDevice, which listens on Constant.DEVICE_HOST. The classes
 * report to the parent handler, which records each message's what code in heard. That handler runs
 * on the main looper, so tests use TestSupport.idleUntil or idle the looper before reading heard.
 * Any device a test started is closed afterwards, so each test starts with nothing listening.
 */
package com.sysazo.hotmac.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysazo.hotmac.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import device.CameraDevice;

/** The wifi/ classes against the camera device's stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceTest {
    /**
     * A concurrent list, so the test can read it while callbacks on other threads add to it.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
    private final Handler parent = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            heard.add(msg.what);
        }
    };
    private CameraDevice device;

    @After
    public void closeDevice() throws Exception {
        // device stays null in tests that never start one, such as the first half of the
        // nothing-listens test.
        if (device != null) {
            device.close();
        }
    }

    private void startDevice() throws Exception {
        // The two frames differ in size, 40x30 and 24x16, so that received bitmaps can be told
        // apart by their dimensions.
        device = new CameraDevice(Constant.DEVICE_HOST, Arrays.asList(
                TestSupport.jpeg(40, 30, Color.RED), TestSupport.jpeg(24, 16, Color.BLUE)));
    }

    private static ServerSocket listen(int port) throws Exception {
        ServerSocket server = new ServerSocket();
        // Address reuse lets the port be bound again shortly after an earlier test closed a socket
        // on it.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(Constant.DEVICE_HOST, port));
        return server;
    }

    @Test
    public void autoConnectStreamsFramesAndForwardsButtonReleasesAfterTheFirst() throws Exception {
        startDevice();
        final List<String> sizes = new CopyOnWriteArrayList<String>();
        final AtomicInteger frames = new AtomicInteger();
        HotWirelessAutoCon con = new HotWirelessAutoCon(RuntimeEnvironment.getApplication(), parent);
        con.setFrameCB(new HotWirelessAutoCon.HotFrameCB() {
            @Override
            public void OnFramecb(Bitmap bitmap) {
                frames.incrementAndGet();
                // Every call counts as a frame, but each size is recorded only once, and a null
                // bitmap adds no size.
                if (bitmap != null && !sizes.contains(bitmap.getWidth() + "x" + bitmap.getHeight())) {
                    sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            }
        });

        assertTrue(con.AutoConnect());
        // Waits for message 19, both frame sizes and at least one connected signal client before
        // the signals are sent.
        TestSupport.idleUntil(() -> heard.contains(19) && sizes.size() == 2 && device.signalClientCount() > 0);
        assertTrue(con.getConnectState());
        assertTrue(sizes.containsAll(Arrays.asList("40x30", "24x16")));

        device.sendSignal("1");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The first "1" brings no 3 within half a second; only the second one below does.
        assertFalse(heard.contains(3));
        device.sendSignal("1");
        TestSupport.idleUntil(() -> heard.contains(3));

        con.stopConnect();
        Thread.sleep(1000);
        int stopped = frames.get();
        Thread.sleep(500);
        // Once stopConnect has had a second to settle, the frame count must not change over a
        // further half second.
        assertEquals(stopped, frames.get());
    }

    @Test
    public void autoConnectTellsTheParent20WhenNothingListensOrTheStreamEnds() throws Exception {
        HotWirelessAutoCon con = new HotWirelessAutoCon(RuntimeEnvironment.getApplication(), parent);

        // Nothing listens yet, so the parent should hear 20 and never 19.
        con.AutoConnect();

        TestSupport.idleUntil(() -> heard.contains(20));
        assertFalse(heard.contains(19));
        assertFalse(con.getConnectState());

        // A device with no frames, so the stream ends at once; the test expects 19 then 20 and
        // waits until the private signalThread has died.
        device = new CameraDevice(Constant.DEVICE_HOST, Collections.<byte[]>emptyList());
        heard.clear();
        con.AutoConnect();
        TestSupport.idleUntil(() -> heard.contains(20)
                && !ReflectionHelpers.<Thread>getField(con, "signalThread").isAlive());
        assertEquals(Arrays.asList(19, 20), heard);
        assertFalse(con.getConnectState());
    }

    @Test
    public void checkAndSignalsConnectWhenTheDeviceComesUpAfterAFailedAttemptAndStopAtOnce() throws Exception {
        // Runs connToHWDevice on its own thread, so the device can be started later and the result
        // fetched with a timeout.
        FutureTask<Integer> check = new FutureTask<Integer>(() -> new CheckHWDevice().connToHWDevice());
        new Thread(check).start();
        SignalThread thread = new SignalThread(parent);
        thread.startConnect();
        SignalAsyncTask task = new SignalAsyncTask(parent, false, true);
        task.execute();
        Thread.sleep(1000); // each has failed once and waits 5 s before it tries again

        startDevice();
        assertEquals(Constant.MSG_SUCCES_OPEN_DEVICE, (int) check.get(10, TimeUnit.SECONDS));
        // Two signal clients are expected: one from SignalThread and one from SignalAsyncTask.
        TestSupport.idleUntil(() -> device.signalClientCount() == 2);
        device.sendSignal("0");
        TestSupport.idleUntil(() -> heard.size() == 2);

        // stopConnect runs on its own thread with a 3 s join, so a stop that hangs fails the
        // assertion below instead of blocking the test.
        Thread stop = new Thread(thread::stopConnect);
        stop.start();
        stop.join(3000);
        assertFalse(stop.isAlive());
        task.setExit(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The "0" signal reaches both clients, and each reports 4.
        assertEquals(Arrays.asList(4, 4), heard);
    }

    @Test
    public void signalsTellTheirHandler2WhenTheConnectionIsReset() throws Exception {
        try (ServerSocket server = listen(15002)) {
            // Each accept waits at most ten seconds, so a client that never connects fails the
            // test.
            server.setSoTimeout(10000);
            new SignalThread(parent).startConnect();
            SignalAsyncTask task = new SignalAsyncTask(parent, false, true);
            task.execute();
            List<Socket> clients = Arrays.asList(server.accept(), server.accept());
            Thread.sleep(500); // a reset before the client's connect returns would fail the connect
            for (Socket client : clients) {
                // Closing with a zero linger sends a TCP reset instead of a normal close; each
                // client is expected to report 2.
                client.setSoLinger(true, 0);
                client.close();
            }
            TestSupport.idleUntil(() -> heard.size() == 2 && task.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(Arrays.asList(2, 2), heard);
        }
    }

    @Test
    public void deviceCheckAcceptsOnlyTheDevicesGreeting() throws Exception {
        startDevice();
        assertEquals(Constant.MSG_SUCCES_OPEN_DEVICE, new CheckHWDevice().connToHWDevice());
        device.close();

        try (ServerSocket other = listen(15006)) {
            Thread server = new Thread(() -> {
                try (Socket client = other.accept()) {
                    // Sends a greeting other than the device's, which the check must reject with
                    // MSG_HW_INVALID.
                    client.getOutputStream().write("SSH-2.0".getBytes());
                } catch (Exception ignored) {
                }
            });
            server.start();
            assertEquals(Constant.MSG_HW_INVALID, new CheckHWDevice().connToHWDevice());
        }
    }

    @Test
    public void checkDeviceTaskReportsAvailableAndUnreachable() throws Exception {
        final List<Integer> results = new CopyOnWriteArrayList<Integer>();
        // Both callbacks add to the same list, so only the status values and their order are
        // checked, not which callback ran.
        AsyncCallBack.CheckDeviceCallBack callBack = new AsyncCallBack.CheckDeviceCallBack() {
            @Override
            public void deviceAvailable(int status) {
                results.add(status);
            }

            @Override
            public void deviceInvalid(int status) {
                results.add(status);
            }
        };
        startDevice();
        new CheckDeviceAsyncTask(callBack).execute();
        TestSupport.idleUntil(() -> results.size() == 1);
        // Closing the device makes the second check find nothing listening, which gives
        // MSG_CONNECT_HW_FAILED.
        device.close();
        new CheckDeviceAsyncTask(callBack).execute();
        TestSupport.idleUntil(() -> results.size() == 2);

        assertEquals(new ArrayList<Integer>(Arrays.asList(Constant.MSG_SUCCES_OPEN_DEVICE,
                Constant.MSG_CONNECT_HW_FAILED)), new ArrayList<Integer>(results));
    }

    @Test
    public void signalTaskForwardsPressAs4AndReleaseAs3OnceRunning() throws Exception {
        startDevice();
        SignalAsyncTask task = new SignalAsyncTask(parent, false, false);
        // The run flag is set before execute, so the first press and release are both forwarded.
        task.setRun(true);
        task.execute();
        TestSupport.idleUntil(() -> device.signalClientCount() > 0);

        device.sendSignal("0");
        TestSupport.idleUntil(() -> heard.size() == 1);
        device.sendSignal("1");
        TestSupport.idleUntil(() -> heard.size() == 2);
        assertEquals(Arrays.asList(4, 3), heard);

        task.setExit(true);
        // One more signal follows setExit, and the test then waits up to ten seconds for the task
        // to reach FINISHED.
        device.sendSignal("1");
        TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }
}
