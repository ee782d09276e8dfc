// Stand-in for the collection engine's SD_G_L command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class SdGlCommand extends CommandStandIn {
    public SdGlCommand(CollectionProvider provider) {
        super(provider);
    }
}
