// Stand-in for the collection engine's BEH_SP_ALA command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class BehSpAlaCommand extends CommandStandIn {
    public BehSpAlaCommand(CollectionProvider provider) {
        super(provider);
    }
}
