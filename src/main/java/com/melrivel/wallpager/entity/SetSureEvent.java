/*
 * Declares nothing; an instance carries meaning only through its class.
 */
package com.melrivel.wallpager.entity;

public class SetSureEvent {
}
