/*
 * Serializer for nullable Int fields that may arrive as JSON strings or numbers. Where the Double
 * variant falls back to 0.0, this one returns null for JSON null or unparsable text, and it can
 * encode null back.
 */
package uz.vizzano.sifatnazoratchi.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Int — string ("5") va number (5) ikkalasini ham qabul qiladi; null/yaroqsiz
 * qiymatda `null` qaytaradi.
 */
object LenientIntSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientInt", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Int? {
        // Non-JSON decoders read a plain Int here and never yield null.
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeInt()
        val element = jsonDecoder.decodeJsonElement()
        if (element is JsonNull) return null
        // toIntOrNull rejects fractions and overflow: "5" and 5 give 5, but "5.0" and "3000000000"
        // give null.
        return element.jsonPrimitive.content.toIntOrNull()
    }

    override fun serialize(encoder: Encoder, value: Int?) {
        // Null is written as an explicit null, and other values as JSON numbers rather than
        // strings.
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}
