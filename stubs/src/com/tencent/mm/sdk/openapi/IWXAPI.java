/* Stand-in for the WeChat SDK's IWXAPI: the app only declares a field of this type and calls nothing on it. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
