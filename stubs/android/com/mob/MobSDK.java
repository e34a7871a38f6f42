// Stand-in for MobSDK (a sign-in service, not to be had): it records whether the user granted
// the privacy policy.
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    /**
     * The callback is never called.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) { policyGranted = granted; }
}
