/*
 * Extends IInterface, so a listener may sit behind binder, and a delivery may throw
 * RemoteException.
 */
package android.witsi.arqII;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Gets the frames whose type equals the id it was registered with.
 */
public interface ArqReceiverListener extends IInterface 
{
	void actionPerformed(ArqMessage msg) throws RemoteException;
}
