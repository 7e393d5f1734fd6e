package talnevo.servlets

import java.util.Random

import javax.servlet.annotation.MultipartConfig
import javax.servlet.annotation.WebServlet
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.json.JSONArray
import org.json.JSONObject

import talnevo.JPA.entities.Channel
import talnevo.JPA.entities.Message
import talnevo.JPA.entities.Room
import talnevo.JPA.entities.User
import talnevo.services.PartDecoderService
import talnevo.utils.getEm
import talnevo.utils.json
import talnevo.utils.writeJSON

@WebServlet(name = "Channel", value = ["/channel", "/channel/*"])
@MultipartConfig
class ChannelController : HttpServlet() {
    override fun doGet(req: HttpServletRequest, res: HttpServletResponse) {
        // With nothing after /channel, every channel whose users collection matches the "user"
        // attribute is returned.
        if (req.pathInfo == null) {
            val query = getEm(this).criteriaBuilder.createQuery()
            val root = query.from(Channel::class.java)
            val uCriteria = root.get<Any>("users")
            query.where(
                getEm(this).criteriaBuilder.equal(uCriteria, req.getAttribute("user")),
            )
            val typedQuery = getEm(this).createQuery(query)
            // The criteria query is created without a result class, so each row is cast to Channel
            // before toJSON.
            res.writeJSON(json(0) { typedQuery.resultList.map { c -> (c as Channel).toJSON() } })
            return
        }
        // A path such as "/12" becomes 12 after the leading slashes are trimmed; a non-numeric
        // segment makes toInt throw, and this method does not catch it.
        val chanId = req.pathInfo.trimStart('/').toInt()
        val query = getEm(this).criteriaBuilder.createQuery()
        val root = query.from(Channel::class.java)
        val uCriteria = root.get<Any>("users")
        val cidCriteria = root.get<Any>("id")
        query.where(
            getEm(this).criteriaBuilder.equal(uCriteria, req.getAttribute("user")),
            getEm(this).criteriaBuilder.equal(cidCriteria, chanId),
        )
        val typedQuery = getEm(this).createQuery(query)
        // Both conditions must hold, so a channel the user is not a member of yields an empty list
        // and gets the same "Channel not found" reply as an unknown id.
        val chan = typedQuery.resultList.firstOrNull()
        val json = JSONObject()
        if (chan != null) {
            val channel = chan as Channel
            json.put("cid", channel.id)
            // The uid is taken from the separate "user_id" attribute, not from the user entity.
            json.put("uid", req.getAttribute("user_id"))
            json.put("name", channel.name)
            val users = JSONArray()
            channel.users.forEach {
                users.put(it.toJSON(false))
            }
            json.put("users", users)
            val rooms = JSONArray()
            channel.rooms.forEach { room ->
                val j = JSONObject()
                j.put("rid", room.id)
                j.put("name", room.name)
                // A room type other than 0 or 1 leaves the "type" key out of that room's object.
                if (room.type == 0)
                    j.put("type", "text")
                else if (room.type == 1)
                    j.put("type", "voice")
                val uArr = JSONArray()
                room.connectedusers.forEach {
                    uArr.put(it.id)
                }
                j.put("members", uArr)
                val msgs = JSONArray()
                // Messages are randomly generated placeholders
                generateRandomMessages().forEach {
                    // A fresh random list is generated for each room on every request, so the
                    // messages differ between rooms and between calls.
                    val j2 = JSONObject()
                    j2.put("mid", it.id)
                    j2.put("uid", it.user.id)
                    j2.put("ts", it.timestamp)
                    j2.put("msg", it.content)
                    msgs.put(j2)
                }
                j.put("messages", msgs)
                rooms.put(j)
            }
            // The rooms array is stored under the key "room", and the channel object is then
            // wrapped together with "error": 0.
            json.put("room",rooms)
            val resp = JSONObject()
            resp.put("error", 0)
            resp.put("channel", json)
            res.writer.write(resp.toString())
            return
        }
        json.put("error", 1)
        json.put("message", "Channel not found")
        res.writer.write(json.toString())
    }

