/*
 * Drives one device connection as a chain of messages on mHandler. AutoConnect starts a fresh
 * worker HandlerThread and posts a device check, which runs a CheckDeviceAsyncTask. Its callbacks
 * post either Connecting, which starts a ConnectThread, or ConnectFailed. connectSuccess records
 * the state, notifies the parent handler and posts Connected, which starts a SignalThread whose
 * button-up messages come back to mHandler. Any failure is forwarded to the parent, and both
 * threads are stopped on the worker thread. Frames from the connection go to the registered
 * HotFrameCB.
 */
package com.sysazo.hotmac.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class HotWirelessAutoCon implements AsyncCallBack.ConnectCallBack,
		AsyncCallBack.SignalCallBack, AsyncCallBack.CheckDeviceCallBack {
	private Context mContext = null;
	private WifiManager mWifiManager;
	private WifiAdmin wifiAdmin;
	private Handler parentHandler = null;
	private String TAG = "HotWirelessAutoCon";

	/**
	 * Set true only by connectSuccess and false only by connectException; stopConn leaves it
	 * unchanged.
	 */
	private boolean mbConnectState = false;
	/**
	 * Reset to true on each Connected, so the first HANDLER_DEVICE_UP from a new SignalThread is
	 * dropped and only later ones reach the parent.
	 */
	private boolean isFirstSignal = true;

	private ConnectThread connectThread;
	private SignalThread signalThread;
	private CheckDeviceAsyncTask checkAsyncTask;

	private static final int STOP_CONNECTED = 1;

	private HotFrameCB mframeCB = null;

	public HotWirelessAutoCon(Context _context, Handler _handler) {
		mContext = _context;
		parentHandler = _handler;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.DeviceStatusCheckingDevice:
				// Keeps a second check task from starting while one runs; deviceAvailable and
				// deviceInvalid clear the flag.
				if (!isChecking) {
					isChecking = true;
					checkAsyncTask = new CheckDeviceAsyncTask(
							HotWirelessAutoCon.this);
					checkAsyncTask.execute((Void[]) null);
				}
				break;
			case Constant.HANDLER_RESTART:
				AutoConnect();
				break;

			case Constant.DeviceStatusConnected:
				// A Thread object can be started only once, so each connection gets a new
				// SignalThread that reports to mHandler.
				signalThread = new SignalThread(mHandler);
				signalThread.startConnect();
				isFirstSignal = true;
				break;

			case Constant.DeviceStatusConnectFailed:
				parentHandler.sendEmptyMessage(Constant.DeviceStatusConnectFailed);
				// Stopping is handed to the worker thread because SignalThread.stopConnect joins,
				// which would block this handler's thread.
				mThreadHandler.sendEmptyMessage(STOP_CONNECTED);
				break;

			case Constant.DeviceStatusConnecting:
				startConn();

				break;

			case Constant.HANDLER_DEVICE_UP:
				// Example: after Connected, the first UP only sets the flag false, and the second
				// UP is forwarded.
				if (!isFirstSignal) {
					parentHandler.sendEmptyMessage(Constant.HANDLER_DEVICE_UP);
				} else {
					isFirstSignal = false;
				}

				break;
			default:
				break;
			}
		}
	};

	private void startConn() {

		// A new ConnectThread is made only when none exists or the previous one is no longer
		// running, so repeated Connecting messages start at most one live thread.
		if (connectThread == null
				|| (connectThread != null && !connectThread.isRunning())) {
			connectThread = new ConnectThread(this);
			connectThread.startConnect();
		}
	}

	/**
	 * Runs on the worker thread via STOP_CONNECTED and stops both the connect and signal threads.
	 */
	private void stopConn() {

		Log.i(TAG, "中断连接");

		if (connectThread != null) {
			connectThread.stopConnect();

		}
		if (signalThread != null) {
			signalThread.stopConnect();
		}
	}

	public boolean getConnectState() {
		return mbConnectState;
	}

	@Override
	public void signalPressed() {
	}

	@Override
	public void signalUp() {
	}

	@Override
	public void deviceAvailable(int what) {

		Log.i(TAG, "Device Available：" + what);

		isChecking = false;
		// Posting rather than calling startConn directly moves the start onto mHandler's thread.
		mHandler.sendEmptyMessage(Constant.DeviceStatusConnecting);

	}

	@Override
	public void deviceInvalid(int what) {

		Log.i(TAG, "Device Invalid：" + what);

		isChecking = false;

		mHandler.sendEmptyMessage(Constant.DeviceStatusConnectFailed);

	}

	public interface HotFrameCB {

		void OnFramecb(Bitmap bitmap);
	};

	public void setFrameCB(HotFrameCB _framecb) {

		mframeCB = _framecb;
	}

	@Override
	public void connectBitmapCallBack(Bitmap _bCallBack) {

		if (mframeCB != null) {
			mframeCB.OnFramecb(_bCallBack);
		}
	}

	@Override
	public void connectViewRefresh(byte[] imageData, int imageDataLen,
			int imageDataOffset) {
	}

	@Override
	public void connectException() {
		mbConnectState = false;
		Log.i(TAG, "connectException=====");

		mHandler.sendEmptyMessage(Constant.DeviceStatusConnectFailed);

	}

	@Override
	public void connectSuccess() {
		// The parent is told directly, while mHandler's Connected case starts the signal thread.
		mbConnectState = true;
		mHandler.sendEmptyMessage(Constant.DeviceStatusConnected);

		parentHandler.sendEmptyMessage(Constant.DeviceStatusConnected);

	}

	/**
	 * Each call starts another HandlerThread and replaces mThreadHandler; the old thread quits once
	 * its pending messages are done. stopConnect and code 20 need it set, so AutoConnect must have
	 * run first.
	 */
	@SuppressLint("HandlerLeak")
	public void initThreadHandler() {
		if (mThreadHandler != null) {
			mThreadHandler.getLooper().quitSafely();
		}
		HandlerThread thread = new HandlerThread("HandlerThread");
		thread.start();
		mThreadHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STOP_CONNECTED:
					stopConn();
					break;
				}
			}
		};

	}

	public Handler mThreadHandler = null;
	private boolean isConnectingWifi = false;
	private boolean isChecking = false;

	/**
	 * Always returns true. HANDLER_RESTART also calls this, so each restart creates another worker
	 * thread and check.
	 */
	public boolean AutoConnect() {
		initThreadHandler();
		mHandler.sendEmptyMessage(Constant.DeviceStatusCheckingDevice);

		return true;
	}

	/**
	 * Asynchronous: it returns before the threads have stopped.
	 */
	public void stopConnect() {
		mThreadHandler.sendEmptyMessage(STOP_CONNECTED);
	}

}
