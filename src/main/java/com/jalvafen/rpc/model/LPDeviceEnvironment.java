/*
 * LPDevice.toJSON sends the constant names as text, so renaming a constant changes what the server
 * receives.
 */
package com.jalvafen.rpc.model;

/**
 * 
 * Deployment environment of a device
 * 
 */
public enum LPDeviceEnvironment {
	Production, Development
}
