/*
 * NATIVE is the only value, so id is always 0.
 */
package app.builder

/** The framework the host app is built with; id is the code the server knows it by. */
enum class Platform(@JvmField val id: Int) {
    NATIVE(0)
}
