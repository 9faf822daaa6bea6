package com.sollavik.mobile.topnews.common.event;

/**
 * System-wide event interface
 * 
 */
public interface IEvent {
}
