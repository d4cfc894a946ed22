/*
 * Callbacks the push client invokes after its background registration and unregistration calls
 * finish, and on GCM errors; the client keeps the listener only through a weak reference.
 */
package com.jalvafen;

import com.jalvafen.rpc.model.LPDevice;

/**
 * 
 * Register/Unregister callback
 * 
 */
public interface LPPushClientListener {
	
	public void deviceRegisteredSuccessfully(LPDevice device);
	public void deviceUnregisteredSuccessfully(LPDevice device);
	
	/**
	 * errorMessage includes the server's API errors when it reported any, otherwise it is a
	 * generic failure text.
	 */
	public void deviceRegistrationFailed(LPDevice device, String errorMessage);
	public void deviceUnregistrationFailed(LPDevice device, String errorMessage);
	
	public void gcmErrorOccurred(String errorId);
	
}
