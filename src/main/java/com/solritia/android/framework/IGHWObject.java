package com.solritia.android.framework;

/**
 * Base class of the framework's data objects (DataObject, RequestObject), beside IGHWHandler for handlers.
 */
public abstract class IGHWObject {
}
