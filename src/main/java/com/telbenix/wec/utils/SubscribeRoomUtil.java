/*
 * Declares a class with no fields or methods.
 */
package com.telbenix.wec.utils;

public class SubscribeRoomUtil {

}
