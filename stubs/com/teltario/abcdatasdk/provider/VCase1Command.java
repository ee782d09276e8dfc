// Stand-in for the collection engine's V_CASE_1 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class VCase1Command extends CommandStandIn {
    public VCase1Command(CollectionProvider provider) {
        super(provider);
    }
}
