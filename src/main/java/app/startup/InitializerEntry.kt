package app.startup

/** Creates instances of clazz: InitializerFactory calls initializer with its CreationExtras. */
class InitializerEntry<T>(val clazz: Class<T>, val initializer: (Any?) -> T)
