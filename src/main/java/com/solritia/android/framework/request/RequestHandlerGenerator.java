/*
 * Builds a one-element list holding a new RequestHandler with the identifier "ghw.request"; the
 * keyObject argument is not read.
 */
package com.solritia.android.framework.request;

import com.solritia.android.framework.IGHWHandler;
import com.solritia.android.framework.IHandlerGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestHandlerGenerator implements IHandlerGenerator
{

	@Override
	public ArrayList<IGHWHandler> generator(HashMap<String, String> keyObject)
	{
		ArrayList<IGHWHandler> ret = new ArrayList<IGHWHandler>();
		IGHWHandler handler = new RequestHandler();
		handler.setIdentify("ghw.request");
		ret.add(handler);
		return ret;

	}

}
