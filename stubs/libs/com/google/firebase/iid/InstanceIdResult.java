// Stand-in for Firebase's InstanceIdResult: Firebase isn't served here and Google's
// servers can't be reached.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
