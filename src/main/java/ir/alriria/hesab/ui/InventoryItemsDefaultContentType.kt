package ir.alriria.hesab.ui

/**
 * Gives null for every item, so all rows share one content type.
 */
object InventoryItemsDefaultContentType : Function1<Any?, Any?> {

        override fun invoke(index: Any?): Any? = null
    }
