// Stand-in for Google's push registration (play-services-iid is not served): an instance ID made
// on first use, and tokens made from it and the sender id.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private static final InstanceID instance = new InstanceID();
	private String id;

	public static InstanceID getInstance(Context context)
	{
		return instance;
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.isEmpty())
		{
			throw new IOException("INVALID_SENDER");
		}
		if (id == null)
		{
			id = UUID.randomUUID().toString();
		}
		return id + ":" + authorizedEntity + ":" + scope;
	}

	public synchronized void deleteInstanceID() throws IOException
	{
		id = null;
	}
}
