/*
 * Defect list filters, each pairing a display label with an API status.
 */
package uz.vizzano.sifatnazoratchi.domain.defect

enum class DefectFilter(val label: String, val apiStatus: String?) {
    Unfixed(label = "To'g'irlanmagan", apiStatus = "pending"),
    Fixed(label = "To'g'irlangan", apiStatus = "approved"),
}
