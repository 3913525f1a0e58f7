package uk.co.senab.photoview;

/**
 * Stands in for PhotoViewAttacher under its shortened name. Only its zoom-type listener, d.f, is
 * used; the zooming itself lives in PhotoView.
 */
public class d {

    /** Told whether the picture is zoomed in (true) or shown whole (false) after each change. */
    public interface f {
        void a(boolean zoomed);
    }
}
