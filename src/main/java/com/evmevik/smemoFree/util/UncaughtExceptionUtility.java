/*
 * Declares a class with no fields or methods; nothing here runs.
 */
package com.evmevik.smemoFree.util;

public class UncaughtExceptionUtility {


}
