/*
 * Callback with separate hooks for picking an image from the camera or the gallery.
 */
package co.elvetix.loja.android.interfaces;

public interface ITransferImageListener {
    void onCameraSelected();
    void onGallerySelected();
}
