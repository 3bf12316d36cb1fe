/*
 * A singleton registry of named handlers, built when the class is first used. For each "database"
 * entry listed in Configure, it loads a generator class by reflection, and then it does the same
 * for "request" with no config. Each generator returns handlers that are stored under their
 * identify value. handlerWithName gives renewable handlers out through newInstance and returns the
 * stored object otherwise; reload asks every stored handler to reload.
 */
package com.solritia.android.framework;

import com.solritia.android.framework.utility.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Commander {

    /**
     * Creating this instance runs the constructor, so Configure is read at class initialization.
     */
    private static Commander instance = new Commander();
    private HashMap<String, IGHWHandler> handlers = new HashMap<String, IGHWHandler>();

    private Commander() {
        // 数据库
        ArrayList<HashMap<String, String>> dbList = Configure.instance().getList("database");
        if (dbList != null && dbList.size() > 0) {
            for (HashMap<String, String> h : dbList) {
                addHandler("database", h);
            }
        }
        // Request handlers are registered after all database ones, so a shared identify ends up
        // mapped to the request handler.
        addHandler("request", null);
    }

    public static Commander instance() {
        return instance;
    }

    public void addHandler(String type, HashMap<String, String> config) {
        String packageName;
        if (config != null && config.get("package") != null) {
            packageName = config.get("package");
        } else {
            // Without a package setting, handlers live in this package plus the type, e.g.
            // com.solritia.android.framework.request.
            packageName = getClass().getPackage().getName() + "." + type;
        }

        // A class named exactly packageName.type is tried first. Failing that, type "request"
        // gives the class name com.solritia.android.framework.request.RequestHandlerGenerator. If
        // neither class exists, the type is skipped with a printed message.
        String handlerClass = packageName + "." + type;
        if (Functions.classExists(packageName + "." + type) == false) {
            String tType = type.substring(0, 1).toUpperCase() + type.substring(1);
            handlerClass = packageName + "." + tType + "HandlerGenerator";
            if (Functions.classExists(handlerClass) == false) {
                System.out.println("handler " + handlerClass + " not exists");
                return;
            }
        }

        Class<?> clazz = null;
        try {
            clazz = Class.forName(handlerClass);
            // The class must implement IHandlerGenerator and have an accessible no-argument
            // constructor. The reflection failures caught below are printed and leave handlers
            // unchanged.
            IHandlerGenerator generator = (IHandlerGenerator) clazz.newInstance();
            ArrayList<IGHWHandler> generatedHandlers = generator.generator(config);
            for (IGHWHandler handler : generatedHandlers) {
                // Keys are each handler's identify, so a later handler with the same identify
                // replaces the earlier one.
                handlers.put(handler.getIdentify(), handler);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> allHandlerName() {
        return new ArrayList<String>(handlers.keySet());
    }

    public IGHWHandler handlerWithName(String name) {
        IGHWHandler handler = handlers.get(name);
        if (handler == null) {
            System.out.println("handler not found, name = " + name);
            return null;
        }
        // Renewable handlers reach callers through newInstance(); the others are the single stored
        // instance that all callers share.
        return (IGHWHandler) ((handler.renewable()) ? handler.newInstance() : handlers.get(name));
    }

    public void reload() {
        Iterator<String> keys = handlers.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            IGHWHandler handler = handlers.get(key);
            // Handlers are reloaded in HashMap iteration order, which is not defined.
            handler.reload();
        }
    }
}
