// Stand-in for Firebase's InstanceIdResult (push token result); no registry serves it.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
