// Stand-in for the platform's extension points.
package circlet.platform.extensions

import kotlinx.coroutines.yield

class ExtensionPoint<C, E> {
    val factories = mutableListOf<(C) -> E>()
}

suspend fun <C, E> ExtensionPoint<C, E>.loadExtensions(context: C): Set<E> {
    yield()
    return factories.map { it(context) }.toSet()
}
