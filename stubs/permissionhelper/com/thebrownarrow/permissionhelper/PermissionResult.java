// Stand-in for permissionhelper's PermissionResult (library not served): the answer to one request.
package com.thebrownarrow.permissionhelper;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    /** Denied with "don't ask again": the system will not ask the user any more. */
    void permissionForeverDenied();
}
