/*
 * Declares the flashlight permission name as a constant for code references.
 */
package com.pelmelor.soli;

public final class Manifest {
    public static final class permission {
        //Declare New Permission
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
