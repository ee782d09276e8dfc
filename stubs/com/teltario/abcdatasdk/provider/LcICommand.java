// Stand-in for the collection engine's LC_I command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class LcICommand extends CommandStandIn {
    public LcICommand(CollectionProvider provider) {
        super(provider);
    }
}
