/*
 * Waits until the task is allowed to run, then connects to DEVICE_HOST port 15002, retrying until
 * connected. It then reads the device's signal in chunks of up to 50 bytes. A chunk containing "0"
 * posts HANDLER_DEVICE_PRESSED, and otherwise a "1" posts HANDLER_DEVICE_UP. setRun and setExit
 * are polled between steps. A long run of empty reads or a read error posts HANDLER_SIGNAL_THREAD
 * and ends the task.
 */
package com.sysazo.hotmac.wifi;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

// 信号任务,等待接收设备发送的信号
public class SignalAsyncTask  extends AsyncTask<String, Integer, String> {
	/**
	 * Both flags are volatile because setExit and setRun are called from other threads while
	 * doInBackground polls them.
	 */
	private volatile boolean isExit = false;
	private volatile boolean isRun = false;
	private static final String TAG = "SignalTask";
	private Handler mHandler = null;

	public SignalAsyncTask(Handler _handler, boolean isExit, boolean isRun) {
		this.isExit = isExit;
		this.isRun = isRun;
		this.mHandler = _handler;
	}

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Runs before doInBackground, so any exit value passed to the constructor or set before
		// execute is cleared here.
		isExit = false;
	}

	@Override
	protected String doInBackground(String... params) {
		// The status returned by connectHttp is discarded; the task's result is always null.
		connectHttp();

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	private int connectHttp() {
		Log.i(TAG, "connectHttp()");
		// Polls every 5 s, so a later setRun(true) can take up to 5 s to take effect. setExit
		// during this wait does not skip the connect step that follows.
		while (!isExit && !isRun) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		InputStream inStream = null;

		Socket socket = new Socket();
		SocketAddress isa = new InetSocketAddress(Constant.DEVICE_HOST, 15002);
		// A failed connect waits 5 s and tries again on a new socket, since a failed connect
		// closes it. isExit is read only after that wait, so stopping can take a connect timeout
		// plus 5 s.
		while (true) {
			try {
				socket.connect(isa, 5000);
				inStream = socket.getInputStream();
				// isExit also ends this loop when connected. The read loop then closes the socket
				// and returns 0 at once.
				if ((inStream != null && socket.isConnected()) || isExit) {
					break;
				} else {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ei) {
					ei.printStackTrace();
				}
				if (isExit) {
					return -1;
				} else {
					socket = new Socket();
					continue;
				}
			}
		}
		// count holds the number of consecutive empty reads.
		int len = 0;
		int count = 0;
		byte[] bs = new byte[50];
		while (true) {
			if (isExit) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return 0;
			}
			try {
				// 信号源socket连接出现问题，断开连接
				if (socket.isClosed() || socket.isInputShutdown()) {
					return -1;
				}
				len = inStream.read(bs);
				// With a 50-byte buffer, read blocks until at least one byte arrives, so len <= 0
				// means end of stream. Each later read also returns -1 at once, so count passes 50
				// on the 51st try and the handler is told.
				if (len <= 0) {
					count++;
					if (count > 50) {
						inStream.close();
						socket.close();
						Log.i(TAG, "mHandler >>> Constant.HANDLER_SIGNAL_THREAD");
						mHandler.sendEmptyMessageDelayed(Constant.HANDLER_SIGNAL_THREAD,0);
						return -1;
					}
					continue;
				} else {
					count = 0;
				}
				// Decoded with the default charset. One chunk yields one message, and a chunk
				// holding both "0" and "1" counts only as pressed.
				String flag = new String(bs, 0, len);
				if (flag.contains("0")) {
					Log.i(TAG, "mHandler >>> Constant.HANDLER_DEVICE_PRESSED");
					mHandler.sendEmptyMessage(Constant.HANDLER_DEVICE_PRESSED);
				} else if (flag.contains("1")) {
					Log.i(TAG, "mHandler >>> Constant.HANDLER_DEVICE_UP");
					mHandler.sendEmptyMessage(Constant.HANDLER_DEVICE_UP);
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			} catch (IOException e) {
				// A read error ends the connection: the socket is closed, 2 is posted and the
				// task ends.
				e.printStackTrace();
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(Constant.HANDLER_SIGNAL_THREAD,0);
				return -1;
			}
			// Closes the streams right after a read when exit was requested; the check at the top
			// of the loop then returns 0.
			if (isExit) {
				try {
					inStream.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
