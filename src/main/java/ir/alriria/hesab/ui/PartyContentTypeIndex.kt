/*
 * Adapts a per-party content-type function into a lookup by position in a fixed party list.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.PartyDto

class PartyContentTypeIndex(
    private val contentType: (PartyDto) -> Any?,
    private val items: List<PartyDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
