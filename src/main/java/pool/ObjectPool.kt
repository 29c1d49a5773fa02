/*
 * Holds up to a fixed number of objects, 256 by default, as a stack: release pushes onto items and
 * acquire pops the most recently released one.
 */
package pool

class ObjectPool {
    var size: Int = 0
    val items: Array<Any?>

    constructor() {
        items = kotlin.arrayOfNulls(256)
    }

    constructor(maxSize: Int) {
        if (maxSize <= 0)
            throw IllegalArgumentException("The max pool size must be > 0")
        items = kotlin.arrayOfNulls(maxSize)
    }


    fun acquire(): Any? {
        return if (size > 0) {
            val index = --size
            val entry = items[index]
            items[index] = null
            entry
        } else {
            null
        }
    }

    /**
     * Throws on an instance already pooled, compared by identity; returns false when full, so with
     * max size 1 a second release is dropped.
     */
    fun release(instance: Any): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance)
                throw IllegalStateException("Already in the pool!")
        }
        if (size < items.size) {
            items[size++] = instance
            return true
        }
        return false
    }
}
