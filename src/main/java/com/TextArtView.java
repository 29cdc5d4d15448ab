/*
 * Builds a text sticker that the user can drag, rotate and resize inside a RelativeLayout parent.
 * The constructor inflates the layout, sets the placeholder text and color, and attaches touch
 * handlers to the text, the zoom button and the rotate button, plus a click handler to the close
 * button. Position lives in the layout margins and size in the layout width and height, while
 * rotation is set on the view itself. The drag, rotate and zoom handlers share touchOffsetX/Y and
 * centerX/Y, and each rewrites them on ACTION_DOWN before reading them on ACTION_MOVE. Style
 * setters store their values in fields, and applyStyle pushes gradient, shadow and stroke to the
 * text view together.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.videopename.R;
import com.dream.videopename.StickerView.AutoResizeTextView;
import com.dream.videopename.Ui.TextKeyboardActivity;
import com.dream.videopename.Ui.WatermarkVideoActivity;

public final class TextArtView extends RelativeLayout {

    public LayoutInflater inflater;
    public AutoResizeTextView textArt;
    public Button closeButton;
    public Button rotateButton;
    public Button zoomButton;
    public Button outlineButton;
    /**
     * The same object as context, cast in the constructor, so the view can only be built with a
     * WatermarkVideoActivity context.
     */
    WatermarkVideoActivity activity;
    Context context;
    RelativeLayout rootView;
    RelativeLayout parentLayout;
    /**
     * Meaning depends on the handler last pressed: drag stores the finger minus the top-left
     * margin, rotate stores the vector from the center to the finger with y flipped, and zoom
     * stores the raw touch point.
     */
    int touchOffsetX = 0;
    int touchOffsetY = 0;
    int centerX = 0;
    int initialWidth;
    int initialHeight;
    int centerY = 0;
    float initialRotation;
    float pivotX;
    float pivotY;
    int padding = 0;
    float strokeSize = 1f;
    private int gradientTop = 0;
    private int gradientCenter = 0;
    private int gradientBottom = 0;
    /**
     * While true, every touch handler returns true without acting, and close does nothing.
     */
    boolean frozen = false;
    public float opacity = 1;
    int color = Color.parseColor("#ffff1744");
    /**
     * A shadow color of 0 means no shadow in both setInnerShadowColor and applyStyle.
     */
    int innerShadowColor = 0;
    int shadowColor = 0;
    int shadowDx = 5;
    int shadowDy = 5;
    int strokeColor = 0;
    private String fontType;
    private String language;
    private String textColor;
    OnCloseCallback closeListener;
    private OnDoubleTapCallback doubleTapListener;

    @SuppressWarnings("deprecation")
    public TextArtView(Context context) {
        super(context);
        activity = (WatermarkVideoActivity) context;
        this.context = context;
        rootView = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_textart, this, true);
        // The sticker starts at a fixed 400x400 pixels, and the zoom handler later replaces this
        // width and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(400, 400);
        rootView.setLayoutParams(lp);
        textArt = (AutoResizeTextView) findViewById(R.id.textviewart);
        textArt.setText("Double Tap To Edit");
        textArt.setTextColor(color);
        textArt.setGravity(Gravity.CENTER);
        textArt.setEnableSizeCache(true);
        textArt.setTextSize(400f);
        closeButton = (Button) findViewById(R.id.close);
        rotateButton = (Button) findViewById(R.id.rotate);
        zoomButton = (Button) findViewById(R.id.zoom);
        outlineButton = (Button) findViewById(R.id.outring);
        textArt.setOnEditorActionListener(new EditorActionListener());
        textArt.setOnTouchListener(new DragTouchListener(this));
        zoomButton.setOnTouchListener(new ZoomTouchListener());
        rotateButton.setOnTouchListener(new RotateTouchListener());
        closeButton.setOnClickListener(new CloseClickListener());
    }

    /**
     * Copies the current gradient stops, outer shadow and stroke onto the text view. A shadowColor
     * of 0 clears the outer shadow instead of setting one. It then redraws both views and
     * recomputes the text size.
     */
    private void applyStyle() {
        textArt.gradientTopColor = gradientTop;
        textArt.gradientCenterColor = gradientCenter;
        textArt.gradientBottomColor = gradientBottom;
        if (shadowColor != 0)
            textArt.setOuterShadow(shadowDx, shadowDy, shadowColor);
        else
            textArt.outerShadow = null;
        textArt.setStroke(strokeSize, strokeColor);
        rootView.invalidate();
        textArt.invalidate();
        textArt.adjustTextSize();
        invalidate();
        // Notifies any long-click listener on this view after each style change; setFont and
        // setTextGravity do the same.
        rootView.performLongClick();
    }

    public final String getFontType() {
        return fontType;
    }

    public final String getLanguage() {
        return language;
    }

    public final float getOpacity() {
        return opacity;
    }

    public final TextPaint getPaint() {
        return textArt.getPaint();
    }

    public final float getStrokeWidth() {
        return textArt.getStrokeWidth();
    }

    public final String getText() {
        return textArt != null ? textArt.getText().toString() : null;
    }

    public final String getTextColor() {
        return textColor;
    }

    /**
     * Zeroes all three gradient stops so that applyStyle pushes them as 0 before the solid color
     * is applied.
     */
    public final void setColorText(int color) {
        this.color = color;
        gradientTop = 0;
        gradientCenter = 0;
        gradientBottom = 0;
        applyStyle();
        textArt.setTextColor(this.color);
    }

    public final void setFont(Typeface typeface) {
        textArt.setTypeface(typeface);
        textArt.adjustTextSize();
        rootView.performLongClick();
    }

    public final void setFontType(String fontPath) {
        fontType = fontPath;
        if (textArt != null) textArt.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    public final void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    public final void setGradientBottom(int bottom) {
        applyStyle();
        color = 0;
        gradientBottom = bottom;
        applyStyle();
    }

    public final void setGradientCenter(int center) {
        applyStyle();
        color = 0;
        gradientCenter = center;
        applyStyle();
    }

    public final void setGradientTop(int top) {
        applyStyle();
        color = 0;
        gradientTop = top;
        applyStyle();
    }

    public final void setInnerShadowColor(int innerShadowColor) {
        // A non-zero color reuses the current shadowDx/shadowDy offsets, which default to 5,5.
        if (innerShadowColor == 0) {
            textArt.innerShadow = null;
            textArt.invalidate();
        } else
            textArt.setInnerShadow(shadowDx, shadowDy, innerShadowColor);
        this.innerShadowColor = innerShadowColor;
    }

    public final void setLanguage(String value) {
        language = value;
        // value must be non-null, because a switch on a String calls hashCode; any language other
        // than the two listed falls back to the English placeholder.
        switch (value) {
            case "hindi":
                textArt.setText("संपादित करने के लिए डबल टैप करें");
                break;
            case "gujarati":
                textArt.setText("સંપાદિત કરવા માટે ડબલ ટેપ કરો");
                break;
            default:
                textArt.setText("Double Tap To Edit");
                break;
        }
    }

    public final void setOnCloseListner(OnCloseCallback listner) {
        closeListener = listner;
    }

    public final void setOnDoubleTapListener(OnDoubleTapCallback listner) {
        doubleTapListener = listner;
    }

    public final void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        applyStyle();
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        applyStyle();
    }

    public final void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
        applyStyle();
    }

    public final void setText(String text) {
        if (textArt != null) textArt.setText(text);
    }

    public final void setTextColor(String textColor) {
        this.textColor = textColor;
        // textColor must be a format that Color.parseColor accepts, such as "#ff0000", or it
        // throws IllegalArgumentException.
        if (textArt != null)
            textArt.setTextColor(Color.parseColor(textColor));
    }

    public final void setTextGravity(int gravity) {
        // Adds vertical centering to whatever horizontal gravity is passed; for example,
        // Gravity.LEFT gives text aligned left and centered vertically.
        textArt.setGravity(gravity | Gravity.CENTER_VERTICAL);
        rootView.performLongClick();
    }

    public final void setText_Allignment(int alignment) {
        if (textArt != null) textArt.setGravity(alignment);
    }

    public final void setTexture(int texture) {
        if (textArt != null) {
            // texture is a drawable resource id, and its bitmap is tiled with REPEAT along both
            // axes.
            BitmapShader shader = new BitmapShader(BitmapFactory.decodeResource(getResources(), texture), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textArt.setLayerType(LAYER_TYPE_SOFTWARE, null);
            textArt.getPaint().setShader(shader);
        }
    }

    public final void setTypeface(Typeface typeface) {
        textArt.setTypeface(typeface);
    }

    final class CloseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (!frozen) {
                // The parent is looked up at click time and must be a RelativeLayout; it is
                // clicked before this sticker is removed from it.
                parentLayout = (RelativeLayout) getParent();
                parentLayout.performClick();
                parentLayout.removeView(rootView);
            }
        }
    }

    final class DragTouchListener implements OnTouchListener {
        final GestureDetector gestureDetector;

        DragTouchListener(TextArtView artView) {
            gestureDetector = new GestureDetector(artView.context, new DoubleTapListener());
        }

        public final boolean onTouch(View view, MotionEvent event) {
            // Returning true here consumes the event, so a frozen sticker swallows touches.
            if (frozen) return frozen;
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            // While the text holds focus, dragging is skipped and the event is left unconsumed.
            if (textArt.isFocused()) return false;
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    parentLayout = (RelativeLayout) getParent();
                    // Accepts a new left margin only if at least a third of the view stays inside
                    // the parent horizontally. For a 400-wide view that range is -266 to
                    // parentWidth-133, using integer division. Outside the range the margin keeps
                    // its old value, and the vertical check below works the same way.
                    if (x_cord - touchOffsetX > -(rootView.getWidth() * 2 / 3) && x_cord - touchOffsetX < parentLayout.getWidth() - rootView.getWidth() / 3) {
                        lParams.leftMargin = x_cord - touchOffsetX;
                    }
                    if (y_cord - touchOffsetY > -(rootView.getHeight() * 2 / 3) && y_cord - touchOffsetY < parentLayout.getHeight() - rootView.getHeight() / 3) {
                        lParams.topMargin = y_cord - touchOffsetY;
                    }
                    // Large negative right and bottom margins let the view extend past the
                    // parent's right and bottom edges without being squeezed.
                    lParams.rightMargin = -1000;
                    lParams.bottomMargin = -1000;
                    rootView.setLayoutParams(lParams);
                }
            } else {
                // On touch-down the controls are shown, and the offset between the finger and the
                // top-left margin is recorded so the sticker does not jump on the first move.
                rootView.performClick();
                closeButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                zoomButton.setVisibility(View.VISIBLE);
                outlineButton.setVisibility(View.VISIBLE);
                touchOffsetX = (int) (event.getRawX() - lParams.leftMargin);
                touchOffsetY = (int) (event.getRawY() - lParams.topMargin);
            }
            rootView.invalidate();
            // Every event also reaches the gesture detector, which is how the double tap is
            // recognized.
            return gestureDetector.onTouchEvent(event);
        }

        final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public final boolean onDoubleTap(MotionEvent event) {
                // Prepares the activity for editing, then opens the keyboard screen with request
                // code 999.
                WatermarkVideoActivity.prepareTextEditing(activity);
                activity.startActivityForResult(new Intent(activity, TextKeyboardActivity.class), 999);
                return false;
            }
        }
    }

    final class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
            return false;
        }
    }

    final class RotateTouchListener implements OnTouchListener {
        public final boolean onTouch(View view, MotionEvent event) {
            if (frozen) return frozen;
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            // Touch coordinates are made relative to the parent's screen position so they share a
            // frame with the margins.
            parentLayout = (RelativeLayout) getParent();
            int[] parentCoords = new int[2];
            parentLayout.getLocationOnScreen(parentCoords);
            int x = (int) event.getRawX() - parentCoords[0];
            int y = (int) event.getRawY() - parentCoords[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialRotation = rootView.getRotation();
                    // Center of the sticker in parent coordinates, taken from its margins plus
                    // half of its current size.
                    centerX = lParams.leftMargin + (getWidth() / 2);
                    centerY = lParams.topMargin + (getHeight() / 2);
                    touchOffsetX = x - centerX;
                    // y is taken as centerY - y so that atan2 measures angles counterclockwise
                    // with y pointing up.
                    touchOffsetY = centerY - y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Angle between the touch-down vector and the current vector, both taken from the view's center
                    int angleDiff = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX)) - Math.toDegrees(Math.atan2(centerY - y, x - centerX)));
                    // The difference is brought into [0,360). For example, a touch-down to the
                    // right of center (0°) moved to directly above it (90°) gives -90, which
                    // becomes 270, i.e. 90° counterclockwise as a view rotation.
                    int angle = angleDiff < 0 ? angleDiff + 360 : angleDiff;
                    rootView.setLayerType(LAYER_TYPE_HARDWARE, null);
                    rootView.setRotation((angle + initialRotation) % 360);
                    break;
            }
            rootView.invalidate();
            textArt.invalidate();
            textArt.adjustTextSize();
            return true;
        }
    }

    final class ZoomTouchListener implements OnTouchListener {
        public final boolean onTouch(View view, MotionEvent event) {
            if (frozen) return frozen;
            float angle;
            int newWidth;
            int newHeight;
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = x;
                    touchOffsetY = y;
                    // Records the size and top-left margin at touch-down; each move is computed
                    // from these values, not accumulated.
                    initialWidth = rootView.getWidth();
                    initialHeight = rootView.getHeight();
                    pivotX = lParams.leftMargin;
                    pivotY = lParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Direction of the drag in screen coordinates (y down), normalized to [0,360)
                    // so it can be compared with the view's rotation.
                    angle = (float) Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));
                    if (angle < 0) angle += 360;
                    int lengthX = x - touchOffsetX;
                    int diffY = y - touchOffsetY;
                    // Drag distance projected onto the view's rotated axes
                    int newLength = (int) (Math.sqrt(lengthX * lengthX + diffY * diffY) * Math.cos(Math.toRadians(angle - rootView.getRotation())));
                    int newHeightDelta = (int) (Math.sqrt(lengthX * lengthX + diffY * diffY) * Math.sin(Math.toRadians(angle - rootView.getRotation())));
                    // Each axis grows by twice the projected drag while its margin moves back by
                    // one projected length, so the sticker grows evenly about its center. Example:
                    // at rotation 0, dragging 50 px right gives newLength 50 and newHeightDelta 0.
                    // Width becomes initialWidth+100, leftMargin becomes pivotX-50, and the height
                    // stays unchanged.
                    newWidth = newLength * 2 + initialWidth;
                    newHeight = newHeightDelta * 2 + initialHeight;
                    // A width or height of 150 or less is rejected, and that axis keeps its
                    // previous size and margin.
                    if (newWidth > 150) {
                        lParams.width = newWidth;
                        lParams.leftMargin = (int) (pivotX - newLength);
                    }
                    if (newHeight > 150) {
                        lParams.height = newHeight;
                        lParams.topMargin = (int) (pivotY - newHeightDelta);
                    }
                    rootView.setLayoutParams(lParams);
                    rootView.invalidate();
                    break;
                default:
                    break;
            }
            rootView.invalidate();
            textArt.adjustTextSize();
            textArt.invalidate();
            invalidate();
            return true;
        }
    }

    public interface OnCloseCallback {
    }

    public interface OnDoubleTapCallback {
    }
}
