/*
 * Shows a two-item list dialog. Tapping item 0 calls the camera listener and item 1 the gallery
 * listener, each only if one is set. The caller registers the listeners through the setters before
 * the dialog is shown.
 */
package com.vellezo.happytao.library.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks where a picture comes from: the camera or the gallery.
 */
public class HunterPicDialog extends DialogFragment {

	public static final String TAG = "HunterPicDialog";

	public interface OnChooseCameraListener {
		void chooseCamera();
	}

	public interface OnChooseGalleryListener {
		void chooseGallery();
	}

	/**
	 * Plain fields not saved in the fragment's arguments, so they live only as long as this
	 * instance.
	 */
	private OnChooseCameraListener mCameraListener;
	private OnChooseGalleryListener mGalleryListener;

	public void setOnChooseCameraListener(OnChooseCameraListener listener) {
		mCameraListener = listener;
	}

	public void setOnChooseGalleryListener(OnChooseGalleryListener listener) {
		mGalleryListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setItems(new CharSequence[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped item's index in the array above; a missing listener
						// makes the tap do nothing.
						if (which == 0 && mCameraListener != null) {
							mCameraListener.chooseCamera();
						} else if (which == 1 && mGalleryListener != null) {
							mGalleryListener.chooseGallery();
						}
					}
				}).create();
	}
}
