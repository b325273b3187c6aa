// Stand-in for the maker's licence-guard module codes. Only the code the project uses is kept.
package com.zk.common.guard.license.bean;

public final class Module {

    /** Code of the area module, the same code the area action passes as "systemarea". */
    public static final String MODULE_SYSTEM_AREA = "systemarea";

    private Module() {
    }
}
