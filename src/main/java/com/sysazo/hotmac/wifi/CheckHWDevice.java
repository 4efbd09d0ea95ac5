/*
 * Performs the same greeting handshake with DEVICE_HOST port 15006 synchronously, blocking the
 * caller until it returns one of its own result codes, whose values equal those in Constant. It
 * waits longer than CheckDeviceAsyncTask, with 5 s connect and read timeouts and up to ten connect
 * attempts. A match on the trimmed first chunk writes "start" and returns 0, and every other
 * outcome returns a negative code.
 */
package com.sysazo.hotmac.wifi;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class CheckHWDevice {
	private static final int MSG_SUCCES_OPEN_DEVICE = 0;
	private static final int MSG_HW_INVALID = -1;
	private static final int MSG_CONNECT_HW_FAILED = -2;
	private static final int MSG_SOCKET_CLOSED = -3;
	private static final int MSG_TRY_SOCKET_TIMEOUT = -4;

	public int connToHWDevice() {
		// The host is resolved once, when this address is built, and every retry reuses the
		// result.
		SocketAddress socketAddr = new InetSocketAddress(
				Constant.DEVICE_HOST, 15006);
		Socket socket = new Socket();
		// In the worst case MSG_CONNECT_HW_FAILED comes after ten 5 s connect timeouts plus nine 5
		// s sleeps, about 95 s.
		int connTimes = 10;
		while (true) {
			InputStream inputStream;
			try {
				while (true) {
					socket.connect(socketAddr, 5000);
					socket.setSoTimeout(5000);
					inputStream = socket.getInputStream();
					if (inputStream != null && socket.isConnected()) {
						break;
					} else {
						socket.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Gives up after the tenth failed attempt, sleeping 5 s between attempts, each on a
				// new socket since a failed connect closes it.
				if (--connTimes <= 0) {
					return MSG_CONNECT_HW_FAILED;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ee) {
					ee.printStackTrace();
				}
				socket = new Socket();
				continue;
			}
			/* let's try to read something */
			byte[] buffer = new byte[50];
			int dataFailTime = 0;
			int trytime = 0;
			while (true) {
				try {
					if (socket.isClosed() || socket.isInputShutdown()) {
						return MSG_SOCKET_CLOSED;
					}
					int readSize = inputStream.read(buffer);
					if (readSize > 0) {
						dataFailTime = 0;
						String str = new String(buffer, 0, readSize);
						str = str.trim();
						if (str.equals("hot!@#$%^")) {
							DataOutputStream out = new DataOutputStream(
									socket.getOutputStream());
							out.write("start".getBytes());
							socket.close();
							return MSG_SUCCES_OPEN_DEVICE;
						} else {
							socket.close();
							return MSG_HW_INVALID;
						}
					} else {
						// Once the stream has ended, read returns -1 on every call, so the 51st
						// such read returns MSG_HW_INVALID.
						if (++dataFailTime > 50) {
							inputStream.close();
							socket.close();							
							return MSG_HW_INVALID;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Up to 20 read errors, such as a 5 s read timeout, are retried, 2 s apart,
					// before MSG_TRY_SOCKET_TIMEOUT.
					if (trytime++ < 20) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException eee) {
							eee.printStackTrace();
						}
					} else {
						// The close has its own try so that a failing close still returns the
						// timeout code.
						try {
							socket.close();
						} catch (IOException ee) {
							ee.printStackTrace();
						}
						return MSG_TRY_SOCKET_TIMEOUT;
					}
				}
			}
		}
	}
}
