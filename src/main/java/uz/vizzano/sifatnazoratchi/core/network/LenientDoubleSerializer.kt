/*
 * Serializer for Double fields that may arrive as JSON strings or numbers. With a JSON decoder it
 * reads the raw element and parses its text; other decoders are used as-is.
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

/** Double — string ("10") va number (10) ikkalasini ham qabul qiladi; null/yaroqsizda 0.0. */
object LenientDoubleSerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientDouble", PrimitiveKind.STRING)

    /**
     * Always writes a number, so a value read from "10" is written back as 10.0.
     */
    override fun serialize(encoder: Encoder, value: Double) = encoder.encodeDouble(value)

    override fun deserialize(decoder: Decoder): Double {
        // With non-JSON formats it falls back to a plain decodeDouble, without leniency or the 0.0
        // default.
        val jsonDecoder = decoder as? JsonDecoder ?: return decoder.decodeDouble()
        val element = jsonDecoder.decodeJsonElement()
        if (element is JsonNull) return 0.0
        // "10" and 10 both give 10.0, while "abc" or "" give 0.0; an object or array throws from
        // jsonPrimitive.
        return element.jsonPrimitive.content.toDoubleOrNull() ?: 0.0
    }
}
