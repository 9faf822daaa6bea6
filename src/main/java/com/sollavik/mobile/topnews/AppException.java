/*
 * A checked exception with no message or cause of its own.
 */
package com.sollavik.mobile.topnews;

/**
 * The app's own checked exception. NewsApplication keeps one instance in its appException field.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    public AppException() {
        super();
    }
}
