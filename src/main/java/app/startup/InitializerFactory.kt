/*
 * Acts as a ViewModelProvider.Factory built from a fixed list of InitializerEntry values. create
 * matches entries by exact class equality, not by subclass, and casts the initializer's result
 * unchecked to the requested type.
 */
package app.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/** Creates a ViewModel through the entry registered for its class. */
class InitializerFactory(private vararg val initializers: InitializerEntry<*>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last entry for the class wins, as entries added later replace earlier ones.
        var viewModel: T? = null
        // The scan does not stop at the first match, so every matching initializer runs and only
        // the last result is kept.
        for (entry in initializers) {
            if (entry.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = entry.initializer(extras) as T
            }
        }
        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}")
    }
}
