package edu.renvonia.simplenetsim;


/**
 * Step-by-step trace on standard output, switched by the Debug toggle.
 */
public class Debug {
    public static boolean debug = false;

    public static void println(String s) {
        if (debug)
            System.out.println(s);
    }
}
