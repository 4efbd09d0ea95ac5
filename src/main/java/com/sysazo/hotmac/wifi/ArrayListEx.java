/*
 * Finds two-byte marks in byte sequences and copies bytes between boxed lists and arrays. Each
 * search takes either a list of Byte elements or a byte array, needs a mark of exactly two bytes
 * and a sequence of at least two, and returns -1 otherwise or when nothing matches. The backward
 * searches return the index of the mark's first byte, but the forward searches return the index of
 * its second byte, so callers must offset for the difference. Only myRemoveRange acts on this
 * list's own contents; every other method works on its arguments.
 */
package com.sysazo.hotmac.wifi;

import android.util.Log;

import java.util.ArrayList;

public class ArrayListEx extends ArrayList<Object> {
	/**
	 * Gates the Log.v traces; nothing in the class sets it, so they stay off.
	 */
	private boolean bIsDebug = false;
	private static final long serialVersionUID = 1L;

	/**
	 * Searches backwards for the two-byte mark al.
	 * 
	 * @return The index of matched bytes
	 */
	public int lastIndexOfArrayList(ArrayList<?> original, byte[] al) {
		if (al.length != 2 || original.size() < 2) {
			return -1;
		}

		boolean bIsSwitch = false;

		// Scans from the end: a byte equal to al[1] arms the flag, and the next byte down returns
		// if it equals al[0] or otherwise clears the flag. For {0x11, 0xFF, 0xD9, 0x22} and al
		// {0xFF, 0xD9}, index 2 arms the flag and index 1 is returned.
		for (int i = original.size() - 1; i >= 0; i--) {

			// Each element must be a Byte, or the cast fails.
			byte bb = (Byte) original.get(i);
			// The second clause lets a mark whose two bytes are equal match, instead of re-arming
			// on every byte.
			if (bb == al[1] && !(bIsSwitch && bb == al[0])) {
				bIsSwitch = true;
				continue;
			}
			if (bIsSwitch && bb == al[0]) {
				if (bIsDebug) {
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[0]===="
									+ Integer.toHexString(al[0]));
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[1]===="
									+ Integer.toHexString(al[1]));
					Log.v("myList", "myList--LastIndexOfArrayList==last-1====" + Integer.toHexString(bb));
					Log.v("myList", "myList--LastIndexOfArrayList==last====" + Integer.toHexString(((Byte) original.get(i + 1)).byteValue()));
				}
				return i;
			}
			bIsSwitch = false;
		}
		return -1;
	}

	/**
	 * Searches backwards for the two-byte mark al.
	 * 
	 * @return The index of matched bytes
	 */
	public int lastIndexOfArray(byte[] original, byte[] al) {
		if (al.length != 2 || original.length < 2) {
			return -1;
		}

		boolean bIsSwitch = false;

		// Runs the same scan as lastIndexOfArrayList over a primitive array, so the result is
		// again the index of al[0].
		for (int i = original.length - 1; i >= 0; i--) {

			byte bb = original[i];
			if (bb == al[1] && !(bIsSwitch && bb == al[0])) {
				bIsSwitch = true;
				continue;
			}
			if (bIsSwitch && bb == al[0]) {
				if (bIsDebug) {
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[0]===="
									+ Integer.toHexString(al[0]));
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[1]===="
									+ Integer.toHexString(al[1]));
					Log.v("myList",
							"myList--LastIndexOfArrayList==last-1====" + Integer.toHexString(bb));
					Log.v("myList",
							"myList--LastIndexOfArrayList==last====" + Integer.toHexString(original[i + 1]));
				}
				return i;
			}
			bIsSwitch = false;
		}
		return -1;
	}

	/**
	 * Searches forwards for the two-byte mark al.
	 * 
	 * @return The index of matched bytes
	 */
	public int firstIndexOfArrayList(ArrayList<?> original, byte[] al) {
		if (al.length != 2 || original.size() < 2) {
			return -1;
		}

		boolean bIsSwitch = false;
		if (bIsDebug) {
			Log.v("myList", "myList--firstIndexOfArrayList==test====1");
		}
		// Scans forwards: al[0] arms the flag and the al[1] right after it returns that later
		// index. For {0x00, 0xFF, 0xD8} and al {0xFF, 0xD8}, index 1 arms the flag and 2 is
		// returned, one past where the mark starts.
		for (int i = 0; i < original.size(); i++)
		{
			byte bb = (Byte) original.get(i);
			if (bb == al[0] && !(bIsSwitch && bb == al[1])) {
				bIsSwitch = true;
				continue;
			}
			if (bIsSwitch && bb == al[1]) {
				if (bIsDebug) {
					Log.v("myList", "myList--firstIndexOfArrayList==al[0]====" + Integer.toHexString(al[0]));
					Log.v("myList", "myList--firstIndexOfArrayList==al[1]====" + Integer.toHexString(al[1]));
					Log.v("myList", "myList--firstIndexOfArrayList==last-1====" + Integer.toHexString(bb));
					Log.v("myList", "myList--firstIndexOfArrayList==last====" + Integer.toHexString(((Byte) original.get(i + 1)).byteValue()));
				}
				return i;
			}
			bIsSwitch = false;
		}
		return -1;
	}

	/**
	 * Searches forwards for the two-byte mark al.
	 * 
	 * @return The index of matched bytes
	 */
	public int firstIndexOfArray(byte[] original, byte[] al) {
		if (al.length != 2 || original.length < 2) {
			return -1;
		}

		boolean bIsSwitch = false;
		if (bIsDebug) {
			Log.v("myList", "myList--firstIndexOfArray==test====1");
		}
		for (int i = 0; i < original.length; i++)
		{
			byte bb = original[i];
			if (bb == al[0] && !(bIsSwitch && bb == al[1])) {
				bIsSwitch = true;
				continue;
			}
			if (bIsSwitch && bb == al[1]) {
				if (bIsDebug) {
					Log.v("myList", "myList--firstIndexOfArrayList==al[0]====" + Integer.toHexString(al[0]));
					Log.v("myList", "myList--firstIndexOfArrayList==al[1]====" + Integer.toHexString(al[1]));
					Log.v("myList", "myList--firstIndexOfArrayList==last-1====" + Integer.toHexString(bb));
					Log.v("myList", "myList--firstIndexOfArrayList==last====" + Integer.toHexString(original[i + 1]));
				}
				return i;
			}
			bIsSwitch = false;
		}
		return -1;
	}

	/**
	 * Appends all bytes of by to al.
	 * 
	 * @return size of al after copying
	 */
	public int copyToEndOfArray(ArrayList<Byte> al, byte[] by) {
		if (bIsDebug) {
			Log.v("myList", "myList--copyToEndOfArray-entry");
		}
		int len = 0;
		// A null list returns 0 and leaves by unread; otherwise by must not be null.
		if (al == null) {
			return 0;
		} else {
			len = by.length;
			if (bIsDebug) {
				Log.v("myList", "myList--copyToEndOfArray-len=" + len);
			}
			for (int i = 0; i < len; i++) {
				al.add(by[i]);
			}
			len = al.size();
		}
		return len;
	}

	/**
	 * @param al
	 *            source list of Byte objects
	 * @param indexStart
	 *            start index in al
	 * @param by
	 *            destination array
	 * @param len
	 *            count of bytes
	 * @return size of al
	 */
	public int objectToBaseType(ArrayList<?> al, int indexStart, byte[] by,
			int len) {
		// Returns 0 without copying when by cannot hold len bytes, when al ends before indexStart
		// + len, or when indexStart is -1, the not-found value of the searches.
		if (by.length < len || al.size() < indexStart + len || indexStart == -1) {
			return 0;
		}
		if (bIsDebug) {
			Log.v("myList", "myList--objectToBaseType-len=" + len);
		}
		int bi = 0;
		// Copies al[indexStart .. indexStart + len - 1] into by[0 .. len - 1]. With indexStart 3
		// and len 4, al[3..6] land in by[0..3], and the size of al is returned, not the count
		// copied.
		for (int i = indexStart; i < len + indexStart; i++, bi++) {
			by[bi] = (Byte) al.get(i);
		}
		if (bIsDebug) {
			Log.v("myList", "myList--objectToBaseType=="
					+ "last-1====" + Integer.toHexString(by[len - 2]));
			Log.v("myList", "myList--objectToBaseType=="
					+ "last====" + Integer.toHexString(by[len - 1]));
		}
		return al.size();
	}
	
	/**
	 * Exposes ArrayList's protected removeRange, deleting from this list the indexes from
	 * fromIndex up to but not including toIndex.
	 */
	public void myRemoveRange(int fromIndex, int toIndex) {
        removeRange(fromIndex, toIndex);
	}
}
