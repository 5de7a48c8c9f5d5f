package com.cytavio.sdk.ias.utils;

import com.cytavio.sdk.ias.model.Acceleration;

import java.util.List;

public class StillDetectUtil {

    private static final double CVThreshold = 0.005;  //Coefficient of variation stillness threshold

    /**
     * Judging whether the device is in a stationary state by the coefficient of variation of acceleration
     *
     * @param list acceleration samples
     * @return true is stationary state, otherwise false
     */
    public static boolean isStill(List<Acceleration> list) {
        // Each sample becomes its acceleration magnitude sqrt(x²+y²+z²), so the device's
        // orientation does not matter.
        double[] accelArr = new double[list.size()];
        for (int i = 0; i < list.size(); i++)
            accelArr[i] = Math.sqrt(Math.pow(list.get(i).getX(), 2) + Math.pow(list.get(i).getY(), 2) + Math.pow(list.get(i).getZ(), 2));
        // Still when the spread of magnitudes is below 0.5% of their mean; with readings near 9.8
        // that allows roughly 0.05 spread. Handling of an empty list rests on MathUtil.
        return MathUtil.getCoefficientOfVariation(accelArr) < CVThreshold;
    }
}
