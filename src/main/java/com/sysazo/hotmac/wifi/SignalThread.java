package com.sysazo.hotmac.wifi;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SignalThread extends Thread{
	private volatile boolean isRunning = false;
	private volatile Socket socket = null;
	private static final String TAG = "SingnalThread";
	private Handler mHandler = null;
	public SignalThread(Handler handler) {
		this.mHandler=handler;
	}

	@Override
	public void run() {
		connectHttp();
	}

	/**
	 * The flag is read only between steps, so the socket is closed first to end a pending read or
	 * connect. join still waits out a 5 s sleep after a failed connect.
	 */
	public void stopConnect() {
		isRunning = false;
		try {
			if (socket != null) {
				socket.close();
			}
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Thread starts only once. A stopped SignalThread cannot be reused, so a new one is needed
	 * for each connect.
	 */
	public void startConnect() {
		isRunning = true;
		start();
	}

	private int connectHttp() {
		Log.i(TAG, "connectHttp()");
		InputStream inStream = null;

		socket = new Socket();
		SocketAddress isa = new InetSocketAddress(Constant.DEVICE_HOST, 15002);
		while (true) 
		{
			try {
				socket.connect(isa, 5000);
				inStream = socket.getInputStream();
				if (inStream != null && socket.isConnected()) {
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
				// Retries every 5 s, on a new socket since a failed connect closes it, until
				// connected. isRunning is read only after a failed attempt.
				if (!isRunning) {
					return -1;
				} else {
					socket = new Socket();
					continue;
				}
			}
		}
		int len = 0;
		int count = 0;
		byte[] bs = new byte[50];
		while (true) {
			if (!isRunning) {
				return 0;
			}
			try {
				// 信号源socket连接出现问题，断开连接
				if (socket.isClosed() || socket.isInputShutdown()) {
					return -1;
				}
				len = inStream.read(bs);
				// After 51 reads in a row with no data, the socket is closed, 2 is posted and the
				// thread ends.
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
				String flag = new String(bs, 0, len);
				// "0" in a chunk posts 4 and takes priority; otherwise "1" posts 3 and pauses 100
				// ms.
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
				// A read error ends the connection: unless stopConnect closed the socket, it is
				// closed here, 2 is posted and the thread ends.
				e.printStackTrace();
				if (isRunning) {
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mHandler.sendEmptyMessageDelayed(Constant.HANDLER_SIGNAL_THREAD,0);
				}
				return -1;
			}
			if (!isRunning) {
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
