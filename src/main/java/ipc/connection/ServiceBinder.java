/*
 * Declares one callback-driven binding entry point taking a class and executor.
 */
package ipc.connection;

import java.util.concurrent.Executor;

public interface ServiceBinder {

    void startBinding(Class cls, Executor executor, ServiceCallback serviceCallback);
}
