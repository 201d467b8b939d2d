// Stand-in for Firebase's InstanceIdResult: a registry serves Firebase's client, but its token
// and push service needs Google's servers, which can't be reached from here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
