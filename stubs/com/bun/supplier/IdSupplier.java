// Stand-in for the device-id service (not rebuilt here): the ids it hands over.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
