package uk.co.senab.photoview;

/**
 * Stands in for PhotoViewAttacher. Only its zoom-type listener is used; the zooming itself lives
 * in PhotoView.
 */
public class PhotoViewAttacher {

    /** Told whether the picture is zoomed in (true) or shown whole (false) after each change. */
    public interface OnZoomTypeListener {
        void onZoomTypeChanged(boolean zoomed);
    }
}
