// Stand-in for the collection engine's DF command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class DfCommand extends CommandStandIn {
    public DfCommand(CollectionProvider provider) {
        super(provider);
    }
}
