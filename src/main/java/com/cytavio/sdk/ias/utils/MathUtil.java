package com.cytavio.sdk.ias.utils;

public class MathUtil {

    /**
     * Coefficient of variation: population standard deviation divided by the mean. An empty array
     * or a zero mean gives 0 (no variation).
     */
    public static double getCoefficientOfVariation(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        double mean = sum / values.length;
        if (mean == 0) {
            return 0;
        }
        double squares = 0;
        for (double v : values) {
            squares += (v - mean) * (v - mean);
        }
        // Dividing by the absolute mean keeps the result non-negative. E.g. for {2, 4}: mean 3,
        // deviation 1, result 1/3.
        return Math.sqrt(squares / values.length) / Math.abs(mean);
    }
}
