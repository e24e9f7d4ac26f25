/*
 * Starts a picker for openable images with openGallery, then in handleActivityResult copies the
 * picked content into a fresh cache file from CameraHunter.newImageFile and reports success,
 * cancel or failure through Callback. The owning activity must pass its onActivityResult arguments
 * here, since the two calls share no state besides the activity.
 */
package com.vellezo.happytao.library.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image and hands it back, copied into a file of the app's cache, from the
 * activity result.
 */
public class GalleryHunter {

	public interface Callback {
		void onCaptureSucceed(File imageFile);

		void onCanceled();

		void onCapturePhotoFailed(Exception e);
	}

	/**
	 * Differs from CameraHunter's request code, so each hunter passes over the other's results
	 * when both share one activity.
	 */
	private static final int REQUEST_CODE = 0x4742;
	private final Activity mActivity;

	public GalleryHunter(Activity activity) {
		mActivity = activity;
	}

	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "没有可用的相册", Toast.LENGTH_SHORT).show();
		}
	}

	/** Ignores results of other requests. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			callback.onCanceled();
			return;
		}
		// Only the cache folder is made here; the file itself appears when the output stream
		// opens, so an empty pick writes nothing.
		File file = CameraHunter.newImageFile(mActivity);
		try {
			if (data == null || data.getData() == null) {
				throw new IOException("No image was picked");
			}
			InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read reports the end of the stream with -1.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// Any exception from opening, reading or writing ends here, and onCaptureSucceed is
			// then skipped.
			callback.onCapturePhotoFailed(e);
			return;
		}
		callback.onCaptureSucceed(file);
	}
}
