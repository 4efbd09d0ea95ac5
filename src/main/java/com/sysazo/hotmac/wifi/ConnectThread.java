/*
 * Streams frames from the device over an HTTP GET to DEVICE_HOST port 8196 and hands each frame to
 * the callback as raw bytes and as a Bitmap. Bytes accumulate in one of two buffers, and after
 * every read the whole buffer is searched for the JPEG marks FF D8 and FF D9. When both are found,
 * the span between them is decoded and the tail is moved into the other buffer. startConnect sets
 * the run flag and starts the thread; stopConnect clears it, closes the stream to end a blocked
 * read, and joins.
 */
package com.sysazo.hotmac.wifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectThread extends Thread {

	private static final String TAG = "ConnectThread";

	private HttpURLConnection connectURL = null;
	private ByteArrayOutputStream mOp = null;
	private ByteArrayOutputStream mOpbk = null;
	private ByteArrayOutputStream mOpSwitcher = null;
	/**
	 * Volatile because stopConnect closes it from another thread to break a blocked read.
	 */
	private volatile InputStream mInputStream = null;
	private volatile boolean isRunning = false;
	private byte[] imageData = null;
	private int imageDataLen = 0;
	private int imageDataOffset = 0;
	private Bitmap mBitmap = null;

	private ArrayListEx listEx = null;
	/**
	 * The int literals narrow to the bytes 0xFF, 0xD9 here and 0xFF, 0xD8 below.
	 */
	private byte[] endMark = { 0xffffffff, 0xffffffd9 };
	private byte[] beginMark = { 0xffffffff, 0xffffffd8 };

	private AsyncCallBack.ConnectCallBack callBack;

	public ConnectThread(AsyncCallBack.ConnectCallBack callBack) {
		this.callBack = callBack;
		listEx = new ArrayListEx();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void startConnect() {
		isRunning = true;
		// The flag is set before start so the loop sees it. A Thread can start only once, so a
		// second call throws IllegalThreadStateException.
		this.start();
	}

	public void stopConnect() {
		isRunning = false;
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		startConn();
	}

	private void startConn() {
		try {
			URL url = new URL("http://" + Constant.DEVICE_HOST + ":8196");
			int response = -1;
			if (url != null) {
				connectURL = (HttpURLConnection) url.openConnection();
			}
			if (connectURL != null) {
				// A stall longer than 10 s makes read throw, which ends the stream like any other
				// failure.
				connectURL.setReadTimeout(10000);
				connectURL.setConnectTimeout(15000);
				connectURL.setRequestMethod("GET");
				connectURL.setDoInput(true);
				connectURL.connect();
				response = connectURL.getResponseCode();
			}

			// Any other response is a failure, reported through the catch below.
			if (response == Constant.HTTP_OK) {
				Log.i(TAG, "HttpURLConnection Http OK");
				if (callBack != null) {
					callBack.connectSuccess();
				}
				int len = 0;
				byte[] buffer = new byte[10240];
				mInputStream = connectURL.getInputStream();
				mOp = new ByteArrayOutputStream();
				mOpbk = new ByteArrayOutputStream();
				mOpSwitcher = mOp;
				while (isRunning && mInputStream != null) {
					len = mInputStream.read(buffer);
					if (len != -1) {
						mOpSwitcher.write(buffer, 0, len);
						byte[] bydata = mOpSwitcher.toByteArray();
						int firstIndex = listEx.firstIndexOfArray(bydata,
								beginMark);
						int lastIndex = listEx.lastIndexOfArray(bydata,
								endMark);
						if (lastIndex != -1 && firstIndex != -1) {
							// firstIndex points at D8, and lastIndex points at the FF of the end
							// mark. With the start mark at 100 and the end mark at 5000,
							// firstIndex is 101, the offset is 100, and the length is 5000 + 2 -
							// 101 + 1 = 4902, covering bytes 100 through 5001.
							imageDataLen = lastIndex + 2 - firstIndex + 1;
							imageDataOffset = firstIndex - 1;
							try {
								mBitmap = BitmapFactory.decodeByteArray(bydata,
										imageDataOffset, imageDataLen);
							} catch (Exception e) {

							}

							// The bytes from lastIndex + 1 onward go into the other buffer, after
							// it is reset, and that buffer becomes the write target for the next
							// reads.
							if (mOpSwitcher == mOpbk) {
								mOp.reset();
								mOp.write(bydata, lastIndex + 1, bydata.length
										- lastIndex - 1);
								mOpSwitcher = mOp;
							} else if (mOpSwitcher == mOp) {
								mOpbk.reset();
								mOpbk.write(bydata, lastIndex + 1,
										bydata.length - lastIndex - 1);
								mOpSwitcher = mOpbk;
							}

							// The callback gets the whole accumulated array and must use the
							// offset and length to find the frame in it.
							imageData = bydata;

							if (callBack != null) {
								callBack.connectViewRefresh(imageData,
										imageDataLen, imageDataOffset);
							}

							if (callBack != null) {
								callBack.connectBitmapCallBack(mBitmap);
							}
						}
					} else {
						throw new IOException("The device ended the stream");
					}
				}
			} else {
				throw new IOException("HTTP " + response);
			}
		} catch (Exception e) {
			// Any failure, including the end of the stream and the stream closed by stopConnect,
			// stops the loop and reports connectException.
			e.printStackTrace();
			isRunning = false;
			if (callBack != null) {
				callBack.connectException();
			}
		} finally {
			if (connectURL != null) {
				connectURL.disconnect();
			}
		}
	}
}
