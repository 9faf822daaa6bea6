/* Stand-in for the Umeng social SDK's UMediaObject: something a share can carry (text content, image). */
package com.umeng.socialize.media;

public interface UMediaObject {
}
