package com.wowza.gocoder.sdk.android;

public final class R {
	public static final class attr {
		public static final int scaleMode = 2130772242;
		public static final int defaultCamera = 2130772240;
		public static final int frameSizePreset = 2130772241;
	}
	public static final class id {
		public static final int crop = 2131558469;
		public static final int fill = 2131558470;
		public static final int back = 2131558460;
		public static final int center = 2131558468;
		public static final int frameSize1280x720 = 2131558462;
		public static final int frameSize1920x1080 = 2131558463;
		public static final int frameSize320x240 = 2131558464;
		public static final int frameSize3840x2160 = 2131558465;
		public static final int frameSize640x480 = 2131558466;
		public static final int frameSize960x540 = 2131558467;
		public static final int front = 2131558461;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a WZCameraView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #WZCameraView_defaultCamera com.wowza.gocoder.sdk.android:defaultCamera}</code></td><td></td></tr>
		 * <tr><td><code>{@link #WZCameraView_frameSizePreset com.wowza.gocoder.sdk.android:frameSizePreset}</code></td><td></td></tr>
		 * <tr><td><code>{@link #WZCameraView_scaleMode com.wowza.gocoder.sdk.android:scaleMode}</code></td><td></td></tr>
		 * </table>
		 * @see #WZCameraView_defaultCamera
		 * @see #WZCameraView_frameSizePreset
		 * @see #WZCameraView_scaleMode
		 */
		public static final int[] WZCameraView = {
			0x7f010110, 0x7f010111, 0x7f010112
		};
		/**
		 * <p>This symbol is the offset where the {@link com.wowza.gocoder.sdk.android.R.attr#defaultCamera}
		 * attribute's value can be found in the {@link #WZCameraView} array.
		 *
		 * @attr name com.wowza.gocoder.sdk.android:defaultCamera
		 */
		public static final int WZCameraView_defaultCamera = 0;
		/**
		 * <p>This symbol is the offset where the {@link com.wowza.gocoder.sdk.android.R.attr#frameSizePreset}
		 * attribute's value can be found in the {@link #WZCameraView} array.
		 *
		 * @attr name com.wowza.gocoder.sdk.android:frameSizePreset
		 */
		public static final int WZCameraView_frameSizePreset = 1;
		/**
		 * <p>This symbol is the offset where the {@link com.wowza.gocoder.sdk.android.R.attr#scaleMode}
		 * attribute's value can be found in the {@link #WZCameraView} array.
		 *
		 * @attr name com.wowza.gocoder.sdk.android:scaleMode
		 */
		public static final int WZCameraView_scaleMode = 2;
	};
}
