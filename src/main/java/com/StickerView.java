/*
 * A sticker overlay: an inflated layout holding an image plus close, rotate, resize, flip and
 * outline buttons. It starts as a square half the screen width on each side and is positioned
 * through RelativeLayout margins in its parent. The touch listeners on the image, rotate and zoom
 * buttons move, rotate and resize the sticker by editing its layout params and rotation. They
 * share drag fields that are set on ACTION_DOWN and read on ACTION_MOVE. Every registered handler
 * does nothing while frozen is set, and all of them need the view to sit inside a RelativeLayout,
 * since they cast getParent() to one.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dream.videopename.R;

public final class StickerView extends RelativeLayout {
    RelativeLayout parentLayout;
    RelativeLayout stickerLayout;
    /**
     * Set through setFreeze; while true, the close, flip, move, rotate and resize handlers ignore
     * input.
     */
    boolean frozen = false;
    DoubleTapListener doubleTapListener;
    /**
     * Dark grey silhouette built from the alpha channel of the first bitmap passed to
     * setImage(Bitmap).
     */
    Bitmap outlineBitmap;
    /**
     * First bitmap passed to setImage(Bitmap); later calls keep showing this one.
     */
    Bitmap sourceBitmap;
    /**
     * Applied to the image after every setImage call.
     */
    float imageAlpha = 1.0F;
    Activity activity;
    public LayoutInflater inflater;
    /**
     * Shared by three listeners with different meanings: finger offset from the margins when
     * moving, touch vector from the center when rotating, raw touch-down point when resizing.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    /**
     * Sticker center in parent coordinates, recorded when a rotate gesture starts.
     */
    int centerX = 0;
    int centerY = 0;
    /**
     * Rotation, size and margins captured at touch-down, so each move is applied relative to them
     * instead of accumulating.
     */
    float startRotation;
    int startWidth;
    int startHeight;
    int startLeftMargin;
    int startTopMargin;
    public Button closeButton;
    public Button rotateButton;
    public Button zoomButton;
    public Button flipButton;
    public Button outlineButton;
    ImageView stickerImage;
    int[] screenSize;
    /**
     * When false, setImage also clears the image background; this class never sets it, so it stays
     * false unless changed from outside.
     */
    boolean keepBackground;
    int screenHeight;
    int screenWidth;

    public StickerView(Activity activity) {
        super(activity);

        // Screen size is read twice: screenWidth drives the initial margins, while screenSize from
        // the default display drives the size and resize limits.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.activity = activity;

        ScreenSize screen = new ScreenSize(this.activity);
        DisplayMetrics metrics = new DisplayMetrics();
        screen.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen.height = metrics.heightPixels;
        screen.width = metrics.widthPixels;
        // [0] is the width, [1] the height
        screenSize = new int[]{screen.width, screen.height};
        stickerLayout = this;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_clipart, this, true);
        // For example, a 1080-pixel-wide screen gives a 540 by 540 sticker.
        stickerLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenSize[0] / 2, screenSize[0] / 2));


        stickerImage = (ImageView) findViewById(R.id.stikerimage);
        stickerImage.setTag(Integer.valueOf(0));

        closeButton = (Button) findViewById(R.id.close);
        rotateButton = (Button) findViewById(R.id.rotate);
        zoomButton = (Button) findViewById(R.id.zoom);
        flipButton = (Button) findViewById(R.id.flip);
        outlineButton = (Button) findViewById(R.id.outring);

        stickerImage.setOnTouchListener(new ImageTouchListener());
        zoomButton.setOnTouchListener(new ScaleTouchListener());
        rotateButton.setOnTouchListener(new RotateTouchListener());
        closeButton.setOnClickListener(new CloseClickListener());
        flipButton.setOnClickListener(new FlipClickListener());

        // The view has not been added to a parent yet, so this is null; every listener fetches the
        // parent again when it fires.
        parentLayout = (RelativeLayout) StickerView.this.getParent();
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) stickerLayout.getLayoutParams();
        // The image has not been laid out yet, so its size is 0 and both margins become half the
        // screen width, for example 540 on a 1080-pixel screen.
        Params.topMargin = screenWidth / 2 - stickerImage.getHeight() / 2;
        Params.leftMargin = screenWidth / 2 - stickerImage.getWidth() / 2;
        stickerLayout.setLayoutParams(Params);

        Log.i("sticker_view", " " + Params);
    }

    public final float getOpacity() {
        return stickerImage.getAlpha();
    }

    /**
     * LightingColorFilter multiplies the drawable's RGB by color and adds nothing, tinting the
     * image; the color is kept as the image tag, which starts at 0.
     */
    public final void setColor(int color) {
        stickerImage.getDrawable().setColorFilter(null);
        stickerImage.getDrawable().setColorFilter(new LightingColorFilter(color, 0x00000000));
        stickerImage.setTag(Integer.valueOf(color));
    }

    public final void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    /**
     * Both branches set the resource; only when keepBackground is false is the background also
     * cleared.
     */
    public final void setImage(int resId) {
        if (keepBackground)
            stickerImage.setImageResource(resId);
        else {
            stickerImage.setImageResource(resId);
            stickerImage.setBackgroundResource(0);
        }

        stickerImage.setAlpha(imageAlpha);
    }

    /**
     * Only the first call stores its bitmap and builds the outline; later calls ignore the
     * argument and show sourceBitmap again.
     */
    public final void setImage(Bitmap bitmap) {
        if (sourceBitmap == null) {
            sourceBitmap = bitmap;
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap1);
            int borderColor = 0xFF555555;
            int pos[] = new int[2];
            // extractAlpha returns an alpha-only mask and writes its offset from the source into
            // pos, so drawing it at pos with the paint color fills the sticker's shape in grey.
            Bitmap mask = bitmap.extractAlpha((new Paint()), pos);
            Paint paint = new Paint();

            paint.setColor(borderColor);
            canvas.drawBitmap(Bitmap.createScaledBitmap(mask, mask.getWidth(), mask.getHeight(), false), pos[0], pos[1], paint);
            mask.recycle();
            outlineBitmap = bitmap1;
        }
        if (keepBackground) {
            stickerImage.setImageBitmap(sourceBitmap);
        } else {
            stickerImage.setImageBitmap(sourceBitmap);
            stickerImage.setBackgroundResource(0);
        }
        stickerImage.setAlpha(imageAlpha);
    }

    public final void setOnDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    final class CloseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Clicks the parent first, so a click listener on the parent runs before this sticker
            // is removed from it.
            if (!frozen) {
                parentLayout = (RelativeLayout) StickerView.this.getParent();
                parentLayout.performClick();
                parentLayout.removeView(stickerLayout);
            }

        }
    }

    final class FlipClickListener implements View.OnClickListener {
        /**
         * Odd counts mirror the image horizontally; the second tap restores it and resets the
         * count to 0. Taps made while frozen are not counted.
         */
        public int flipCount = 0;

        @Override
        public final void onClick(View view) {
            if (!frozen) {
                flipCount++;
                parentLayout = (RelativeLayout) StickerView.this.getParent();
                parentLayout.performClick();
                // A flip tap also shows all the control buttons, as a touch on the image does.
                closeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                zoomButton.setVisibility(View.VISIBLE);
                flipButton.setVisibility(View.VISIBLE);
                outlineButton.setVisibility(View.VISIBLE);
                if (flipCount == 1)
                    stickerImage.setScaleX(-1);
                if (flipCount == 2) {
                    stickerImage.setScaleX(1);
                    flipCount = 0;
                }
            }
        }
    }

    final class ImageTouchListener implements View.OnTouchListener {
        final GestureDetector gestureDetector = new GestureDetector(activity,
                new GestureListener());

        final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public final boolean onDoubleTap(MotionEvent motionevent) {
                return false;
            }

        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionevent) {
            if (frozen) {
                // Returning true while frozen still consumes the touch, so it does not reach views
                // underneath.
                return frozen;
            }
            LayoutParams layoutparams = (LayoutParams) stickerLayout.getLayoutParams();
            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stickerLayout.performClick();
                    closeButton.setVisibility(View.VISIBLE);
                    rotateButton.setVisibility(View.VISIBLE);
                    zoomButton.setVisibility(View.VISIBLE);
                    flipButton.setVisibility(View.VISIBLE);
                    outlineButton.setVisibility(View.VISIBLE);
                    // Finger offset from the sticker's left margin, kept so a move does not jump
                    // the sticker's corner to the finger; for example, raw x 300 with leftMargin
                    // 200 gives 100.
                    dragOffsetX = (int) (motionevent.getRawX() - layoutparams.leftMargin);

                    dragOffsetY = (int) (motionevent.getRawY() - layoutparams.topMargin);
                    Log.i("sticker_view", " " + dragOffsetX);
                    break;
                case MotionEvent.ACTION_MOVE:

                    int rawX = (int) motionevent.getRawX();
                    int rawY = (int) motionevent.getRawY();
                    parentLayout = (RelativeLayout) StickerView.this.getParent();
                    // A new margin is accepted only while at least half the sticker stays inside
                    // the parent on that axis; for example, width 400 in a 1080-wide parent allows
                    // margins strictly between -200 and 880, and a rejected axis keeps its old
                    // margin.
                    if ((rawX - dragOffsetX) > (-(stickerLayout.getWidth() * 1 / 2))
                            && (rawX - dragOffsetX) < (parentLayout.getWidth() - (stickerLayout.getWidth() / 2)))
                        layoutparams.leftMargin = rawX - dragOffsetX;

                    if ((rawY - dragOffsetY) > (-(stickerLayout.getHeight() * 1 / 2))
                            && (rawY - dragOffsetY) < (parentLayout.getHeight() - (stickerLayout.getHeight() / 2)))
                        layoutparams.topMargin = rawY - dragOffsetY;

                    layoutparams.rightMargin = -1000;
                    layoutparams.bottomMargin = -1000;
                    stickerLayout.setLayoutParams(layoutparams);

                    break;
            }
            stickerLayout.invalidate();
            gestureDetector.onTouchEvent(motionevent);
            return true;
        }
    }

    final class RotateTouchListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(View view, MotionEvent motionevent) {
            if (frozen) {
                return frozen;
            }

            LayoutParams layoutparams = (LayoutParams) stickerLayout.getLayoutParams();

            parentLayout = (RelativeLayout) StickerView.this.getParent();

            int parentLocation[] = new int[2];
            parentLayout.getLocationOnScreen(parentLocation);
            // Touch converted to parent coordinates, the same space as the margins used for the
            // center.
            int x = (int) motionevent.getRawX() - parentLocation[0];
            int y = (int) motionevent.getRawY() - parentLocation[1];
            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRotation = stickerLayout.getRotation();
                    // getWidth and getHeight are this sticker's own size, so the center is its
                    // margin plus half its size.
                    centerX = layoutparams.leftMargin + getWidth() / 2;
                    centerY = layoutparams.topMargin + getHeight() / 2;
                    dragOffsetX = x - centerX;
                    // y is taken as center minus touch so that atan2 measures angles with y
                    // pointing up.
                    dragOffsetY = centerY - y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // angle between the touch-down direction and the current one, around the sticker's center
                    int angle = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX)) - Math
                            .toDegrees(Math.atan2(centerY - y, x - centerX)));
                    // Normalised to 0 to 359; for example, touch-down straight above the center
                    // (90) moved to the right (0) gives 90, so a sticker that started at 30 turns
                    // clockwise to 120.
                    if (angle < 0)
                        angle += 360;

                    // A hardware layer lets rotation changes redraw from a cached texture instead
                    // of re-rendering the children.
                    stickerLayout.setLayerType(LAYER_TYPE_HARDWARE, null);

                    stickerLayout.setRotation((angle + startRotation) % 360);

                    break;
            }
            stickerLayout.invalidate();
            return true;
        }
    }

    final class ScaleTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent motionevent) {
            if (frozen) {
                return frozen;
            }
            int rawX = (int) motionevent.getRawX();
            int rawY = (int) motionevent.getRawY();
            LayoutParams layoutparams = (LayoutParams) stickerLayout.getLayoutParams();
            switch (motionevent.getAction()) {
                default:
                    break;

                case MotionEvent.ACTION_DOWN:
                    dragOffsetX = rawX;
                    dragOffsetY = rawY;
                    startWidth = stickerLayout.getWidth();
                    startHeight = stickerLayout.getHeight();

                    startLeftMargin = layoutparams.leftMargin;
                    startTopMargin = layoutparams.topMargin;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A long click is fired when the resize gesture ends, so a long-click listener
                    // can react to the finished size.
                    stickerLayout.performLongClick();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // find the angle of the drag direction
                    float rotation = (float) Math.toDegrees(Math.atan2(rawY - dragOffsetY, rawX - dragOffsetX));
                    if (rotation < 0) {
                        rotation = 360 + rotation;
                    }
                    // find the drag offset from the touch-down point
                    int x = rawX - dragOffsetX;
                    int y = rawY - dragOffsetY;

                    // find the drag component along the sticker's rotated x axis
                    int rx = (int) (Math.sqrt(x * x + y
                            * y) * Math.cos(Math.toRadians(rotation - stickerLayout.getRotation())));

                    // find the ry for use in finding dh
                    int ry = (int) (Math.sqrt(x * x + y * y) * Math.sin(Math.toRadians(rotation
                            - stickerLayout.getRotation())));

                     // Width grows by twice rx, and the left margin moves back by rx, so the
                     // sticker grows about its center; for example, start 400 with rx 30 gives 460
                     // and shifts left by 30.
                     int dw = 2 * rx+startWidth;
                    // set new width/height
                    int dh = 2 * ry+startHeight;

                    // Each side is accepted only strictly between a sixth and 1.5 times the screen
                    // width, for example 180 and 1620 on a 1080 screen; a side outside this range
                    // keeps its size and margin, and the height is also bounded by the width.
                    if (dw > screenSize[0] / 6 && dw < ((screenSize[0] / 2 + screenSize[0]))) {
                        layoutparams.width = dw;

                        layoutparams.leftMargin = startLeftMargin - rx;
                    }
                    if (dh > screenSize[0] / 6 && dh < ((screenSize[0] / 2 + screenSize[0]))) {

                        layoutparams.height = dh;
                        layoutparams.topMargin = startTopMargin - ry;

                    }

                    stickerLayout.setLayoutParams(layoutparams);

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    stickerLayout.performLongClick();
                    break;
            }
            stickerLayout.invalidate();
            return true;
        }
    }

    /**
     * Has no methods; setOnDoubleTapListener only stores the instance.
     */
    public interface DoubleTapListener {
    }
}
