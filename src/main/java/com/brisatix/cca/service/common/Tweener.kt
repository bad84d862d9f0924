/*
 * Maps animation time, nominally 0 to 1, to eased progress. The easing functions define ease-in
 * curves; easeIn applies one directly, easeOut mirrors it by evaluating at 1 - t and subtracting
 * from 1, and easeInOut runs the ease-in on the first half and the ease-out on the second, each
 * scaled into half the output range.
 */
package com.brisatix.cca.service.common

class Tweener {

    //
    // Utils
    //

    fun easeIn(pTime : Double, easingMethod: (Double) -> Double) : Double {
        return easingMethod(pTime)
    }

    fun easeOut(pTime : Double, easingMethod: (Double) -> Double) : Double {
        // E.g. easingQuad at t=0.25 gives 1 - 0.75^2 = 0.4375, rising fast at the start.
        return 1 - easeIn(1 - pTime, easingMethod)
    }

    fun easeInOut(pTime : Double, easingMethod: (Double) -> Double) : Double {
        if (pTime < 0.5) {
            // At t=0.5 the branches meet when f(1)=1: 0.5*f(1) and 0.5*(1-f(1))+0.5 both give 0.5.
            return 0.5 * easeIn(2 * pTime, easingMethod)
        } else {
            return 0.5 * easeOut(2 * pTime - 1, easingMethod) + 0.5
        }
    }

    //
    // easing
    //

    fun easingNone(pTime: Double) : Double {
        // Always 0, so easeOut with it yields 1 for any time.
        return 0.0
    }

    fun easingLinear(pTime: Double) : Double {
        return pTime
    }

    //
    // easeIn
    //

    fun easingQuad(pTime: Double) : Double {
        return Math.pow(pTime, 2.0)
    }

    fun easingCubic(pTime: Double) : Double {
        return Math.pow(pTime, 3.0)
    }

    fun easingQuart(pTime: Double) : Double {
        return Math.pow(pTime, 4.0)
    }

    fun easingQuint (pTime: Double) : Double {
        return Math.pow(pTime, 5.0)
    }

    fun easingSine(pTime: Double) : Double {
        return 1 - Math.cos(pTime * Math.PI / 2.0)
    }

    fun easingExpo(pTime: Double) : Double {
        // Returns exactly 0 at or below t=0, where the formula alone would give 2^-10.
        if (pTime <= 0) {
            return 0.0
        } else {
            return Math.pow(2.0, 10 * (pTime - 1.0))
        }
    }

    fun easingCirc(pTime: Double) : Double {
        return 1 - Math.pow(1 - Math.pow(pTime, 2.0), 0.5)
    }

    fun easingElastic(pTime: Double) : Double {
        return -Math.pow(2.0, 10 * (pTime - 1)) * Math.sin(((pTime - 1) - 0.3 / 4) * (2 * Math.PI) / 0.3)
    }

    fun easingBack(pTime: Double) : Double {
        return pTime * pTime * ((2.70158) * pTime - (1.70158))
    }

    fun easingBounce(pTime: Double) : Double {
        val plat1 : Double = 7.5625
        val plat2 : Double = (1.0) / (2.75)
        val plat3 : Double = (2.0) / (2.75)
        val plat4 : Double = (2.5) / (2.75)
        val dif2 : Double = (1.5) / (2.75)
        val dif3 : Double = (2.25) / (2.75)
        val dif4 : Double = (2.625) / (2.75)
        val add1 : Double = (0.75)
        val add2 : Double = (0.984375)
        val add3 : Double = (0.9375)
        // Works on reversed time; at t=0 value is 1, giving 7.5625*(1-2.625/2.75)^2+0.984375 = 1,
        // so the result is 0, and at t=1 value is 0, so the result is 1.
        val value : Double = 1 - pTime
        if (value < plat2) {
            return 1 - (plat1 * value * value)
        } else if (value < plat3) {
            return 1 - (plat1 * (value - dif2) * (value - dif2) + add1)
        } else if (value < plat4) {
            return 1 - (plat1 * (value - dif3) * (value - dif3) + add3)
        } else {
            return 1 - (plat1 * (value - dif4) * (value - dif4) + add2)
        }
    }

}
