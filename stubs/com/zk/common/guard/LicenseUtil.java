// Stand-in for the maker's licence guard entry point. It holds no licence and refuses: no
// module is licensed, no licence module entry is available, every control count is 0, the
// language pack is -1 (no setting), the install is not "local", and every trial figure is 0.
// There is no key, file or setting that changes this.
package com.zk.common.guard;

import com.zk.common.guard.license.bean.ModuleBean;

public final class LicenseUtil {

    private static final LicenseContext CONTEXT = new LicenseContext();

    private LicenseUtil() {
    }

    /** The (empty) licence context. Never null. */
    public static LicenseContext getLicenseContext() {
        return CONTEXT;
    }

    /** Always false: the install is never treated as local. */
    public static boolean isLocal() {
        return false;
    }

    /** Always 0: no trial allowance for any module. */
    public static int getTrialControlCount(String moduleCode) {
        return 0;
    }

    /** View of the licence the stand-in holds, which is none. */
    public static final class LicenseContext {

        private LicenseContext() {
        }

        /** Always false: no module is licensed. */
        public boolean isModuleLicensed(String moduleCode) {
            return false;
        }

        /** A module entry that is never available (licenseAvaiable() is false). */
        public ModuleBean getLicenseModule(String moduleCode) {
            return new ModuleBean();
        }

        /** Always 0: no licensed controls. */
        public int getControlCount(String moduleCode) {
            return 0;
        }

        /** Always -1: no language pack setting in the licence. */
        public int getLanguagePack() {
            return -1;
        }
    }
}
