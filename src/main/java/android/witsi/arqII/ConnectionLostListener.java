/*
 * A no-argument callback for reporting that a connection has ended.
 */
package android.witsi.arqII;

public interface ConnectionLostListener 
{
	void onConnectionLost();
}
