/*
 * Carries the outcome passed to an authorization listener and holds no fields.
 */
package com.evmevik.smemoFree.session;

public class AuthorizationResult {
}
