/*
 * Three widget layouts; WidgetItem branches on each and stores the constant's name in JSON.
 */
package com.evmevik.smemoFree.data;

public enum WidgetType {
    WIDGET_TYPE1,
    WIDGET_TYPE2,
    WIDGET_TYPE3
}
