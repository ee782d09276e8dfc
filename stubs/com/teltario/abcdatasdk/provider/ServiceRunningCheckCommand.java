// Stand-in for the collection engine's SERVICE_RUNNING_CHECK command of the provider (its logic is not in the tree): see CommandStandIn.
package com.teltario.abcdatasdk.provider;

public class ServiceRunningCheckCommand extends CommandStandIn {
    public ServiceRunningCheckCommand(CollectionProvider provider) {
        super(provider);
    }
}
