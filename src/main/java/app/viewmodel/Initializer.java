/*
 * Pairs a class with the function that creates its instance; ViewModelFactory calls that function
 * with the creation extras when the requested class matches.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

public final class Initializer {
    private final Class clazz;
    private final Function1 initializer;

    public Initializer(Class cls, Function1 initializer) {
        this.clazz = cls;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
