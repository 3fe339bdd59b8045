package com.belvotor.batteryleft.util;

public class Interpolator {

    /**
     * take in an interval and convert a value in that interval to an interval
     * of your choose
     */
    public static float interpolate(float min1, float max1, float value1,
                             float min2, float max2) {
        // mapping from interval 1 to interval 2
        // Equal min1 and max1 gives NaN or Infinity, not an exception. Nothing is clamped, so
        // values outside interval 1 extrapolate.
        float valueNormalized = (value1 - min1)/(max1 - min1); //0 to 1 when value1 lies in interval 1

        // For example, 25 in 0..100 gives 0.25, which maps to 12.5 in 10..20.
        return ((valueNormalized * (max2 - min2)) + min2);
    }
}
