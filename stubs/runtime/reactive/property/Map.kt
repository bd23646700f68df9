// Stand-in for the client's property mapping.
package runtime.reactive.property

import libraries.coroutines.extra.Lifetimed
import runtime.reactive.Property
import runtime.reactive.derived

fun <T, R> Lifetimed.map(source: Property<T>, f: (T) -> R): Property<R> = derived { f(getLive(source)) }
