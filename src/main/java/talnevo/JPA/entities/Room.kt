/*
 * Persists a chat room, belonging to at most one channel, with its connected users.
 */
package talnevo.JPA.entities

import javax.persistence.*

@Entity
class Room(
    @Id @GeneratedValue var id: Int = 0,
    var name: String = "",
    var type: Int = 0,
) {
    @ManyToOne
    var channel: Channel? = null

    @ManyToMany
    var connectedusers: MutableList<User> = mutableListOf()
}
