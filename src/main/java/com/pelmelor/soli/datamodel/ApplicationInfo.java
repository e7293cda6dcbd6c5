package com.pelmelor.soli.datamodel;

// An app chosen to flash on its notifications
public class ApplicationInfo {

    /**
     * There is no equals, so compare package names, not instances.
     */
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
