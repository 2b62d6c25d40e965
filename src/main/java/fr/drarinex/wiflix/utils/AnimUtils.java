/*
 * Fades a view in or out with the platform's stock fade animations, and does nothing when the view
 * already has the target visibility.
 */
package fr.drarinex.wiflix.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtils {
    public static void fadeIn(View e) {
        if (e.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(e.getContext(), android.R.anim.fade_in);
        // The view is made VISIBLE before the animation starts, so the fade-in can be drawn.
        e.setVisibility(View.VISIBLE);
        e.startAnimation(animation);

        e.requestLayout();
    }

    public static void fadeOut(View e) {
        // Only INVISIBLE is skipped, so a GONE view is animated and ends up INVISIBLE, which takes
        // layout space again.
        if (e.getVisibility() == View.INVISIBLE) {
            return;
        }
        e.startAnimation(AnimationUtils.loadAnimation(e.getContext(), android.R.anim.fade_out));
        e.setVisibility(View.INVISIBLE);
        e.requestLayout();
    }
}
