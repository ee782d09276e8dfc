// Stand-in for the collection engine's AV command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class AvCommand extends CommandStandIn {
    public AvCommand(CollectionProvider provider) {
        super(provider);
    }
}
