/* Stand-in for the Umeng social SDK's SocializeEntity: the entity (descriptor) a service works for. */
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
