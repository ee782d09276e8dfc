// Stand-in for the collection engine's SS_3 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class Ss3Command extends CommandStandIn {
    public Ss3Command(CollectionProvider provider) {
        super(provider);
    }
}
