// Stand-in for the maker's licence-guard table of module display names. With no licence there
// are no licensed display names, so every look-up answers null (callers then fall back to the
// system code).
package com.zk.common.guard.license.bean;

public final class ModuleName {

    private ModuleName() {
    }

    /**
     * @param key "<language>_<system code>", for example "en_base"
     * @return always null: no display name is known without a licence
     */
    public static String getModuleName(String key) {
        return null;
    }
}
