// Stand-in for the native fingerprint matcher bridge, in plain Java. Two templates match when
// they are equal after trimming; the threshold is only recorded, it does not change matching.
package zk.jni;

public final class JavaToBiokey {

    private static volatile int verifyThreshold;
    private static volatile int identifyThreshold;

    private JavaToBiokey() {
    }

    /**
     * Compares two templates.
     *
     * @return true (a match) when both are non-null and equal after trimming, else false
     */
    public static boolean NativeToProcess(String template1, String template2) {
        if (template1 == null || template2 == null)
            return false;
        String a = template1.trim();
        return !a.isEmpty() && a.equals(template2.trim());
    }

    /** Records the two match thresholds. Matching stays exact equality. */
    public static void NativeToSetThreshold(int verify, int identify) {
        verifyThreshold = verify;
        identifyThreshold = identify;
    }
}
