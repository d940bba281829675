/*
 * Turns a JSONArray into an index-to-JSONObject function; an element that is not an object fails
 * the cast.
 */
package app.survey

import org.json.JSONArray
import org.json.JSONObject

class JsonArrayItemMapper(
    val array: JSONArray
) : (Int) -> JSONObject {

    override fun invoke(input: Int): JSONObject {
        return array[input] as JSONObject
    }

}
