package ipc.connection;

/**
 * Receives the results of a {@link ServiceBinder}'s binding.
 */
public interface ServiceCallback {
}
