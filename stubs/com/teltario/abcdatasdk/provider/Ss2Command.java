// Stand-in for the collection engine's SS_2 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class Ss2Command extends CommandStandIn {
    public Ss2Command(CollectionProvider provider) {
        super(provider);
    }
}
