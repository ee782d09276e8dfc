// Stand-in for the collection engine's DEVICE_INFO_1 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class DeviceInfo1Command extends CommandStandIn {
    public DeviceInfo1Command(CollectionProvider provider) {
        super(provider);
    }
}
