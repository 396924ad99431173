/*
 * Shows a bottom sheet offering two ways to upload an image, camera or gallery, and passes the tap
 * on to the host context when it implements ITransferImageListener. The listener is captured in
 * onAttach and cleared in onDetach, and setupDialog inflates the layout and wires both buttons to
 * it.
 */
package co.elvetix.loja.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.interfaces.ITransferImageListener;

/*Aquí se manejará los métodos de subir una imagen al servidor asociado a un evento*/
public class ImageUploadMethodsFragment extends BottomSheetDialogFragment {

	public static final String TAG = "IMAGE_UPLOAD_FRAGMENT";

	private ITransferImageListener mListener;

	public ImageUploadMethodsFragment() {
		// Required empty public constructor
	}


	public static ImageUploadMethodsFragment newInstance() {
		return new ImageUploadMethodsFragment();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context itself acts as the listener; a host that does not implement the
		// interface leaves mListener null.
		if (context instanceof ITransferImageListener)
			this.mListener = (ITransferImageListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing it drops the reference to the host once the fragment is detached.
		mListener = null;
	}

	@Override
	public void setupDialog(Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		View content = View.inflate(getContext(), R.layout.fragment_image_upload_methods, null);
		View cameraButton = content.findViewById(R.id.pic_layout);
		View galleryButton = content.findViewById(R.id.gall_layout);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onCameraSelected();
			}
		});
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onGallerySelected();
			}
		});
		// The inflated view becomes the dialog's content directly, because setupDialog builds the
		// view rather than onCreateView.
		dialog.setContentView(content);
	}


}
