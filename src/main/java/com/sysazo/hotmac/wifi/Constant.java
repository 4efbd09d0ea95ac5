/*
 * Holds the values shared across the package: the device address, which a system property can
 * override and which is read once at class load; the demo image asset paths; the result codes; the
 * status, message and handler codes; and storage paths built from external storage when the class
 * loads. LOW_STORAGE_THRESHOLD is 3145728 bytes, which is 3 × 1024 × 1024, or 3 MiB.
 */
package com.sysazo.hotmac.wifi;

import android.os.Environment;

public class Constant {
	/**
	 * The camera device's address, from the system property hotmac.device.host.
	 */
	public static final String DEVICE_HOST = System.getProperty("hotmac.device.host", "10.10.1.1");

	public static final String DEMO_SCALP_SENSITIVE = "assets://scalp_sensitive.jpg";
	public static final String DEMO_SCALP_DRY = "assets://scalp_dry.jpg";
	public static final String DEMO_SCALP_HEALTH = "assets://scalp_health.jpg";
	public static final String DEMO_SCALP_OILY = "assets://scalp_oily.jpg";
	public static final String DEMO_HAIR_SENSITIVE = "assets://hair_sensitive.jpg";
	public static final String DEMO_HAIR_DRY = "assets://hair_dry.jpg";
	public static final String DEMO_HAIR_HEALTH = "assets://hair_health.jpg";
	public static final String DEMO_HAIR_OILY = "assets://hair_oily.jpg";
	
	/* Device check results */
	public static final int MSG_SUCCES_OPEN_DEVICE = 0;
	/**
	 * 0 is the only non-negative result, and CheckDeviceAsyncTask picks its callback by the sign,
	 * so new failure codes must stay negative.
	 */
	public static final int MSG_HW_INVALID = -1;
	public static final int MSG_CONNECT_HW_FAILED = -2;
	public static final int MSG_SOCKET_CLOSED = -3;
	public static final int MSG_TRY_SOCKET_TIMEOUT = -4;
	
	/* Device detecting status */
	public static final int DeviceStatusNoWifi = 16;
	/**
	 * The device status codes run from 16 to 21, above every M_ and HANDLER_ value, so they
	 * collide with neither group.
	 */
	public static final int DeviceStatusWifiConnecting = 17;
	public static final int DeviceStatusCheckingDevice = 18;
	public static final int DeviceStatusConnected = 19;
	public static final int DeviceStatusConnectFailed = 20;
	public static final int DeviceStatusConnecting = 21;
	
	/* WIFI thread handler */
    public static final int SCAN_WIFI = 22;
	
	/* ConnectThread message */
	public static final int HTTP_OK = 200;
	public static final int M_STOP_RECEIVE_DATA = 1;
	public static final int M_STOP_PREVIEW_DATA = 2;
	public static final int M_RESTRART_PREVIEW_DATA = 3;	
	public static final int M_SAVE_DATA_SUCCESS = 4;
	public static final int M_WRITE_FRAME = 5;
	public static final int M_UPDATE_RECORDING_TIME = 6;
	public static final int M_RECORDING_BEGIN =  8;
	public static final int M_DEVICE_PRESSED = 10;
	public static final int M_DEVICE_UP = 11;
    public static final int M_INVALID_HW = 14;
    public static final int M_CONNECT_SUCCESS = 15;
    
    /* handle status*/
    public static final int HANDLER_TAKE_PICTURE = 11;
    /**
     * HANDLER_TAKE_PICTURE repeats the 11 of M_DEVICE_UP, and the values 2, 3 and 4 here repeat
     * M_STOP_PREVIEW_DATA, M_RESTRART_PREVIEW_DATA and M_SAVE_DATA_SUCCESS, so one switch over
     * both groups cannot tell them apart.
     */
    public static final int HANDLER_SIGNAL_THREAD = 2;
    public static final int HANDLER_DEVICE_UP = 3;
	public static final int HANDLER_DEVICE_PRESSED = 4;
	public static final int HANDLER_RESTART = 13;
	
	/**
	 * The path to store pictures the user has taken.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().
	   toString() + "/DCIM/HotBeauty";
	
	/**
     * The path to store demo pictures.
     */
	public static final String CAMERA_IMAGE_DEMO_PATH= Environment.getExternalStorageDirectory().
	   toString() + "/Hot/Demo";	

	/* Low storage threshold in bytes */
	public static final long LOW_STORAGE_THRESHOLD = 3145728;
	
}
