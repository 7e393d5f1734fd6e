/*
 * Process-wide name registry: re-registering a name replaces it, and unknown names give null.
 */
package talnevo.services

object ServiceContainer {
    private val services = mutableMapOf<String, Any>()

    fun register(name: String, service: Any) {
        services[name] = service
    }

    fun get(name: String): Any? = services[name]
}
