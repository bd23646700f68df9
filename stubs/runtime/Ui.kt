// Stand-in for the client's UI dispatcher: one task at a time.
package runtime

import kotlinx.coroutines.Dispatchers

val ui = Dispatchers.Default.limitedParallelism(1)
