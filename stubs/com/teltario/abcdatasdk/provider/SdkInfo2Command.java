// Stand-in for the collection engine's SDK_INFO_2 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class SdkInfo2Command extends CommandStandIn {
    public SdkInfo2Command(CollectionProvider provider) {
        super(provider);
    }
}
