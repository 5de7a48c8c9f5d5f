/*
 * Names which side of an action bar was clicked: left or right.
 */
package com.cydevio.security.mobile.bean;

public enum ActionBarClickType {
    LEFT_CLICK,
    RIGHT_CLICK
}
