/*
 * Wraps one mutable integer size, set through the constructor.
 */
package com.bz.ziti.diy.entity

class EventSize(var size: Int)
