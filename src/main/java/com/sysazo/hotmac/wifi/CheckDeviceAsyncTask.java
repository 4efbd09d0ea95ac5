/*
 * Checks on AsyncTask's background thread whether the device at DEVICE_HOST, TCP port 15006,
 * answers with the expected greeting, and reports the result code to the callback. checkDevice
 * connects with 3 s connect and read timeouts and judges the first chunk it reads; on a match it
 * writes "start" before closing. doInBackground then sends code 0 to deviceAvailable and every
 * negative code to deviceInvalid, calling the callback on the worker thread rather than the UI
 * thread.
 */
package com.sysazo.hotmac.wifi;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CheckDeviceAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "CheckDeviceAsyncTask";

	/**
	 * Stays -100 if checkDevice throws, and the sign test then treats that as invalid.
	 */
	private int deviceStatus = -100;
	
	private AsyncCallBack.CheckDeviceCallBack callBack;
	public CheckDeviceAsyncTask(AsyncCallBack.CheckDeviceCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "Checking begin:");
		try {
			deviceStatus = checkDevice();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "Checking finish:" + deviceStatus);
		if(deviceStatus >= 0)
			callBack.deviceAvailable(deviceStatus);
		else
			callBack.deviceInvalid(deviceStatus);
		
		return null;
	}

	
	private int checkDevice() throws UnknownHostException, IOException {
		// Allows two connect attempts in all: the first failure sleeps 500 ms and retries, and the
		// second returns MSG_CONNECT_HW_FAILED.
		int connTimes = 2;
		while (true) {
			Socket socket;
			InputStream inputStream;
			try {
				while (true) {
					InetAddress addr = InetAddress.getByName(Constant.DEVICE_HOST);
					socket = new Socket();
					socket.connect(new InetSocketAddress(addr, 15006), 3000);
					socket.setSoTimeout(3000);
					inputStream = socket.getInputStream();
					if (inputStream != null && socket.isConnected()) {
						break;
					} else {
						socket.close();
					}
				}
			} catch (IOException e) {
				if (--connTimes <= 0) {
					return Constant.MSG_CONNECT_HW_FAILED;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}
			/* let's try to read something */
			byte[] buffer = new byte[50];
			int dataFailTime = 0;
			int trytime = 0;
			while (true) {
				try {
					if (socket.isClosed() || socket.isInputShutdown()) {
						return Constant.MSG_SOCKET_CLOSED;
					}
					int readSize = inputStream.read(buffer);
					// Only the first non-empty read is judged, and it returns either way.
					if (readSize > 0) {
						dataFailTime = 0;
						String str = new String(buffer, 0, readSize);
						str = str.trim();
						if (str.equals("hot!@#$%^")) {
							DataOutputStream out = new DataOutputStream(socket.getOutputStream());
							out.write("start".getBytes());
							socket.close();
							return Constant.MSG_SUCCES_OPEN_DEVICE;
						} else {
							socket.close();
							return Constant.MSG_HW_INVALID;
						}
					} else {
						// Once the stream has ended, read returns -1 on every call, so the 51st
						// such read gives up with MSG_HW_INVALID.
						if (++dataFailTime > 50) {
							inputStream.close();
							socket.close();
							return Constant.MSG_HW_INVALID;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Up to 20 read errors, such as a 3 s read timeout, are retried, 2 s apart; the
					// 21st closes the socket and returns MSG_TRY_SOCKET_TIMEOUT.
					if (trytime++ < 20) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else {
						socket.close();
						return Constant.MSG_TRY_SOCKET_TIMEOUT;
					}
				}
			}
		}
	}
}
