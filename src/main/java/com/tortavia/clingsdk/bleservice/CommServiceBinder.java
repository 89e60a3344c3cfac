package com.tortavia.clingsdk.bleservice;

import android.os.Binder;

/**
 * Local binder handing the bound ClingCommunicatorService to its clients.
 */
public class CommServiceBinder extends Binder
{
	private final ClingCommunicatorService service;

	public CommServiceBinder(ClingCommunicatorService service)
	{
		this.service = service;
	}

	public ClingCommunicatorService getService()
	{
		return service;
	}
}
