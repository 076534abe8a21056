package mobile.accucount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor extends BroadcastReceiver
{
	AccuCount program = null;

	public NetworkMonitor(AccuCount program)
	{
		super();
		this.program = program;
	}

	/**
	 * Forwards every connectivity broadcast as a single true or false, so repeated broadcasts with
	 * no real change are passed on too.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// called whenever there is a change in network connectivity
		if(isConnected(context))
			program.networkStateChanged(true);
		else
			program.networkStateChanged(false);
	}

	/**
	 * Says whether there is an active, available and connected network
	 */
	public boolean isConnected(Context context)
	{
		boolean isConnected = false;
		ConnectivityManager cm =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network counts only when present, available and connected; no active network gives
		// false.
		if (ni != null && ni.isAvailable() && ni.isConnected())
		  isConnected = true;
		return isConnected;
	}
}
