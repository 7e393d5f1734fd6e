// Stand-in for the sign-in service, which is not rebuilt here: it takes the user id from the
// X-User-Id header, with no password or token, and sets the "user" and "user_id" attributes.
package talnevo.filters

import javax.persistence.EntityManager
import javax.servlet.FilterChain
import javax.servlet.annotation.WebFilter
import javax.servlet.http.HttpFilter
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.json.JSONObject

import talnevo.JPA.entities.User
import talnevo.services.ServiceContainer
import talnevo.utils.writeJSON

@WebFilter("/*")
class SignInFilter : HttpFilter() {
    override fun doFilter(req: HttpServletRequest, res: HttpServletResponse, chain: FilterChain) {
        val uid = req.getHeader("X-User-Id")?.toIntOrNull()
        val user = uid?.let { (ServiceContainer.get("EntityManager") as EntityManager).find(User::class.java, it) }
        if (user == null) {
            res.status = 401
            res.writeJSON(JSONObject().put("error", 1).put("message", "Not signed in"))
            return
        }
        req.setAttribute("user", user)
        req.setAttribute("user_id", user.id)
        chain.doFilter(req, res)
    }
}
