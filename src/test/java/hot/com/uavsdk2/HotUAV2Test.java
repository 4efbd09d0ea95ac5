/*
 * Tests drive the HotUAV2 singleton's native calls and check that JPEG frames and answers to
 * commands reach the registered listeners, with rising sequence numbers. A second test checks that
 * the static callbacks return -1 when no listener is set. Listeners are cleared after each test
 * because every test shares the one instance.
 */
package hot.com.uavsdk2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysazo.hotmac.TestSupport;

import org.junit.After;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * HotUAV2 through the native library's stand-in (stubs/uav_jni2.c), which delivers the JPEG file
 * that HOTUAV2_JPEGS names. A plain JUnit test only: one JVM lets one class loader load the .so.
 */
public class HotUAV2Test {

    /**
     * Without this reset, listeners from the first test would stay on the singleton and break the
     * -1 expectations of the no-listener test.
     */
    @After
    public void clearListeners() {
        HotUAV2.getInstance().setJpegListener(null);
        HotUAV2.getInstance().setMsgMcuListener(null);
    }

    @Test
    public void framesFromTheLinkAndAnswersToCommandsReachTheListeners() throws Exception {
        byte[] photo = TestSupport.jpeg(32, 24, Color.GREEN);
        // The photo is written before nativeStart so that the file exists when frames are
        // delivered.
        Files.write(Paths.get(System.getenv("HOTUAV2_JPEGS")), photo);
        final List<byte[]> frames = new ArrayList<byte[]>();
        final List<Long> seqs = new ArrayList<Long>();
        final ByteArrayOutputStream answers = new ByteArrayOutputStream();
        final List<Integer> msgSeqs = new ArrayList<Integer>();
        HotUAV2 uav = HotUAV2.getInstance();
        uav.setJpegListener(new HotUAV2.JpegListener() {
            @Override
            public void showJpeg(byte[] pic, long seq, byte quality) {
                frames.add(pic);
                seqs.add(seq);
            }
        });
        uav.setMsgMcuListener(new HotUAV2.MsgFromMcuListener() {
            @Override
            public void receiveMsg(byte[] mcu_ctl, int seq, int length) {
                // Only the first length bytes are kept, so the answer stream holds exactly what
                // each call reported.
                answers.write(mcu_ctl, 0, length);
                msgSeqs.add(seq);
            }
        });

        uav.nativeStart();
        uav.nativeStart();
        assertTrue(uav.nativeInstanceRun());
        assertEquals(0, uav.nativeSetQPara(10, 20, 300, 4));
        // Length 2 limits the send to 0x55 and 0x01, so 0x7f never comes back; with the later 0x33
        // the answers read 0x55 0x01 0x33.
        assertEquals(2, uav.nativeSendCommand(new byte[] {0x55, 0x01, 0x7f}, 2));
        assertEquals(1, uav.nativeSendCommand(new byte[] {0x33}, 1));

        assertEquals(2, frames.size());
        assertArrayEquals(photo, frames.get(0));
        assertArrayEquals(photo, frames.get(1));
        assertTrue(seqs.get(1) > seqs.get(0));
        assertArrayEquals(new byte[] {0x55, 0x01, 0x33}, answers.toByteArray());
        assertTrue(msgSeqs.get(1) > msgSeqs.get(0));
    }

    @Test
    public void withNoListenerTheCallbacksAnswerMinusOne() {
        // Only the instance is obtained; clearListeners has already left both listeners null.
        HotUAV2.getInstance();

        assertEquals(-1, HotUAV2.cbJpegFromNative(new byte[] {1}, 1, (byte) 0));
        assertEquals(-1, HotUAV2.cbCtlMsgFromNative(new byte[] {1}, 1, 1));
    }
}
