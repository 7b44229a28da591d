/*
 * Registers an initializer for Counter with InitializerRegistry and builds a factory from it. It
 * then checks that ViewModelProvider creates Counter through that initializer.
 */
package app.startup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

import static org.junit.Assert.assertEquals;

public class InitializerRegistryTest {

    public static class Counter extends ViewModel {
        final String origin;

        /**
         * Counter has no no-argument constructor, so in this provider only the registered
         * initializer can build it.
         */
        Counter(String origin) {
            this.origin = origin;
        }
    }

    @Test
    public void buildsAFactoryThatCreatesTheRegisteredClass() {
        InitializerRegistry registry = new InitializerRegistry();
        // getKotlinClass turns the Java class into the KClass the registry takes.
        registry.addInitializer(JvmClassMappingKt.getKotlinClass(Counter.class), extras -> new Counter("registry"));
        Counter counter = new ViewModelProvider(new ViewModelStore(), registry.build()).get(Counter.class);
        // origin shows that the initializer's lambda built the instance.
        assertEquals("registry", counter.origin);
    }
}
