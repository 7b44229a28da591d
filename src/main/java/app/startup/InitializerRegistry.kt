/*
 * Collects typed initializer functions in registration order and turns them into a
 * ViewModelProvider.Factory.
 */
package app.startup

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerRegistry {
    private val initializers = mutableListOf<InitializerEntry<*>>()
    /**
     * The KClass is stored as its Java class; nothing stops the same class being added twice.
     */
    fun <T: Any> addInitializer(clazz: KClass<T>, initializer: (Any?) -> T) {
        initializers.add(InitializerEntry(clazz.java, initializer))
    }
    fun build(): ViewModelProvider.Factory = InitializerFactory(*initializers.toTypedArray())
}
