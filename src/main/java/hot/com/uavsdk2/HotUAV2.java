package hot.com.uavsdk2;

public class HotUAV2 {
	private static final String TAG = "HotUAV2";
	private static HotUAV2 mInstance;
	/**
	 * Static so the static native callbacks can reach it; setting it through any instance replaces
	 * it for every caller.
	 */
	public static JpegListener mJpegListener = null;
	public static MsgFromMcuListener mMsgListener = null;
	public native void nativeStart();
	public native boolean nativeInstanceRun();
	public native int nativeSetQPara(int mrowThreshold, int mcolThreshold, int shieldDistance, int diff_O_Threshold);
	public native int nativeSendCommand( byte[] commands, int len);

	static {
		// Runs when the class is initialized, so the library is loaded before any native method
		// here can be called.
		System.loadLibrary("uav_jni2");
	}
	
	public static HotUAV2 getInstance() {
		if (mInstance== null) {
			mInstance = new HotUAV2();
		}
		return mInstance;
	}

	public interface JpegListener {
		void showJpeg(byte[] pic, long seq, byte quality);

	}

	/**
	 * Passing null stops delivery, and the callback then returns -1.
	 */
	public void setJpegListener(JpegListener listener) {
		mJpegListener = listener;
	}

	public interface MsgFromMcuListener {
		void receiveMsg(byte[] mcu_ctl, int seq, int length);

	}

	public void setMsgMcuListener(MsgFromMcuListener listener) {
		mMsgListener = listener;
	}

	// Called from native code; returns -1 when no listener is set.
	public static int cbJpegFromNative(byte[] pic, long seq, byte quality) {
		// The field is read once, so clearing it on another thread meanwhile cannot fail the call.
		JpegListener listener = mJpegListener;
		if (listener == null) {
			return -1;
		}

		listener.showJpeg(pic, seq, quality);
		return 0;
	}

	// Called from native code; returns -1 when no listener is set.
	public static int cbCtlMsgFromNative(byte[] mcuctl_data, int seq, int length) {
		MsgFromMcuListener listener = mMsgListener;
		if (listener == null) {
			return -1;
		}
		listener.receiveMsg(mcuctl_data, seq, length);
		return 0;
	}

}
