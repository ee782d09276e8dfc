// Stand-in for the collection engine's ASK_INFO_1 command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class AskInfo1Command extends CommandStandIn {
    public AskInfo1Command(CollectionProvider provider) {
        super(provider);
    }
}
