/*
 * Compares two dotted version strings part by part as integers.
 */
package cn.uc.paysdk.utils;

public class CommonUtil {

    /**
     * Compares dotted versions part by part as numbers: "1.10.0" is above "1.9". A null version is
     * below every other.
     */
    public static int compareVersion(String a, String b) {
        if (a == null || b == null) {
            // With exactly one null argument, the non-null one is the greater.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as 0, so 1.0 equals 1. A part that is not a number makes
            // parseInt throw NumberFormatException.
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
