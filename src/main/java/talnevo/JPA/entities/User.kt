/*
 * Persists a user in table USERS; its channel list is the inverse of Channel.users.
 */
package talnevo.JPA.entities

import javax.persistence.*

import org.json.JSONObject

@Entity
@Table(name = "USERS")
class User(
    @Id @GeneratedValue var id: Int = 0,
    var name: String = "",
    var email: String = "",
    var avatar: String = "",
) {
    @ManyToMany(mappedBy = "users")
    var channels: MutableList<Channel> = mutableListOf()

    fun toJSON(withEmail: Boolean): JSONObject {
        val json = JSONObject().put("uid", id).put("name", name).put("avatar", avatar)
        // Email is added only on request, so each caller decides whether to expose it.
        if (withEmail)
            json.put("email", email)
        return json
    }
}
