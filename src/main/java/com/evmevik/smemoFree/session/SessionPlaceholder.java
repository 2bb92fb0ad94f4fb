/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evmevik.smemoFree.session;

class SessionPlaceholder {
}
