// Stand-in for the collection engine's SDK_INFO_1 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class SdkInfo1Command extends CommandStandIn {
    public SdkInfo1Command(CollectionProvider provider) {
        super(provider);
    }
}
