// Stand-in for the collection engine's AL_1 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class Al1Command extends CommandStandIn {
    public Al1Command(CollectionProvider provider) {
        super(provider);
    }
}
