/*
 * Reads a part's whole body as UTF-8 text, closing the stream.
 */
package talnevo.services

import javax.servlet.http.Part

object PartDecoderService {
    fun toString(part: Part): String = part.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
}
