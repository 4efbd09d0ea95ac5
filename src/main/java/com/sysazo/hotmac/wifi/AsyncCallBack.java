/*
 * Groups the listener interfaces: CheckDeviceAsyncTask reports a handshake result through
 * CheckDeviceCallBack, ConnectThread reports connection events and each frame through
 * ConnectCallBack, and SignalCallBack carries press and release events.
 */
package com.sysazo.hotmac.wifi;

import android.graphics.Bitmap;

public class AsyncCallBack {

	public interface SignalCallBack { 

        public void signalPressed();
        public void signalUp();
	}
	
	public interface CheckDeviceCallBack {
		
		public void deviceAvailable(int status);
		public void deviceInvalid(int status);
	}
	
	public interface ConnectCallBack {
		
		public void connectBitmapCallBack(Bitmap bitmap);
		public void connectViewRefresh(byte[] imageData,int imageDataLen,int imageDataOffset);
		public void connectSuccess();
		public void connectException();
	}

}
