/*
 * Collects class and function pairs, converting each Kotlin class to its Java class, and builds a
 * ViewModelFactory from them. build copies the list into a new array, so initializers added
 * afterwards do not reach a factory that was already built.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InitializerBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        this.initializers.add(new Initializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        List list = this.initializers;
        Initializer[] array = (Initializer[]) list.toArray(new Initializer[0]);
        return new ViewModelFactory(Arrays.copyOf(array, array.length));
    }
}
