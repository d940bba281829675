/*
 * Each call builds a new half-second alpha animation, 0 to 1 to show and 1 to 0 to hide, so every
 * caller gets its own instance.
 */
package image;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The fade in and fade out of the editor's tutorial overlay.
 */
public class AnimationHelper {

    public static Animation getShowAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        return animation;
    }

    public static Animation getHideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        return animation;
    }
}
