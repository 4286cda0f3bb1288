/*
 * Maps an ad source name to the action strings sent to native code at init, register and pay time.
 * Each method returns "" for any name other than the three constants, and "xingguang" shares the
 * toutiaov2 actions. A null name throws NullPointerException from the String switch.
 */
package com.lanbero.toufang;

public class Utils {
    /**
     * Values compared with adFrom from the server replies.
     */
    public static final String GDT = "adqv3";
    public static final String TT = "toutiaov2";
    public static final String XG = "xingguang";

    public static String getInitAction(String adFrom) {
        String action = "";
        switch (adFrom) {
            case Utils.GDT : action = "native-init-gdt"; break;
            case Utils.TT : action = "native-init-toutiaov2"; break;
            case Utils.XG : action = "native-init-toutiaov2"; break;
        }
        return action;
    }

    public static String getRegisterAction(String adFrom) {
        String action = "";
        switch (adFrom) {
            case Utils.GDT : action = "native-register-gdt"; break;
            case Utils.TT : action = "native-register-toutiaov2"; break;
            case Utils.XG : action = "native-register-toutiaov2"; break;
        }
        return action;
    }


    public static String getPayAction(String adFrom) {
        String action = "";
        switch (adFrom) {
            case Utils.GDT : action = "native-pay-gdt"; break;
            case Utils.TT : action = "native-pay-toutiaov2"; break;
            case Utils.XG : action = "native-pay-toutiaov2"; break;
        }
        return action;
    }

}
