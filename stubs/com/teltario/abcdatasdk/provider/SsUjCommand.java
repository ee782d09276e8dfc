// Stand-in for the collection engine's SS_UJ command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class SsUjCommand extends CommandStandIn {
    public SsUjCommand(CollectionProvider provider) {
        super(provider);
    }
}
