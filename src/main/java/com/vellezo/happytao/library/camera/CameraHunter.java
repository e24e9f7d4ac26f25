package com.vellezo.happytao.library.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Takes a picture with the camera app into a new file of the app's cache ("hunter" folder, shared
 * through the FileProvider of authority <package>.camerahunter) and hands that file back from the
 * activity result.
 */
public class CameraHunter {

	public interface Callback {
		void onCaptureSucceed(File imageFile);

		void onCanceled(File imageFile);

		void onCapturePhotoFailed(Exception e);
	}

	private static final int REQUEST_CODE = 0x4341;
	private final Activity mActivity;
	private File mFile;

	public CameraHunter(Activity activity) {
		mActivity = activity;
	}

	/** A new, not yet existing file in the app's cache folder "hunter". */
	static File newImageFile(Activity activity) {
		File dir = new File(activity.getCacheDir(), "hunter");
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	public void openCamera() {
		mFile = newImageFile(mActivity);
		Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".camerahunter", mFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		int flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
		intent.addFlags(flags);
		for (ResolveInfo info : mActivity.getPackageManager().queryIntentActivities(intent, 0)) {
			mActivity.grantUriPermission(info.activityInfo.packageName, uri, flags);
		}
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	/** Ignores results of other requests. */
	public void handleActivityResult(int requestCode, int resultCode, Callback callback) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			callback.onCanceled(mFile);
		} else if (mFile != null && mFile.length() > 0) {
			callback.onCaptureSucceed(mFile);
		} else {
			callback.onCapturePhotoFailed(new IOException("The camera wrote no picture to " + mFile));
		}
	}
}
