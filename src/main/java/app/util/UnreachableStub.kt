package app.util

/**
 * Always throws a NullPointerException.
 */
internal object UnreachableStub {
    
    /**
     * Returning Nothing lets callers use it wherever any type is expected.
     */
    fun fail(): Nothing {
        throw NullPointerException()
    }
}
