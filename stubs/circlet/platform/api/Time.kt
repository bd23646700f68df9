// Stand-in for the platform's clock.
package circlet.platform.api

val nowMs: Long get() = System.currentTimeMillis()
