package edu.renvonia.simplenetsim;

import java.util.Random;

public class UniformRandom {
    static Random random = new Random();

    /**
     * A double in [0,1).
     */
    public static double uniform() {
        return random.nextDouble();
    }

    /**
     * An int from a to b, both ends included.
     */
    public static int uniform(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }
}
