/*
 * Declares the callback through which an authorization outcome arrives as an AuthorizationResult.
 */
package com.evmevik.smemoFree.session;

public class Authorizer {

    public interface OnAuthorizationListener {
        void onAuthorizationCompletion(AuthorizationResult result);
    }
}
