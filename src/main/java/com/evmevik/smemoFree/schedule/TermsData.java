/*
 * Plain holder for a date, an enabled flag, an index and a label.
 */
package com.evmevik.smemoFree.schedule;

public class TermsData {
    int year = 2000;
    int month = 0, day = 0;
    boolean enabled = false;
    int index = 0;
    String label = "";
}
