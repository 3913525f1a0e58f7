package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stands in for the PhotoView library's PhotoView with the members the app calls: a small
 * zoomable ImageView. Unzoomed it shows the picture with its own scale type (FIT_CENTER in the
 * app); zoomed it draws it larger through an image matrix, panned by dragging. Pinching zooms
 * between 1x and MAX_ZOOM (or the double-tap zoom when that is larger); toggleZoom, which the
 * app calls on a double tap, toggles between the whole picture and the zoom set by setSpecialType.
 */
public class PhotoView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    /** Double-tap zoom for a picture shaped about like the view. */
    private static final float DEFAULT_ZOOM = 2f;

    private ScaleType fitType;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private PhotoViewAttacher.OnZoomTypeListener zoomTypeListener;
    /** Zoom relative to the whole picture; 1 shows it whole. */
    private float zoom = 1f;
    private float doubleTapZoom = DEFAULT_ZOOM;
    /** Offset of the picture's centre from the view's centre while zoomed, in pixels. */
    private float panX;
    private float panY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (fitType == null) {
            fitType = getScaleType();
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    panX -= distanceX;
                    panY -= distanceY;
                    applyZoom();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Sets up the view for a newly shown bitmap: the picture is shown whole again, and the zoom a
     * double tap gives becomes the one that fills the view with it (a long screenshot fills the
     * width), or DEFAULT_ZOOM when that is smaller.
     */
    public void setSpecialType(PhotoView view, Bitmap bitmap) {
        float viewW = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewH = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float fill = DEFAULT_ZOOM;
        if (viewW > 0 && viewH > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scaleW = viewW / bitmap.getWidth();
            float scaleH = viewH / bitmap.getHeight();
            fill = Math.max(scaleW, scaleH) / Math.min(scaleW, scaleH);
        }
        view.doubleTapZoom = Math.max(DEFAULT_ZOOM, fill);
        view.zoomTo(1f, viewW / 2, viewH / 2);
    }

    public void setOnZoomTypeListener(PhotoViewAttacher.OnZoomTypeListener listener) {
        zoomTypeListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Toggles the given view between the whole picture and its double-tap zoom, about its centre.
     *
     * @return true when the view is now zoomed in
     */
    public boolean toggleZoom(PhotoView view) {
        float centerX = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 2f;
        float centerY = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 2f;
        view.zoomTo(view.zoom > 1f ? 1f : view.doubleTapZoom, centerX, centerY);
        return view.zoom > 1f;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
        }
        if (zoom <= 1f) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (zoom > 1f && getParent() != null) {
            // keep a pager from taking the drag while the picture is zoomed
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    /** Zooms to the given level, keeping the picture point under (focusX, focusY) in place. */
    private void zoomTo(float newZoom, float focusX, float focusY) {
        boolean wasZoomed = zoom > 1f;
        newZoom = Math.max(1f, Math.min(Math.max(MAX_ZOOM, doubleTapZoom), newZoom));
        float offsetX = focusX - (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float offsetY = focusY - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        panX = (panX - offsetX) * (newZoom / zoom) + offsetX;
        panY = (panY - offsetY) * (newZoom / zoom) + offsetY;
        zoom = newZoom;
        applyZoom();
        if (wasZoomed != zoom > 1f && zoomTypeListener != null) {
            zoomTypeListener.onZoomTypeChanged(zoom > 1f);
        }
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (zoom <= 1f || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewW <= 0 || viewH <= 0) {
            panX = 0;
            panY = 0;
            super.setScaleType(fitType);
            return;
        }
        int drawableW = drawable.getIntrinsicWidth();
        int drawableH = drawable.getIntrinsicHeight();
        float scale = Math.min(viewW / drawableW, viewH / drawableH) * zoom;
        float width = drawableW * scale;
        float height = drawableH * scale;
        // the picture may move only as far as it reaches past the view's edges
        float maxX = Math.max(0, (width - viewW) / 2);
        float maxY = Math.max(0, (height - viewH) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewW - width) / 2 + panX, (viewH - height) / 2 + panY);
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
