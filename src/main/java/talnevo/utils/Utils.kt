/*
 * Servlet helpers for fetching the shared EntityManager, building an error/data envelope and
 * writing JSON responses.
 */
package talnevo.utils

import javax.persistence.EntityManager
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletResponse

import org.json.JSONObject

import talnevo.services.ServiceContainer

/**
 * Before PersistenceListener runs, the lookup gives null and this cast throws.
 */
fun getEm(servlet: HttpServlet): EntityManager = ServiceContainer.get("EntityManager") as EntityManager

fun json(error: Int, data: () -> Any?): JSONObject = JSONObject().put("error", error).put("data", data())

fun HttpServletResponse.writeJSON(json: JSONObject) {
    contentType = "application/json"
    writer.write(json.toString())
}
