package com.tortavia.clingsdk.network;

import android.os.Binder;

/**
 * Local binder handing the bound ClingNetWorkService to its clients.
 */
public class NetworkServiceBinder extends Binder
{
	private final ClingNetWorkService service;

	public NetworkServiceBinder(ClingNetWorkService service)
	{
		this.service = service;
	}

	public ClingNetWorkService getService()
	{
		return service;
	}
}
