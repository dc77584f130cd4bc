/*
 * Profile sections, each with a display label and whether it shows a date filter; only Settings
 * and Terms have none.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

enum class ProfileSection(val label: String, val hasDateFilter: Boolean) {
    Coefficient("Koeffitsiyent", true),
    Settings("Sozlamalar", false),
    Work("Ish", true),
    SecondCheck("2-chi tekshiruv", true),
    Attendance("Davomat", true),
    Advance("Avans", true),
    Activity("Harakat", true),
    Terms("Foydalanish shartlari", false)
}
