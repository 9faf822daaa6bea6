/*
 * A Serializable type with no state of its own beyond its serial version constant.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.io.Serializable;

public class ListRefershItem implements Serializable{

    private static final long serialVersionUID = 2774081705727511945L;

}
