/*
 * Creates view models by scanning its initializers for the requested class and calling each match
 * with the creation extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Initializer[] initializers;

    public ViewModelFactory(Initializer... initializers) {
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class cls, CreationExtras creationExtras) {
        ViewModel viewModel = null;
        // The last initializer registered for the class wins.
        for (Initializer initializer : this.initializers) {
            if (Intrinsics.areEqual(initializer.getClazz(), cls)) {
                Object objInvoke = initializer.getInitializer().invoke(creationExtras);
                if (!(objInvoke instanceof ViewModel)) {
                    objInvoke = null;
                }
                viewModel = (ViewModel) objInvoke;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + cls.getName());
    }
}
