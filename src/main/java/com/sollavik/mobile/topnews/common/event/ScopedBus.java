package com.sollavik.mobile.topnews.common.event;

/**
 * Declares no members, so instances carry no state or behavior.
 */
public class ScopedBus {
}
