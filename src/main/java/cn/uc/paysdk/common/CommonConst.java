package cn.uc.paysdk.common;

public class CommonConst {
    /**
     * The ve of the entry.xml parsed last.
     */
    public static String CLIENT_PARAM_KEY_VE = null;
}
