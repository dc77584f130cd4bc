/*
 * Lists settlement types, each paired with an Uzbek display label.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

/** Hisob-kitob turi. */
enum class PaymentType(val label: String) {
    PieceWork("Ishbay"),
    Monthly("Oylik"),

    /** Turi aniqlanmagan. */
    Unknown("Aniqlanmagan"),
}
