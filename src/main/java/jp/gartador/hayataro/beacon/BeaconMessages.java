package jp.gartador.hayataro.beacon;

/**
 * The beacon code's latest status message, shown by BeaconToast.
 */
public class BeaconMessages {

    /**
     * One value shared by the whole process; null until first set.
     */
    public static String message;
}
