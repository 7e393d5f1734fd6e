/*
 * At startup, builds the "talnevo" persistence unit and registers one EntityManager under
 * "EntityManager" in ServiceContainer, where getEm and the sign-in filter fetch it.
 */
package talnevo.listeners

import javax.persistence.Persistence
import javax.servlet.ServletContextEvent
import javax.servlet.ServletContextListener
import javax.servlet.annotation.WebListener

import talnevo.services.ServiceContainer

@WebListener
class PersistenceListener : ServletContextListener {
    override fun contextInitialized(sce: ServletContextEvent?) {
        val emf = Persistence.createEntityManagerFactory("talnevo")
        ServiceContainer.register("EntityManager", emf.createEntityManager())
    }
}
