/*
 * Builds StateListDrawables for a two-state toggle. The track is pill-shaped and filled with the
 * on or off color; the thumb is round and white with a border that follows that color. Both colors
 * come from hex strings parsed once in the constructor, with resource colors as fallback. Every
 * size is converted from dp using the stored context's display density. The static helpers darken
 * and contrastColor derive colors and read resources through the application instance.
 */
package nl.melsano.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.ColorUtils;

import nl.melsano.PrinceApplication;
import nl.melsano.princeattachments.R;

public final class ToggleDrawables {
    private Context context;
    public int offColor, onColor;
    public boolean selected;

    /**
     * Hex strings come without "#", so "FF0000" becomes "#FF0000". A null string becomes "#null",
     * which fails to parse and falls back like any bad value. With a null context the constructor
     * returns before parsing, leaving both colors 0; both create methods need the context.
     */
    public ToggleDrawables(Context context, boolean selected, String on, String off) {
        this.context = context;
        this.selected = selected;

        if (this.context == null)
            return;

        try {
            this.onColor = Color.parseColor("#".concat(String.valueOf(on)));
        } catch (IllegalArgumentException e) {
            // An unparsable on color falls back to colorPrimary and an unparsable off color to
            // white.
            this.onColor = context.getResources().getColor(R.color.colorPrimary);
        }

        try {
            this.offColor = Color.parseColor("#".concat(String.valueOf(off)));
        } catch (IllegalArgumentException e) {
            this.offColor = context.getResources().getColor(R.color.white);
        }
    }

    /**
     * The thumb is a 26dp square with a 13dp corner radius, which makes a circle, always filled
     * white; only its 1dp border switches between the off and on color at half brightness. The 2dp
     * inset on each side makes the layer's intrinsic size 26+2+2 = 30dp, the same height as the
     * switch track.
     */
    public final Drawable createCircleDrawable() {
        final GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(context.getResources().getColor(R.color.white));
        normal.setSize(dpToPx(26), dpToPx(26));
        normal.setCornerRadius(dpToPx(13));
        normal.setStroke(dpToPx(1), darken(this.offColor, 0.5f));
        LayerDrawable color = new LayerDrawable(new Drawable[]{normal});
        color.setLayerInset(0, dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

        final GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setColor(context.getResources().getColor(R.color.white));
        selected.setSize(dpToPx(26), dpToPx(26));
        selected.setCornerRadius(dpToPx(13));
        selected.setStroke(dpToPx(1), darken(this.onColor, 0.5f));
        LayerDrawable selColor = new LayerDrawable(new Drawable[]{selected});
        selColor.setLayerInset(0, dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

        final StateListDrawable sld = new StateListDrawable();
        // The checked entry must be added before the empty state set, because StateListDrawable
        // uses the first match and an empty set matches every state. Reversed, the checked look
        // would never show.
        sld.addState(new int[]{android.R.attr.state_checked}, selColor);
        sld.addState(new int[]{}, color);
        return sld;
    }

    /**
     * The track is 60 by 30dp with a 15dp radius, so its ends are half-circles. The fill is the
     * off or on color, and the border is that color at half brightness.
     */
    public final Drawable createSwitchDrawable() {
        final GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(offColor);
        normal.setSize(dpToPx(60), dpToPx(30));
        normal.setCornerRadius(dpToPx(15));
        normal.setStroke(dpToPx(1), darken(offColor, 0.5f));

        final GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setColor(onColor);
        selected.setSize(dpToPx(60), dpToPx(30));
        selected.setCornerRadius(dpToPx(15));
        selected.setStroke(dpToPx(1), darken(onColor, 0.5f));

        final StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_checked}, selected);
        sld.addState(new int[]{}, normal);
        return sld;
    }

    private int dpToPx(int dp) {
        // Multiplies by display density and truncates: 13dp at density 2.75 is 35.75, which gives
        // 35px.
        return (int) (dp * this.context.getResources().getDisplayMetrics().density);
    }

    private static int darken( int color, float fraction )
    {
        // Scales each RGB channel by fraction, rounds it and caps it at 255, keeping alpha. For
        // example, 0.5 turns a channel of 200 into 100, and 1.5 turns 180 into 270, capped to 255.
        // Only opaque white equals Color.WHITE; it maps to colorPrimaryDark instead of being
        // scaled.
        if (color == Color.WHITE)
            return PrinceApplication.getInstance().getResources().getColor(R.color.colorPrimaryDark);
        else
            return Color.argb( Color.alpha(color),
                Math.min( Math.round( Color.red(color)*fraction ), 255 ),
                Math.min( Math.round( Color.green(color)*fraction ), 255 ),
                Math.min( Math.round( Color.blue(color)*fraction ), 255 ) );
    }

    public static int contrastColor(int background)
    {
        // Opaque white returns colorPrimaryDark. Backgrounds with relative luminance below 0.5
        // return white. Any other background has each channel scaled by 1.5 and capped at 255.
        if (background == Color.WHITE)
            return PrinceApplication.getInstance().getResources().getColor(R.color.colorPrimaryDark);

        double luminance = ColorUtils.calculateLuminance(background);
        if (luminance < 0.5)
            return Color.WHITE;
        else
            return darken(background, 1.5f);
    }
}
