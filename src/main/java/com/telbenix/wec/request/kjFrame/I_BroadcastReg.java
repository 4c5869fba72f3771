/*
 * Paired calls for registering and later unregistering broadcast receivers.
 */
package com.telbenix.wec.request.kjFrame;

/**
* @decription 广播注册接口
* -------------------------------------------------------------------------
*/
public interface I_BroadcastReg {
	
	public void registerBroadcast();
	
	public void unRegisterBroadcast();

}
