/*
 * Drives ChannelController.service with mocked requests and responses and parses the JSON it
 * writes. All tests share one EntityManager, so data persists between them; each test therefore
 * creates its own channel and checks it by cid, not by counts. User 1 acts as the channel creator
 * and member, and user 2 as an outsider.
 */
package talnevo.servlets

import java.io.PrintWriter
import java.io.StringWriter
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.servlet.http.Part

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`

import talnevo.JPA.entities.Channel
import talnevo.JPA.entities.Room
import talnevo.JPA.entities.User
import talnevo.listeners.PersistenceListener
import talnevo.utils.getEm

class ChannelControllerTest {
    companion object {
        /**
         * JUnit 4 needs a static method here; it registers the EntityManager once, passing null
         * because the listener ignores the event.
         */
        @BeforeClass @JvmStatic
        fun start() = PersistenceListener().contextInitialized(null)
    }

    private val servlet = ChannelController()

    /**
     * Because parts is a vararg after the defaulted uid, callers passing parts must also give uid
     * positionally.
     */
    private fun call(method: String, path: String?, uid: Int = 1, vararg parts: Pair<String, String>): JSONObject {
        val req = mock(HttpServletRequest::class.java)
        `when`(req.method).thenReturn(method)
        `when`(req.pathInfo).thenReturn(path)
        // These two attributes mirror what SignInFilter sets before the controller runs.
        `when`(req.getAttribute("user")).thenReturn(getEm(servlet).find(User::class.java, uid))
        `when`(req.getAttribute("user_id")).thenReturn(uid)
        for ((name, value) in parts) {
            val part = mock(Part::class.java)
            // thenAnswer gives a fresh stream on each read, so the controller can read a part more
            // than once.
            `when`(part.inputStream).thenAnswer { value.byteInputStream() }
            `when`(req.getPart(name)).thenReturn(part)
        }
        val out = StringWriter()
        val res = mock(HttpServletResponse::class.java)
        `when`(res.writer).thenReturn(PrintWriter(out))
        servlet.service(req, res)
        return JSONObject(out.toString())
    }

    private fun create(name: String) = call("POST", null, 1, "link" to "inv", "name" to name).getInt("cid")

    private fun listed(uid: Int) = call("GET", null, uid).getJSONArray("data").map { (it as JSONObject).getInt("cid") }

    @Test
    fun listsOnlyTheUsersChannels() {
        val cid = create("Mine")
        assertTrue(cid in listed(1))
        assertFalse(cid in listed(2))
    }

    @Test
    fun showsAChannelToItsMembersOnly() {
        val cid = create("Shown")
        val channel = call("GET", "/$cid").getJSONObject("channel")
        assertEquals("Shown", channel.getString("name"))
        assertEquals(1, channel.getJSONArray("users").getJSONObject(0).getInt("uid"))
        // The controller is expected to give a new channel two rooms, both named "General", one of
        // type text and one of type voice.
        val rooms = channel.getJSONArray("room").map { it as JSONObject }
        assertEquals(listOf("General", "General"), rooms.map { it.getString("name") })
        assertEquals(setOf("text", "voice"), rooms.map { it.getString("type") }.toSet())
        assertFalse(rooms[0].getJSONArray("messages").isEmpty)
        assertEquals("Channel not found", call("GET", "/$cid", 2).getString("message"))
    }

    @Test
    fun createsAChannelFromBothParts() {
        val chan = getEm(servlet).find(Channel::class.java, create("Created"))
        assertEquals("inv", chan.link)
        assertEquals("Missing parameter", call("POST", null, 1, "name" to "x").getString("message"))
        assertEquals("URL must not contain any parameter", call("POST", "/1").getString("message"))
    }

    @Test
    fun updatesOnlyTheGivenParts() {
        val cid = create("Old")
        // The blank link part is expected to leave the stored link "inv" unchanged, as checked
        // below.
        assertEquals(0, call("PUT", "/$cid", 1, "name" to "New", "link" to " ").getInt("error"))
        assertEquals("Channel not found", call("PUT", "/$cid", 2, "name" to "Other").getString("message"))
        val chan = call("GET", null).getJSONArray("data").map { it as JSONObject }.first { it.getInt("cid") == cid }
        assertEquals("New", chan.getString("name"))
        assertEquals("inv", chan.getString("link"))
        assertEquals("Missing URL parameter", call("PUT", null).getString("message"))
    }

    @Test
    fun deletesAChannelWithItsRooms() {
        val cid = create("Gone")
        val rid = call("GET", "/$cid").getJSONObject("channel").getJSONArray("room").getJSONObject(0).getInt("rid")
        // A delete by non-member user 2 must not remove the channel, which the next assertion
        // confirms.
        call("DELETE", "/$cid", 2)
        assertTrue(cid in listed(1))
        assertEquals(0, call("DELETE", "/$cid").getInt("error"))
        assertFalse(cid in listed(1))
        // The room is gone because Channel.rooms cascades REMOVE.
        assertNull(getEm(servlet).find(Room::class.java, rid))
        assertEquals("Missing URL parameter", call("DELETE", null).getString("message"))
    }
}
