// Stand-in for the collection engine's DFS command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class DfsCommand extends CommandStandIn {
    public DfsCommand(CollectionProvider provider) {
        super(provider);
    }
}
