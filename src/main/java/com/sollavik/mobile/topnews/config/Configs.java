/*
 * An empty holder class with no fields or methods.
 */
package com.sollavik.mobile.topnews.config;

public class Configs {
}
