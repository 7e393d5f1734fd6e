/*
 * Persists a channel with its invite link, member users and owned rooms; deleting one cascades to
 * its rooms.
 */
package talnevo.JPA.entities

import javax.persistence.*

import org.json.JSONObject

@Entity
open class Channel(
    @Id @GeneratedValue var id: Int = 0,
    var link: String = "",
    var name: String = "",
) {
    @ManyToMany
    var users: MutableList<User> = mutableListOf()

    @OneToMany(mappedBy = "channel", cascade = [CascadeType.REMOVE])
    var rooms: MutableList<Room> = mutableListOf()

    /**
     * Users is the owning side of the membership, so this keeps each loaded User's inverse channel
     * list in step with the removal.
     */
    @PreRemove
    open fun leaveUsers() = users.forEach { it.channels.remove(this) }

    fun toJSON(): JSONObject = JSONObject().put("cid", id).put("name", name).put("link", link)
}
