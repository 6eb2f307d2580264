/*
 * Gson adapter that reads a JSON value of any shape into its raw JSON text and writes that text
 * back as raw JSON. Reading walks the token stream recursively and copies each token into a
 * string-backed writer. Writing inserts the string without quoting it, so the string must already
 * be valid JSON.
 */
package unnamed

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.StringWriter

class JsonStringAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter?, value: String?) {
        writeString(out, value)
    }

    override fun read(`in`: JsonReader?): String? {
        return readString(`in`)
    }

    // An empty string is written as an empty JSON object, anything else as raw JSON
    fun writeString(out: JsonWriter?, value: String?) {
        if (value != null && value.isEmpty()) {
            out?.jsonValue("{}")
        } else {
            out?.jsonValue(value)
        }
    }

    /**
     * A null reader gives null. Otherwise exactly one complete value is consumed: {"a":1} reads
     * back as the text {"a":1}, and the JSON string "x" reads back with its quotes.
     */
    fun readString(`in`: JsonReader?): String? {
        if (`in` != null) {
            val stringWriter = StringWriter()
            copyValue(`in`, JsonWriter(stringWriter))
            stringWriter.close()
            var result = stringWriter.toString()
            if (result.isEmpty()) {
                result = ""
            }
            return result
        }

        return null
    }

    @Throws(IllegalArgumentException::class)
    private fun copyValue(`in`: JsonReader, out: JsonWriter) {
        when (`in`.peek()) {
            JsonToken.STRING -> out.value(`in`.nextString())
            // Numbers are copied as their literal text, so forms such as 1.0 or very large
            // integers keep their exact spelling and are never parsed into a numeric type.
            JsonToken.NUMBER -> out.jsonValue(`in`.nextString())
            JsonToken.BOOLEAN -> out.value(`in`.nextBoolean())
            JsonToken.NULL -> {
                `in`.nextNull()
                out.nullValue()
            }
            JsonToken.BEGIN_ARRAY -> {
                `in`.beginArray()
                out.beginArray()
                while (`in`.hasNext()) {
                    copyValue(`in`, out)
                }
                `in`.endArray()
                out.endArray()
            }
            JsonToken.BEGIN_OBJECT -> {
                `in`.beginObject()
                out.beginObject()
                while (`in`.hasNext()) {
                    copyValue(`in`, out)
                }
                `in`.endObject()
                out.endObject()
            }
            // Only the member name is copied here; its value is copied on the next pass of the
            // loop in the object branch.
            JsonToken.NAME -> out.name(`in`.nextName())
            // These tokens mean no value can start at this point, so copying stops with an
            // exception.
            JsonToken.END_DOCUMENT, JsonToken.END_OBJECT, JsonToken.END_ARRAY -> throw IllegalArgumentException()
            else -> throw IllegalArgumentException()
        }
    }
}
