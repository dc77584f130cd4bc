/*
 * Formats values for display: whole amounts and quantities get space-separated thousands, decimal
 * amounts get a comma, and ISO dates become day.month.year.
 */
package uz.vizzano.sifatnazoratchi.core.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** 1286700 → "1 286 700" — mingliklar probel bilan ajratiladi. */
fun formatSom(amount: Double): String {
    // Locale.US supplies the base symbols and only the grouping character becomes a space;
    // DecimalFormat rounds HALF_EVEN, so 2.5 gives "2".
    val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ' ' }
    return DecimalFormat("#,##0", symbols).format(amount)
}

fun formatQuantity(value: Int): String = formatSom(value.toDouble())

/** 9800.5 → "9 800,5" — o'nlik qism vergul bilan. */
fun formatSomDecimal(amount: Double): String {
    val symbols = DecimalFormatSymbols(Locale.US).apply {
        groupingSeparator = ' '
        decimalSeparator = ','
    }
    // At most two fraction digits are kept and trailing zeros are dropped: 9800 gives "9 800".
    return DecimalFormat("#,##0.##", symbols).format(amount)
}

/** "2026-05-26" → "26.05.2026"; boshqa shakldagi qiymat o'zgarmaydi. */
fun formatDate(isoDate: String): String {
    val parts = isoDate.split("-")
    // Only three dash-separated parts with a four-character first part are rearranged, so
    // "2026-05" passes through unchanged.
    return if (parts.size == 3 && parts[0].length == 4) "${parts[2]}.${parts[1]}.${parts[0]}" else isoDate
}