    override fun doPost(req: HttpServletRequest, res: HttpServletResponse) {
        val json = JSONObject()
        if (req.pathInfo != null) {
            json.put("error", 1)
            json.put("message", "URL must not contain any parameter")
            res.writer.write(json.toString())
            return
        }
        // Reading named parts depends on the @MultipartConfig annotation on this class; both parts
        // must be present, or the request is answered with "Missing parameter".
        if (req.getPart("link") != null && req.getPart("name") != null) {
            val link = PartDecoderService.toString(req.getPart("link"))
            val name = PartDecoderService.toString(req.getPart("name"))
            // The channel and both rooms start with id 0, and chan.id is read for the reply only
            // after the commit.
            val chan = Channel(0,link,name)
            val textRoom = Room(0,"General", 0)
            val voiceRoom = Room(0,"General", 1)
            val user = req.getAttribute("user") as User
            // Both sides of the user–channel and channel–room links are set in memory before
            // persisting, so the objects agree with each other within this request.
            user.channels.add(chan)
            chan.users.add(user)
            chan.rooms.add(textRoom)
            chan.rooms.add(voiceRoom)
            textRoom.channel = chan
            voiceRoom.channel = chan
            getEm(this).transaction.begin()
            getEm(this).persist(chan)
            getEm(this).persist(textRoom)
            getEm(this).persist(voiceRoom)
            // The user is persisted as well, in the same transaction, after its channels
            // collection was changed.
            getEm(this).persist(user)
            getEm(this).transaction.commit()
            json.put("error", 0)
            json.put("cid", chan.id)
            res.writer.write(json.toString())
            return
        } else {
            json.put("error", 1)
            json.put("message", "Missing parameter")
            res.writer.write(json.toString())
        }
    }

    override fun doPut(req: HttpServletRequest, res: HttpServletResponse) {
        val json = JSONObject()
        if (req.pathInfo == null) {
            json.put("error", 1)
            json.put("message", "Missing URL parameter")
            res.writer.write(json.toString())
            return
        }
        val chanId = req.pathInfo.trimStart('/').toInt()
        var link: String? = null
        var name: String? = null
        if (req.getPart("link") != null)
            link = PartDecoderService.toString(req.getPart("link"))
        if (req.getPart("name") != null)
            name = PartDecoderService.toString(req.getPart("name"))
        val chan = getEm(this).find(Channel::class.java, chanId)
        // A channel that does exist but does not list the user in its users gets the same "Channel
        // not found" reply as an unknown id.
        if (chan == null || !chan.users.contains(req.getAttribute("user"))) {
            json.put("error", 1)
            json.put("message", "Channel not found")
            res.writer.write(json.toString())
            return
        }
        if (!link.isNullOrBlank())
            chan.link = link
        if (!name.isNullOrBlank())
            chan.name = name
        getEm(this).transaction.begin()
        // The channel came from find, so the changed link and name are written when the
        // transaction commits.
        getEm(this).persist(chan)
        getEm(this).transaction.commit()
        json.put("error", 0)
        res.writer.write(json.toString())
    }

    override fun doDelete(req: HttpServletRequest, res: HttpServletResponse) {
        val json = JSONObject()
        if (req.pathInfo == null) {
            json.put("error", 1)
            json.put("message", "Missing URL parameter")
            res.writer.write(json.toString())
            return
        }
        val chanId = req.pathInfo.trimStart('/').toInt()
        val chan = getEm(this).find(Channel::class.java, chanId)
        // Removal happens only for an existing channel the user belongs to, yet the reply is
        // "error": 0 in every case that gets this far.
        if (chan != null && chan.users.contains(req.getAttribute("user"))) {
            getEm(this).transaction.begin()
            getEm(this).remove(chan)
            getEm(this).transaction.commit()
        }
        json.put("error", 0)
        res.writer.write(json.toString())
    }

    companion object {
        fun generateRandomMessages(): List<Message> {
            val messages = listOf(
                "The quizzical leather debates the burst. ",
                "The hate supervises the giant idea. ",
                "The thoughtless apparatus enters the seat ",
                "The rub pioneers the savory guide. ",
                "The crack publishs the story. ",
                "How does the defiant trouble implement the journey? ",
                "How does the grubby range employ the history? ",
                "Why does the secretary highlight the public bite? ",
                "Why does the prose catalog the damaging process? ",
                "How does the dependent breath convert the prose? ",
                "The automatic education entertains the smile. ",
                "The desire eliminates the zippy hate. ",
                "The cuddly value administers the shade. ",
                "The existence allocates the love. ",
            )
            // nextInt(10) gives 0 to 9, so messageCount is 5 to 14, and because 0..messageCount is
            // inclusive the loop adds 6 to 15 messages.
            val messageCount = Random().nextInt(10) + 5
            val entities = mutableListOf<Message>()
            for (i in 0..messageCount) {
                var content = ""
                // The inclusive range 0..(1 to 3) joins 2 to 4 sentences, drawn with repetition
                // allowed.
                for (j in 0..(Random().nextInt(3) + 1))
                    content += messages[Random().nextInt(messages.size)]
                // Each message gets a blank Room and a User with an id from 1 to 5 and empty
                // strings; doGet reads only the user id and the message's own id, timestamp and
                // content.
                entities.add(Message(content = content, room = Room(0,"", 0), user= User(Random().nextInt(5) + 1,"","","")))
            }
            return entities.toList()
        }
    }
}
