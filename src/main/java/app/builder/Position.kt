/*
 * Ids run 0 to 5 in declaration order, so each ordinal equals its id.
 */
package app.builder

/** Where the survey indicator sits on the screen; id is the code the server knows it by. */
enum class Position(@JvmField val id: Int) {
    TOP_LEFT(0), BOTTOM_LEFT(1), TOP_RIGHT(2), BOTTOM_RIGHT(3), MIDDLE_LEFT(4), MIDDLE_RIGHT(5)
}
