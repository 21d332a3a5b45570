/*
 * Draws a circular action button whose background is a state list of pressed and normal ovals.
 * From Lollipop on, that background is wrapped in a ripple with elevation and outline clipping. On
 * earlier releases it gets a shadow image layer, a measured size enlarged by the shadow and
 * margins reduced to match. Showing and hiding slide the button, or its enclosing
 * FloatingActionsMenu, vertically. A FabScrollListener can drive this from a list's scrolling.
 * init sets defaults, lets XML attributes override them and builds the background once, and each
 * setter rebuilds it only when the value changes.
 */
package com.obnebex.common.view.fab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.obnebex.common.ColorIds;
import com.obnebex.common.DimenIds;
import com.obnebex.common.DrawableIds;
import com.obnebex.common.StyleableIds;

public class FloatingActionButton extends ImageButton {
    private String label;
    /**
     * 0 selects the normal size and normal shadow image; any other value selects the mini ones.
     */
    int type;
    private boolean shadow;
    private int colorNormal;
    private int colorPressed;
    private int colorRipple;
    /**
     * Last visibility requested through animateVisibility; init starts it as true.
     */
    private boolean shown;
    /**
     * Pixel width of the pre-Lollipop shadow ring: used as the layer inset, added twice to the
     * measured size and subtracted from each margin.
     */
    private int shadowSize;
    private int scrollThreshold;
    /**
     * Keeps applyShadowMargin from shrinking the margins again on every later measure pass.
     */
    private boolean marginsAdjusted;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public FloatingActionButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    /**
     * Does nothing when already in the requested state unless force is set. shown is updated
     * first, so a repeated request is ignored even while the work is deferred. With no height yet
     * and no force, the hide offset cannot be computed, so a PreDrawListener is given the same
     * visible and animate flags and the method returns.
     */
    void animateVisibility(final boolean visible,
                                   boolean animate, boolean force) {
        if (shown != visible || force) {
            shown = visible;
            int height = getHeight();
            if (height == 0 && !force) {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnPreDrawListener(
                            new PreDrawListener(this, visible, animate));
                    return;
                }
            }
            int translationY = 0;
            if (visible) {
                translationY = 0;
            } else {
                float y = getY();
                // The offset is the view's height plus its bottom margin, top position and bottom
                // padding; e.g. height 56, margin 16, y 600 and padding 0 give 672.
                translationY = (int) (height + getMarginBottom() + y + getPaddingBottom());

            }

            // Inside a FloatingActionsMenu, the menu is collapsed and the whole menu slides by its
            // own height instead of only this button.
            if (getParent() instanceof FloatingActionsMenu) {
                final FloatingActionsMenu fabsMenu = (FloatingActionsMenu) getParent();
                fabsMenu.collapse();
                if (!visible) {
                    translationY = fabsMenu.getHeight();
                }

                if (animate) {
                    fabsMenu.animate().setInterpolator(interpolator).setDuration(200).translationY(translationY);
                } else {
                    fabsMenu.setTranslationY(translationY);
                }

                // Before Honeycomb the translated view still receives clicks
                if (!hasHoneycomb()) {
                    setClickable(visible);
                }
            } else {
                if (animate) {
                    animate().setInterpolator(interpolator).setDuration(200).translationY(translationY);
                } else {
                    setTranslationY(translationY);
                }

                // Before Honeycomb the translated view still receives clicks
                if (!hasHoneycomb()) {
                    setClickable(visible);
                }
            }
        }
    }


    /**
     * With a shadow on pre-Lollipop, the shadow image sits under the oval, and the oval is inset
     * by shadowSize on every side so the shadow shows around it.
     */
    private Drawable createCircleDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        if (shadow && !hasLollipop()) {
            Drawable shadowDrawable = getResources().getDrawable(type == 0 ? DrawableIds.shadow : DrawableIds.shadow_mini);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowDrawable, shapeDrawable});
            layerDrawable.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);
            return layerDrawable;
        } else {
            return shapeDrawable;
        }
    }

    /**
     * Color defaults repeat those set in init. A null array leaves init's values in place. The
     * recycle in finally releases the array even if a lookup throws.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray typedArray = obtainAttributes(context,
                attributeSet,
                StyleableIds.FloatingActionButton);
        if (typedArray == null) {
            return;
        }
        try {
            colorNormal = typedArray.getColor(StyleableIds
                            .FloatingActionButton_fab_colorNormal,
                    resolveColor(ColorIds.material_blue_500));
            colorPressed = typedArray.getColor(StyleableIds
                            .FloatingActionButton_fab_colorPressed,
                    resolveColor(ColorIds.material_blue_600));
            colorRipple = typedArray.getColor(StyleableIds
                            .FloatingActionButton_fab_colorRipple,
                    resolveColor(android.R.color.white));
            label = typedArray.getString(StyleableIds
                    .FloatingActionButton_fab_label);
            shadow = typedArray.getBoolean(StyleableIds
                    .FloatingActionButton_fab_shadow, true);
            type = typedArray.getInt(StyleableIds
                    .FloatingActionButton_fab_type, 0);
        } finally {
            typedArray.recycle();
        }
    }

    final int getDimensionSize(int resourceId) {
        return getResources().getDimensionPixelSize(resourceId);
    }

    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The pre-Lollipop measured size grows by shadowSize on each side, so each margin shrinks by
     * the same amount; e.g. margins of 16 with a 4 px shadow become 12. Without margin layout
     * params the flag stays false, and a later measure tries again.
     */
    private void applyShadowMargin() {
        if (!marginsAdjusted) {
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams =
                        (ViewGroup.MarginLayoutParams) getLayoutParams();
                marginParams.setMargins(marginParams.leftMargin - shadowSize,
                        marginParams.topMargin - shadowSize,
                        marginParams.rightMargin - shadowSize,
                        marginParams.bottomMargin - shadowSize);
                requestLayout();
                marginsAdjusted = true;
            }
        }
    }

    /**
     * StateListDrawable picks the first matching entry, and the empty state set matches
     * everything, so the pressed entry must be added first.
     */
    private void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createCircleDrawable(colorPressed));
        stateListDrawable.addState(new int[0], createCircleDrawable(colorNormal));
        setBackgroundCompat(stateListDrawable);
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(Drawable drawable) {
        if (hasLollipop()) {
            // Shadow off gives 0. Otherwise an elevation already above 0 is kept, and else the
            // dimension resource is used.
            float elevation = shadow ? getElevation() > 0 ? getElevation() :
                    getDimensionSize(DimenIds.fab_elevation_lollipop) :
                    0.f;
            setElevation(elevation);
            // One ripple color covers every state; the state list is the ripple's content, and
            // there is no mask.
            RippleDrawable ripple = new RippleDrawable(new ColorStateList(new int[][]{new int[0]}, new int[]{colorRipple}), drawable, null);

            setOutlineProvider(new CircleOutlineProvider(this));
            setClipToOutline(true);
            setBackground(ripple);
        } else if (hasJellyBean()) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    protected int resolveColor(int resId) {
        return getResources().getColor(resId);
    }

    public void show() {
        show(true);
    }

    /**
     * Both constructors reach this; the one-argument constructor passes a null attribute set, so
     * XML reading is skipped. Defaults must be set before readAttributes so missing attributes
     * keep them, and updateBackground runs last to use the final values.
     */
    protected void init(Context context, AttributeSet attributeSet) {
        shown = true;
        colorNormal = resolveColor(ColorIds.material_blue_500);
        colorPressed = resolveColor(ColorIds.material_blue_600);
        colorRipple = resolveColor(android.R.color.white);
        type = 0;
        shadow = true;
        scrollThreshold = getResources().getDimensionPixelOffset(DimenIds.fab_scroll_threshold);
        shadowSize = getDimensionSize(DimenIds.fab_shadow_size);
        if (attributeSet != null) {
            readAttributes(context, attributeSet);
        }
        updateBackground();
    }

    public void attachToListView(AbsListView absListView) {
        attachToListView(absListView, null);
    }

    /**
     * Replaces any scroll listener the list already had; scrollCallback may be null, as the
     * one-argument overload passes.
     */
    public void attachToListView(AbsListView absListView, ScrollCallback scrollCallback) {
        FabScrollListener fabScrollListener = new FabScrollListener(this);
        fabScrollListener.setScrollCallback(scrollCallback);
        fabScrollListener.setListView(absListView);
        fabScrollListener.setScrollThreshold(scrollThreshold);
        absListView.setOnScrollListener(fabScrollListener);
    }

    public void show(boolean animate) {
        animateVisibility(true, animate, false);
    }

    public void hide() {
        hide(true);
    }

    /**
     * Clears whatever scroll listener the list holds, not only one set by attachToListView.
     */
    public void detachFromListView(AbsListView absListView) {
        absListView.setOnScrollListener(null);
    }

    public void hide(boolean animate) {
        animateVisibility(false, animate, false);
    }

    public int getColorNormal() {
        return colorNormal;
    }

    public int getColorPressed() {
        return colorPressed;
    }

    public int getColorRipple() {
        return colorRipple;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs do not affect the result: the view is always square at the
        // type's dimension, e.g. 56 px with a 4 px shadow measures 64 px on pre-Lollipop.
        int size = getDimensionSize(type == 0 ? DimenIds.fab_size_normal : DimenIds.fab_size_mini);
        if (shadow && !hasLollipop()) {
            size += shadowSize
                    * 2;  // On pre-Lollipop, the shadow adds shadowSize * 2 to the needed dimensions
            applyShadowMargin();
        }
        setMeasuredDimension(size, size);
    }

    /**
     * Each color and style setter rebuilds the background only when the value actually changes.
     */
    public void setColorNormal(int color) {
        if (color != colorNormal) {
            colorNormal = color;
            updateBackground();
        }
    }

    public void setColorNormalResId(int colorResId) {
        setColorNormal(resolveColor(colorResId));
    }

    public void setColorPressed(int color) {
        if (color != colorPressed) {
            colorPressed = color;
            updateBackground();
        }
    }

    public void setColorPressedResId(int colorResId) {
        setColorPressed(resolveColor(colorResId));
    }

    public void setColorRipple(int color) {
        if (color != colorRipple) {
            colorRipple = color;
            updateBackground();
        }
    }

    public void setColorRippleResId(int colorResId) {
        setColorRipple(resolveColor(colorResId));
    }

    /**
     * The label is only stored; no drawing here reads it.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setShadow(boolean shadow) {
        if (shadow != this.shadow) {
            this.shadow = shadow;
            updateBackground();
        }
    }

    /**
     * A type change rebuilds the background so the matching shadow image is used.
     */
    public void setType(int type) {
        if (type != this.type) {
            this.type = type;
            updateBackground();
        }
    }
}
