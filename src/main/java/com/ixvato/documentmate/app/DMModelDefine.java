/*
 * Feature switch that returns false, so callers take their non-memo paths.
 */
package com.ixvato.documentmate.app;

public class DMModelDefine {

    public static final boolean SUPPORT_MEMO_TALK() {
        boolean isSupport = false;
        return isSupport;
    }

}
