// Stand-in for the collection engine's DEVICE_INFO_2 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class DeviceInfo2Command extends CommandStandIn {
    public DeviceInfo2Command(CollectionProvider provider) {
        super(provider);
    }
}
