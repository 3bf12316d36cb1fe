package com.solritia.android.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Made by Commander from "<package>.<Type>HandlerGenerator"; builds the handlers of one configuration group
 * (config is null for "request").
 */
public interface IHandlerGenerator {
	public ArrayList<IGHWHandler> generator(HashMap<String, String> config);
}
