// Stand-in for the client's lifetimes, on kotlinx.coroutines jobs.
package libraries.coroutines.extra

import kotlinx.coroutines.*
import kotlin.coroutines.CoroutineContext

interface Lifetimed {
    val lifetime: Lifetime
}

open class Lifetime(parent: Lifetime?) : Lifetimed {
    internal val job: Job = SupervisorJob(parent?.job)

    override val lifetime get() = this

    val isTerminated get() = !job.isActive

    fun add(ending: () -> Unit) = job.invokeOnCompletion { ending() }

    fun launch(context: CoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit) =
        CoroutineScope(job + context).launch(start = start, block = block)
}

class LifetimeSource(parent: Lifetime? = null) : Lifetime(parent) {
    fun terminate() = job.cancel()
}
