/*
 * Turns a per-party key function into a key lookup by list index.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.PartyDto

class PartyKeyIndex(
    private val key: (PartyDto) -> Any,
    private val items: List<PartyDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
