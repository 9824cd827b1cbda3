/*
 * ViewPager calls transformPage for each page with its offset from the current page, where 0 is
 * centered and ±1 is one page away.
 */
package taxi.city.citytaxiclient.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages beside the current one as they scroll away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are made fully transparent and left unscaled.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale shrinks with distance down to a floor of 0.85. At position 0.1, scale is 0.9 and
        // alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67. Any |position| of 0.15 or more gives 0.85 and
        // 0.5.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
