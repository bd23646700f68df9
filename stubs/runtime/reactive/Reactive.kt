// Stand-in for the client's reactive library.
package runtime.reactive

import kotlinx.coroutines.*
import libraries.coroutines.extra.*
import runtime.ui

fun interface Source<out T> {
    fun forEach(lifetime: Lifetime, sink: (T) -> Unit)
}

open class Signal<T> : Source<T> {
    private val sinks = mutableListOf<(T) -> Unit>()

    override fun forEach(lifetime: Lifetime, sink: (T) -> Unit) {
        val live: (T) -> Unit = { if (!lifetime.isTerminated) sink(it) }
        sinks.add(live)
        lifetime.add { sinks.remove(live) }
    }

    fun fire(value: T) = sinks.toList().forEach { it(value) }
}

interface Property<out T> : Source<T> {
    val value: T
}

interface MutableProperty<T> : Property<T> {
    override var value: T
}

fun <T> mutableProperty(initial: T): MutableProperty<T> = object : Signal<T>(), MutableProperty<T> {
    override var value = initial
        set(value) {
            if (value != field) {
                field = value
                fire(value)
            }
        }

    override fun forEach(lifetime: Lifetime, sink: (T) -> Unit) {
        sink(value)
        super.forEach(lifetime, sink)
    }
}

interface XTrackable {
    fun <T> getLive(property: Property<T>): T

    fun <T> getLive(live: (XTrackable) -> T): T = live(this)
}

fun <T> live(f: XTrackable.() -> T): (XTrackable) -> T = f

fun <T> Lifetimed.derived(quick: Boolean = false, f: XTrackable.() -> T): Property<T> {
    lateinit var result: MutableProperty<T>
    fun compute(): T {
        val run = LifetimeSource(lifetime)
        return object : XTrackable {
            override fun <V> getLive(property: Property<V>): V {
                var subscribed = false
                property.forEach(run) {
                    if (subscribed) {
                        run.terminate()
                        result.value = compute()
                    }
                }
                subscribed = true
                return property.value
            }
        }.f()
    }
    return mutableProperty(compute()).also { result = it }
}

fun <T> Source<T>.filter(predicate: (T) -> Boolean): Source<T> =
    Source { lifetime, sink -> forEach(lifetime) { if (predicate(it)) sink(it) } }

suspend fun <T> Source<T>.awaitFirst(): T {
    val lifetime = LifetimeSource()
    try {
        val first = CompletableDeferred<T>()
        forEach(lifetime) { first.complete(it) }
        return first.await()
    } finally {
        lifetime.terminate()
    }
}

class LoadingValue<out T>(internal val loaded: T?)

fun <T> LoadingValue<T>.unsafeGetOrNull(): T? = loaded

fun <T> Lifetimed.load(start: CoroutineStart, f: suspend () -> T): Property<LoadingValue<T>> {
    val result = mutableProperty(LoadingValue<T>(null))
    lifetime.launch(ui, start) { result.value = LoadingValue(f()) }
    return result
}

class ObservableMutableMap<K, V> : HashMap<K, V>() {
    val batchChange = Signal<Unit>()

    override fun put(key: K, value: V) = super.put(key, value).also { batchChange.fire(Unit) }

    override fun remove(key: K) = super.remove(key).also { batchChange.fire(Unit) }

    fun bulk(update: (MutableMap<K, V>) -> Unit) = update(this)

    companion object {
        fun <K, V> create(initial: Map<K, V>) = ObservableMutableMap<K, V>().apply { putAll(initial) }
    }
}
