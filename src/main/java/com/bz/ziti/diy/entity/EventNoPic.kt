/*
 * Declares an empty type with no fields or methods.
 */
package com.bz.ziti.diy.entity

class EventNoPic
