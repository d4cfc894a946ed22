/*
 * Android is the only constant, and its name is sent as the device type text.
 */
package com.jalvafen.rpc.model;

/**
 * 
 * Platform of a device
 * 
 */
public enum LPDeviceType {
	Android
}
