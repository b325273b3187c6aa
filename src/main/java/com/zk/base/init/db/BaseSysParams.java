/*
 * Lists the three system parameters seeded at initialization. Each holds its property key, the
 * message key for its description and a visibility flag, and all three are visible.
 */
package com.zk.base.init.db;

/**
 * Class Name: BaseSysParams
 */
enum BaseSysParams {

    param1("system.name", "base_sysParam_sysName", true), param2(
            "system.version", "base_sysParam_systemVersion",
            true), param3("database.version", "base_sysParam_dbVersion", true);

    private String key;
    private String i18;
    private boolean visible;

    private BaseSysParams(String key, String i18, boolean visible) {
        this.key = key;
        this.i18 = i18;
        this.visible = visible;
    }

    public String getKey() {
        return key;
    }

    public String getI18() {
        return i18;
    }

    public boolean isVisible() {
        return visible;
    }
}
