/*
 * Maps animation time to progress along a cubic Bézier curve from (0,0) to (1,1) with two control
 * points. getInterpolation first solves for the curve parameter t whose x equals the input, then
 * returns y at that t. sampleX fills the x-coefficient fields that slopeAt reads, so slopeAt is
 * only valid after a sampleX call.
 */
package unnamed

import android.graphics.PointF
import android.view.animation.Interpolator

class CubicBezierInterpolator : Interpolator {
    companion object {
        private const val NEWTON_ITERATIONS = 14
        private const val NEWTON_MIN_SLOPE = 0.001
    }

    private val startPoint: PointF
    private val endPoint: PointF

    private val cubicCoeff = PointF()
    private val quadCoeff = PointF()
    private val linearCoeff = PointF()

    /**
     * Only the x values are range-checked; y is not, so the curve may overshoot below 0 or above
     * 1.
     */
    constructor(startPoint: PointF, endPoint: PointF) {
        if (startPoint.x < 0 || startPoint.x > 1) {
            throw IllegalArgumentException("startX value must be in the range [0, 1]")
        }
        if (endPoint.x < 0 || endPoint.x > 1) {
            throw IllegalArgumentException("endX value must be in the range [0, 1]")
        }

        this.startPoint = startPoint
        this.endPoint = endPoint
    }

    constructor(startX: Float, startY: Float, endX: Float, endY: Float) :
            this(PointF(startX, startY), PointF(endX, endY))

    override fun getInterpolation(input: Float): Float {
        return sampleY(solveForT(input))
    }

    protected fun sampleY(t: Float): Float {
        linearCoeff.y = 3 * startPoint.y
        quadCoeff.y = 3 * (endPoint.y - startPoint.y) - linearCoeff.y
        cubicCoeff.y = 1 - linearCoeff.y - quadCoeff.y
        // Horner form of 3(1-t)²t·y1 + 3(1-t)t²·y2 + t³. For example, control points (0,0) and
        // (1,1) give coefficients 0, 3 and -2, so t = 0.5 yields 0.5.
        return t * (linearCoeff.y + (quadCoeff.y + cubicCoeff.y * t) * t)
    }

    protected fun solveForT(x: Float): Float {
        var currentT = x
        // Runs up to 13 Newton steps, starting from t = x, and stops once |x(t) - x| is below
        // NEWTON_MIN_SLOPE.
        for (i in 1 until NEWTON_ITERATIONS) {
            val currentX = sampleX(currentT) - x
            if (Math.abs(currentX) < NEWTON_MIN_SLOPE) {
                break
            }
            currentT -= currentX / slopeAt(currentT)
        }
        return currentT
    }

    private fun slopeAt(t: Float): Float {
        return linearCoeff.x + (2 * quadCoeff.x + 3 * cubicCoeff.x * t) * t
    }

    private fun sampleX(t: Float): Float {
        linearCoeff.x = 3 * startPoint.x
        quadCoeff.x = 3 * (endPoint.x - startPoint.x) - linearCoeff.x
        cubicCoeff.x = 1 - linearCoeff.x - quadCoeff.x
        return t * (linearCoeff.x + (quadCoeff.x + cubicCoeff.x * t) * t)
    }
}
