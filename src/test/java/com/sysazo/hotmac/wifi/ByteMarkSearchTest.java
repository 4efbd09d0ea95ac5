/*
 * Runs each input through ArrayListEx and myListEx, once as a byte array and once as an ArrayList
 * of Byte, so that the search variants are checked to agree. The bytes and list helpers build the
 * two forms from the same int values.
 */
package com.sysazo.hotmac.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The two-byte mark searches and byte copies of ArrayListEx and its twin myListEx. */
public class ByteMarkSearchTest {
    /**
     * The mark is two bytes long; the searches return -1 for a mark of any other length.
     */
    private static final byte[] MARK = {0x01, 0x02};
    private final ArrayListEx ex = new ArrayListEx();
    private final myListEx my = new myListEx();

    /**
     * Each int is narrowed with a cast, so 0xff becomes the byte -1 in both forms alike.
     */
    private static ArrayList<Byte> list(int... values) {
        ArrayList<Byte> list = new ArrayList<Byte>();
        for (int value : values) {
            list.add((byte) value);
        }
        return list;
    }

    private static byte[] bytes(int... values) {
        byte[] array = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            array[i] = (byte) values[i];
        }
        return array;
    }

    /** Forwards gives the second byte's index, backwards the first's; the JPEG marks as ConnectThread uses them. */
    @Test
    public void forwardsFindsTheFirstPairsSecondByteAndBackwardsTheLastPairsFirst() {
        // The pair 01 02 sits at indices 1-2 and again at 4-5. Forward search gives 2, the second
        // byte of the first pair, and backward search gives 4, the first byte of the last pair.
        int[] data = {0x09, 0x01, 0x02, 0x07, 0x01, 0x02, 0x08};
        assertEquals(2, ex.firstIndexOfArray(bytes(data), MARK));
        assertEquals(2, ex.firstIndexOfArrayList(list(data), MARK));
        assertEquals(4, ex.lastIndexOfArray(bytes(data), MARK));
        assertEquals(4, ex.lastIndexOfArrayList(list(data), MARK));
        assertEquals(2, my.firstIndexOfArray(bytes(data), MARK));
        assertEquals(2, my.firstIndexOfArrayList(list(data), MARK));
        assertEquals(4, my.LastIndexOfArray(bytes(data), MARK));
        assertEquals(4, my.LastIndexOfArrayList(list(data), MARK));

        // FF D8 sits at 1-2, so forward gives 2; FF D9 sits at 4-5, so backward gives 4.
        byte[] frame = bytes(0x00, 0xff, 0xd8, 0x11, 0xff, 0xd9, 0x00);
        assertEquals(2, ex.firstIndexOfArray(frame, new byte[] {(byte) 0xff, (byte) 0xd8}));
        assertEquals(4, ex.lastIndexOfArray(frame, new byte[] {(byte) 0xff, (byte) 0xd9}));
    }

    @Test
    public void aPairBrokenByAnotherByteOrALoneByteIsNotFound() {
        // Both bytes of the mark are present, but 05 separates them, so they do not form a pair.
        int[] broken = {0x01, 0x05, 0x02};
        assertEquals(-1, ex.firstIndexOfArray(bytes(broken), MARK));
        assertEquals(-1, ex.lastIndexOfArray(bytes(broken), MARK));
        assertEquals(-1, my.firstIndexOfArrayList(list(broken), MARK));
        assertEquals(-1, my.LastIndexOfArrayList(list(broken), MARK));

        // only the mark's second byte, at the start: the backward search once gave 0 here
        int[] alone = {0x02, 0x05};
        assertEquals(-1, ex.lastIndexOfArrayList(list(alone), MARK));
        assertEquals(-1, ex.lastIndexOfArray(bytes(alone), MARK));
        assertEquals(-1, my.LastIndexOfArrayList(list(alone), MARK));
    }

    @Test
    public void marksOtherThanTwoBytesAndShortInputGiveMinusOne() {
        // Even a three-byte mark that matches the input exactly gives -1.
        assertEquals(-1, ex.firstIndexOfArray(bytes(0x01, 0x02, 0x03), bytes(0x01, 0x02, 0x03)));
        assertEquals(-1, ex.lastIndexOfArrayList(list(0x01), MARK));
        assertEquals(-1, my.firstIndexOfArray(bytes(0x01), MARK));
    }

    @Test
    public void bytesCopyInAndOutAndARangeIsRemoved() {
        ArrayList<Byte> al = list(0x07);
        // The return value is the list size after the append: 1 + 3 = 4. A null list gives 0.
        assertEquals(4, ex.copyToEndOfArray(al, bytes(0x01, 0x00, 0x02)));
        assertEquals(0, ex.copyToEndOfArray(null, bytes(0x01)));
        // The same list grows from 4 to 7: 07 01 00 02 03 04 05.
        assertEquals(7, my.copyToEndOfArray(al, bytes(0x03, 0x04, 0x05)));

        byte[] out = new byte[3];
        // Copies 3 bytes starting at index 2 (00 02 03) into out and returns the list size, 7.
        assertEquals(7, ex.objectToBaseType(al, 2, out, 3));
        assertArrayEquals(bytes(0x00, 0x02, 0x03), out);
        assertEquals(0, ex.objectToBaseType(al, -1, out, 3));
        // Asks for 4 bytes into a 3-byte array, which gives 0.
        assertEquals(0, my.objectToBaseType(al, 0, out, 4));
        // the run would pass the list's end
        assertEquals(0, ex.objectToBaseType(al, 5, out, 3));
        assertEquals(0, my.objectToBaseType(al, 5, out, 3));
        // Indices 4 to 6 hold 03 04 05, which fits exactly at the list's end.
        assertEquals(7, my.objectToBaseType(al, 4, out, 3));
        assertArrayEquals(bytes(0x03, 0x04, 0x05), out);

        ex.addAll(Arrays.asList((Object) 1, 2, 3, 4, 5));
        // The end index is exclusive: indices 1 and 2 are removed from 1 2 3 4 5, leaving 1 4 5.
        ex.myRemoveRange(1, 3);
        assertEquals(Arrays.asList((Object) 1, 4, 5), ex);
        my.addAll(Arrays.asList(1, 2, 3));
        my.myRemoveRange(0, 2);
        assertEquals(Arrays.asList(3), my);
    }
}
