/*
 * Maps an integer transition code to a pair of animation resources and hands them to
 * Activity.overridePendingTransition, with one method for opening a page and one for closing it.
 * The static fields are aliases for animation resource ids, so the two switch statements can refer
 * to them by name. Codes 0, 3 and 5 pick bezier-interpolated variants on API 21 and later and
 * plain variants below it. Code 1 passes 0 for both animations, and any unlisted code falls to a
 * default slide from the right. Each exit case plays its enter case in reverse.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import com.quickapp.zuikan.R;

public class ActivityTransitions {
    public static final int slideInLeftAnim = R.anim.slide_in_left;
    public static final int slideOutRightAnim = R.anim.slide_out_right;
    public static final int slideInRightAnim = R.anim.slide_in_right;
    public static final int slideOutLeftAnim = R.anim.slide_out_left;
    public static final int slideInLeftTopAnim = R.anim.slide_in_left_top;
    public static final int slideOutRightBottomAnim = R.anim.slide_out_right_bottom;
    public static final int slideInRightBottomAnim = R.anim.slide_in_right_bottom;
    public static final int slideOutLeftTopAnim = R.anim.slide_out_left_top;
    public static final int slideInFromBottomQuickAnim = R.anim.slide_in_from_bottom_quick;
    public static final int slideInFromBottomBezierAnim = R.anim.slide_in_from_bottom_with_bezier;
    public static final int slideOutToBottomQuickAnim = R.anim.slide_out_to_bottom_quick;
    public static final int slideOutToBottomBezierAnim = R.anim.slide_out_to_bottom_with_bezier;
    public static final int halfFadeInBezierAnim = R.anim.half_fade_in_with_bezier;
    public static final int halfFadeInAnim = R.anim.half_fade_in;
    public static final int halfFadeOutAnim = R.anim.half_fade_out;
    public static final int halfFadeOutBezierAnim = R.anim.half_fade_out_with_bezier;
    /**
     * Used by both default cases as the animation for the page that stays underneath while the
     * other one slides.
     */
    public static final int pageStayAnim = R.anim.page_stay;
    public static final int slideInRightBezierAnim = R.anim.slide_in_right_with_bezier;
    public static final int slideOutRightBezierAnim = R.anim.slide_out_right_with_bezier;

    /**
     * The bezier scale pair serves codes 0 and 5 on API 21 and later; the scale_normal pair below
     * is their fallback on older releases.
     */
    public static final int scaleInBezierAnim = R.anim.scale_in_with_bezier;
    public static final int scaleOutBezierAnim = R.anim.scale_out_with_bezier;
    public static final int slideInRightNewAnim = R.anim.slide_in_right_new;
    public static final int slideOutRightNewAnim = R.anim.slide_out_right_new;
    public static final int scaleInNormalAnim = R.anim.scale_in_normal;
    public static final int scaleOutNormalAnim = R.anim.scale_out_normal;

    /**
     * @param activity   the activity
     * @param transition the transition
     */
    public static void applyEnterTransition(Activity activity, int transition) {
        if (activity == null) {
            return;
        }
        // Both ids start at 0, which overridePendingTransition treats as no animation. Code 1
        // relies on this by breaking without assigning anything.
        int transIn = 0;
        int transOut = 0;
        switch (transition) {
            // slide animation
            case 0:
                // Code 0 slides the new page in from the right while the old page scales out
                // behind it. The API check only chooses between the bezier and plain resources for
                // the same movement.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transIn = ActivityTransitions.slideInRightBezierAnim;
                    transOut = ActivityTransitions.scaleOutBezierAnim;
                } else {// 默认切换动画，if version < LOLLIPOP
                    transIn = ActivityTransitions.slideInRightNewAnim;
                    transOut = ActivityTransitions.scaleOutNormalAnim;
                }
                break;
            case 1:// have no animation
                break;
            // Code 2 moves diagonally: the new page enters from the bottom-right while the old
            // page leaves toward the top-left.
            case 2:// 右下→左上
                transIn = ActivityTransitions.slideInRightBottomAnim;
                transOut = ActivityTransitions.slideOutLeftTopAnim;
                break;
            // Code 3 brings the new page up from the bottom while the page under it half-fades.
            // The exit case 3 reverses this, sending the page back down.
            case 3:// bottom to top
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transIn = ActivityTransitions.slideInFromBottomBezierAnim;
                    transOut = ActivityTransitions.halfFadeOutBezierAnim;
                } else {
                    transIn = ActivityTransitions.slideInFromBottomQuickAnim;
                    transOut = ActivityTransitions.halfFadeOutAnim;
                }
                break;
            case 4:// fade in fade out
                transIn = ActivityTransitions.halfFadeInAnim;
                transOut = ActivityTransitions.halfFadeOutAnim;
                break;
            // Code 5 fades the new page in with picture_fade_in while the old page scales out.
            // Here the API check is made inline for the outgoing animation only.
            case 5: // 图片
                transIn = R.anim.picture_fade_in;
                transOut = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityTransitions.scaleOutBezierAnim :
                                                                                   ActivityTransitions.scaleOutNormalAnim;
                break;
            case 6: // fade in / fade out 100
                transIn = R.anim.fade_in_100;
                transOut = R.anim.fade_out_100;
                break;
            // Any code other than 0 through 6 lands here, so an out-of-range value still animates
            // instead of failing.
            default:// slide in right, page stay
                transIn = ActivityTransitions.slideInRightAnim;
                transOut = ActivityTransitions.pageStayAnim;
                break;
        }
        // On enter, transIn animates the activity being opened and transOut the one being covered.
        activity.overridePendingTransition(transIn, transOut);
    }

    /**
     * Mirror of applyEnterTransition for closing a page. Here transIn animates the activity being
     * returned to and transOut the one that is closing. For example, with code 0 on API 21+, the
     * page underneath scales back in while the current page slides out to the right.
     */
    public static void applyExitTransition(Activity activity, int transition) {
        if (activity == null) {
            return;
        }
        int transIn = 0;
        int transOut = 0;
        switch (transition) {
            case 0:// slide animation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transIn = ActivityTransitions.scaleInBezierAnim;
                    transOut = ActivityTransitions.slideOutRightBezierAnim;
                } else {
                    transIn = ActivityTransitions.scaleInNormalAnim;
                    transOut = ActivityTransitions.slideOutRightNewAnim;
                }
                break;
            case 1:
                break;
            // Reverses enter code 2: the page underneath comes back from the top-left while this
            // page leaves toward the bottom-right.
            case 2://左上→右下
                transIn = ActivityTransitions.slideInLeftTopAnim;
                transOut = ActivityTransitions.slideOutRightBottomAnim;
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transIn = ActivityTransitions.halfFadeInBezierAnim;
                    transOut = ActivityTransitions.slideOutToBottomBezierAnim;
                } else {
                    transIn = ActivityTransitions.halfFadeInAnim;
                    transOut = ActivityTransitions.slideOutToBottomQuickAnim;
                }
                break;
            case 4: // fade in fade out
                transIn = ActivityTransitions.halfFadeInAnim;
                transOut = ActivityTransitions.halfFadeOutAnim;
                break;
            // Code 5 scales the underlying page back in and drops the picture page out through the
            // bottom.
            case 5: // 图片
                transIn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ActivityTransitions.scaleInBezierAnim :
                                                                                 ActivityTransitions.scaleInNormalAnim;
                transOut = R.anim.picture_slide_out_bottom;
                break;
            case 6: // fade in / fade out 100
                transIn = R.anim.fade_in_100;
                transOut = R.anim.fade_out_100;
                break;
            // Pairs with the enter default: the page underneath stays still while this page slides
            // out to the right.
            default: // page stay, slide out right
                transIn = ActivityTransitions.pageStayAnim;
                transOut = ActivityTransitions.slideOutRightAnim;
                break;
        }
        activity.overridePendingTransition(transIn, transOut);
    }

}
