// Stand-in for the maker's licence-guard module entry. The stand-in holds no licence, so no
// module entry is ever available: licenseAvaiable() always answers false.
package com.zk.common.guard.license.bean;

public class ModuleBean {

    /** Always false: nothing is licensed, so no module is licensed and within its term. */
    public boolean licenseAvaiable() {
        return false;
    }
}
