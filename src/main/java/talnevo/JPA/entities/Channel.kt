package talnevo.JPA.entities

import javax.persistence.*

import org.json.JSONObject

@Entity
class Channel(
    @Id @GeneratedValue var id: Int = 0,
    var link: String = "",
    var name: String = "",
) {
    @ManyToMany
    var users: MutableList<User> = mutableListOf()

    @OneToMany(mappedBy = "channel", cascade = [CascadeType.REMOVE])
    var rooms: MutableList<Room> = mutableListOf()

    fun toJSON(): JSONObject = JSONObject().put("cid", id).put("name", name).put("link", link)
}
