package talnevo.JPA.entities

import javax.persistence.*

@Entity
class Message(
    @Id @GeneratedValue var id: Int = 0,
    var content: String = "",
    @ManyToOne var room: Room = Room(),
    @ManyToOne var user: User = User(),
    var timestamp: Long = System.currentTimeMillis(),
)
