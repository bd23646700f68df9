// Stand-in for the platform's references to server records.
package circlet.platform.client

class Ref<out T>(val id: String, val records: Map<String, Any>)

fun <T> Ref<T>.resolve(): T = resolveOrNull()!!

@Suppress("UNCHECKED_CAST")
fun <T> Ref<T>?.resolveOrNull() = this?.records?.get(id) as T?
